/*
 * Reads a JSON settings asset once and turns each entry of its providers array into a
 * DataProviderSetting keyed by the entry's id. Later it uses reflection to build configured
 * CachedHttpDataProvider instances from those settings. Subclasses name the asset through
 * getProviderSettingFile(). getCachedHttpDataProvider() runs init() lazily and looks up the id. It
 * then instantiates the cache, HTTP client, HTTP data and parser classes named in the entry, and
 * passes the caller's params to both cache and client. A failed class lookup or instantiation is
 * printed and leaves that piece null.
 */
package com.android.util.provider;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.android.util.data.JsonHelper;
import com.android.util.http.client.BaseHttpClient;
import com.android.util.provider.cache.httpcache.BaseHttpCache;
import com.android.util.provider.data.BaseData;
import com.android.util.provider.httpdata.BaseHttpData;
import com.android.util.provider.parser.IGsonParser;
import com.android.util.thread.EasyThreadPool;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 每个app对应一个唯一的配置文件（json）<br>
 * 该manager统一管理配置文件信息，在该app中注册并使用该manager即可获取数据<br>
 * 
 * 
 */

public abstract class CachedHttpDataProviderManager {

	/**
	 * volatile so that double-checked init publishes the fully built array; it is assigned only
	 * after all entries are read.
	 */
	private volatile SparseArray<DataProviderSetting<?>> mProviders = null;

	protected void init(Context context) {

		// Double-checked locking: the unlocked test avoids taking the lock after the first call,
		// and the locked test keeps two threads from both parsing the file.
		if (mProviders == null) {
			synchronized (this) {
				if (mProviders == null) {
					SparseArray<DataProviderSetting<?>> providers = new SparseArray<DataProviderSetting<?>>();

					// 读取配置文件
					InputStream is;
					// On an IOException whatever was collected so far is still published. init
					// therefore never retries, and unknown ids return null.
					try {
						is = context.getAssets().open(getProviderSettingFile());
						JSONObject jsSetting = JsonHelper
								.getJsonObjectFromInputStream(is);
						if (jsSetting != null) {

							// The top-level server is the default for entries that give none.
							String commonServer = JsonHelper.getString(
									jsSetting, "server");
							JSONArray jsProviders = JsonHelper.getJSONArray(
									jsSetting, "providers");
							if (jsProviders != null) {

								for (int i = 0; i < jsProviders.length(); i++) {

									JSONObject jsProviderItem = JsonHelper
											.getJSONObject(jsProviders, i);
									if (jsProviderItem != null) {

										// the class the reply is parsed into
										Class<BaseData> cls = (Class<BaseData>) getClass(JsonHelper
												.getString(jsProviderItem,
														"data_class"));
										DataProviderSetting<?> settingItem = getDataProviderSetting(
												jsProviderItem, commonServer,
												cls);

										int id = JsonHelper.getInt(
												jsProviderItem, "id");
										// SparseArray.append is cheapest when ids arrive in
										// ascending order. A duplicate id replaces the earlier
										// entry.
										providers.append(id, settingItem);
									}
								}
							}

						}

					} catch (IOException e) {
						e.printStackTrace();
					}
					mProviders = providers;

				}
			}
		}

	}

	/**
	 * Copies one JSON entry into a setting. An empty server falls back to commonServer. The method
	 * becomes post only when the text equals post in any case; anything else keeps get. Class
	 * names that cannot be loaded become null.
	 */
	private static <T extends BaseData> DataProviderSetting<T> getDataProviderSetting(
			JSONObject jsProviderItem, String commonServer, Class<T> type) {

		DataProviderSetting<T> settingItem = DataProviderSetting.newInstance(type);
		settingItem.server = JsonHelper.getString(jsProviderItem, "server");
		if (TextUtils.isEmpty(settingItem.server)) {
			settingItem.server = commonServer;
		}

		settingItem.path = JsonHelper.getString(jsProviderItem, "path");
		settingItem.page = JsonHelper.getString(jsProviderItem, "page");
		settingItem.ext = JsonHelper.getString(jsProviderItem, "ext");

		String method = JsonHelper.getString(jsProviderItem, "method");
		if (!TextUtils.isEmpty(method)) {
			if ("post".equalsIgnoreCase(method)) {
				settingItem.method = BaseHttpClient.Method.post;
			}
		}

		// These casts are unchecked. A class of the wrong type fails only later, when the instance
		// is cast.
		settingItem.clsCache = (Class<BaseHttpCache<T>>) getClass(JsonHelper
				.getString(jsProviderItem, "cache_class"));
		settingItem.effectiveTime = JsonHelper.getLong(jsProviderItem,
				"effectiveTime");

		settingItem.clsClient = (Class<BaseHttpClient>) getClass(JsonHelper
				.getString(jsProviderItem, "client_class"));
		settingItem.clsHttpData = (Class<BaseHttpData<?>>) getClass(JsonHelper
				.getString(jsProviderItem, "http_data_class"));
		settingItem.clsParser = (Class<IGsonParser>) getClass(JsonHelper
				.getString(jsProviderItem, "parser_class"));

		settingItem.version = JsonHelper.getDouble(jsProviderItem, "version");

		settingItem.clsDataProvider = (Class<IDataProvider>) getClass(JsonHelper
				.getString(jsProviderItem, "provider_class"));

		return settingItem;
	}

