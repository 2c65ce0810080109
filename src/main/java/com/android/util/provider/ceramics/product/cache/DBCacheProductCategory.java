/*
 * Database cache for product categories, stored and read as CategoryList through the shared
 * category database helper. Every request maps to the same key, so only one category tree is
 * cached. initDb gets the helper lazily and isDbValid calls it first. Until initDb has run, the
 * other methods return null or false, or do nothing.
 */
package com.android.util.provider.ceramics.product.cache;

import com.android.util.EncryptUtils;
import com.android.util.data.db.DatabaseHelperManager;
import com.android.util.provider.cache.httpcache.BaseHttpDbCache;
import com.android.util.provider.ceramics.picture.cache.DatabaseHelperCategory;
import com.android.util.provider.ceramics.picture.data.Category;
import com.android.util.provider.ceramics.picture.data.CategoryList;
import com.android.util.service.ServiceErrorCode;

import java.util.List;
import java.util.Map;

public class DBCacheProductCategory extends BaseHttpDbCache<String>{
	DatabaseHelperCategory mHelper=null;
	
	@Override
	public String getDbCacheKey(String url, Map<String, Object> paramMap) {
		// The key ignores url and parameters: it is always the MD5 of "product".
		String key=null;
		key="product";
		key=EncryptUtils.toMD5(key);
		return key;
	}
	@Override
	public  Object getDbCache(long effectiveTime, String key,
			ServiceErrorCode serviceErrorCode) {
		
		return getDbCache( effectiveTime,  key,
				 serviceErrorCode,null,null,null,null);
	}
	/**
	 * The four extra arguments are not read; the lookup uses only key.
	 */
	public Object getDbCache(long effectiveTime, String key,
			ServiceErrorCode serviceErrorCode , String mId,String mName,String mCode,String mOrder) {

		CategoryList   catdate=null;
		if(mHelper!=null){
			catdate=mHelper.getPicturtCateory(key);
			}
		return catdate;

	}


	@Override
	 public void clearDbCache(String key)  {

		if(mHelper!=null){
			mHelper.deleteItem(null, key, null, null, null, null, null, null, null);
		}
	}

	@Override
	public boolean updateDbCache(String key, Object data) {
		if (data == null  || mHelper == null || ! (data instanceof CategoryList))
            return false;
		List<Category> list =((CategoryList)data).getList();
        // A missing or empty list is not written, so nothing is stored for a response without
        // categories.
        if ( list==null||list.size()<=0) {
            return false;
        }
        mHelper.updateAndInsertItems((CategoryList) data, key,
				System.currentTimeMillis());
		return true;

	}
	@Override
	public boolean isDbValid() {
		initDb();
		// The cache is valid only when rows exist under the cache key and the last write is
		// younger than the effective time; for example, a write 10 minutes old with a 30-minute
		// effective time passes.
		boolean valid=(mHelper != null && mHelper.getTotal(getCacheKey()) > 0
               && (System.currentTimeMillis() - mHelper.getlasttime(getCacheKey()) < getEffectiveTime()))
               ;
		return valid;
	}
	@Override
	protected void initDb() {
		if (mHelper==null){
       	 	DatabaseHelperManager.init(getContext(), null, 1);
            mHelper = (DatabaseHelperCategory) DatabaseHelperManager.getInstance().getDataHelper(DatabaseHelperManager.HELPER_ID_CATEGORY);
		}
	}
}
