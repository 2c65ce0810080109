/*
 * Cache-free provider. Its cache hooks return null or do nothing, so execute() goes to the HTTP
 * client whenever one is set. The client's String result is parsed with the shared BaseParser.
 */
package com.android.util.provider;

import android.text.TextUtils;

import com.android.util.provider.cache.BaseCache;
import com.android.util.provider.parser.BaseParser;
import com.android.util.service.ServiceErrorCode;

/**
 * http client提供的数据为String<br>
 * 即从http client中获取json String,再解析为Object；不使用cache
 * 
 */
public class JsonStringDataProvider extends JsonDataProvider {

	/**
	 * 将json数据解析为对象
	 * 
	 * @param data
	 */
	protected Object readJsonData(String data, BaseParser parser,
			ServiceErrorCode retCode) {

		Object objData = null;
		// Null or empty text skips parsing and returns null, leaving retCode untouched.
		if (!TextUtils.isEmpty(data) && parser != null) {

			objData = parser.parse(data, retCode);
		}

		return objData;
	}

	@Override
	protected Object getDataFromCache(BaseCache<?> cache, ServiceErrorCode code) {
		//不使用该模式默认获取Json Data从Http中
		return null;
	}

	@Override
	protected Object parseCacheData(Object data, ServiceErrorCode code) {
		return null;
	}

	@Override
	protected Object parseHttpData(Object data, ServiceErrorCode code) {

		// The client's result must be a String, as StringHttpClient returns.
		return readJsonData((String) data, getParser(), code);
	}

	@Override
	protected void onBadCache(BaseCache<?> cache) {

	}

}
