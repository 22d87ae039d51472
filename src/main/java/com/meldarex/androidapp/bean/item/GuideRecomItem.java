/*
 * Holds one recommended guide as six plain fields. GuideSeenItem extends it, so a seen-history
 * entry carries the same fields plus a time, and a field added here is stored in that history too.
 */
package com.meldarex.androidapp.bean.item;

import java.io.Serializable;

/**
 * A recommended guide. type is one of the UIUtils.TYPE_* values, with link and title as its
 * parameters. rate is a number as text. Serializable because the seen history stores
 * these fields through GuideSeenItem.
 */
public class GuideRecomItem implements Serializable {

	/**
	 * URL of the guide's icon.
	 */
	private String icon;
	private String title;
	private String desc;
	/**
	 * Text, so "4.5" stays exactly as sent; a reader has to parse it before any arithmetic.
	 */
	private String rate;
	private int type;
	private String link;

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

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

	public String getRate() {
		return rate;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
