/*
 * Service base whose HTTP client saves the response to a file. selfGetResult reads that file back
 * as a string, which BaseService hands to the parser.
 */
package com.android.util.service;

import com.android.util.File.FileUtils;
import com.android.util.http.client.BaseHttpClient;
import com.android.util.http.client.FileHttpClient;

import java.io.File;

public abstract class BaseFileService extends BaseService {

	// 由父类构造时通过selfGetHttpClient()赋值，不能带初始值
	private FileHttpClient client;

	@Override
	protected BaseHttpClient selfGetHttpClient() {
		// Called from the BaseService constructor before this class's fields are set up, so the
		// client is created lazily here. The parent keeps the same instance.
		if (client == null) {
			client = new FileHttpClient();
		}
		return client;
	}

	@Override
	protected String selfGetResult() {
		File f = client.getResult();
		String json = FileUtils.readFileString(f);
		return json;
	}

}
