/*
 * Stores do-not-disturb lists as rows of (mtype, hxid) pairs in one SQLite table, where mtype is
 * one of the two type constants at the end of the class. A single lazily created instance uses a
 * static writable handle. init must be called with a Context before the first getInstance, because
 * the private constructor reads mContext. saveData replaces the whole list for a type inside one
 * transaction, and getData reads it back. CloseDb closes the shared database and drops the
 * instance, so the next getInstance reopens it.
 */
package com.obrenia.db.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class SlientSettingDbHelper {
    public static final String TABLE_NAME="slient";
	public static final String column_mhxid = "hxid";
	public static final String column_mtype = "mtype";
    /**
     * Static so that CloseDb can clear it; a newly built instance assigns it again.
     */
    private static SQLiteDatabase mdb=null;
    private BaseDatabaseHelper dbHelper;
    private SlientSettingDbHelper(){
    	dbHelper = BaseDatabaseHelper.getInstance(mContext);
    	mdb = dbHelper.getWritableDatabase(); 
      }
    
    
    private static SlientSettingDbHelper instance;
	public static Context mContext;
	
	public static void init(Context context) {
		mContext = context;
	}
	
	public static SlientSettingDbHelper getInstance() {
		if(instance == null) {
			synchronized (SlientSettingDbHelper.class) {
				// Checked again inside the class lock so that only the first caller in each
				// CloseDb cycle builds the instance.
				if(instance == null) {
					instance = new SlientSettingDbHelper();
				}
			}
		}
		return instance;
	}
	
	public static void CloseDb(){
		if(instance!=null){
			// Closes the shared helper only when its static dataHelper is set, then resets both
			// statics; nothing happens if no instance exists.
			if(BaseDatabaseHelper.dataHelper!=null){
				BaseDatabaseHelper.getInstance(mContext).closeDB();
			}
			instance=null;
			mdb=null;
		}
	}

    public synchronized void saveData(String mtype, List<String> hxid) {
		if(mdb == null || (!mdb.isOpen()) || hxid == null) {
			return;
		}
		// The delete and the inserts share one transaction, so a failure part way through keeps
		// the old list for this type. An empty list clears the type. If mtype is null or empty,
		// the delete has no type filter and removes every row, and insertData then writes nothing.
		mdb.beginTransaction();
		try {
		deleteItem(mdb,mtype, null);
		for (String string : hxid) {
			insertData(mdb,mtype, string);
		}
		mdb.setTransactionSuccessful();
		} finally {
			mdb.endTransaction();
		}
	}
	private void insertData(SQLiteDatabase mdb, String mtype, String hxid) {
		// Entries with an empty type or id are skipped without error, so blank ids in the list are
		// dropped.
		if(mdb == null || TextUtils.isEmpty(mtype) || TextUtils.isEmpty(hxid)) {
			return;
		}
		String values = "?";
		String columns = " (" + column_mtype;
		List<Object> args = new ArrayList<Object>();
		args.add(mtype);
		if(!TextUtils.isEmpty(hxid)) {
		columns += "," + column_mhxid;
		values += ", ?";
		args.add(hxid);
		}
		columns += ")";
		String sql = "insert into " + TABLE_NAME + columns + " values(" + values + ")" + ";"; 
		mdb.execSQL(sql, args.toArray());
	}
	/** 判断对应免打扰设置是否存在*/
	public synchronized boolean isExist(String mtype, String xhxid){
		boolean isExist = false;
		if(mdb == null || (!mdb.isOpen()) || xhxid == null || mtype == null) {
			return isExist;
		}
		String sql = " select * from " + TABLE_NAME + " where 1=1 ";
		List<String> args = new ArrayList<String>();
		// Empty strings pass the null check above but add no filter; for example, mtype "" with
		// xhxid "a" matches an "a" row of any type.
		if(!TextUtils.isEmpty(mtype)) {
			sql += "and " + column_mtype + " = ? ";
			args.add(mtype);
		}
		if(!TextUtils.isEmpty(xhxid)) {
			sql += "and " + column_mhxid + " = ? ";
			args.add(xhxid);
		}
		sql += ";";
		Cursor c =mdb.rawQuery(sql, args.toArray(new String[0]));
		if(c != null) {
			int count = c.getCount();
			if(count > 0) {
				isExist = true;
				c.close();
			} else {
				c.close();
			}
		}
		return isExist;
	}
	
	
	
	public synchronized List<String> getData(String mtype){
		List<String> datas=new ArrayList<String>();
		// Returns an empty list, never null, when the database is unavailable or mtype is empty.
		if(mdb==null||(!mdb.isOpen()) || TextUtils.isEmpty(mtype)){
			return datas;
		}
		String sql = "select * from "+TABLE_NAME + " where 1=1 and "
				+ column_mtype + " = ?;";
		Cursor cursor = mdb.rawQuery(sql, new String[] { mtype });
		if(cursor!=null){
			int count = cursor.getCount();
			if(count>0){
				int idxMhxid = cursor.getColumnIndex(column_mhxid);
				while (cursor.moveToNext()) {
					String mhxid = cursor.getString(idxMhxid);
					datas.add(mhxid);
				}
			}
			cursor.close();
		}
		return datas;
	}
	
	public synchronized void deleteAllData(){
		if(mdb!=null&&mdb.isOpen()){
			deleteItem(mdb,null,null);
			
		}
	}
    
	/** 删除指定类型的数据*/
	public synchronized void deleteData(String type,String hxid) {
		if(mdb!=null&&mdb.isOpen()){
			deleteItem(mdb,type,hxid);
		}
		
	}
	/** 删除数据*/
	private void deleteItem(SQLiteDatabase db,String type, String hxid) {
		if(db==null||(!db.isOpen())){
			return;
		}
		// Each non-empty argument narrows the delete; with both empty, the where 1=1 alone removes
		// every row, which is how deleteAllData clears the table.
		String sql = "delete from " + TABLE_NAME  + " where 1=1 ";
		List<Object> args = new ArrayList<Object>();
		if(!TextUtils.isEmpty(type)){
			sql +=" and " + column_mtype + "=?";
			args.add(type);
		}
		if(!TextUtils.isEmpty(hxid)){
			sql +=" and " + column_mhxid + "=?";
			args.add(hxid);
		}
		sql += ";"; 
		db.execSQL(sql, args.toArray()); 
	}
    
	public final static String Slient_Type_Group="GruopSlient";
	public final static String Slient_Type_User="UserSlient";
}
