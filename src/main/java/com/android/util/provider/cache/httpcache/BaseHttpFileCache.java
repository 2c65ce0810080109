/*
 * Serves a cached HTTP response that is stored as a JSON file on disk. The subclass builds the
 * path once from the URL and cache params, and the path is then kept. getCache reads and parses
 * the file only after isValid accepts its age, then passes the JSON object and the error code
 * object to the subclass's parse.
 */
package com.android.util.provider.cache.httpcache;

import android.text.TextUtils;

import com.android.util.data.JsonHelper;
import com.android.util.service.ServiceErrorCode;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

/**********************************************
 * 类功能描述：文件作为Http缓存数据的提供器
 * 完成Http缓存数据的获取，更新，删除
 **********************************************/
public abstract class BaseHttpFileCache extends BaseHttpCache<String> {

    /**
     * 文件路径
     */
    private String mPath = null;

    /**
     * 设置缓存路径
     * @param path 路径
     */
    public void setCachePath(String path) {
        mPath = path;
    }

    /**
     * 获取Cache路径
     * @return Cache路径
     */
    public String getCachePath() {
        // A null or empty path triggers derivation, so a path set through setCachePath is kept; if
        // the subclass returns empty, it is asked again on the next call.
        if (TextUtils.isEmpty(mPath)) {
            // 根据URL和参数生成缓存路径
            mPath = getCachePath(getURL(), getCacheParams());
        }
        return mPath;
    }

    /**
     * 获取缓存路径
     * @param url URL
     * @param params 参数
     * @return 返回路径
     */
    protected abstract String getCachePath(String url, Map<String, Object> params);
    
    @Override
    protected Object getCache(long effectiveTime, String key, ServiceErrorCode code) {
        Object cache = null;
        if (isValid()) { // 文件是否有效
            File fCache = new File(getCachePath());
            // A null JSON object leaves cache null, and the method returns null.
            JSONObject jsData = JsonHelper.getJsonObjectFromFile(fCache);
            // 转化成对象
            if (jsData != null) {
                cache = parse(jsData, code);
            }
        }
        return cache;
    }

    /**
     * 解析
     * @param jsData json格式
     * @param code 错误代码
     * @return 对象
     */
    protected abstract Object parse(JSONObject jsData, final ServiceErrorCode code);
    
    @Override
    public boolean isValid() {
        // 自己判断本地是否存在缓存，缓存是否有效
        String path = getCachePath();
        if (!TextUtils.isEmpty(path)) {
            File cache = new File(path);
            if (cache.exists()) {
                // Age is now minus the file's last-modified time: with an effective time of 60000
                // ms, a file written 45000 ms ago passes and one written 90000 ms ago does not.
                long now = System.currentTimeMillis();
                long cacheTime = cache.lastModified();
                // 判断文件是否超时效的
                if (getEffectiveTime() >= now - cacheTime || 0 >= cache.length()) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        // An empty path or a missing file counts as invalid.
        return false;
    }
}
