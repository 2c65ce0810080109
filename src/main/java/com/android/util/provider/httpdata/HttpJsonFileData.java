/*
 * Runs the file client and, when the request succeeds, returns the text of the file named by the
 * client's result. With no client set or a failed request it returns null, and the given code is
 * left unchanged.
 */
package com.android.util.provider.httpdata;

import com.android.util.File.FileUtils;
import com.android.util.http.client.FileHttpClient;
import com.android.util.service.ServiceErrorCode;

public class HttpJsonFileData extends BaseHttpData<FileHttpClient> {

	@Override
	public String getHttpData(ServiceErrorCode code) {
		String jData = null;
		FileHttpClient mClient = getHttpClient();
		if (mClient != null) {
			if (mClient.execute().isInternetSuccess()) {
				jData = FileUtils.readFileString(mClient.getResult());
			}
		}
		return jData;
	}
}
