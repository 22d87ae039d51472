/*
 * Holds one stored install report as two strings; itype stays text, so compare it with "1" or "2",
 * not as a number.
 */
package com.meldarex.androidapp.bean.server;

/**
 * An install report row of tb_install: itype "1" for a new install, "2" for an upgrade;
 * date is epoch ms as text.
 */
public class InstallInfo {

	private String itype;
	private String date;

	public String getItype() {
		return itype;
	}

	public void setItype(String itype) {
		this.itype = itype;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
