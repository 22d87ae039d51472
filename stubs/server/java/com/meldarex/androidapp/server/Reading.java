/*
 * Part of the replacement for the site's servers (see SiteServer): the article-JSON host's guide indexes and articles.
 */
package com.meldarex.androidapp.server;

import com.google.gson.JsonElement;

final class Reading {

	private Reading() {
	}

	/** Null for a path that this part does not answer. */
	static JsonElement answer(SiteServer s, String path) {
		return null;
	}
}
