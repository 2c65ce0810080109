/*
 * Keeps phone entries with an hxid, a save time and an ADDING or INVITING status in one SQLite
 * table, and offers insert, listing, deletes, existence checks and a ten-minute timeout test over
 * them. SQL is built as strings with values quoted through escape and run on one writable
 * connection opened in the constructor. Each public method first checks that connection is open,
 * otherwise doing nothing or returning an empty list or false. Statuses are stored as
 * ConstantStatus ordinals, so the enum's declaration order fixes what stored numbers mean.
 */
package com.obrenia.db.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.obrenia.db.data.DbConstant;

import java.util.ArrayList;

public class PhoneConstantDbHelper {

	public final static String TABLE_NAME = "phone_constats";

	public final static String COLUMN_PHONE = "mphone";
	public final static String COLUMN_HXID = "hxid";
	public final static String COLUMN_TIME = "mtime";
	public final static String COLUMN_STATUS = "mstatus";
	
	/**
	 * Ten minutes in milliseconds, 10 * 60 * 1000 = 600000; isTimeOut compares a row's age against
	 * it.
	 */
	public static final long DELAY_TIEM = 10 * 60 * 1000;
	

	private BaseDatabaseHelper dbHelper;

	private SQLiteDatabase mdb;

	public PhoneConstantDbHelper(Context ctx) {
		dbHelper = BaseDatabaseHelper.getInstance(ctx);
		mdb = dbHelper.getWritableDatabase();
	}

