package com.obrenia.taoquanzi.server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's server (part of BackendServer): reads the form field "data" as the app's
 * TaoPengYouHttpUtils.getHttpContent builds it. The field is DES ("DES/ECB/PKCS5Padding", the key
 * string's UTF-8 bytes cut or zero-padded to 8 bytes) of: for each entry of the request's HashMap,
 * Base64(name + value), all run together, then the 32-character md5 of the token. Names and values
 * are split apart by the names that the app sends for the op.
 */
final class Payload {

	/** TaoPengYouHttpUtils.key */
	static final String KEY = "";

	/** md5 (lowercase hex) of the token the request was built with */
	final String tokenMd5;
	/** names and values, run together in the order of the app's HashMap */
	final String text;

	private Payload(String tokenMd5, String text) {
		this.tokenMd5 = tokenMd5;
		this.text = text;
	}

	/** Null when data is not what the app sends. */
	static Payload read(String data) {
		if (data == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(KEY.getBytes(StandardCharsets.UTF_8), 8), "DES"));
			String plain = new String(cipher.doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
			int tail = plain.length() - 32;
			if (tail < 0 || tail % 4 != 0) {
				return null;
			}
			// each item is Base64 on its own, padding included, so the run is decoded 4 characters at a time
			ByteArrayOutputStream items = new ByteArrayOutputStream();
			for (int i = 0; i < tail; i += 4) {
				items.write(Base64.getDecoder().decode(plain.substring(i, i + 4)));
			}
			return new Payload(plain.substring(tail), new String(items.toByteArray(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Splits the text into names and values, given that it holds opKey + opName and otherwise only the
	 * given names, each at most once. Null when it does not. Where several splits fit, the one with
	 * the most names whose order is that of a HashMap of the same names wins (the app's maps are
	 * HashMaps; a value may hold a name by chance).
	 */
	Map<String, String> split(String opKey, String opName, String[] names) {
		String literal = opKey + opName;
		String[] sorted = names.clone();
		Arrays.sort(sorted, (a, b) -> b.length() - a.length());
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (int at = text.indexOf(literal); at >= 0; at = text.indexOf(literal, at + 1)) {
			walk(0, at, literal, opKey, opName, sorted, new LinkedHashMap<String, String>(), found);
		}
		Map<String, String> best = null;
		for (Map<String, String> m : found) {
			if (inHashOrder(m) && (best == null || m.size() > best.size())) {
				best = m;
			}
		}
		return best != null || found.isEmpty() ? best : found.get(0);
	}

	private static boolean inHashOrder(Map<String, String> m) {
		// filled one by one, as the app fills its map: a map sized to m could order the names otherwise
		Map<String, String> app = new HashMap<String, String>();
		for (String name : m.keySet()) {
			app.put(name, "");
		}
		return new ArrayList<String>(app.keySet()).equals(new ArrayList<String>(m.keySet()));
	}

	private void walk(int pos, int opAt, String literal, String opKey, String opName, String[] names,
			LinkedHashMap<String, String> cur, List<Map<String, String>> found) {
		if (found.size() >= 1000) {
			return;
		}
		if (pos == text.length()) {
			if (cur.containsKey(opKey)) {
				found.add(new LinkedHashMap<String, String>(cur));
			}
			return;
		}
		if (pos == opAt) {
			cur.put(opKey, opName);
			walk(pos + literal.length(), opAt, literal, opKey, opName, names, cur, found);
			cur.remove(opKey);
			return;
		}
		for (String name : names) {
			if (cur.containsKey(name) || !text.startsWith(name, pos)) {
				continue;
			}
			int from = pos + name.length();
			if (opAt > pos && opAt < from) {
				continue;
			}
			int last = opAt >= from ? opAt : text.length();
			for (int end = from; end <= last; end++) {
				if (end < last && !startsName(end, names)) {
					continue;
				}
				cur.put(name, text.substring(from, end));
				walk(end, opAt, literal, opKey, opName, names, cur, found);
				cur.remove(name);
			}
		}
	}

	private boolean startsName(int pos, String[] names) {
		for (String name : names) {
			if (text.startsWith(name, pos)) {
				return true;
			}
		}
		return false;
	}
}
