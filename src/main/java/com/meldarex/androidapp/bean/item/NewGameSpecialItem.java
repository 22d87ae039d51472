/*
 * Holds one special-topic entry: a title, a description and the action its type and value
 * describe. No logic, so unset fields stay null or 0.
 */
package com.meldarex.androidapp.bean.item;

/**
 * A special-topic entry. type is one of the UIUtils.TYPE_* values, with value and title as
 * its parameters.
 */
public class NewGameSpecialItem {

	private String title;
	private String desc;
	private int type;
	private String value;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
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
