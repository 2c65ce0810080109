/*
 * Caches pages of pictures in SQLite through DatabaseHelperPictureList, which is linked to the
 * product list helper so that clearing a page also clears the matching product rows. The key is an
 * MD5 of the category, page number and page size. As with the category cache, the helpers are
 * obtained lazily in initDb, which isDbValid calls, and until then reads, updates and clears do
 * nothing.
 */
package com.android.util.provider.ceramics.picture.cache;

import com.android.util.EncryptUtils;
import com.android.util.data.db.DatabaseHelperManager;
import com.android.util.provider.cache.httpcache.BaseHttpDbCache;
import com.android.util.provider.ceramics.picture.data.PictureList;
import com.android.util.provider.ceramics.product.cache.DatabaseHelperProductList;
import com.android.util.service.ServiceErrorCode;

import java.util.Map;

public class DBCachePictureList extends BaseHttpDbCache <String>{

	DatabaseHelperPictureList mHelper =null;
	@Override
	public String getDbCacheKey(String url, Map<String, Object> params) {
		
		// Values are joined with no separator: category 5, pagenum 1 and pagesize 20 give
		// "picture5120", and an absent param contributes the text "null".
		String key = "picture"+
				params.get("category")+
				params.get("pagenum")+
				params.get("pagesize");
		
		String MD5key = EncryptUtils.toMD5(key);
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
		PictureList catchdate = null;
		if(mHelper != null){
			catchdate = mHelper.getPictureList(key);
		}
		return catchdate;
	}

	@Override
	public void clearDbCache(String key) {
		if(mHelper != null){
			mHelper.deleteItem(null, null, null, null, null, null, null, key, null);
			// Product rows tied to this key are removed only when a product helper is attached.
			if(mHelper.getProductsHelper() != null){
				mHelper.getProductsHelper().deleteItem(null, null, null, null, null, null, null,
						null, null, null, null, null, null, null, 
						key, null, null, null, null, null);	
			}
		}
	}

	@Override
	public boolean updateDbCache(String key, Object data) {
		// No emptiness check is made here, so any PictureList is passed on and true is returned.
		if(data !=null && mHelper != null && data instanceof PictureList)
		{  
			mHelper.updateAndInsertItems((PictureList) data, key, System.currentTimeMillis());
			return true;
		}
		
		return false;
	}

	@Override
	public boolean isDbValid() {
		initDb();
		return (mHelper != null && mHelper.getTotal(getCacheKey()) > 0 && (System.currentTimeMillis() - mHelper.getlasttime(getCacheKey())) < getEffectiveTime());
	}

	@Override
	protected void initDb() {
		if(mHelper == null){
			DatabaseHelperManager.init(getContext(), null, 1);
			
			mHelper =(DatabaseHelperPictureList)DatabaseHelperManager.getInstance().getDataHelper(DatabaseHelperManager.HELPER_ID_PICTURELIST);
			// Linking happens once, right after the picture helper is fetched, so clearDbCache can
			// reach the product rows.
			mHelper.setProductsHelper((DatabaseHelperProductList)DatabaseHelperManager.getInstance().getDataHelper(DatabaseHelperManager.HELPER_ID_PRODUCTLIST));
		}
	}

}
