/*
 * Stores group member rows (hxid, nick, avatar) in SQLite, one table per group, with the table
 * name supplied by the caller. A singleton keeps the writable database in the static mdb, and init
 * must run before the first getInstance because the constructor reads the static context. Readers
 * and deleters check the table with tabIsExist first, while the save methods create it with CREATE
 * TABLE IF NOT EXISTS. Every write goes through deleteItem and insertItem, which bind only the
 * non-empty values as parameters.
 */
package com.obrenia.db.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.obrenia.db.data.DbFriend;

import java.util.ArrayList;
import java.util.List;

public class GroupsDbHelper {

	private BaseDatabaseHelper dbHelper;
	public static SQLiteDatabase mdb;
	private static GroupsDbHelper Instance;
	private GroupsDbHelper() {
		dbHelper = BaseDatabaseHelper.getInstance(context);		
		mdb = dbHelper.getWritableDatabase();
	}
	public static Context context;
	public static void init(Context mContext) {
		context = mContext;
	}
	/**
	 * The first call opens the database, and later calls get the same object until closeDb clears
	 * it.
	 */
	public static GroupsDbHelper getInstance() {
		if (null == Instance) {
			synchronized (GroupsDbHelper.class) {
				if (null == Instance) {
					Instance = new GroupsDbHelper();
				}
			}
		}
		
		return Instance;
	}
	
	/**
	 * Closes the shared database only if BaseDatabaseHelper still holds its instance, then clears
	 * Instance and mdb so the next getInstance reopens it.
	 */
	public static void closeDb() {
		if (Instance != null) {
			if (BaseDatabaseHelper.dataHelper != null) {
				BaseDatabaseHelper.getInstance(context).closeDB();
			}
			Instance = null;
			mdb = null;
		}
	}

	public static final String COLUMN_NICK = "nick";
	public static final String COLUMN_HX_ID = "hxid";
	public static final String COLUMN_AVATAR ="avatar";
	
	/**
	 * Returns null when the table is missing, the database is closed or no row has this hxid. Each
	 * loop pass overwrites the same object, so with several matches the last row's values are
	 * returned.
	 */
	public synchronized DbFriend getGroupNum(String tabname,String hxid) {
		DbFriend number = null;
		if(!tabIsExist(tabname))
			return number;
		if (mdb == null || !mdb.isOpen()) {
			return number;
		}
		// Select All Query
		String selectQuery = "select * from " + tabname + " where 1=1 and hxid = ? ";
		Cursor cursor = mdb.rawQuery(selectQuery, new String[] { String.valueOf(hxid) });
		
		if (cursor != null){
			int count = cursor.getCount();
			if (count > 0) {
				int nickIdx = cursor.getColumnIndex(COLUMN_NICK);
				int avatarIdx = cursor.getColumnIndex(COLUMN_HX_ID);
				int avatarpicIdx = cursor.getColumnIndex(COLUMN_AVATAR);
				
				number = new DbFriend();
				while (cursor.moveToNext()) { 
					number.setNick(cursor.getString(nickIdx));
					number.setHxid(cursor.getString(avatarIdx));
					number.setAvatarpic(cursor.getString(avatarpicIdx));
				}
			}		
			cursor.close();
		}
		return number;
	}
	
	/**
	 * Deletes any row with this hxid before inserting, so repeated saves keep one row per hxid.
	 * These steps run outside a transaction.
	 */
	public synchronized void saveGroupNumber(String tabname,DbFriend number) {
		if(TextUtils.isEmpty(tabname))
			return;
		if (number != null) {
			String sql = "CREATE TABLE IF NOT EXISTS " + tabname + " (hxid TEXT, nick TEXT, avatar TEXT);";
			mdb.execSQL(sql);	
			if (isExist(mdb,tabname,number.getHxid()))
				deleteItem(mdb,tabname, number.getHxid(),null,null);
			insertItem(mdb,tabname, number.getHxid(), number.getNick(), number.getAvatarpic());			
		}

	}
	
	public synchronized void deleteGroupNumber(String tabname,String hxid) {
		if(!tabIsExist(tabname))
			return;
		if (isExist(null,tabname,hxid))
			deleteItem(mdb,tabname, hxid,null,null);
	}
	public synchronized void deleteGroupAllNumber(String tabname) {
		if(!tabIsExist(tabname))
			return ;
		deleteItem(mdb,tabname, null,null,null);
	}
	
	/**
	 * All steps share one transaction, so if any of them throws, endTransaction rolls back and the
	 * old rows stay. A null or empty list returns before the clear, so this method never empties
	 * the table.
	 */
	public synchronized void saveGroupAllNumber(String tabname,List<DbFriend> datas) {
		if(TextUtils.isEmpty(tabname))
			return;
		
		if(datas == null || datas.size() == 0)
			return ;
		mdb.beginTransaction();
		try {
		String sql = "CREATE TABLE IF NOT EXISTS " + tabname + " (hxid TEXT, nick TEXT, avatar TEXT);";
		mdb.execSQL(sql);
		
		deleteItem(mdb,tabname, null,null,null);
		for(DbFriend us : datas)
		{
			insertItem(mdb,tabname, us.getHxid(), us.getNick(), us.getAvatarpic());
		}
		mdb.setTransactionSuccessful();
		} finally {
			mdb.endTransaction();
		}
	}
	
