/*
 * Holds a home-page button as a label, an action code and that action's parameter, and nothing
 * else.
 */
package com.meldarex.androidapp.bean.item;

/**
 * A recommendation button on the home page. type is one of the UIUtils.TYPE_* values, with
 * value and title as its parameters.
 */
public class HomeRecomBtnItem {

	private String title;
	private int type;
	/**
	 * Kept as text whatever the action, so a numeric parameter needs parsing.
	 */
	private String value;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
