/*
 * Fetches T objects through a BaseHttpData source, parses the JSON text with an IGsonParser,
 * stores successful results in a BaseCache, and chooses between cache and network according to
 * Mode. getData() creates a fresh ServiceErrorCode, then branches by mode. The network path calls
 * the finish listener when one is set. The asynchronous path runs that same network path on the
 * EasyThreadPool. All collaborators are set through setters before getData(); one left null is
 * skipped.
 */
package com.android.util.provider;

import com.android.util.provider.cache.BaseCache;
import com.android.util.provider.data.BaseData;
import com.android.util.provider.httpdata.BaseHttpData;
import com.android.util.provider.parser.IGsonParser;
import com.android.util.service.ServiceErrorCode;
import com.android.util.thread.EasyRunnable;
import com.android.util.thread.EasyThreadPool;

/**
 * 从缓存以及服务器获取数据的解析器<br>
 * 
 * 提供SYNC,ASYNC,AUTO,PRIOR_ASYNC,PRIOR_SYNC五种模式获取数据<br>
 * <p>
 * 默认的模式为SYNC<br>
 * </p>
 * <p>
 * SYNC模式：A->Internet(http)->Cache((sqlite|file));<br>
 * 该模式下无论本地cache是否有效或者过期,从internet获取最新数据(cache),并返回新数据(cache).<br>
 * <p>
 * ASYNC模式：A->cache(net)(http);<br>
 * 该模式下优先从cache中读取数据并返回cache数据，并后台刷新cache数据<br>
 * <p>
 * AUTO模式：A->cache(valid)->return |A->Internet->Cache(save)->return;<br>
 * 该模式下，当cache过期或cache不存在，冲internet中获取数据并保存返回数据(返回cache数据);<br>
 * 否则从cache中读取数据并返回数据。<br>
 * <p/>
 * 
 * 
 */
public class CachedHttpDataProvider<T extends BaseData> implements IDataProvider {

	private BaseCache<T> mCache = null;
	private IGsonParser mParser = null;
	private Class<T> mClsDataType = null;
	/**
	 * Passed to the parser with every parse; 1.0 unless set.
	 */
	private double mVersion = 1.0f;
	private BaseHttpData<?> mHttpData = null;

	/**
	 * The asynchronous path writes into this same object later, so the code read through getCode()
	 * can change after getData() returns.
	 */
	private ServiceErrorCode mCode = null;
	private Mode mode = Mode.SYNC;
	private OnFinishListener lFinish = null;
	private EasyThreadPool mThreadPool = null;

	public CachedHttpDataProvider(Class<T> cls) {
		mClsDataType = cls;
	}

	public static <T extends BaseData> CachedHttpDataProvider<T> newInstance(
			Class<T> cls) {

		CachedHttpDataProvider<T> instance = new CachedHttpDataProvider<T>(cls);
		return instance;
	}

	public void setCacher(BaseCache<T> cache) {
		mCache = cache;
	}

	public void setParser(IGsonParser parser) {
		mParser = parser;
	}

	public void setVersion(double version) {
		mVersion = version;
	}

