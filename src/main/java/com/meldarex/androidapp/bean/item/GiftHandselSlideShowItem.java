/*
 * Holds one slide's picture and the action it carries; no logic, so any field may be unset.
 */
package com.meldarex.androidapp.bean.item;

/**
 * One slide of the gift slideshow. menuType is one of the UIUtils.TYPE_* values, with url
 * and menuName as its parameters.
 */
public class GiftHandselSlideShowItem {

	/**
	 * URL of the slide's picture.
	 */
	private String picUrl;
	/**
	 * An int code whose meaning comes from the UIUtils.TYPE_* values it is matched against.
	 */
	private int menuType;
	private String url;
	private String menuName;

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public int getMenuType() {
		return menuType;
	}

	public void setMenuType(int menuType) {
		this.menuType = menuType;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMenuName() {
		return menuName;
	}

	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}
}
