/*
 * Reads typed values out of org.json objects with fixed fallbacks instead of exceptions, and
 * parses JSON text from strings, files and streams. Every getter passes the single has check
 * first, and every file and stream reader funnels into getJsonObject, which does the parsing and
 * catches its errors.
 */
package com.android.util.data;

import com.android.util.File.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON读取工具
 * <p>
 * Every getter takes a null object or a missing (or JSON null) value: strings then give "",
 * numbers -1, objects and arrays null.
 */
public class JsonHelper {

	private static boolean has(JSONObject json, String name) {
		// isNull is true both for an absent key and for a JSON null value, so both take the
		// fallback.
		return json != null && name != null && !json.isNull(name);
	}

	public static String getString(JSONObject json, String name) {
		// optString turns a value that is not a string into text, so the number 12 gives "12".
		return has(json, name) ? json.optString(name) : "";
	}

	public static int getInt(JSONObject json, String name) {
		// optInt coerces numbers and numeric strings: 2.9 gives 2 and "7" gives 7, while text such
		// as "abc" gives -1.
		return has(json, name) ? json.optInt(name, -1) : -1;
	}

	public static long getLong(JSONObject json, String name) {
		return has(json, name) ? json.optLong(name, -1) : -1;
	}

	public static double getDouble(JSONObject json, String name) {
		return has(json, name) ? json.optDouble(name, -1) : -1;
	}

	public static JSONArray getJSONArray(JSONObject json, String name) {
		// A key whose value is not an array also gives null here.
		return has(json, name) ? json.optJSONArray(name) : null;
	}

	/**
	 * The object at index, null for a null array, an index out of range or an entry that is no
	 * object.
	 */
	public static JSONObject getJSONObject(JSONArray array, int index) {
		return array == null ? null : array.optJSONObject(index);
	}

	/**
	 * The object in a JSON text, null for null, empty or invalid text.
	 */
	public static JSONObject getJsonObject(String s) {
		if (s != null && s.length() > 0) {
			try {
				return new JSONObject(s);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * The object in a file's text, null for a missing file or invalid text.
	 */
	public static JSONObject getJsonObjectFromFile(File f) {
		// The existence check keeps readFileString from being called for a missing file.
		return f != null && f.exists() ? getJsonObject(FileUtils.readFileString(f)) : null;
	}

	/**
	 * Reads the stream to its end; the caller still owns it.
	 */
	public static JSONObject getJsonObjectFromInputStream(InputStream is) {
		// The caller keeps ownership of the stream, so this method never closes it.
		return is == null ? null : getJsonObject(FileUtils.readInputStreamString(is));
	}

	/**
	 * Reads the stream to its end and closes it: it serves once.
	 */
	public static JSONObject getJsonObjectFromInputStreamOnce(InputStream is) {
		// getJsonObject returns null instead of throwing, so the stream below is closed even when
		// the text does not parse.
		JSONObject json = getJsonObjectFromInputStream(is);
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return json;
	}
}
