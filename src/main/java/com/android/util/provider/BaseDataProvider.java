/*
 * Template for loading data. execute() tries the cache first and falls back to the HTTP client,
 * and subclasses do the reading, parsing and cache cleanup. The parsed object is kept in a field
 * and read back with getData(). The cache and client must be set before execute(); either may be
 * left null.
 */
package com.android.util.provider;

import com.android.util.http.client.BaseHttpClient;
import com.android.util.provider.cache.BaseCache;
import com.android.util.service.ServiceErrorCode;

/**
 * 提供获取数据的方法 <br>
 * 从cache中获取数据(默认)<br>
 * 如果cache获取数据失败或过期的话，将从http client即http server中获取数据<br>
 */
public abstract class BaseDataProvider {

	private BaseCache<?> mCache = null;
	private BaseHttpClient mClient = null;
	private Object mData = null;

	public void setHttpClient(BaseHttpClient client) {

		mClient = client;
	}

	public BaseHttpClient getHttpClient() {

		return mClient;
	}

	public void setCache(BaseCache<?> cache) {

		mCache = cache;
	}

	public BaseCache<?> getCache() {

		return mCache;
	}

	public Object getData() {

		return mData;
	}

	/**
	 * 读取缓存的数据并处理、解析数据<br>
	 * 缓存无效时从http client获取并解析数据<br>
	 * 
	 * 返回结果码，解析后的数据通过getData()获取<br>
	 */
	public ServiceErrorCode execute() {

		// MIN_VALUE marks the code as not yet set; it is returned unchanged when neither cache nor
		// client is set.
		ServiceErrorCode retCode = new ServiceErrorCode(Integer.MIN_VALUE);

		if (mCache != null) {
			Object cacheData = this.getDataFromCache(mCache, retCode);
			if (cacheData != null) {
				mData = parseCacheData(cacheData, retCode);
				if (retCode.isDataSuccess()) {
					return retCode;
				}
			}
			// Reached when the cache returned null or its data did not parse as successful; the
			// client fallback then runs.
			onBadCache(mCache);
		}

		if (mClient != null) {
			// The client's code replaces the cache's. If the request fails, mData keeps whatever
			// the cache parse left in it.
			retCode = mClient.execute();
			if (retCode.isInternetSuccess()) {
				Object httpData = mClient.getResult();
				mData = parseHttpData(httpData, retCode);
			}
		}

		return retCode;
	}

	/**
	 * 从本地缓存系统获取数据<br>
	 * 1)缓存无效<br>
	 * 2)缓存过期<br>
	 * 以上两种情况认为缓存失败；
	 * 
	 * @param cache
	 */
	protected abstract Object getDataFromCache(BaseCache<?> cache,
			ServiceErrorCode code);

	/**
	 * cache数据解析
	 * 
	 * @param cacheData
	 */
	protected abstract Object parseCacheData(Object cacheData,
			ServiceErrorCode code);

	/**
	 * http client 数据解析
	 * 
	 * @param clientData
	 */
	protected abstract Object parseHttpData(Object clientData,
			ServiceErrorCode code);

	/**
	 * 从缓存系统读取数据后，如果由于任何因素导致从缓存系统读数据失败，则调用该方法进行特定处理
	 * 子类可以刷新缓存
	 * 
	 * @param cache
	 */
	protected abstract void onBadCache(BaseCache<?> cache);
	
}
