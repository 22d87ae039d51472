/*
 * Part of the replacement for the site's servers (see SiteServer): the API host's push-message and ignore-list calls.
 */
package com.meldarex.androidapp.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.Map;

final class Messages {

	private Messages() {
	}

	/** Null for a path that this part does not answer. */
	static JsonElement answer(SiteServer s, String api, Map<String, String> p) {
		switch (api) {
		case "message/getlastmsg":
			return lastMessage(s, p);
		case "report/ingore":
			return Api.ok(SiteServer.array(s.data, "ingoreapps"), null);
		default:
			return null;
		}
	}

	/**
	 * The newest message whose id is above the one given (msgid), or a null result when there is none. Each poll is
	 * kept with the reports, so a test can see which id the app sent.
	 */
	private static JsonObject lastMessage(SiteServer s, Map<String, String> p) {
		s.store("message/getlastmsg", p);
		long seen = Api.number(p, "msgid", 0);
		JsonElement newest = JsonNull.INSTANCE;
		long newestId = seen;
		for (JsonElement m : SiteServer.array(s.data, "messages")) {
			long id = m.getAsJsonObject().get("pushMsgId").getAsLong();
			if (id > newestId) {
				newest = m;
				newestId = id;
			}
		}
		return Api.ok(newest, null);
	}
}
