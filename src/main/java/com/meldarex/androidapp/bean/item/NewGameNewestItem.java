/*
 * Holds one row of the newest games list: texts, picture, date, tags and a link, with no logic.
 */
package com.meldarex.androidapp.bean.item;

import com.meldarex.androidapp.bean.TagInfo;

import java.util.ArrayList;

/**
 * A row of the newest games list. value is the article URL; date is epoch ms as text.
 */
public class NewGameNewestItem {

	private String title;
	private String desc;
	/**
	 * Picture URL; named pic here where sibling beans use picurl.
	 */
	private String pic;
	/**
	 * e.g. "60000" is one minute past the epoch; parse it as a long before use.
	 */
	private String date;
	/**
	 * Tags of the row, each an id and name; null when not set.
	 */
	private ArrayList<TagInfo> tags;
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

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public ArrayList<TagInfo> getTags() {
		return tags;
	}

	public void setTags(ArrayList<TagInfo> tags) {
		this.tags = tags;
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
