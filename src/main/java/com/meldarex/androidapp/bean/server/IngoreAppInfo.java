/*
 * Offers only a getter; packagename has no setter here.
 */
package com.meldarex.androidapp.bean.server;

/**
 * An entry of the ignore list that the server sends: an installed app not to report.
 */
public class IngoreAppInfo {

	private String packagename;

	public String getPackagename() {
		return packagename;
	}
}
