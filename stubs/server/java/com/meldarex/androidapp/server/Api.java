/*
 * Part of the replacement for the site's servers (see SiteServer): the API host's calls. Each answer is the
 * envelope {"rs":1,"msg":..,"page":{..},"result":..} (rs 0 for an error), computed from the request and the data.
 */
package com.meldarex.androidapp.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.Map;

final class Api {

	private Api() {
	}

	/** Null for a path that the API does not have. */
	static JsonElement answer(SiteServer s, String api, Map<String, String> p) {
		JsonObject data = s.data;
		switch (api) {
		case "client/home/headmenu":
			return ok(data.get("headmenu"), null);
		case "client/home/homenews":
			return paged(SiteServer.array(data, "homenews"), p);
		case "gameguide/recommend":
			return paged(SiteServer.array(data, "guides"), p);
		case "gameguide/search":
			return search(SiteServer.array(data, "guides"), p);
		case "profile/get":
			return profile(s, p);
		case "report/install":
		case "report/pageview":
		case "report/errorlog":
		case "report/ria":
			s.store(api, p);
			return ok(JsonNull.INSTANCE, null);
		default:
			JsonElement answer = NewGames.answer(s, api, p);
			if (answer == null) {
				answer = Gifts.answer(s, api, p);
			}
			if (answer == null) {
				answer = Settings.answer(s, api, p);
			}
			if (answer == null) {
				answer = Messages.answer(s, api, p);
			}
			return answer;
		}
	}

	static JsonObject ok(JsonElement result, JsonObject page) {
		JsonObject o = new JsonObject();
		o.addProperty("rs", 1);
		o.addProperty("msg", "ok");
		if (page != null) {
			o.add("page", page);
		}
		o.add("result", result == null ? JsonNull.INSTANCE : result);
		return o;
	}

	static JsonObject fail(String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("rs", 0);
		o.addProperty("msg", msg);
		return o;
	}

	static int number(Map<String, String> p, String key, int def) {
		try {
			return Integer.parseInt(p.get(key));
		} catch (RuntimeException e) {
			return def;
		}
	}

	/** The page asked for by pnum (from 1) and count, with its page info. */
	static JsonObject paged(JsonArray all, Map<String, String> p) {
		int pnum = Math.max(1, number(p, "pnum", 1));
		int count = Math.max(1, number(p, "count", 10));
		JsonArray items = SiteServer.slice(all, pnum, count);
		JsonObject page = new JsonObject();
		page.addProperty("curPage", pnum);
		page.addProperty("firstPage", pnum == 1);
		page.addProperty("lastPage", pnum * count >= all.size());
		return ok(items, page);
	}

	/** Guides whose title holds the keyword (cond), case ignored, paged; no keyword is an error. */
	private static JsonObject search(JsonArray guides, Map<String, String> p) {
		String cond = p.get("cond");
		if (cond == null || cond.trim().isEmpty()) {
			return fail("no keyword");
		}
		JsonArray found = new JsonArray();
		for (JsonElement g : guides) {
			if (g.getAsJsonObject().get("title").getAsString().toLowerCase().contains(cond.trim().toLowerCase())) {
				found.add(g);
			}
		}
		return paged(found, p);
	}

	/** One user number per client id, handed out in order and remembered. */
	private static JsonObject profile(SiteServer s, Map<String, String> p) {
		String client = p.get("clientid");
		if (client == null || client.isEmpty()) {
			return fail("no client id");
		}
		synchronized (s.unos) {
			String uno = s.unos.get(client);
			if (uno == null) {
				uno = String.valueOf(10001 + s.unos.size());
				s.unos.put(client, uno);
			}
			JsonObject result = new JsonObject();
			result.addProperty("uno", uno);
			return ok(result, null);
		}
	}
}
