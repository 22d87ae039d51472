/*
 * Holds one stored page view as a single JSON string, kept unparsed.
 */
package com.meldarex.androidapp.bean.server;

/**
 * A page view row of tb_page_view_history; param is the JSON text built by SavePv.
 */
public class PVInfo {

	private String param;

	public String getParam() {
		return param;
	}

	public void setParam(String param) {
		this.param = param;
	}
}