	// doubles single quotes so a value cannot end the SQL string literal; null stays "null"
	private static String escape(String value) {
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * The insert does not look for an existing row, so the same phone can be stored more than once
	 * unless isExist is checked first; mtime goes in as decimal text.
	 */
	public synchronized void savePeople(DbConstant msg) {
		if (mdb != null && mdb.isOpen()) {
			if (msg != null) {
				insertPeople(mdb,msg.getMphone(),msg.getHxid(),String.valueOf(msg.getMtime()),
						String.valueOf(msg.getMstats().ordinal()));
			}
		}
	}

	//insert data
	private void insertPeople(SQLiteDatabase db, String phone,String hxid, String time,String status) {
		if (db != null) {
			String sql = "insert into " + TABLE_NAME + " (" + COLUMN_PHONE
					+ " ," + COLUMN_HXID + " ," + COLUMN_TIME + " ,"
					+ COLUMN_STATUS +") values(";
			sql += " '" + escape(phone) + "' ," + " '" + escape(hxid) + "' ,"
					+ " '" + escape(time) + "' ," + " '" + escape(status) + "' ";
			sql += ");";
			db.execSQL(sql);
		}
	}

	public synchronized ArrayList<DbConstant> getPeoples() {
		ArrayList<DbConstant> msgs = new ArrayList<DbConstant>();

		if (mdb != null && mdb.isOpen()) {

			String sql = "select * from " + TABLE_NAME + " where 1=1 "+";";
			Cursor cursor = mdb.rawQuery(sql, null);
			if (cursor != null) {
				int count = cursor.getCount();
				if (count > 0) {
					int idxStatus = cursor.getColumnIndex(COLUMN_STATUS);
					int idxTime = cursor.getColumnIndex(COLUMN_TIME);
					int idxPhone = cursor.getColumnIndex(COLUMN_PHONE);
					int idxHxid = cursor.getColumnIndex(COLUMN_HXID);

					while (cursor.moveToNext()) {
						DbConstant msg = new DbConstant();
						msg.setMtime(cursor.getLong(idxTime));
						msg.setMphone(cursor.getString(idxPhone));
						msg.setHxid(cursor.getString(idxHxid));

						// Only ADDING and INVITING are mapped back; any other stored number leaves
						// setMstats uncalled.
						int status = cursor.getInt(idxStatus);
						if (status == DbConstant.ConstantStatus.ADDING.ordinal()) {
							msg.setMstats(DbConstant.ConstantStatus.ADDING);
						} else if (status == DbConstant.ConstantStatus.INVITING.ordinal()) {
							msg.setMstats(DbConstant.ConstantStatus.INVITING);
						}

						msgs.add(msg);
					}
				}
				cursor.close();
			}
		}

		return msgs;
	}

	
	public synchronized void deletePeople(SQLiteDatabase db, DbConstant people) {
		if (mdb != null && mdb.isOpen()) {
		if (people != null) {
			// Time is String.valueOf a long and never empty, so this delete always matches the
			// exact mtime as well as status and any non-empty phone and hxid.
			deleteItem(mdb,people.getMphone(),people.getHxid(), String.valueOf(people.getMtime()),
					 String.valueOf(people.getMstats().ordinal()));
		}}
	}
	
	public synchronized void deletePeopleFromPhone(SQLiteDatabase db, String phone) {
		if (mdb != null && mdb.isOpen()) {
		// An empty phone is refused because deleteItem would drop that filter and delete every
		// row.
		if (!TextUtils.isEmpty(phone)) {
			deleteItem(mdb,phone,null,
						null,null);
		}}
	}
	
	public synchronized void deletePeople(String hxid) {
		if (mdb != null && mdb.isOpen()&& !TextUtils.isEmpty(hxid)) {
			deleteItem(mdb,null,hxid,
						null,null);
		}
	}

	public synchronized void deleteAllData() {
		if (mdb != null && mdb.isOpen()) {
			// With no filters the statement deletes the whole table.
			deleteItem(mdb,null,null,
					null,null
					);
		}
	}
	
	// delete data item
	private void deleteItem( SQLiteDatabase db,
			String phone,
			String hxid,
			String time,
			String status) {
		if (db != null) {
			// Each non-empty argument appends " and column='value'" after where 1=1; with all four
			// empty every row is deleted.
			String sql = "delete from " + TABLE_NAME + " where 1=1";
		
			if (!TextUtils.isEmpty(phone)) {
				sql += " and " + COLUMN_PHONE + "='"
						+ escape(phone) + "'";
			}
			if (!TextUtils.isEmpty(hxid)) {
				sql += " and " + COLUMN_HXID + "='"
						+ escape(hxid) + "'";
			}
			if (!TextUtils.isEmpty(time)) {
				sql += " and " + COLUMN_TIME + "='"
						+ escape(time) + "'";
			}
			if (!TextUtils.isEmpty(status)) {
				sql += " and " + COLUMN_STATUS + "='"
						+ escape(status) + "'";
			}
			sql += ";";
			db.execSQL(sql);
		}
	}
	
	public synchronized  boolean  isExist(String phone) {
		if (mdb != null && mdb.isOpen()&&phone!=null) {
				String sql = " select * from " + TABLE_NAME + " where "
						+ COLUMN_PHONE + " = '" + escape(phone) + "' ;" ;
				Cursor c = mdb.rawQuery(sql, null);
				if (c != null) {
					if (c.getCount() <=0) {
						c.close();
					} else {
						c.close();
						return true;
					}
				}
			}
			return false;
	}
	
	public synchronized  boolean  isExist(String phone,DbConstant.ConstantStatus status) {
		if (mdb != null && mdb.isOpen()&&phone!=null) {
				String sql = " select * from " + TABLE_NAME + " where "
						+ COLUMN_PHONE + " = '" + escape(phone) + "'"
						+" and "
						+COLUMN_STATUS  +" = '"+status.ordinal()+"' ;" ;
				Cursor c = mdb.rawQuery(sql, null);
				if (c != null) {
					if (c.getCount() <=0) {
						c.close();
					} else {
						c.close();
						return true;
					}
				}
			}
			return false;
	}
	
	/**
	 * Looks rows up by hxid rather than phone.
	 */
	public synchronized  boolean  isExist(SQLiteDatabase db,String hxid) {
		if (mdb != null && mdb.isOpen()&&hxid!=null) {
				String sql = " select * from " + TABLE_NAME + " where "
						+ COLUMN_HXID + " = '" + escape(hxid) + "' ;" ;
				Cursor c = mdb.rawQuery(sql, null);
				if (c != null) {
					if (c.getCount() <=0) {
						c.close();
					} else {
						c.close();
						return true;
					}
				}
			}
			return false;
	}
	
	public synchronized boolean isTimeOut(String hxid) {
		boolean outTime = false;

		if (mdb != null && mdb.isOpen()) {

			// A null hxid is searched as the text escape makes of it, and no matching row leaves
			// outTime false.
			String sql = "select * from " + TABLE_NAME + " where "+COLUMN_HXID+" = '" + escape(hxid) + "' ;";
			Cursor cursor = mdb.rawQuery(sql, null);
			if (cursor != null) {
				int count = cursor.getCount();
				if (count > 0) {
					int idxTime = cursor.getColumnIndex(COLUMN_TIME);

					// True if any matching row is older than DELAY_TIEM; e.g. mtime 1000000 and
					// now 1600001 give an age of 600001 ms, which times out, while exactly 600000
					// does not.
					while (cursor.moveToNext()) {
						if (DELAY_TIEM < System.currentTimeMillis()
								- cursor.getLong(idxTime)) {
							outTime = true;
						}

					}
				}
				cursor.close();
			}
		}

		return outTime;
	}
	
	/**
	 * The same timeout test, keyed by phone instead of hxid.
	 */
	public synchronized boolean  isTimeOut(SQLiteDatabase db,String phone) {
		boolean outTime = false;

		if (mdb != null && mdb.isOpen()) {

			String sql = "select * from " + TABLE_NAME + " where "+COLUMN_PHONE+" = '" + escape(phone) + "' ;";
			Cursor cursor = mdb.rawQuery(sql, null);
			if (cursor != null) {
				int count = cursor.getCount();
				if (count > 0) {
					int idxTime = cursor.getColumnIndex(COLUMN_TIME);

					while (cursor.moveToNext()) {
						if (DELAY_TIEM < System.currentTimeMillis()
								- cursor.getLong(idxTime)) {
							outTime = true;
						}

					}
				}
				cursor.close();
			}
		}

		return outTime;
	}
}
