/*
 * Caches the favourites list page by page in the mycollection table of the shared database that
 * BaseDatabaseHelper opens. One instance holds the writable handle, and getInstance replaces that
 * instance once the handle has been closed. saveCollection writes a whole page inside one
 * transaction. isExistData and getCollection look up a page by its number, and the two delete
 * methods remove rows by itemid or empty the table. Every method is synchronized on the instance
 * and does nothing, or returns an empty result, while the handle is closed.
 */
package com.obrenia.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obrenia.taoquanzi.data.CollectData;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏缓存（mycollection 表），按页号保存 inf_collect_list 的每一页。
 */
public class MyCollectionDbHelper {
	/**
	 * itemid and item_id are two different columns, filled from getItemid and getItem_id. page
	 * stores the number passed to saveCollection and is the key for every lookup.
	 */
	public static final String TABLE_NAME = "mycollection";
	public static final String COLUMN_ITEMID = "itemid";
	public static final String COLUMN_CATE = "cate";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_URL = "url";
	public static final String COLUMN_AMOUNT = "amount";
	public static final String COLUMN_THUMB = "thumb";
	public static final String COLUMN_ADDTIME = "addtime";
	public static final String COLUMN_ITEM_ID = "item_id";
	public static final String COLUMN_INTRODUCE = "introduce";
	public static final String COLUMN_COMPANY = "company";
	public static final String COLUMN_ADDRESS = "address";
	public static final String COLUMN_PUBLICNAME = "publicname";
	public static final String COLUMN_CATEID = "cateid";
	public static final String COLUMN_AVATAR = "avatarpic";
	public static final String COLUMN_IS_FINISH = "is_finish";
	public static final String COLUMN_PAGE = "page";

	private static MyCollectionDbHelper instance;
	/**
	 * This class never closes the handle. The isOpen checks in each method cover closing done
	 * through the shared helper.
	 */
	private SQLiteDatabase mdb;

	private MyCollectionDbHelper(Context context) {
		mdb = BaseDatabaseHelper.getInstance(context).getWritableDatabase();
	}

	/**
	 * 共用的数据库在退出登录时被关闭，此时重新打开（可能是另一个用户的库）。
	 */
	public static synchronized MyCollectionDbHelper getInstance(Context context) {
		// The check runs under the class lock, so concurrent callers that find the handle closed
		// all receive the same new instance.
		if (instance == null || !instance.mdb.isOpen()) {
			instance = new MyCollectionDbHelper(context);
		}
		return instance;
	}

	/** 该页是否已缓存 */
	public synchronized boolean isExistData(int page) {
		boolean isExist = false;
		if (mdb == null || !mdb.isOpen()) {
			return isExist;
		}
		Cursor c = mdb.rawQuery("select * from " + TABLE_NAME + " where " + COLUMN_PAGE + " = ? ;",
				new String[] { String.valueOf(page) });
		if (c != null) {
			// Only the row count matters. A page saved with an empty list stores no rows and
			// therefore reads as not cached.
			isExist = c.getCount() > 0;
			c.close();
		}
		return isExist;
	}

