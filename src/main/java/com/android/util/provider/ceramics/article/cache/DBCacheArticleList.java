/*
 * Caches pages of an article list in SQLite through DatabaseHelperArticleList, keyed by an MD5 of
 * the request's type, pagenum and pagesize params. initDb fetches the helper lazily, and every
 * read, write or delete is skipped while the helper is still null. A cached page is valid when at
 * least one row exists for the key and the first row's lasttime is younger than the effective
 * time.
 */
package com.android.util.provider.ceramics.article.cache;

import com.android.util.EncryptUtils;
import com.android.util.data.db.DatabaseHelperManager;
import com.android.util.provider.cache.httpcache.BaseHttpDbCache;
import com.android.util.provider.ceramics.article.data.ArticleList;
import com.android.util.service.ServiceErrorCode;

import java.util.Map;

/**
 * 
 * 专题文章数据的缓存【DB缓存，包括增删查改功能】
 * 
 */
public class DBCacheArticleList extends BaseHttpDbCache<String> {

    /**
     * 文章专题缓存帮助类
     */
    DatabaseHelperArticleList mHelper = null;

    @Override
    public String getDbCacheKey(String url, Map<String, Object> params) {

        // Each param is appended by string concatenation, so a missing one adds the text null;
        // type 2, pagenum 1 and pagesize 20 give article2120 before hashing.
        String key = "article" + params.get("type") + params.get("pagenum") + params.get("pagesize");
        String MD5key = EncryptUtils.toMD5(key);
        return MD5key;
    }

    @Override
    public Object getDbCache(long effectiveTime, String key, ServiceErrorCode code) {
        return getDbCache(effectiveTime, key, code, null, null, null, null);
    }

    public Object getDbCache(long effectiveTime, String key, ServiceErrorCode code, String mId, String mName,
            String mCode, String mOrder) {
        // For any non-empty key the helper returns a non-null ArticleList, even when no rows
        // match.
        ArticleList catchdate = null;
        if (mHelper != null) {
            catchdate = mHelper.getArticleList(key);
        }
        return catchdate;

    }

    @Override
    public void clearDbCache(String key) {

        if (mHelper != null) {
            // Only articlekey is passed, so every row of this page is deleted.
            mHelper.deleteItem(null, null, null, null, null, null, null, null, null, null, key, null);
        }
    }

    @Override
    public boolean updateDbCache(String key, Object data) {
        boolean ret = false;

        if (data != null && mHelper != null && data instanceof ArticleList) {
            // Every row is stamped with the current time, which isDbValid later compares against
            // the effective time.
            mHelper.updateAndInsertItems((ArticleList) data, key, System.currentTimeMillis());
            ret = true;
        }
        return ret;
    }

    @Override
    public boolean isDbValid() {
        initDb();
        // With an effective time of 60000 ms, rows stored 30000 ms ago are valid and rows stored
        // 70000 ms ago are not; a key with no rows gives Totalnum 0 and fails.
        if (mHelper != null && mHelper.getParams(getCacheKey(), "Totalnum") > 0
                && (System.currentTimeMillis() - mHelper.getlasttime(getCacheKey())) < getEffectiveTime()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void initDb() {

        if (mHelper == null) {
            // Runs once per instance; later calls reuse mHelper.
            DatabaseHelperManager.init(getContext(), null, 1);
            mHelper = (DatabaseHelperArticleList) DatabaseHelperManager.getInstance().getDataHelper(
                    DatabaseHelperManager.HELPER_ID_ARTICLELIST);
        }

    }
}
