/*
 * Callback interface with one method, OnViewChange, taking an int.
 */
package com.meldarex.androidapp.ui.widget;

public interface OnViewChangeListener {
    public void OnViewChange(int view);
}
