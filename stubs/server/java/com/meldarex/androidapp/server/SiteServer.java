/*
 * Replacement for the site's servers, which can't be had here: the API host (api.gamehub.example/hubapp/), the
 * article-JSON host (marticle.gamehub.example/json/), the wiki host (www.appwiki.example/appwiki/), and the image and
 * download host (img.gamehub.example). One small HTTP server that the app reaches as its HTTP proxy, so it sees the
 * absolute URL and routes by host and path. Every answer is computed from the request and the data files
 * stubs/server/*.json; reports are stored as they arrive.
 */
package com.meldarex.androidapp.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class SiteServer {
	public static final String API_HOST = "api.gamehub.example";
	public static final String API_PREFIX = "/hubapp/";
	public static final String ARTICLE_HOST = "marticle.gamehub.example";
	public static final String WIKI_HOST = "www.appwiki.example";
	public static final String FILE_HOST = "img.gamehub.example";

	private final HttpServer server;
	/** The data file, changed in place by the calls that hand out codes or take reports. */
	public final JsonObject data;
	/** Every report received, by API path (e.g. "report/install"), each as its form fields. */
	public final Map<String, List<Map<String, String>>> reports = Collections.synchronizedMap(new HashMap<String, List<Map<String, String>>>());
	/** User numbers handed out, by client id. */
	final Map<String, String> unos = new HashMap<String, String>();
	/** Set to make every call fail with HTTP 500, as a server that refuses. */
	public volatile boolean refusing;

	private SiteServer(JsonObject data) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/**
	 * Starts the server on a free loopback port with a fresh copy of the data files (stubs/server/*.json, their
	 * top-level keys merged), and points the JVM's HTTP proxy at it.
	 */
	public static SiteServer start() throws IOException {
		JsonObject data = new JsonObject();
		File[] files = new File("stubs/server").listFiles((dir, name) -> name.endsWith(".json"));
		for (File f : files) {
			String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
			for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
				data.add(e.getKey(), e.getValue());
			}
		}
		SiteServer s = new SiteServer(data);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(s.server.getAddress().getPort()));
		System.setProperty("http.nonProxyHosts", "");
		return s;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host").split(":")[0];
			String path = uri.getRawPath();
			Map<String, String> params = parseForm(uri.getRawQuery());
			byte[] body = readAll(ex.getRequestBody());
			if (body.length > 0) {
				params.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
			}
			if (refusing) {
				send(ex, 500, "text/plain", "refused".getBytes(StandardCharsets.UTF_8));
			} else if (API_HOST.equals(host) && path.startsWith(API_PREFIX)) {
				JsonElement answer = Api.answer(this, path.substring(API_PREFIX.length()), params);
				if (answer == null) {
					send(ex, 404, "text/plain", new byte[0]);
				} else {
					send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
				}
			} else if (ARTICLE_HOST.equals(host) && path.startsWith("/json/")) {
				JsonElement answer = Articles.answer(this, path.substring("/json/".length()));
				if (answer == null) {
					send(ex, 404, "text/plain", new byte[0]);
				} else {
					send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
				}
			} else if (WIKI_HOST.equals(host)) {
				byte[] page = Wiki.answer(this, path);
				if (page == null) {
					send(ex, 404, "text/plain", new byte[0]);
				} else {
					send(ex, 200, path.endsWith(".css") ? "text/css" : path.endsWith(".png") ? "image/png" : "text/html; charset=utf-8", page);
				}
			} else if (FILE_HOST.equals(host)) {
				sendFile(ex, path);
			} else {
				send(ex, 404, "text/plain", new byte[0]);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Pictures are plain one-colour PNGs, their colour taken from the path; .apk files are bytes made from the path. */
	private void sendFile(HttpExchange ex, String path) throws IOException {
		if (path.endsWith(".apk")) {
			byte[] apk = apkBytes(path);
			String range = ex.getRequestHeaders().getFirst("Range");
			if (range != null && range.startsWith("bytes=")) {
				int from = Integer.parseInt(range.substring(6).split("-")[0]);
				byte[] rest = new byte[apk.length - from];
				System.arraycopy(apk, from, rest, 0, rest.length);
				ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (apk.length - 1) + "/" + apk.length);
				sendInPieces(ex, 206, rest);
			} else {
				sendInPieces(ex, 200, apk);
			}
		} else {
			send(ex, 200, "image/png", png(path.hashCode()));
		}
	}

	/** An .apk body goes out in 8 KB pieces 50 ms apart, as over a real network, so that a download can be paused midway. */
	private static void sendInPieces(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		for (int i = 0; i < body.length; i += 8192) {
			out.write(body, i, Math.min(8192, body.length - i));
			out.flush();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		ex.close();
	}

	public static byte[] apkBytes(String path) {
		byte[] apk = new byte[64 * 1024];
		byte[] seed = path.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < apk.length; i++) {
			apk[i] = (byte) (seed[i % seed.length] + i / seed.length);
		}
		return apk;
	}

	/** A 64x64 PNG of one colour. */
	static byte[] png(int rgb) throws IOException {
		int size = 64;
		byte[] raw = new byte[size * (size * 3 + 1)];
		for (int y = 0; y < size; y++) {
			int row = y * (size * 3 + 1);
			for (int x = 0; x < size; x++) {
				raw[row + 1 + x * 3] = (byte) (rgb >> 16);
				raw[row + 2 + x * 3] = (byte) (rgb >> 8);
				raw[row + 3 + x * 3] = (byte) rgb;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!deflater.finished()) {
			z.write(buf, 0, deflater.deflate(buf));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", new byte[] { 0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0 });
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
		out.write(int4(body.length));
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.write(t);
		out.write(body);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(body);
		out.write(int4((int) crc.getValue()));
	}

	private static byte[] int4(int v) {
		return new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v };
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
		}
		ex.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	static Map<String, String> parseForm(String form) {
		Map<String, String> params = new HashMap<String, String>();
		if (form == null || form.isEmpty()) {
			return params;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			} catch (Exception e) {
				params.put(key, value);
			}
		}
		return params;
	}

	/** The reports received on one API path, oldest first. */
	public List<Map<String, String>> reports(String apiPath) {
		synchronized (reports) {
			List<Map<String, String>> list = reports.get(apiPath);
			return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<Map<String, String>>(list);
		}
	}

	void store(String apiPath, Map<String, String> params) {
		synchronized (reports) {
			List<Map<String, String>> list = reports.get(apiPath);
			if (list == null) {
				list = new ArrayList<Map<String, String>>();
				reports.put(apiPath, list);
			}
			list.add(params);
		}
	}

	static final Gson GSON = new Gson();

	static JsonPrimitive str(Object o) {
		return new JsonPrimitive(String.valueOf(o));
	}

	/** Page pnum (from 1) of all, count items a page. */
	static JsonArray slice(JsonArray all, int pnum, int count) {
		JsonArray items = new JsonArray();
		for (int i = (pnum - 1) * count; i < Math.min(all.size(), pnum * count); i++) {
			items.add(all.get(i));
		}
		return items;
	}

	static JsonArray array(JsonObject data, String key) {
		JsonElement e = data.get(key);
		return e == null ? new JsonArray() : e.getAsJsonArray();
	}
}
