/*
 * A single static instance and its Gson are shared by all requests. transform decodes the bytes
 * with the encoding AQuery supplies and then parses them. Null data, JSON that Gson rejects and an
 * unsupported charset name all return null instead of throwing.
 */
package com.obrenia.http;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.Transformer;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.UnsupportedEncodingException;

/**
 * Turns a response body into an instance of the requested class with Gson. AQuery asks it for every
 * type that it does not convert itself; null means the body could not be converted.
 */
public class GsonTransformer implements Transformer {

	private static final GsonTransformer instance = new GsonTransformer();

	private final Gson gson = new Gson();

	public static GsonTransformer getInstance() {
		return instance;
	}

	@Override
	public <T> T transform(String url, Class<T> type, String encoding, byte[] data, AjaxStatus status) {
		if (data == null) {
			return null;
		}
		try {
			return gson.fromJson(new String(data, encoding), type);
		} catch (JsonParseException e) {
			return null;
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
}