	public IDataProvider getCachedHttpDataProvider(Context context,
			int providerId, Map<String, Object> params,
			CachedHttpDataProvider.Mode mode, EasyThreadPool threadPool,
			CachedHttpDataProvider.OnFinishListener l) {

		// The first call pays for reading the asset.
		this.init(context);

		CachedHttpDataProvider<?> provider = null;
		// An unknown id, or an entry whose provider_class did not load, gives null. That class
		// only has to resolve, because the object built is always a CachedHttpDataProvider.
		DataProviderSetting<?> setting = mProviders.get(providerId);
		if (setting != null && setting.clsDataProvider != null) {
			provider = getCachedHttpDataProvider(context, params, setting);

			provider.setMode(mode);
			provider.setThreadPool(threadPool);
			provider.setOnFinishListener(l);
		}

		return provider;

	}

	/**
	 * Wires a provider from a setting: the cache gets context, effective time and params, and the
	 * HTTP data wraps a new client with URL, params and method. A missing cache, HTTP data or
	 * parser class leaves that piece null, which the provider skips.
	 */
	private static <T extends BaseData> CachedHttpDataProvider<T> getCachedHttpDataProvider(
			Context context, Map<String, Object> params,
			DataProviderSetting<T> setting) {

		CachedHttpDataProvider<T> provider = null;
		if (setting != null && setting.clsDataProvider != null) {

			provider = CachedHttpDataProvider.newInstance(setting.clsType);
			if (provider != null) {

				provider.setVersion(setting.version);

				// set cache
				BaseHttpCache<T> cache = (BaseHttpCache<T>) instanceClass(setting.clsCache);
				if (cache != null) {
					cache.setContext(context);
					cache.setEffectiveTime(setting.effectiveTime);
					// The same params go to the cache as cache params and to the client as request
					// data.
					if (params != null) {
						for (String key : params.keySet()) {
							Object val = params.get(key);
							cache.addCacheParam(key, val);
						}
					}
				}
				provider.setCacher(cache);

				// set http data
				BaseHttpData<?> httpData = (BaseHttpData<?>) instanceClass(setting.clsHttpData);
				// The client is only created when the HTTP data class loads.
				if (httpData != null) {

					BaseHttpClient client = (BaseHttpClient) instanceClass(setting.clsClient);
					client.setUrl(setting.server, setting.path, setting.page,
							setting.ext);
					if (params != null) {
						for (String key : params.keySet()) {
							Object val = params.get(key);
							client.addRequestData(key, val);
						}
					}
					client.setMethod(setting.method);

					httpData.setHttpClient(client);
				}
				provider.setHttpData(httpData);

				// set parser
				IGsonParser parser = (IGsonParser) instanceClass(setting.clsParser);
				provider.setParser(parser);
			}

		}

		return provider;
	}

	protected abstract String getProviderSettingFile();

	/**
	 * A class that cannot be found is printed and gives null.
	 */
	private static Class<?> getClass(String clsName) {

		Class<?> cls = null;
		try {
			cls = Class.forName(clsName);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return cls;
	}

	/**
	 * The class needs an accessible no-argument constructor; instantiation failures are printed
	 * and give null.
	 */
	private static Object instanceClass(Class<?> cls) {

		Object instance = null;
		if (cls != null) {
			try {
				instance = cls.newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return instance;
	}

	/**
	 * Holder for one parsed entry. It starts with the get method, version 1.0 and zero effective
	 * time, and init overwrites these with what JsonHelper reads.
	 */
	private static class DataProviderSetting<T extends BaseData> {

		public Class<T> clsType = null;
		public String server = "";
		public String path = "";
		public String page = "";
		public String ext = "";
		public BaseHttpClient.Method method = BaseHttpClient.Method.get;
		public Class<BaseHttpCache<T>> clsCache = null;
		public long effectiveTime = 0;
		public Class<BaseHttpClient> clsClient = null;
		public Class<BaseHttpData<?>> clsHttpData = null;
		public Class<IGsonParser> clsParser = null;
		public double version = 1.0f;

		public Class<IDataProvider> clsDataProvider = null;

		public DataProviderSetting(Class<T> type) {
			clsType = type;
		}
		
		public static <T extends BaseData> DataProviderSetting<T> newInstance(Class<T> type) {
			DataProviderSetting<T> instance = new DataProviderSetting<T>(type);
			return instance;
		}

	}

}