	/**
	 * With hxid "a1" and the other two null, this builds "delete from t where 1=1 and hxid=?;"
	 * with args [a1]. When all three are empty, every row is deleted.
	 */
	private void deleteItem(SQLiteDatabase db,String tabname, String hxid,String nick,String avatar) {
		if (db == null || tabname == null)
			return ;
		List<Object> args = new ArrayList<Object>();
		String condition ="delete from " + tabname + " where 1=1";
		if (!TextUtils.isEmpty(nick)) {
			condition += " and nick=?";
			args.add(nick);
		}
		if (!TextUtils.isEmpty(hxid)) {
			condition += " and hxid=?";
			args.add(hxid);
		}
		if (!TextUtils.isEmpty(avatar)) {
			condition +=" and avatar=?";
			args.add(avatar);
		}		
		condition +=";";		
		db.execSQL(condition, args.toArray());
	}
	/**
	 * The nick and avatar columns are listed only when their values are non-empty; otherwise those
	 * columns stay NULL. With nick "n1" and an empty avatar, this builds " (hxid,nick)" and
	 * "values(?, ?)" with args [hxid, n1].
	 */
	private void insertItem(SQLiteDatabase db,String tabneme,String hxid, String nick,String avatar) {
		if (db == null || hxid == null || tabneme == null)
			return ;
		List<Object> args = new ArrayList<Object>();
		String seting = " (";
		String value = "?";
		args.add(hxid);
		
		seting += "hxid";		
		if (!TextUtils.isEmpty(nick)) {
			seting += "," + "nick";
			value += ", ?";
			args.add(nick);
		}
		if (!TextUtils.isEmpty(avatar)) {
			seting += "," + "avatar";
			value += ", ?";
			args.add(avatar);
		}
		seting += ")";
		String sql = "insert into " + tabneme + seting + " values(" + value + ");"; 
		db.execSQL(sql, args.toArray());
	}
	
	/**
	 * Counts sqlite_master entries of type table that have the trimmed name. Any exception, such
	 * as one from a null mdb, yields false.
	 */
	public boolean tabIsExist(String tabName){
		boolean result = false;
		if(tabName ==null){
			return false;
		}
		try {
			String sql = "select count(*) as c from sqlite_master where type ='table' and name = ? ";
			Cursor cursor = mdb.rawQuery(sql, new String[] { tabName.trim() });
			if(cursor != null){
				if (cursor.moveToNext()) {
					int count = cursor.getInt(0);
					if(count>0){
						result = true;
					}
				}
				cursor.close();
			}
		} catch (Exception e) {
		
		}
		return result;
	}
	
	/**
	 * Checking first keeps DROP TABLE from failing when the table is absent.
	 */
	public synchronized void DestroyGroupTable(String tabname) {
		if (TextUtils.isEmpty(tabname))
			return ;	
		if (tabIsExist(tabname)) {
			mdb.execSQL("DROP TABLE " + tabname + " ;");
		}
	}
	private boolean isExist(SQLiteDatabase db,String tabname, String hxid) {
		boolean isExist = false;
		if (hxid == null)
			return false;
		if (mdb == null || !mdb.isOpen()) {
			return false;
		}
		String sql = " select * from " + tabname + " where hxid = ? ;";
		Cursor c = mdb.rawQuery(sql, new String[] { hxid });
		if (c != null) {
			if (c.getCount() > 0) {
				isExist = true;
				c.close();
			} else
				c.close();
		}
		return isExist;
	}
	
	/**
	 * The table check keeps the SELECT from failing on a group that was never saved.
	 */
	public synchronized boolean isExist(String tabname, String hxid) {
		if (TextUtils.isEmpty(hxid))
			return false;
		if (TextUtils.isEmpty(tabname))
			return false;

		boolean isExist = false;
		if(!tabIsExist(tabname))
			return isExist;
		if (mdb == null || !mdb.isOpen()) {
			return false;
		}
		String sql = " select * from " + tabname + " where hxid = ? ;";
		Cursor c = mdb.rawQuery(sql, new String[] { hxid });
		if (c != null) {
			if (c.getCount() > 0) {
				isExist = true;
				c.close();
			} else
				c.close();
		}
		return isExist;
	}
	
	/**
	 * Returns true not only for a table with no rows but also for an empty name, a missing table
	 * or a closed database.
	 */
	public synchronized boolean isEmpty(String tabname) {
		if (TextUtils.isEmpty(tabname))
			return true;
		boolean isEmpty = true;
		if(!tabIsExist(tabname))
			return isEmpty;
		if (mdb == null || !mdb.isOpen()) {
			return isEmpty;
		}
		String sql = " select * from " + tabname + " where 1=1 ;";
		Cursor c = mdb.rawQuery(sql, null);
		if (c != null) {
			if (c.getCount() > 0) {
				isEmpty = false;
				c.close();
			} else
				c.close();
		}		
		return isEmpty;
	}
}
