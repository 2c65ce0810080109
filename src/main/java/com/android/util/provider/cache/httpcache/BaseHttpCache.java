package com.android.util.provider.cache.httpcache;

import com.android.util.provider.cache.BaseCache;
import com.android.util.service.ServiceErrorCode;

import java.util.HashMap;
import java.util.Map;

/**********************************************
 * 类功能描述：Http缓存数据提供器 完成Http缓存数据的获取，更新，删除
 **********************************************/
public abstract class BaseHttpCache<T> extends BaseCache<T> {

    /**
     * Http地址
     */
    private String mUrl = null;

    /**
     * 缓存参数
     */
    private Map<String, Object> mParams = null;

    /**
     * 错误信息
     */
    private ServiceErrorCode mCode = null;

    /**
     * 设置URL
     * @param url url
     */
    public void setURL(String url) {
        mUrl = url;
    }

    /**
     * 获取URL
     * @return URL
     */
    public String getURL() {
        return mUrl;
    }

    /**
     * 获取Cache返回参数
     * @return 返回Cache相关参数
     */
    public Map<String, Object> getCacheParams() {
        return mParams;
    }

    /**
     * 添加Cache相关参数
     * @param name key
     * @param param 参数
     */
    public void addCacheParam(String name, Object param) {
        // The map is created on the first addCacheParam call. Until then getCacheParams returns
        // null, and any key or path built from it sees null params.
        if (mParams == null) {
            mParams = new HashMap<String, Object>();
        }
        // Adding the same name twice replaces the earlier value.
        mParams.put(name, param);
    }

    @Override
    public T getCacheKey() {
        T key = super.getCacheKey();

        // The key is built once from the URL and params, then stored. Later setURL or
        // addCacheParam calls do not change it unless setCacheKey(null) is called first.
        if (key == null) {
            key = getCacheKey(mUrl, mParams);
            setCacheKey(key);
        }
        return key;
    }

    /* @see com.android.util.provider.cache.BaseCache#getCache(long, java.lang.Object) */
    @Override
    protected Object getCache(long effectiveTime, T key) {
        // Each read gets a new code that starts at Integer.MIN_VALUE, so a value set by an earlier
        // read never carries over.
        mCode = new ServiceErrorCode(Integer.MIN_VALUE);
        return getCache(effectiveTime, key, mCode);
    }

    /**
     * 获取Cache
     * @param effectiveTime 有效时间
     * @param key key
     * @param code 错误信息
     * @return 返回获取到数据，返回null 获取失败
     */
    protected abstract Object getCache(long effectiveTime, T key, ServiceErrorCode code);

    /**
     * 获取缓存key
     * @param url URL
     * @param params 参数
     * @return 获取缓存key
     */
    protected abstract T getCacheKey(String url, Map<String, Object> params);
}
