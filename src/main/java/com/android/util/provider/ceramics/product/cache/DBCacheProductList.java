/*
 * Database cache for paged product lists, keyed by category, page number and page size and backed
 * by the product-list database helper. updateDbCache stores a ProductList together with the
 * current time. isDbValid first runs initDb and then checks the row count and age under the cache
 * key. Until initDb has run, lookups return null and writes return false.
 */
package com.android.util.provider.ceramics.product.cache;

import com.android.util.EncryptUtils;
import com.android.util.data.db.DatabaseHelperManager;
import com.android.util.provider.cache.httpcache.BaseHttpDbCache;
import com.android.util.provider.ceramics.product.data.ProductList;
import com.android.util.service.ServiceErrorCode;

import java.util.Map;

public class DBCacheProductList extends  BaseHttpDbCache<String>{
	DatabaseHelperProductList mHelper=null;
	
	@Override
	public String getDbCacheKey(String url, Map<String, Object> paramMap) {
		String key=null;
		// The three values are joined before hashing, so category 5, page 2, size 20 gives
		// "product5220". A parameter that is absent shows up as the text "null".
		key="product" + paramMap.get("category") + paramMap.get("pagenum") + paramMap.get("pagesize");
		key=EncryptUtils.toMD5(key);
		return key;
	}
	@Override
	public  Object getDbCache(long effectiveTime, String key,
			ServiceErrorCode serviceErrorCode) {

		return getDbCache( effectiveTime,  key,
                serviceErrorCode,null,null,null,null);

	}
	public  Object getDbCache(long effectiveTime, String key,
            ServiceErrorCode serviceErrorCode , String mId,String mName,String mCode,String mOrder) {

		ProductList   catchdate=null;
		if(mHelper!=null){
			// Reads by getCacheKey() from the base class; the key argument and the extra arguments
			// are not used here.
			catchdate=mHelper.getProductList(getCacheKey());
		}
		return catchdate;
	}
	

	
	@Override
	 public void clearDbCache(String key) {

		if(mHelper!=null){
			mHelper.deleteItem(null,null, null, null, null, null, null, null, null, null,null, null, null, key, null, null, null, null, null, null);
		}
	}

	@Override
	public boolean updateDbCache(String key, Object data) {
		boolean backflag=false;
		// An empty ProductList is still written and reported as stored, unlike in the category
		// cache.
		if (data != null&& mHelper != null && data instanceof ProductList){
			mHelper.updateAndInsertItems((ProductList) data, key,null,null,
                    System.currentTimeMillis());
			backflag=true;
		}
		return backflag;
	}
	@Override
	public boolean isDbValid() {
		initDb();
		// As in the category cache, both stored rows and a last write younger than the effective
		// time are needed; the helper takes a second argument, passed here as null.
		boolean valid=(mHelper != null && mHelper.getTotal(getCacheKey(),null) > 0
               && (System.currentTimeMillis() - mHelper.getlasttime(getCacheKey(),null) < getEffectiveTime()));

		return valid;
	}
	
	@Override
	protected void initDb() {
		if (mHelper==null){
	   	 	DatabaseHelperManager.init(getContext(), null, 1);
	        mHelper = (DatabaseHelperProductList) DatabaseHelperManager.getInstance().getDataHelper(DatabaseHelperManager.HELPER_ID_PRODUCTLIST);
		}
		}

}
