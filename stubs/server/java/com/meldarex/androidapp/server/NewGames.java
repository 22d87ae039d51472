/*
 * Part of the replacement for the site's servers (see SiteServer): the API host's new-game calls (newest list, special topics).
 */
package com.meldarex.androidapp.server;

import com.google.gson.JsonElement;

import java.util.Map;

final class NewGames {

	private NewGames() {
	}

	/** Null for a path that this part does not answer. */
	static JsonElement answer(SiteServer s, String api, Map<String, String> p) {
		switch (api) {
		case "client/newest/list":
			return Api.paged(SiteServer.array(s.data, "newest"), p);
		case "client/newest/special/list":
			return Api.paged(SiteServer.array(s.data, "specials"), p);
		default:
			return null;
		}
	}
}
