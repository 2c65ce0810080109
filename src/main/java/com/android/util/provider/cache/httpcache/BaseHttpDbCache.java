package com.android.util.provider.cache.httpcache;

import android.database.sqlite.SQLiteDatabase;

import com.android.util.service.ServiceErrorCode;

import java.util.Map;

/**********************************************
 * 类功能描述：DB作为Http缓存数据的提供器 完成Http缓存数据的获取，更新，删除
 **********************************************/
public abstract class BaseHttpDbCache<T> extends BaseHttpCache<T> {

    /**
     * DB
     */
    private SQLiteDatabase mDb = null;

    /**
     * 设置数据库
     * @param db 实例化的数据库对象
     */
    public void setDataBase(SQLiteDatabase db) {
        mDb = db;
    }

    /**
     * 获取数据库
     * @return 实例化的数据库对象
     */
    public SQLiteDatabase getDataBase() {
        return mDb;
    }

    @Override
    protected T getCacheKey(String url, Map<String, Object> params) {
        // Building the key does not call initDb, because the key comes from the URL and params
        // alone.
        return getDbCacheKey(url, params);
    }

    @Override
    protected Object getCache(long effectiveTime, T key, ServiceErrorCode code) {
        // Every entry point calls initDb first, so a subclass may open its database lazily. initDb
        // must therefore cope with being called on every read, write, clear and check.
        initDb();
        return getDbCache(effectiveTime, key, code);
    }

    @Override
    protected void clearCache(T key) {
        initDb();
        clearDbCache(key);
    }

    @Override
    public boolean updateCache(T key, Object data) {
        initDb();
        return updateDbCache(key, data);
    }

    @Override
    public boolean isValid() {
        // isDbValid also runs after initDb, so a subclass can rely on the database being set up
        // there.
        initDb();
        return isDbValid();
    }

    /**
     * 获取DB缓存
     * @param effectiveTime 有效时间
     * @param key key
     * @param code 错误信息
     * @return 返回获取到数据，返回null 获取失败
     */
    public abstract Object getDbCache(long effectiveTime, T key, ServiceErrorCode code);

    /**
     * 缓存key
     * @param url URL
     * @param params 参数
     * @return 获取DB缓存key
     */
    public abstract T getDbCacheKey(String url, Map<String, Object> params);

    /**
     * 清除缓存
     * @param key key
     */
    public abstract void clearDbCache(T key);

    /**
     * 更新Cache
     * @param key key
     * @param data 数据
     * @return 返回true 更新成功
     */
    public abstract boolean updateDbCache(T key, Object data);

    /**
     * 判断缓存是否有效
     * @return 有效，返回true
     */
    public abstract boolean isDbValid();

    /**
     * 初始化数据库
     */
    protected abstract void initDb();

}
