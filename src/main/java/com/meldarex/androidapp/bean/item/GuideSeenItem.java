/*
 * Extends the recommended guide with one long holding when it was last opened.
 */
package com.meldarex.androidapp.bean.item;

/**
 * A guide in the seen history: the recommended guide's fields plus data, the time it was
 * last opened in epoch ms. The history is kept as a serialized list of these.
 */
public class GuideSeenItem extends GuideRecomItem {

	/**
	 * Epoch ms, so a larger value means opened more recently.
	 */
	private long data;

	public long getData() {
		return data;
	}

	public void setData(long data) {
		this.data = data;
	}
}
