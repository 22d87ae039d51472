/*
 * Holds one stored error report as two strings; both stay text as stored, so errorDate is not
 * parsed here.
 */
package com.meldarex.androidapp.bean.server;

/**
 * An error report row of tb_error: the error text and its date.
 */
public class ErrorInfo {

	private String errorInfo;
	private String errorDate;

	public String getErrorInfo() {
		return errorInfo;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}

	public String getErrorDate() {
		return errorDate;
	}

	public void setErrorDate(String errorDate) {
		this.errorDate = errorDate;
	}
}
