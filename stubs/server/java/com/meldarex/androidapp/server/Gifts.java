/*
 * Part of the replacement for the site's servers (see SiteServer): the API host's gift calls. Each gift in the data
 * ("gifts") has its pool of codes ("codes", taken from as they are handed out) and its pool of codes to "tao"
 * ("taocodes", shared by all). The codes each user number got are kept under "giftsgot" in the data, by user number
 * and gift id. Calls that hand out or list codes must carry uno, timestamp and sign (md5 of timestamp + the key in
 * "giftsignkey", as hex).
 */
package com.meldarex.androidapp.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Gifts {
	/** At most this many codes are handed out by one "tao". */
	static final int TAO_COUNT = 3;

	private Gifts() {
	}

	/** Null for a path that this part does not answer. */
	static JsonElement answer(SiteServer s, String api, Map<String, String> p) {
		switch (api) {
		case "activitymenu/headimage":
			return Api.ok(SiteServer.array(s.data, "giftheads"), null);
		case "activitygift/list":
			return list(s, p);
		case "activitygift/giftdetail":
			return detail(s, p);
		case "activitygift/syncinfo":
			return share(s, p);
		case "activitygift/getcode":
		case "activitygift/taocode":
		case "activitygift/mygift":
		case "activitygift/mygiftdetail":
			if (!signed(s, p)) {
				return Api.fail("sign.is.error");
			}
			String uno = p.get("uno");
			if (uno == null || uno.isEmpty() || "null".equals(uno)) {
				return Api.fail("uno.is.null");
			}
			synchronized (s.data) {
				switch (api) {
				case "activitygift/getcode":
					return getCode(s, uno, p);
				case "activitygift/taocode":
					return taoCode(s, p);
				case "activitygift/mygift":
					return myGifts(s, uno, p);
				default:
					return myGiftDetail(s, uno, p);
				}
			}
		default:
			return null;
		}
	}

	private static boolean signed(SiteServer s, Map<String, String> p) {
		String timestamp = p.get("timestamp");
		String sign = p.get("sign");
		if (timestamp == null || sign == null) {
			return false;
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5")
					.digest((timestamp + s.data.get("giftsignkey").getAsString()).getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString().equals(sign);
		} catch (Exception e) {
			return false;
		}
	}

	private static JsonObject gift(SiteServer s, String gid) {
		for (JsonElement g : SiteServer.array(s.data, "gifts")) {
			if (g.getAsJsonObject().get("gid").getAsString().equals(gid)) {
				return g.getAsJsonObject();
			}
		}
		return null;
	}

	private static int left(JsonObject gift) {
		return gift.getAsJsonArray("codes").size();
	}

	/** Paged list items {gid, title, gipic, cn, sn}; ordertype 2 puts the most handed out first. */
	private static JsonObject list(SiteServer s, Map<String, String> p) {
		List<JsonObject> gifts = new ArrayList<JsonObject>();
		synchronized (s.data) {
			for (JsonElement g : SiteServer.array(s.data, "gifts")) {
				JsonObject gift = g.getAsJsonObject();
				JsonObject item = new JsonObject();
				item.add("gid", gift.get("gid"));
				item.add("title", gift.get("title"));
				item.add("gipic", gift.get("gipic"));
				item.add("cn", gift.get("cn"));
				item.addProperty("sn", left(gift));
				gifts.add(item);
			}
		}
		if ("2".equals(p.get("ordertype"))) {
			gifts.sort((a, b) -> (b.get("cn").getAsInt() - b.get("sn").getAsInt()) - (a.get("cn").getAsInt() - a.get("sn").getAsInt()));
		}
		JsonArray all = new JsonArray();
		for (JsonObject item : gifts) {
			all.add(item);
		}
		return Api.paged(all, p);
	}

	private static JsonObject detail(SiteServer s, Map<String, String> p) {
		synchronized (s.data) {
			JsonObject gift = gift(s, p.get("gid"));
			if (gift == null) {
				return Api.fail("gift.is.null");
			}
			JsonObject d = new JsonObject();
			for (String key : new String[] { "gid", "title", "gipic", "endTime", "cn", "descInfos", "wikiUrl", "shareId", "androidUrl" }) {
				d.add(key, gift.get(key));
			}
			d.addProperty("rn", left(gift));
			return Api.ok(d, null);
		}
	}

	private static JsonObject share(SiteServer s, Map<String, String> p) {
		for (JsonElement e : SiteServer.array(s.data, "giftshares")) {
			if (e.getAsJsonObject().get("shareId").getAsString().equals(p.get("sid"))) {
				return Api.ok(e, null);
			}
		}
		return Api.fail("share.is.null");
	}

	/** The codes this user number got, by gift id. */
	private static JsonObject got(SiteServer s, String uno) {
		JsonObject all = s.data.getAsJsonObject("giftsgot");
		if (all == null) {
			all = new JsonObject();
			s.data.add("giftsgot", all);
		}
		JsonObject mine = all.getAsJsonObject(uno);
		if (mine == null) {
			mine = new JsonObject();
			all.add(uno, mine);
		}
		return mine;
	}

	/** One code from the gift's pool for this user number, once; the pool shrinks. */
	private static JsonObject getCode(SiteServer s, String uno, Map<String, String> p) {
		JsonObject gift = gift(s, p.get("gid"));
		if (gift == null) {
			return Api.fail("gift.is.null");
		}
		if (gift.get("endTime").getAsLong() <= System.currentTimeMillis()) {
			return Api.fail("time.is.out");
		}
		JsonObject mine = got(s, uno);
		if (mine.has(gift.get("gid").getAsString())) {
			return Api.fail("user.gift.getcode.one");
		}
		JsonArray codes = gift.getAsJsonArray("codes");
		if (codes.size() == 0) {
			return Api.fail("code.is.null");
		}
		JsonElement code = codes.remove(0);
		JsonArray list = new JsonArray();
		list.add(code);
		mine.add(gift.get("gid").getAsString(), list);
		JsonObject result = new JsonObject();
		result.add("value", code);
		return Api.ok(result, null);
	}

	/** Up to TAO_COUNT codes from the gift's shared tao pool; the pool stays as it is. */
	private static JsonObject taoCode(SiteServer s, Map<String, String> p) {
		JsonObject gift = gift(s, p.get("gid"));
		if (gift == null) {
			return Api.fail("gift.is.null");
		}
		JsonArray pool = gift.getAsJsonArray("taocodes");
		if (pool.size() == 0) {
			return Api.fail("taocode.is.null");
		}
		JsonArray value = new JsonArray();
		for (int i = 0; i < Math.min(TAO_COUNT, pool.size()); i++) {
			value.add(pool.get(i));
		}
		JsonObject result = new JsonObject();
		result.add("value", value);
		return Api.ok(result, null);
	}

	/** Paged owned items {desc, title, itemId, gipic, gid, expire, aid, clientEndTime}; none is "gift.is.null". */
	private static JsonObject myGifts(SiteServer s, String uno, Map<String, String> p) {
		JsonObject mine = got(s, uno);
		if (mine.size() == 0) {
			return Api.fail("gift.is.null");
		}
		JsonArray all = new JsonArray();
		for (Map.Entry<String, JsonElement> e : mine.entrySet()) {
			JsonObject gift = gift(s, e.getKey());
			JsonObject item = new JsonObject();
			item.add("desc", gift.get("title"));
			item.add("title", gift.get("title"));
			item.addProperty("itemId", uno + "-" + e.getKey());
			item.add("gipic", gift.get("gipic"));
			item.add("gid", gift.get("gid"));
			item.addProperty("expire", gift.get("endTime").getAsLong() <= System.currentTimeMillis());
			item.add("aid", gift.get("gid"));
			item.add("clientEndTime", gift.get("endTime"));
			all.add(item);
		}
		return Api.paged(all, p);
	}

	/** The gift's details and the codes this user number got for it. */
	private static JsonObject myGiftDetail(SiteServer s, String uno, Map<String, String> p) {
		JsonObject gift = gift(s, p.get("gid"));
		JsonElement codes = got(s, uno).get(p.get("gid"));
		if (gift == null || codes == null) {
			return Api.fail("gift.is.null");
		}
		JsonObject d = new JsonObject();
		for (String key : new String[] { "title", "gipic", "endTime", "cn", "wikiUrl", "shareId", "androidUrl" }) {
			d.add(key, gift.get(key));
		}
		d.addProperty("rn", left(gift));
		d.add("textJsonItemsList", gift.get("descInfos"));
		JsonObject result = new JsonObject();
		result.add("giftdetail", d);
		result.add("valuelist", codes);
		return Api.ok(result, null);
	}
}
