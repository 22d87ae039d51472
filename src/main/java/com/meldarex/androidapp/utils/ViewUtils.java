/*
 * Maps a boolean onto View visibility, with GONE or INVISIBLE for true and VISIBLE for false.
 */
package com.meldarex.androidapp.utils;

import android.view.View;

public class ViewUtils {
	
	/**
	 * gone 为 true 时隐藏并不占位（GONE），否则显示（VISIBLE）
	 */
	public static void setGone(View view, boolean gone) {
		view.setVisibility(gone ? View.GONE : View.VISIBLE);
	}
	
	/**
	 * invisible 为 true 时隐藏但仍占位（INVISIBLE），否则显示（VISIBLE）
	 */
	public static void setInvisible(View view, boolean invisible) {
		view.setVisibility(invisible ? View.INVISIBLE : View.VISIBLE);
	}
}
