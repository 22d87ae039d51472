/*
 * Part of the replacement for the site's servers (see SiteServer): the article-JSON host's tag pages.
 */
package com.meldarex.androidapp.server;

import com.google.gson.JsonElement;

final class Tags {

	private Tags() {
	}

	/** Null for a path that this part does not answer. */
	static JsonElement answer(SiteServer s, String path) {
		return null;
	}
}
