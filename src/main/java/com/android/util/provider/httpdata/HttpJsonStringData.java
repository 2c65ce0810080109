/*
 * Runs the string client and copies its result code into the given code, so getErrorCode can
 * report it. The response text is returned only when that code reports success; otherwise it
 * returns null.
 */
package com.android.util.provider.httpdata;

import com.android.util.http.client.StringHttpClient;
import com.android.util.service.ServiceErrorCode;

public class HttpJsonStringData extends BaseHttpData<StringHttpClient> {

	@Override
	public String getHttpData(ServiceErrorCode code) {
		String sData = null;
		StringHttpClient mClient = getHttpClient();
		if (mClient != null) {
			code.setCode(mClient.execute().getCode());
			if(code.isInternetSuccess()) {
				sData = mClient.getResult();
			}
		}
		return sData;
	}

}
