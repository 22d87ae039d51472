/*
 * Adds to what Entity holds the list of codes a tao-code call found, stored as given with no copy
 * or check.
 */
package com.meldarex.androidapp.bean;

import java.util.ArrayList;

/**
 * The codes found by the tao-code call. Callers read value.size(), so an answer without
 * codes should send an empty list.
 */
public class GiftTaoCodeInfo extends Entity {

    private ArrayList<String> value;

    public ArrayList<String> getValue() {
        return value;
    }

    public void setValue(ArrayList<String> value) {
        this.value = value;
    }
}
