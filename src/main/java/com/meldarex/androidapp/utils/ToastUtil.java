/*
 * Shows a Toast at once, from either text or a string resource id.
 */
package com.meldarex.androidapp.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
	
	/**
	 * 显示提示；duration 原样交给 Toast（Toast.LENGTH_LONG 为长提示，其它值按短提示显示）
	 */
	public static void show(Context context, CharSequence text, int duration) {
		Toast.makeText(context, text, duration).show();
	}
	
	public static void show(Context context, int resId, int duration) {
		Toast.makeText(context, resId, duration).show();
	}
}
