/*
 * Part of the replacement for the site's servers (see SiteServer): the article-JSON host's tag pages.
 */
package com.meldarex.androidapp.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class Tags {

	private Tags() {
	}

	/**
	 * tags/<tid>_<page>.html: one page of the articles (data key "tagarticles") that carry the tag, as
	 * {"tag":name,"list":[..],"hasnextpage":..}. Null (not found) for a tag no article carries or a page past the end.
	 */
	static JsonElement answer(SiteServer s, String path) {
		if (!path.startsWith("tags/") || !path.endsWith(".html")) {
			return null;
		}
		String[] parts = path.substring("tags/".length(), path.length() - ".html".length()).split("_");
		if (parts.length != 2) {
			return null;
		}
		String name = null;
		JsonArray tagged = new JsonArray();
		for (JsonElement a : SiteServer.array(s.data, "tagarticles")) {
			for (JsonElement t : a.getAsJsonObject().getAsJsonArray("tags")) {
				if (t.getAsJsonObject().get("tid").getAsString().equals(parts[0])) {
					name = t.getAsJsonObject().get("tname").getAsString();
					tagged.add(a);
					break;
				}
			}
		}
		int page;
		try {
			page = Integer.parseInt(parts[1]);
		} catch (NumberFormatException e) {
			return null;
		}
		int from = (page - 1) * Articles.PAGE_SIZE;
		if (name == null || page < 1 || from >= tagged.size()) {
			return null;
		}
		JsonArray list = SiteServer.slice(tagged, page, Articles.PAGE_SIZE);
		JsonObject o = new JsonObject();
		o.addProperty("tag", name);
		o.add("list", list);
		o.addProperty("hasnextpage", from + Articles.PAGE_SIZE < tagged.size());
		return o;
	}
}
