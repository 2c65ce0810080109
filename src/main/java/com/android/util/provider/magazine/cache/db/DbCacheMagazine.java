/*
 * Caches magazine lists in the magazine table through DatabaseHelperMagazine. initDb must obtain
 * the helper before the other calls do anything. The cache is one table with no per-request key,
 * so reads return every row and clearing deletes every row. updateDbCache turns incoming data into
 * DbMagazine rows and merges them by id, updating rows that exist and inserting new ones.
 */
package com.android.util.provider.magazine.cache.db;

import com.android.util.data.db.DatabaseHelperManager;
import com.android.util.provider.cache.httpcache.BaseHttpDbCache;
import com.android.util.provider.magazine.cache.db.DatabaseHelperMagazine.DbMagazine;
import com.android.util.provider.magazine.data.Magazine;
import com.android.util.provider.magazine.data.MagazineList;
import com.android.util.service.ServiceErrorCode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DbCacheMagazine extends BaseHttpDbCache<Object> {

	private DatabaseHelperMagazine mHelper = null;
	
	/**
	 * Always null, because one table holds the whole cache and no key separates requests.
	 */
	@Override
	public Object getDbCacheKey(String url, Map<String, Object> params) {
		return null;
	}
	
	/**
	 * effectiveTime and key are ignored; the result is every stored row, or null when there are
	 * none or the helper is unset.
	 */
	@Override
	public Object getDbCache(long effectiveTime, Object key,
			ServiceErrorCode code) {
		List<DbMagazine> cache = null;
		if(mHelper != null) {
			cache = mHelper.getMagazines(null, null, null, null, -1);
		}
		return cache;
	}

	@Override
	public void clearDbCache(Object key) {
		mHelper.deleteItem(null, null, null, -1);
	}
	
	private List<DbMagazine> convert2DbMagazineList(List<Magazine> src) {
		List<DbMagazine> list = null;
		if(src != null && src.size() > 0) {
			list = new ArrayList<DbMagazine>(src.size());
			for(Magazine m : src) {
				DbMagazine item = new DbMagazine();
				item.setId(m.getId());
				item.setName(m.getName());
				item.setDescription(m.getDescription());
				item.setTime(m.getTime());
				item.setImage(m.getImage());
				item.setFile(m.getFile());
				item.setPath(null);
				// Status -1 and a null path make updateItem leave those columns unchanged on
				// existing rows; new rows get STATUS_DEFAULT in updateAndInsertItems.
				item.setStatus(-1);
				list.add(item);
			}
		}
		return list;
	}

	@Override
	public boolean updateDbCache(Object key, Object data) {
		boolean flag = false;
		List<DbMagazine> list = null;
		if(data != null && mHelper != null) {
			if(data instanceof MagazineList) {
				List<Magazine> list1 = ((MagazineList)data).getList();
				list = convert2DbMagazineList(list1);
			} else if(data instanceof List<?>) {
				List<?> tList = (List<?>)data;
				// Only the first element picks the branch. An empty list leaves list null, writes
				// nothing and still returns true.
				if(tList.size() > 0) {
					if(tList.get(0) instanceof Magazine) {
						@SuppressWarnings("unchecked")
						List<Magazine> list1 = (List<Magazine>)tList;
						list = convert2DbMagazineList(list1);
					} else if(tList.get(0) instanceof DbMagazine) {
						@SuppressWarnings("unchecked")
						List<DbMagazine> list1 = (List<DbMagazine>)tList;
						list = list1;
					} else {
						throw new UnsupportedOperationException("updateDbCache");
					}
				}
			} else {
				throw new UnsupportedOperationException("updateDbCache");
			}
			if(list != null && list.size() > 0) {
				List<DbMagazine> oldData = mHelper.getMagazines(null, null, null, null, -1);
				updateAndInsertItems(oldData, list);
			}
			flag = true;
		}

		return flag;
	}

	/**
	 * Valid only when at least one row is stored.
	 */
	@Override
	public boolean isDbValid() {
		boolean valid = false;
		if(mHelper != null) {
			List<DbMagazine> cache = mHelper.getMagazines(null, null, null, null, -1);
			if(cache != null && cache.size() > 0) {
				valid = true;
			}
		}
		
		return valid;
	}

	private void updateAndInsertItems(List<DbMagazine> oldData,
			List<DbMagazine> newData) {
		
		if (newData != null && newData.size() > 0) {
			List<DbMagazine> updateList = new ArrayList<DbMagazine>();
			List<DbMagazine> insertList = new ArrayList<DbMagazine>();

			for (DbMagazine item : newData) {
				// matched old items are removed, so the size is read again for each new item
				int count = (oldData == null ? 0 : oldData.size());
				int i = 0;
				for (; i < count; i++) {
					DbMagazine oldItem = oldData.get(i);
					if (oldItem != null) {
						if (oldItem.getId().equals(item.getId())) {
							oldData.remove(i);
							break;
						}
					}
				}

				// i reaches count only when no old item matched. For example, with old ids [1, 2]
				// and new ids [2, 3], id 2 matches and is removed, leaving [1]. Id 3 is then
				// inserted with STATUS_DEFAULT, and row 1 stays untouched.
				if (i == count) {
					item.setStatus(DatabaseHelperMagazine.STATUS_DEFAULT);
					insertList.add(item);
				} else {
					updateList.add(item);
				}
			}

			// Inserts and updates run as two separate transactions, with the inserts first.
			mHelper.insertAllItems(insertList);
			mHelper.updateAllItems(updateList);
		}			
	}

	@Override
	protected void initDb() {
		// Double-checked under a class-wide lock so that only one thread sets up the helper.
		if(mHelper == null) {
			synchronized(DbCacheMagazine.class) {
				if(mHelper == null) {
					DatabaseHelperManager.init(getContext(), null, 1);
					mHelper = (DatabaseHelperMagazine)DatabaseHelperManager.getInstance().getDataHelper(DatabaseHelperManager.HELPER_ID_MAGAZINE);
				}
			}
		}
	}
}
