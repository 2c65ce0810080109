package com.obrenia.taoquanzi.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's server (part of BackendServer): the base of an area class, one group of ops.
 * An area registers each op in its constructor: its name, the names of the params the app sends with
 * it (so the payload can be split) and how it answers, from the store.
 */
public abstract class Ops {

	/** How one op answers a request: the JSON object the app parses. */
	public interface Handler {
		JsonObject answer(Request r);
	}

	/** One decoded request. */
	public static class Request {
		/** who holds the token: "user:<username>" or "machine:<id>" */
		public final String who;
		final Map<String, String> params;
		/** form field name → URL of the file stored from it */
		final Map<String, String> files;

		Request(String who, Map<String, String> params, Map<String, String> files) {
			this.who = who;
			this.params = params;
			this.files = files;
		}

		/** The param's text, null when the app did not send it. */
		public String get(String name) {
			return params.get(name);
		}

		/** The param's text, null when it is missing or empty. */
		public String text(String name) {
			String v = params.get(name);
			return v == null || v.isEmpty() ? null : v;
		}

		public int number(String name, int fallback) {
			try {
				return Integer.parseInt(params.get(name).trim());
			} catch (RuntimeException e) {
				return fallback;
			}
		}

		/** URL of the file uploaded in that form field, null when there is none. */
		public String file(String name) {
			return files.get(name);
		}

		public boolean has(String... names) {
			for (String n : names) {
				if (text(n) == null) {
					return false;
				}
			}
			return true;
		}
	}

	static final class Op {
		final String key;
		final String name;
		final String[] params;
		final Handler handler;

		Op(String key, String name, String[] params, Handler handler) {
			this.key = key;
			this.name = name;
			this.params = params;
			this.handler = handler;
		}
	}

	protected final Store store;
	final List<Op> ops = new ArrayList<Op>();

	protected Ops(Store store) {
		this.store = store;
	}

	/** Registers an op sent under "op"; params: the names the app sends with it, space separated. */
	protected void op(String name, String params, Handler handler) {
		ops.add(new Op("op", name, params.isEmpty() ? new String[0] : params.split(" "), handler));
	}

	public static JsonObject status(int status) {
		JsonObject o = new JsonObject();
		o.addProperty("status", status);
		return o;
	}

	/** The named fields of the row (those it has). */
	public static JsonObject copy(JsonObject row, String... fields) {
		JsonObject o = new JsonObject();
		for (String f : fields) {
			JsonElement e = row.get(f);
			if (e != null) {
				o.add(f, e.deepCopy());
			}
		}
		return o;
	}

	/** status plus the named fields of the row */
	public static JsonObject status(int status, JsonObject row, String... fields) {
		JsonObject o = copy(row, fields);
		o.addProperty("status", status);
		return o;
	}

	/** lowercase hex md5 of the UTF-8 bytes, as the app's EncryptUtils.toMD5 */
	public static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The field's text, "" when the row lacks it. */
	public static String text(JsonObject row, String field) {
		JsonElement e = row.get(field);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	/** addtime in epoch seconds ("yyyy-MM-dd HH:mm:ss", or without the seconds), 0 when it is neither */
	public static long seconds(JsonObject row) {
		for (String format : new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" }) {
			try {
				return new SimpleDateFormat(format).parse(text(row, "addtime")).getTime() / 1000;
			} catch (ParseException e) {
				// the next format
			}
		}
		return 0;
	}

	/** URL-encoded UTF-8, as the app decodes the texts it reads */
	public static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
