/*
 * Part of the replacement for the site's servers (see SiteServer): the wiki host's pages, style sheets and images.
 * Data key "wiki": "styles" (style sheet name -> text, served at /appwiki/static/<name>) and "wikis" (wiki name ->
 * "style" and "pages": page file name (.shtml or .html) -> title, text, images (img sources as written in the page:
 * on the image host or on this host under /appwiki/<wiki>/images/, absolute or relative to the page, or empty) and
 * links (file names of other pages of the same wiki)).
 */
package com.meldarex.androidapp.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;

final class Wiki {
	static final String PREFIX = "/appwiki/";

	private Wiki() {
	}

	/** The bytes at a wiki host path, or null where there is none. */
	static byte[] answer(SiteServer s, String path) {
		JsonObject wiki = s.data.getAsJsonObject("wiki");
		if (wiki == null || !path.startsWith(PREFIX)) {
			return null;
		}
		String[] parts = path.substring(PREFIX.length()).split("/");
		if (parts.length == 2 && parts[0].equals("static")) {
			JsonElement css = wiki.getAsJsonObject("styles").get(parts[1]);
			return css == null ? null : css.getAsString().getBytes(StandardCharsets.UTF_8);
		}
		JsonElement w = wiki.getAsJsonObject("wikis").get(parts[0]);
		if (w == null) {
			return null;
		}
		JsonObject pages = w.getAsJsonObject().getAsJsonObject("pages");
		if (parts.length == 3 && parts[1].equals("images") && parts[2].endsWith(".png")) {
			return image(pages, URI.create("http://" + SiteServer.WIKI_HOST + PREFIX + parts[0] + "/"), "http://" + SiteServer.WIKI_HOST + path);
		}
		if (parts.length == 2 && pages.has(parts[1])) {
			return page(parts[0], w.getAsJsonObject().get("style").getAsString(), pages, parts[1]);
		}
		return null;
	}

	/** A picture on this host exists when a page of its wiki (whose pages are all in base) shows it. */
	private static byte[] image(JsonObject pages, URI base, String url) {
		for (String name : pages.keySet()) {
			for (JsonElement img : pages.getAsJsonObject(name).getAsJsonArray("images")) {
				if (base.resolve(img.getAsString()).toString().equals(url)) {
					try {
						return SiteServer.png(url.hashCode());
					} catch (IOException e) {
						throw new UncheckedIOException(e);
					}
				}
			}
		}
		return null;
	}

	private static byte[] page(String wikiName, String style, JsonObject pages, String name) {
		JsonObject p = pages.getAsJsonObject(name);
		String base = "http://" + SiteServer.WIKI_HOST + PREFIX;
		StringBuilder b = new StringBuilder();
		b.append("<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"utf-8\">\n");
		b.append("<title>").append(esc(p.get("title").getAsString())).append("</title>\n");
		b.append("<link rel=\"stylesheet\" href=\"").append(base).append("static/").append(style).append("\">\n");
		b.append("<link rel=\"canonical\" href=\"").append(base).append(wikiName).append('/').append(name).append("\">\n");
		b.append("</head>\n<body>\n<h1>").append(esc(p.get("title").getAsString())).append("</h1>\n");
		b.append("<p>").append(esc(p.get("text").getAsString())).append("</p>\n");
		for (JsonElement img : p.getAsJsonArray("images")) {
			b.append("<img src=\"").append(img.getAsString()).append("\">\n");
		}
		b.append("<ul>\n");
		for (JsonElement link : p.getAsJsonArray("links")) {
			JsonObject target = pages.getAsJsonObject(link.getAsString());
			b.append("<li><a href=\"").append(link.getAsString()).append("\">")
					.append(esc(target == null ? link.getAsString() : target.get("title").getAsString())).append("</a></li>\n");
		}
		b.append("</ul>\n</body>\n</html>\n");
		return b.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static String esc(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
