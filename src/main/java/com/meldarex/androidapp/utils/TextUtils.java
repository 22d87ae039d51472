/*
 * Thin string helpers that defer the emptiness test to StringUtils.isEmpty.
 */
package com.meldarex.androidapp.utils;

public class TextUtils {
	
	public static boolean isEmpty(String text) {
		return StringUtils.isEmpty(text);
	}
	
	public static String getUnNullText(String text) {
		return isEmpty(text) ? "" : text;
	}
}
