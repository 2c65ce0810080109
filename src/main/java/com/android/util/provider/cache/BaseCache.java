package com.android.util.provider.cache;

import android.content.Context;

import com.android.util.provider.IDataProvider;

/**********************************************
 * 类功能描述： Cache数据提供器。 完成缓存数据的获取，更新，删除
 **********************************************/
public abstract class BaseCache<T> implements IDataProvider {

    /**
     * 缓存有效时间
     */
    private long mEffectiveTime = 0;
    /**
     * 缓存的key
     */
    private T mCacheKey = null;
    /**
     * 上下文
     */
    private Context mContext = null;

    /**
     * 设置缓存有效时间
     * @param effectiveTime 有效时间
     */
    public void setEffectiveTime(long effectiveTime) {
        // The subclasses compare this against differences of System.currentTimeMillis(), so it is
        // in milliseconds. The default of 0 leaves almost no entry valid.
        mEffectiveTime = effectiveTime;
    }

    /**
     * 获取缓存有效时间
     * @return 缓存有效时间
     */
    public long getEffectiveTime() {
        return mEffectiveTime;
    }

    /**
     * 设置Context
     * @param context context
     */
    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * 获取缓存有效Context
     * @return context
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * 设置缓存key
     * @param key key
     */
    public void setCacheKey(T key) {
        mCacheKey = key;
    }

    /**
     * 获取缓存key
     * @return key
     */
    public T getCacheKey() {
        return mCacheKey;
    }

    /* @see com.android.util.provider.IDataProvider#getData() */
    @Override
    public Object getData() {
        // This goes through getCacheKey() rather than mCacheKey, so an overriding subclass can
        // build the key on first use.
        return getCache(mEffectiveTime, getCacheKey());
    }

    /* @see com.android.util.provider.IDataProvider#removeData() */
    @Override
    public boolean removeData() {
        // clearCache has no result, so removeData reports true whenever clearCache returns without
        // throwing.
        clearCache(getCacheKey());
        return true;
    }

    /**
     * 更新Cache
     * @param key key
     * @param data 数据
     * @return 返回true 更新成功
     */
    public abstract boolean updateCache(T key, Object data);

    /**
     * 清除缓存
     * @param key key
     */
    protected abstract void clearCache(T key);

    /**
     * 获取缓存内容
     * @param effectiveTime 有效时间
     * @param key key
     * @return Object 获取到数据，返回null失败
     */
    protected abstract Object getCache(long effectiveTime, T key);

    /**
     * 判断缓存是否有效
     * @return 有效，返回true
     */
    public abstract boolean isValid();
}
