/*
 * Provider whose cache and HTTP client both hand over a File. The file's text is read and parsed
 * with the shared BaseParser. A cache whose data does not give a successful parse is removed
 * before execute() falls back to the client.
 */
package com.android.util.provider;

import com.android.util.File.FileUtils;
import com.android.util.provider.cache.BaseCache;
import com.android.util.provider.parser.BaseParser;
import com.android.util.service.ServiceErrorCode;

import java.io.File;

/**
 * cache与http client提供的数据均为File<br>
 * 即读取File中的json内容，再解析为Object
 * 
 */
public class JsonFileDataProvider extends JsonDataProvider {

	/**
	 * 读取文件中的json并解析为对象
	 * 
	 * @param f
	 */
	protected Object readJsonData(File f, BaseParser parser,
			ServiceErrorCode retCode) {
		Object objData = null;
		// A null file, a missing parser or unreadable text gives null without calling the parser,
		// so retCode keeps its previous value.
		if (f != null && parser != null) {
			String objJson = FileUtils.readFileString(f);
			if (objJson != null) {
				objData = parser.parse(objJson, retCode);
			}
		}
		return objData;

	}

	@Override
	protected Object getDataFromCache(BaseCache<?> cache, ServiceErrorCode code) {

		return cache == null ? null : cache.getData();

	}

	@Override
	protected Object parseCacheData(Object data, ServiceErrorCode code) {
		// Both sources must yield File objects; any other type throws ClassCastException here.
		return readJsonData((File) data, getParser(), code);
	}

	@Override
	protected Object parseHttpData(Object data, ServiceErrorCode code) {
		return readJsonData((File) data, getParser(), code);
	}
	
	@Override
	protected void onBadCache(BaseCache<?> cache) {
	
		if (cache != null) {
			cache.removeData();	
		}		
	}
}
