/*
 * Stores news items in one fixed table, grouped by an issue number in perlods and ordered within
 * an issue by sort. A singleton opens the writable database through BaseDatabaseHelper on the
 * first getInstance and keeps it in the static mdb. updateData merges a TcbNewsList issue by issue
 * inside one transaction. The two query methods rebuild a TcbPerlod holding one issue's items,
 * either for a given number or for the highest stored number.
 */
package com.obrenia.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.obrenia.taoquanzi.data.TcbNewsList;
import com.obrenia.taoquanzi.data.TcbPerlod;

import java.util.ArrayList;
import java.util.List;

//微头条数据库操作
public class MicrotcbDbHelper {
	private static Context mContext;
	private BaseDatabaseHelper dbHelper;
	private static SQLiteDatabase mdb = null;
	private volatile static MicrotcbDbHelper instance;
	public static final String TABLE_NAME = "microtcb_table";
	public static final String COLUME_ID = "id";
	public static final String COLUME_TITLE = "title";
	public static final String COLUME_THUMB = "thumb";
	public static final String COLUME_CONTENT = "content";
	public static final String COLUME_SORT = "sort";
	public static final String COLUME_PERLODS = "perlods";
	public static final String COLUME_ADDTIME = "addtime";
	public static final String COLUME_URL = "url";

	private MicrotcbDbHelper(Context context) {
		dbHelper = BaseDatabaseHelper.getInstance(context);
		MicrotcbDbHelper.mContext = context;
		mdb = dbHelper.getWritableDatabase();
	}

	/**
	 * Only the call that creates the instance uses its context, and later calls ignore their
	 * argument.
	 */
	public static MicrotcbDbHelper getInstance(Context context) {
		if (null == instance) {
			
			synchronized (MicrotcbDbHelper.class) {
				if (null == instance) {
					instance = new MicrotcbDbHelper(context);
				}
			}
		}
		return instance;
	}

	// 释放instance和数据库引用
	public static synchronized void CloseDb() {
		// Only clears references and does not close the database. The next getInstance makes a new
		// helper that asks BaseDatabaseHelper for a writable database again.
		if (instance != null) {
			instance = null;
			mdb = null;
			mContext = null;
		}
	}

