/*
 * Maps a search keyword to a cache key, then reads, writes, clears and checks the freshness of
 * cached SearchList results through the shared DatabaseHelperSearchList. initDb fetches that
 * helper lazily, and isDbValid calls it first; until then reads return null, writes return false
 * and clears do nothing.
 */
package com.android.util.provider.ceramics.search.cache;

import com.android.util.EncryptUtils;
import com.android.util.data.db.DatabaseHelperManager;
import com.android.util.provider.cache.httpcache.BaseHttpDbCache;
import com.android.util.provider.ceramics.search.data.SearchList;
import com.android.util.service.ServiceErrorCode;

import java.util.Map;

public class DBCacheSearchList extends BaseHttpDbCache<String> {
	DatabaseHelperSearchList mHelper = null;
	
	@Override
	public String getDbCacheKey(String url,
			Map<String, Object> params) {
		// Only the keyword counts, since url and the other params are ignored; a missing keyword
		// concatenates as the text "searchnull".
		String key = "search" + params.get("keyword");
		String MD5key = EncryptUtils.toMD5(key);
		return MD5key;
	}

	@Override
	public Object getDbCache(long effectiveTime, String key,
			ServiceErrorCode code) {
		return getDbCache(effectiveTime, key, code, null , null, null, null);
	}
	
	public Object getDbCache(long effectiveTime, String key, ServiceErrorCode code, 
			String mId, String mName,
			String mCode,
			String mOrder) {
		SearchList date = null;
		if(mHelper != null){
			date = mHelper.getSearchList(key);
		}
		return date;
	}

	@Override
	public void clearDbCache(String key) {
		if(mHelper != null){
			// Removes every row stored under this key, whatever its id.
			mHelper.deleteItem(null, null, null, null, null, key, null);
		}
	}
	
	@Override
	public boolean updateDbCache(String key, Object data) {
		boolean z = false;
		if(data != null && mHelper != null && data instanceof SearchList) {
			mHelper.updateAndInsertItems((SearchList)data, key, System.currentTimeMillis());
			z = true;
		}
		return z;
	}

	

	@Override
	public boolean isDbValid() {
		initDb();
		// Fresh means rows exist under getCacheKey() and the first row's lasttime is younger than
		// getEffectiveTime(); for example, rows written 3000 ms ago with a 5000 ms lifetime are
		// valid.
		return mHelper != null && mHelper.getTotal(getCacheKey()) > 0 && 
				System.currentTimeMillis() - mHelper.getlasttime(getCacheKey()) < getEffectiveTime();
	}
	
	@Override
	protected void initDb() {
		if(mHelper ==null) {
			// 使用同一个DatabaseHelper
			DatabaseHelperManager.init(getContext(), null, 1);
			// The cast throws ClassCastException if the helper registered under this id is of
			// another type.
			mHelper = (DatabaseHelperSearchList) DatabaseHelperManager.getInstance().getDataHelper( DatabaseHelperManager.HELPER_ID_SEARCHLIST);
		}
	}
}
