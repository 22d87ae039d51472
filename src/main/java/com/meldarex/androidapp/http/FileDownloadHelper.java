/*
 * Each call starts its own thread and returns at once, so several saves can run together and
 * nothing reports back to the caller.
 */
package com.meldarex.androidapp.http;

import com.meldarex.androidapp.utils.HtmlUtils;

/**
 * 在后台线程保存wiki网页及其资源
 */
public class FileDownloadHelper {

	public void newDownloadFile(final String wikiName, final String url) {
		new Thread() {
			@Override
			public void run() {
				HtmlUtils.getHtmlPageAndReplaceUrl(wikiName, url);
			}
		}.start();
	}
}