	/** 保存一页收藏 */
	public synchronized void saveCollection(int page, List<CollectData> list) {
		if (mdb == null || !mdb.isOpen() || list == null) {
			return;
		}
		// If an insert throws, endTransaction runs without setTransactionSuccessful having been
		// called, so none of the page's rows are kept.
		mdb.beginTransaction();
		try {
		// One ContentValues is reused for every item. It is cleared after each insert so that no
		// value carries over into the next row.
		ContentValues values = new ContentValues();
		for (CollectData item : list) {
			values.put(COLUMN_ITEMID, item.getItemid());
			values.put(COLUMN_CATE, item.getCate());
			values.put(COLUMN_TITLE, item.getTitle());
			values.put(COLUMN_URL, item.getUrl());
			values.put(COLUMN_AMOUNT, item.getAmount());
			values.put(COLUMN_THUMB, item.getThumb());
			values.put(COLUMN_ADDTIME, item.getAddtime());
			values.put(COLUMN_ITEM_ID, item.getItem_id());
			values.put(COLUMN_INTRODUCE, item.getIntroduce());
			values.put(COLUMN_COMPANY, item.getCompany());
			values.put(COLUMN_ADDRESS, item.getAddress());
			values.put(COLUMN_PUBLICNAME, item.getPublicname());
			values.put(COLUMN_CATEID, item.getCateid());
			values.put(COLUMN_AVATAR, item.getAvatarpic());
			values.put(COLUMN_IS_FINISH, item.getIs_finish());
			// Rows are appended; nothing in this method removes rows already stored for the page.
			values.put(COLUMN_PAGE, page);
			mdb.insert(TABLE_NAME, null, values);
			values.clear();
		}
		mdb.setTransactionSuccessful();
		} finally {
			mdb.endTransaction();
		}
	}

	/** 读出一页收藏，按保存的先后；没有时为空列表 */
	public synchronized List<CollectData> getCollection(int page) {
		// The list is created first, so even the early exit returns a non-null, empty list.
		List<CollectData> list = new ArrayList<CollectData>();
		if (mdb == null || !mdb.isOpen()) {
			return list;
		}
		Cursor cursor = mdb.rawQuery("select * from " + TABLE_NAME + " where " + COLUMN_PAGE + " = ? ;",
				new String[] { String.valueOf(page) });
		if (cursor != null) {
			while (cursor.moveToNext()) {
				CollectData item = new CollectData();
				// Column indexes are looked up by name on every row. itemid, item_id and is_finish
				// are read as ints; all other fields are read as strings.
				item.setItemid(cursor.getInt(cursor.getColumnIndex(COLUMN_ITEMID)));
				item.setCate(cursor.getString(cursor.getColumnIndex(COLUMN_CATE)));
				item.setTitle(cursor.getString(cursor.getColumnIndex(COLUMN_TITLE)));
				item.setUrl(cursor.getString(cursor.getColumnIndex(COLUMN_URL)));
				item.setAmount(cursor.getString(cursor.getColumnIndex(COLUMN_AMOUNT)));
				item.setThumb(cursor.getString(cursor.getColumnIndex(COLUMN_THUMB)));
				item.setAddtime(cursor.getString(cursor.getColumnIndex(COLUMN_ADDTIME)));
				item.setItem_id(cursor.getInt(cursor.getColumnIndex(COLUMN_ITEM_ID)));
				item.setIntroduce(cursor.getString(cursor.getColumnIndex(COLUMN_INTRODUCE)));
				item.setCompany(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY)));
				item.setAddress(cursor.getString(cursor.getColumnIndex(COLUMN_ADDRESS)));
				item.setPublicname(cursor.getString(cursor.getColumnIndex(COLUMN_PUBLICNAME)));
				item.setCateid(cursor.getString(cursor.getColumnIndex(COLUMN_CATEID)));
				item.setAvatarpic(cursor.getString(cursor.getColumnIndex(COLUMN_AVATAR)));
				item.setIs_finish(cursor.getInt(cursor.getColumnIndex(COLUMN_IS_FINISH)));
				list.add(item);
			}
			cursor.close();
		}
		return list;
	}

	/** 删除一条收藏（按 itemid，与服务器的删除一致） */
	public synchronized void deleteCollection(CollectData item) {
		if (mdb != null && mdb.isOpen() && item != null) {
			// The match is on itemid alone, so the item is removed from every page it was stored
			// under.
			mdb.delete(TABLE_NAME, COLUMN_ITEMID + " = ?", new String[] { String.valueOf(item.getItemid()) });
		}
	}

	/** 清空所有页 */
	public synchronized void deleteALLCollection() {
		if (mdb != null && mdb.isOpen()) {
			// A null where clause deletes every row, which drops all cached pages at once.
			mdb.delete(TABLE_NAME, null, null);
		}
	}
}
