/*
 * Service base whose HTTP client keeps the response in memory as a string, returned unchanged by
 * selfGetResult for parsing.
 */
package com.android.util.service;

import com.android.util.http.client.BaseHttpClient;
import com.android.util.http.client.StringHttpClient;

public abstract class BaseStringService extends BaseService {

	// 由父类构造时通过selfGetHttpClient()赋值，不能带初始值
	private StringHttpClient client;

	@Override
	protected BaseHttpClient selfGetHttpClient() {
		// Runs during the BaseService constructor, so the client is built here on first call and
		// shared with the parent.
		if (client == null) {
			client = new StringHttpClient();
		}
		return client;
	}

	@Override
	protected String selfGetResult() {
		String result = client.getResult();
		return result;
	}

}
