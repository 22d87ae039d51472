/*
 * Holds a gift's list-row fields: id, title, picture URL and two counts, with no logic.
 */
package com.meldarex.androidapp.bean.item;

/**
 * A gift on offer in a list. cn is the total count and sn the count left.
 */
public class GiftHandselItem {

	private long gid;
	private String title;
	private String gipic;
	/**
	 * e.g. cn 50 and sn 0 means all 50 are gone; cn - sn is the number already taken.
	 */
	private int cn;
	private int sn;

	public long getGid() {
		return gid;
	}

	public void setGid(long gid) {
		this.gid = gid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getGipic() {
		return gipic;
	}

	public void setGipic(String gipic) {
		this.gipic = gipic;
	}

	public int getCn() {
		return cn;
	}

	public void setCn(int cn) {
		this.cn = cn;
	}

	public int getSn() {
		return sn;
	}

	public void setSn(int sn) {
		this.sn = sn;
	}
}
