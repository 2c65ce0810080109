/*
 * Maps a JSON string onto the requested BaseData class with Gson. The version is passed to
 * setVersion, so fields are included or excluded by their @Since/@Until annotations.
 */
package com.android.util.provider.parser;

import com.android.util.provider.data.BaseData;
import com.android.util.service.ServiceErrorCode;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class GsonParser implements IGsonParser {

	public GsonParser() {

	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends BaseData> BaseData parse(String json,
			ServiceErrorCode code, Class<T> cls, double version) {
		T t = null;
		// Null JSON returns null and leaves the code untouched. A syntax error sets the parse-fail
		// code instead.
		if (json != null) {
			try {
				Gson gson = new GsonBuilder().setVersion(version).create();
				t = gson.fromJson(json, cls);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
				code.setCode(ServiceErrorCode.SERVICE_ERROR_PARSE_FAIL);
			}
		}
		return t;
	}

}
