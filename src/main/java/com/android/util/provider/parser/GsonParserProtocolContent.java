/*
 * Parses the JSON twice. The first pass reads it as Status and copies the server status into the
 * code. The second pass maps it onto the target class with version filtering.
 */
package com.android.util.provider.parser;

import com.android.util.provider.data.BaseData;
import com.android.util.provider.data.Status;
import com.android.util.service.ServiceErrorCode;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class GsonParserProtocolContent implements IGsonParser {

	public GsonParserProtocolContent() {

	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends BaseData> BaseData parse(String json,
			ServiceErrorCode code, Class<T> cls, double version) {
		T t = null;
		if (json != null) {
			try {
				Gson gson = new Gson();
				// This first pass uses a plain Gson, so the version limits only the target class.
				Status s = gson.fromJson(json, Status.class);
				// Gson returns null for empty input, in which case the code keeps its earlier
				// value.
				if (s != null) {
					code.setCode(s.getStatus());
				}
				gson = new GsonBuilder().setVersion(version).create();
				t = gson.fromJson(json, cls);
			} catch (JsonSyntaxException e) {
				// A syntax error in either pass overwrites any status already copied with the
				// parse-fail code.
				e.printStackTrace();
				code.setCode(ServiceErrorCode.SERVICE_ERROR_PARSE_FAIL);
			}
		}
		return t;
	}

}
