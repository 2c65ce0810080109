/*
 * Caches the picture category tree in SQLite through DatabaseHelperCategory, under one key shared
 * by every request. The helper is fetched lazily by initDb, which isDbValid calls, so reads,
 * updates and clears do nothing until isDbValid has run once. Stored rows count as fresh while the
 * first row's lasttime is younger than the effective time.
 */
package com.android.util.provider.ceramics.picture.cache;

import com.android.util.EncryptUtils;
import com.android.util.data.db.DatabaseHelperManager;
import com.android.util.provider.cache.httpcache.BaseHttpDbCache;
import com.android.util.provider.ceramics.picture.data.Category;
import com.android.util.provider.ceramics.picture.data.CategoryList;
import com.android.util.service.ServiceErrorCode;

import java.util.List;
import java.util.Map;

public class DBCachePictureCategory extends BaseHttpDbCache<String>{
	DatabaseHelperCategory mHelper = null;
	
	@Override
	public String getDbCacheKey(String url, Map<String, Object> params) {
		// Url and params are ignored, so every category request maps to the MD5 of "picture".
		String MD5key = EncryptUtils.toMD5("picture");
		return MD5key;
	}

	@Override
	public Object getDbCache(long effectiveTime, String key,
			ServiceErrorCode code) {
		return getDbCache(effectiveTime,key,code,null,null,null,null);
	}

	public Object getDbCache(long effectiveTime, String key,
			ServiceErrorCode code, String mId, String mName, String mCode,
			String mOrder) {
		CategoryList catdate = null;
		if(mHelper !=null){
			catdate = mHelper.getPicturtCateory(key);
		}
		return catdate;
	}

	@Override
	public void clearDbCache(String key) {
		if(mHelper !=null){
			mHelper.deleteItem(null, key, null, null, null, null, null, null, null);
		}
	}

	@Override
	public boolean updateDbCache(String key, Object data) {
		if(data != null && mHelper != null && data instanceof CategoryList)
		{
			List<Category> list =((CategoryList) data).getList();
			// An empty or missing list returns false and leaves the stored rows untouched.
			if(list !=null && list.size()>0){
				mHelper.updateAndInsertItems((CategoryList) data, key, System.currentTimeMillis());
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isDbValid() {
		initDb();
		// For example, with an effective time of 60000 ms, rows stamped 30000 ms ago are valid and
		// rows stamped 90000 ms ago are not.
		return (mHelper != null && mHelper.getTotal(getCacheKey()) > 0 && (System.currentTimeMillis() - mHelper.getlasttime(getCacheKey())) < getEffectiveTime());
	}
	
	
	@Override
	protected void initDb() {
		if (mHelper == null) 
		{
			DatabaseHelperManager.init(getContext(), null, 1);
			
			mHelper = (DatabaseHelperCategory)DatabaseHelperManager.getInstance().getDataHelper(DatabaseHelperManager.HELPER_ID_CATEGORY);
		}
	}

}
