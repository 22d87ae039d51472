/*
 * Part of the replacement for the site's servers (see SiteServer): the API host's update and more-games calls.
 */
package com.meldarex.androidapp.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

final class Settings {

	private Settings() {
	}

	/** Null for a path that this part does not answer. */
	static JsonElement answer(SiteServer s, String api, Map<String, String> p) {
		switch (api) {
		case "update/getversion":
			return newestVersion(s, p);
		case "client/moreapp":
			return Api.paged(SiteServer.array(s.data, "moreapps"), p);
		default:
			return null;
		}
	}

	/**
	 * The newest version in the data ({version, version_info, version_url}) when it is above the client's (appv);
	 * otherwise the client's own version, with no notes or file.
	 */
	private static JsonObject newestVersion(SiteServer s, Map<String, String> p) {
		String client = p.get("appv");
		if (client == null || client.isEmpty()) {
			return Api.fail("no version");
		}
		JsonObject newest = null;
		for (JsonElement v : SiteServer.array(s.data, "versions")) {
			if (newest == null || compare(v.getAsJsonObject().get("version").getAsString(), newest.get("version").getAsString()) > 0) {
				newest = v.getAsJsonObject();
			}
		}
		if (newest != null && compare(newest.get("version").getAsString(), client) > 0) {
			return Api.ok(newest, null);
		}
		JsonObject same = new JsonObject();
		same.addProperty("version", client);
		return Api.ok(same, null);
	}

	/** Compares dotted version names number by number ("1.10.0" is above "1.9.2"). */
	private static int compare(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}
}
