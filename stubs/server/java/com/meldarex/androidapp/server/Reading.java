/*
 * Part of the replacement for the site's servers (see SiteServer): the article-JSON host's guide indexes and articles.
 * guide/<id>.html is built from "readingguides" (each module's rows are the first articles of its archive list), and
 * article/<id>.html from "readingarticles", or else from the archive-list entry that links to it.
 */
package com.meldarex.androidapp.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class Reading {
	private static final String PAGES = "http://marticle.gamehub.example/marticle/";

	private Reading() {
	}

	/** Null for a path that this part does not answer. */
	static JsonElement answer(SiteServer s, String path) {
		if (!path.endsWith(".html")) {
			return null;
		}
		String name = path.substring(0, path.length() - ".html".length());
		if (name.startsWith("guide/")) {
			return guide(s.data, name.substring("guide/".length()));
		}
		if (name.startsWith("article/")) {
			return article(s.data, name.substring("article/".length()));
		}
		return null;
	}

	/** A guide index: spec (if the guide names its game), header image (if any) and one speclist entry per module. */
	private static JsonElement guide(JsonObject data, String id) {
		JsonElement source = data.getAsJsonObject("readingguides").get(id);
		if (source == null) {
			return null;
		}
		JsonObject g = source.getAsJsonObject();
		JsonObject spec = new JsonObject();
		spec.add("name", g.get("game"));
		JsonArray images = new JsonArray();
		if (g.has("image")) {
			images.add(g.get("image"));
		}
		JsonArray speclist = new JsonArray();
		for (JsonElement m : g.getAsJsonArray("modules")) {
			JsonObject module = m.getAsJsonObject();
			String list = module.get("list").getAsString();
			JsonArray articles = data.getAsJsonObject("archivelists").getAsJsonObject(list).getAsJsonArray("articlelist");
			JsonArray items = new JsonArray();
			for (int i = 0; i < Math.min(module.get("count").getAsInt(), articles.size()); i++) {
				items.add(articles.get(i));
			}
			JsonObject head = new JsonObject();
			head.add("name", module.get("name"));
			head.addProperty("link", PAGES + "archivelist/" + list + "_1.html");
			JsonObject entry = new JsonObject();
			entry.add("module", head);
			entry.add("list", items);
			speclist.add(entry);
		}
		JsonObject o = new JsonObject();
		if (g.has("game")) {
			o.add("spec", spec);
		}
		o.add("image", images);
		o.add("speclist", speclist);
		return o;
	}

	/** An article as stored, or one made from its archive-list entry: its title, a text and a picture. */
	private static JsonElement article(JsonObject data, String id) {
		JsonElement stored = data.getAsJsonObject("readingarticles").get(id);
		if (stored != null) {
			return stored;
		}
		String url = PAGES + "article/" + id + ".html";
		for (java.util.Map.Entry<String, JsonElement> list : data.getAsJsonObject("archivelists").entrySet()) {
			JsonObject source = list.getValue().getAsJsonObject();
			for (JsonElement e : source.getAsJsonArray("articlelist")) {
				JsonObject entry = e.getAsJsonObject();
				if (url.equals(entry.get("url").getAsString())) {
					return fromListEntry(data.getAsJsonObject("readinglistarticle"), source, entry, id);
				}
			}
		}
		return null;
	}

	private static JsonObject fromListEntry(JsonObject defaults, JsonObject list, JsonObject entry, String id) {
		String title = entry.get("title").getAsString();
		JsonObject text = new JsonObject();
		text.addProperty("type", 1);
		text.addProperty("content", "<p>" + title + "</p>");
		JsonObject picture = new JsonObject();
		picture.addProperty("type", 2);
		picture.addProperty("content", "http://img.gamehub.example/upapp/list/" + id + ".png");
		JsonArray body = new JsonArray();
		body.add(text);
		body.add(picture);
		JsonObject o = new JsonObject();
		o.addProperty("title", title);
		o.add("p_user", defaults.get("p_user"));
		o.add("date", defaults.get("date"));
		o.add("spec_name", list.get("navlevel1"));
		o.add("body", body);
		return o;
	}
}
