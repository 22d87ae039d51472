/*
 * Wraps a list of IngoreAppInfo entries on top of Entity; the list starts empty and is never
 * replaced.
 */
package com.meldarex.androidapp.bean.server;

import com.meldarex.androidapp.bean.Entity;

import java.util.ArrayList;

public class IngoreApps extends Entity {

	private ArrayList<IngoreAppInfo> ingoreAppInfos = new ArrayList<IngoreAppInfo>();

	/**
	 * Returns the live list itself, so callers fill or change it in place.
	 */
	public ArrayList<IngoreAppInfo> getIngoreAppInfos() {
		return ingoreAppInfos;
	}

}
