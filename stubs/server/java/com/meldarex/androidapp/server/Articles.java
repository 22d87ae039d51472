/*
 * Part of the replacement for the site's servers (see SiteServer): the article-JSON host. Bodies are returned whole,
 * not in an envelope, built from the data file.
 */
package com.meldarex.androidapp.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class Articles {
	/** Archive lists and tag pages hold this many articles a page. */
	static final int PAGE_SIZE = 10;

	private Articles() {
	}

	/** Null for a path that the host does not have. */
	static JsonElement answer(SiteServer s, String path) {
		if (path.startsWith("archivelist/") && path.endsWith(".html")) {
			return archiveList(s.data, path.substring("archivelist/".length(), path.length() - ".html".length()));
		}
		JsonElement answer = Tags.answer(s, path);
		return answer != null ? answer : Reading.answer(s, path);
	}

	/** archivelist/<id>_<page>.html: one page of a guide's archive list. */
	private static JsonElement archiveList(JsonObject data, String idAndPage) {
		String[] parts = idAndPage.split("_");
		JsonElement list = data.getAsJsonObject("archivelists").get(parts[0]);
		if (list == null || parts.length != 2) {
			return null;
		}
		JsonObject source = list.getAsJsonObject();
		JsonArray all = source.getAsJsonArray("articlelist");
		int page = Integer.parseInt(parts[1]);
		JsonArray items = SiteServer.slice(all, page, PAGE_SIZE);
		JsonObject o = new JsonObject();
		o.add("articlelist", items);
		o.addProperty("hasnextpage", page * PAGE_SIZE < all.size());
		o.add("navlevel1", source.get("navlevel1"));
		o.add("navlevel2", source.get("navlevel2"));
		return o;
	}
}