	public void setHttpData(BaseHttpData<?> httpData) {
		mHttpData = httpData;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setThreadPool(EasyThreadPool threadPool) {
		mThreadPool = threadPool;
	}

	public void setOnFinishListener(OnFinishListener l) {
		lFinish = l;
	}

	public ServiceErrorCode getCode() {
		return mCode;
	}

	@Override
	public Object getData() {

		// Stays MIN_VALUE when a mode returns from the cache alone without any network attempt.
		mCode = new ServiceErrorCode(Integer.MIN_VALUE);

		Object data = null;

		if (Mode.SYNC.equals(mode)) {
			data = getDataFromInternetInSyncMode(mHttpData, mCache, mParser,
					mCode, mClsDataType, mVersion, lFinish);
		} else if (Mode.ASYNC.equals(mode)) {
			// ASYNC returns whatever the cache holds now, possibly null, and refreshes in the
			// background; the listener later gets the fresh data.
			data = getDataFromCache(mCache);
			this.getDataFromInternetInAsyncMode(mHttpData, mCache, mParser,
					mCode, mClsDataType, mVersion, mThreadPool, lFinish);
		} else if (Mode.AUTO.equals(mode)) {
			// Only an invalid or empty cache leads to a blocking request.
			data = getDataFromCache(mCache);
			if (data == null) {
				data = getDataFromInternetInSyncMode(mHttpData, mCache,
						mParser, mCode, mClsDataType, mVersion, lFinish);
			}
		} else if (Mode.PRIOR_ASYNC.equals(mode)) {
			// Like AUTO, but a cache hit still schedules a background refresh.
			data = getDataFromCache(mCache);
			if (data != null) {
				this.getDataFromInternetInAsyncMode(mHttpData, mCache, mParser,
						mCode, mClsDataType, mVersion, mThreadPool, lFinish);
			} else {
				data = getDataFromInternetInSyncMode(mHttpData, mCache,
						mParser, mCode, mClsDataType, mVersion, lFinish);
			}
		} else if (Mode.PRIOR_SYNC.equals(mode)) {
			data = getDataFromInternetInSyncMode(mHttpData, mCache, mParser,
					mCode, mClsDataType, mVersion, lFinish);
			// Falls back to the cache when either the network or the data flag failed. The
			// listener has already been called with the failed result by then.
			if (!mCode.isDataSuccess() || !mCode.isInternetSuccess()) {
				data = getDataFromCache(mCache);
			}
		}

		return data;
	}

	/**
	 * Null means a miss: either there is no cache or isValid() rejects it.
	 */
	private Object getDataFromCache(BaseCache<?> cache) {

		Object data = null;
		if (cache != null && cache.isValid()) {
			data = cache.getData();	
		}

		return data;
	}

	/**
	 * Takes the text from httpData.getData() and parses it into T. On success it saves the object
	 * to the cache and returns what the cache now yields, or the parsed object when no cache is
	 * set.
	 */
	private Object getDataFromInternetInSyncMode(BaseHttpData<?> httpData,
			BaseCache<T> cache, IGsonParser parser, ServiceErrorCode code,
			Class<T> clsData, double version, OnFinishListener l) {

		T data = null;
		Object o = null;
		if (data == null && httpData != null) {
			// get data from http
			String jsData = (String) httpData.getData();
			ServiceErrorCode errCode = httpData.getErrorCode();

			// 网络完全异常
			if (!errCode.isInternetSuccess() && !errCode.isDataSuccess()) {
				// The source's code is copied only when both the internet and data flags fail.
				// Otherwise the parser writes into code; with no text or no parser, code keeps its
				// previous value.
				code.setCode(errCode.getCode());
			} else if (jsData != null && parser != null) {
				data = (T) parser
						.parse(jsData, code, clsData, version);
				o = data;

				// refresh cache
				if (code.isDataSuccess() && data != null) {
					// 数据更新成功
					// 保存数据至cache
					if (cache != null) {
						// The key is of the cache's own type (a String for the DB caches), not T.
						((BaseCache) cache).updateCache(((BaseCache) cache).getCacheKey(), data);
						// The caller gets the cache's stored form rather than the freshly parsed
						// object.
						o = cache.getData();
					}
				}
			}
		}

		// Called on every pass, failures included, with o possibly null; in the asynchronous path
		// this runs on a pool thread.
		if (l != null) {
			l.onFinish(o, code);
		}

		return o;

	}

	/**
	 * Schedules the synchronous path on the pool and returns at once. With no pool nothing is
	 * fetched and the listener is not called.
	 */
	private void getDataFromInternetInAsyncMode(final BaseHttpData<?> httpData,
			final BaseCache<T> cache, final IGsonParser parser,
			final ServiceErrorCode code, final Class<T> clsData,
			final double version, EasyThreadPool threadPool,
			final OnFinishListener l) {

		// get data from internet in asynchronous
		if (threadPool != null) {
			EasyRunnable run = new EasyRunnable() {

				@Override
				protected void runBody(Object... params) {

					getDataFromInternetInSyncMode(httpData, cache, parser,
							code, clsData, version, l);

				}
			};

			threadPool.execute(run);
		}
	}

	/**
	 * Clears the cache only; returns false when there is no cache.
	 */
	@Override
	public boolean removeData() {

		boolean success = false;
		if (mCache != null) {
			success = mCache.removeData();
		}

		return success;
	}

	/**
	 * 数据获取方式 1. 同步模式(Synchronous) 2. 异步模式(Asynchronous) 3. 混合模式(Auto)
	 * 4. 异步优先 5. 同步优先
	 */
	public enum Mode {
		SYNC, // 同步
		ASYNC, // 异步
		AUTO, // 混合
		PRIOR_ASYNC, // 异步优先
		PRIOR_SYNC;// 同步优先
	}

	/**
	 * 监听数据获取结束
	 *
	 */
	public interface OnFinishListener {
		/**
		 * data may be null; code holds the outcome of the network attempt.
		 */
		void onFinish(Object data, ServiceErrorCode code);
	}

}