	/**
	 * Binds all eight columns as parameters. Nothing is written when mdb is null or title or
	 * content is empty.
	 */
	public void insertData(int id, String title, int thumb, String content, String sort, String perlods,
			String addtime, String url) {
		if (mdb == null) {
			return;
		}

		if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content) || TextUtils.isEmpty(content)) {
			return;
		}
		String sqlString = "";
		String seting = "(" + COLUME_ID + "," + COLUME_TITLE + "," + COLUME_THUMB + ","
				+ COLUME_CONTENT + "," + COLUME_SORT + "," + COLUME_PERLODS + "," + COLUME_ADDTIME + "," + COLUME_URL
				+ ") ";

		String values = " VALUES (?,?,?,?,?,?,?,?)";
		sqlString += "insert into " + TABLE_NAME + seting + values;

		mdb.execSQL(sqlString, new Object[] { id, title, thumb, content, sort, perlods, addtime, url });
	}

	/**
	 * Returns 0 without writing when the first issue list is null or empty. Each inner list is one
	 * issue, whose number is taken from its first item. If the table has no rows for that issue,
	 * every item is inserted; otherwise each item is updated by id, or inserted when its id is
	 * absent. The result adds insert's row id (or -1) and update's changed-row count. A swallowed
	 * exception leaves the transaction unmarked, so endTransaction rolls back every change of this
	 * call.
	 */
	public int updateData(TcbNewsList data) {
		long result = 0;
		if (data.getData().get(0) == null || data.getData().get(0).size() == 0) {
			return (int) result;
		}

		mdb.beginTransaction(); // 手动设置开始事务  
		Cursor cursor = null;
		try {
            // One ContentValues is reused for every row, so each pass ends with clear() to keep
            // fields from carrying into the next row.
            ContentValues values = new ContentValues();
            // 更新条件  
            String whereClause = COLUME_ID + "=?";  
			for (List<TcbNewsList.TcbNews> list : data.getData()) {
				cursor = mdb.query(TABLE_NAME, null, COLUME_PERLODS + "=?",
						new String[] { String.valueOf(list.get(0).getPerlods()) }, null, null, COLUME_SORT + " ASC");
				boolean hasData = cursor.moveToNext();
				
				if (cursor == null || !hasData) { // 如果查询的那期没有数据的话
					for (TcbNewsList.TcbNews news : list) {
						values.put(COLUME_ID, news.id);
						values.put(COLUME_TITLE, news.title);
						values.put(COLUME_PERLODS, news.perlods);
						values.put(COLUME_THUMB, news.thumb);
						values.put(COLUME_CONTENT, news.content);
						values.put(COLUME_SORT, news.sort);
						values.put(COLUME_PERLODS, news.perlods);
						values.put(COLUME_ADDTIME, news.addtime);
						values.put(COLUME_URL, news.url);
						result += mdb.insert(TABLE_NAME, null, values);
						values.clear();
					}
				} else {
					// 否则逐条更新记录 
					for (TcbNewsList.TcbNews news : list) {
						values.put(COLUME_TITLE, news.title);
						values.put(COLUME_PERLODS, news.perlods);
						values.put(COLUME_THUMB, news.thumb);
						values.put(COLUME_CONTENT, news.content);
						values.put(COLUME_SORT, news.sort);
						values.put(COLUME_PERLODS, news.perlods);
						values.put(COLUME_ADDTIME, news.addtime);
						values.put(COLUME_URL, news.url);
						
						// 更新条件参数  
		                String[] whereArgs = { String.valueOf(news.id) }; 
		                
						// Looks the id up across all issues, not just the current one.
						Cursor cursor2 = mdb.query(TABLE_NAME, null, COLUME_ID + "=?",
								new String[] { String.valueOf(news.id) }, null, null, null);
						if (cursor2 == null || !cursor2.moveToNext()) {
							// Only the insert path puts the id into the values. The update path
							// keeps the id in whereArgs.
							values.put(COLUME_ID, news.id);
							result += mdb.insert(TABLE_NAME, null, values);
						} else {
							result += mdb.update(TABLE_NAME, values, whereClause, whereArgs);
						}
						if (cursor2 != null) {
							cursor2.close();
						}
						values.clear();
					}
				}
				cursor.close();
			}         
     
            mdb.setTransactionSuccessful();  
        } catch (Exception e) { 
        	
        } finally {
        	// Closes the issue cursor that is still open when an exception interrupts the loop.
        	if (cursor != null) {
        		cursor.close();
        	}
        	mdb.endTransaction();  
        }  

		return (int) result;
	}

	// 根据期数查询微头条数据
	public TcbPerlod queryByPerlods(int perlods) {
		// Returns null when the issue has no rows. The TcbPerlod's addtime and perlods come from
		// the first row, which has the lowest sort, and each row becomes one TcbNews in sort
		// order.
		String countQuery = "select * from " + TABLE_NAME + " where " + COLUME_PERLODS + "=" + perlods + " ORDER BY "
				+ COLUME_SORT + " ASC";
		Cursor cursor = mdb.rawQuery(countQuery, null);
		TcbPerlod value = null;
		
		if (cursor != null  && cursor.moveToNext()) {
			value = new TcbPerlod();
			value.addtime = cursor.getString(cursor.getColumnIndex(COLUME_ADDTIME));
			value.perlods = cursor.getInt(cursor.getColumnIndex(COLUME_PERLODS));
			value.data = new ArrayList<TcbNewsList.TcbNews>();
			do {
				TcbNewsList tcbNewsList = new TcbNewsList();
				TcbNewsList.TcbNews news = tcbNewsList.new TcbNews();
				news.id = cursor.getInt(cursor.getColumnIndex(COLUME_ID));
				news.content = cursor.getString(cursor.getColumnIndex(COLUME_CONTENT));
				news.thumb = cursor.getString(cursor.getColumnIndex(COLUME_THUMB));
				news.title = cursor.getString(cursor.getColumnIndex(COLUME_TITLE));
				news.url = cursor.getString(cursor.getColumnIndex(COLUME_URL));
				news.addtime = cursor.getString(cursor.getColumnIndex(COLUME_ADDTIME));
				news.sort = cursor.getInt(cursor.getColumnIndex(COLUME_SORT));
				news.perlods = cursor.getInt(cursor.getColumnIndex(COLUME_PERLODS));
				value.data.add(news);
			} while (cursor.moveToNext());

			cursor.close();
		}
		return value;
	}
	
	// 查询最新的微头条数据
	public TcbPerlod queryLatestPerlods() {
		// Sorting perlods descending puts the newest issue number first, and only that value is
		// read. The second query then loads that issue as queryByPerlods does, except that
		// news.sort is not filled in here.
		String perlodSql = "select " + COLUME_PERLODS + " from " + TABLE_NAME + " ORDER BY " + COLUME_PERLODS + " DESC";
		Cursor cursor = mdb.rawQuery(perlodSql, null);
		
		TcbPerlod value = null;
		
		if (cursor != null && cursor.moveToNext()) {
			int perlods = cursor.getInt(0);
			
			Cursor newCursor = mdb.query(TABLE_NAME, null, COLUME_PERLODS + "=?",
					new String[] { String.valueOf(perlods) }, null, null, COLUME_SORT + " ASC");
			
			if (newCursor != null && newCursor.moveToNext()) {
				value = new TcbPerlod();
				value.addtime = newCursor.getString(newCursor.getColumnIndex(COLUME_ADDTIME));
				value.perlods = newCursor.getInt(newCursor.getColumnIndex(COLUME_PERLODS));
				value.data = new ArrayList<TcbNewsList.TcbNews>();
				do {
					TcbNewsList tcbNewsList = new TcbNewsList();
					TcbNewsList.TcbNews news = tcbNewsList.new TcbNews();
					news.id = newCursor.getInt(newCursor.getColumnIndex(COLUME_ID));
					news.content = newCursor.getString(newCursor.getColumnIndex(COLUME_CONTENT));
					news.thumb = newCursor.getString(newCursor.getColumnIndex(COLUME_THUMB));
					news.title = newCursor.getString(newCursor.getColumnIndex(COLUME_TITLE));
					news.url = newCursor.getString(newCursor.getColumnIndex(COLUME_URL));
					news.addtime = newCursor.getString(newCursor.getColumnIndex(COLUME_ADDTIME));
					news.perlods = newCursor.getInt(newCursor.getColumnIndex(COLUME_PERLODS));
					value.data.add(news);
				} while (newCursor.moveToNext());

				newCursor.close();
				cursor.close();	
			}
		}
		
		return value;
	}
}
