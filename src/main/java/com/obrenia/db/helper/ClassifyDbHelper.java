/*
 * Stores and reads job category rows in the classify table of the shared BaseDatabaseHelper
 * database, keyed by a type flag (recruit or resume). init must supply a Context before the first
 * getInstance, because the constructor opens the writable database at once and keeps it in the
 * static mdb. The public methods are synchronized and check that mdb is open, so they do nothing
 * after closeDb until getInstance reopens the database.
 */
package com.obrenia.db.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.obrenia.taoquanzi.data.ClassifyItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 工作分类列表数据表
 *
 */
public class ClassifyDbHelper {
	public final static String TABLE_NAME="classify";
	public final static String column_cid="cid";
	public final static String column_cname="cname";
	public final static String column_cthumb="cthumb";
	public final static String column_mtype="mtype";

	private BaseDatabaseHelper dbHelper;
	public static Context mContext;
	private static SQLiteDatabase mdb;
	public static final int TYPE_RECRUIT=1;//招聘
	public static final int TYPE_RESUME=0;//简历
	private static ClassifyDbHelper instance;
	
	private ClassifyDbHelper() {
		// This relies on mContext having been set by init.
		this.dbHelper = BaseDatabaseHelper.getInstance(mContext);
		mdb = dbHelper.getWritableDatabase();
	}
	public static void init(Context context){
		mContext=context;
	}
	
	public static ClassifyDbHelper getInstance(){
		if(instance==null){
			synchronized (ClassifyDbHelper.class) {
				if(instance==null){
					instance=new ClassifyDbHelper();
				}
			}
		}
		return instance;
	}
	
	/**
	 * This closes the database shared with every other user of BaseDatabaseHelper, not just this
	 * table, then drops the cached instance so the next getInstance reopens it.
	 */
	public static void closeDb() {
		if(instance!=null){
			if(BaseDatabaseHelper.dataHelper!=null){
				BaseDatabaseHelper.getInstance(mContext).closeDB();
			}
			instance=null;
			mdb=null;
		}
	}
	
	private void saveClassify(SQLiteDatabase db,int type,ClassifyItem item){
		if(db!=null){
			insertData(db, String.valueOf(type), String.valueOf(item.getId()), item.getName(),item.getThumb());
		}
	}
	
	/**
	 * The insert names only the columns that have values, with cid always first. A row is skipped
	 * when cid or cname is empty. Example: mtype "1", cid "5", cname "Driver", empty cthumb gives
	 * "insert into classify (cid,mtype,cname) values(?, ?, ?);".
	 */
	private void insertData(SQLiteDatabase db,String mtype,String cid,String cname,String cthumb){
		if(db!=null&&!TextUtils.isEmpty(cid)&&!TextUtils.isEmpty(cname)){
			String seting = " ("+column_cid ;
			String value = "?";
			List<Object> args = new ArrayList<Object>();
			args.add(cid);
			if(!TextUtils.isEmpty(mtype)){
				seting+=(","+column_mtype);
				value+=(", ?");
				args.add(mtype);
			}
			if(!TextUtils.isEmpty(cname)){
				seting+=(","+column_cname);
				value+= (", ?");
				args.add(cname);
			}
			if(!TextUtils.isEmpty(cthumb)){
				seting+=(","+column_cthumb);
				value+=(", ?");
				args.add(cthumb);
			}
			seting+= (")");
			String sql = "insert into "+TABLE_NAME+seting+" values("+value+");";
			db.execSQL(sql, args.toArray());
		}
	}
	
	/**
	 * All items go in one transaction. Rows are appended, so saving the same type again adds
	 * duplicates unless deleteData(type) runs first.
	 */
	public synchronized void saveClassify(int type,List<ClassifyItem> list){
		if(list!=null&&list.size()>0&&mdb!=null&&mdb.isOpen()){
			mdb.beginTransaction();
			try {
				for (ClassifyItem item : list) {
					saveClassify(mdb, type, item);
				}
				mdb.setTransactionSuccessful();
			} finally {
				mdb.endTransaction();
			}
		}
	}
	
	/**
	 * This returns an empty list, never null, when nothing matches or the database is closed. The
	 * type is written into the SQL as a quoted literal, and mtype is not copied back onto the
	 * items.
	 */
	public synchronized ArrayList<ClassifyItem> ClassifyItem(int type){
		ArrayList<ClassifyItem> msgs=new ArrayList<ClassifyItem>();
		if(mdb!=null&&mdb.isOpen()){
			String sql = "select * from " +TABLE_NAME +" where 1=1 and mtype = '"+type+"';";
			Cursor cursor = mdb.rawQuery(sql, null);
			if(cursor!=null){
				int count=cursor.getCount();
				if(count>0){
					int idxCid = cursor.getColumnIndex(column_cid);
					int idxCname = cursor.getColumnIndex(column_cname);
					int idxCthumb = cursor.getColumnIndex(column_cthumb);
					while(cursor.moveToNext()){
						ClassifyItem item=new ClassifyItem();
						item.setId(cursor.getInt(idxCid));
						item.setName(cursor.getString(idxCname));
						item.setThumb(cursor.getString(idxCthumb));
						msgs.add(item);
					}
				}
				cursor.close();
			}
		}
		return msgs;
	}
	
	public synchronized void deleteAllData(){
		if(mdb!=null&&mdb.isOpen()){
			deleteAll(mdb);
		}
	}
	
	public synchronized void deleteData(int type){
		if(mdb!=null&&mdb.isOpen()){
			String sql = "delete from "+TABLE_NAME+" where 1=1 and " + column_mtype+" = '"+type+"' ;";
			mdb.execSQL(sql);
		}
	}
	
	private void deleteAll(SQLiteDatabase db){
		if(db!=null){
			String sql = "delete from "+TABLE_NAME+" where 1=1 ;";
			db.execSQL(sql);
		}
	}
	
	/**
	 * Each non-empty argument adds one equality condition. With every argument empty, only "1=1"
	 * remains and every row in the table is deleted.
	 */
	private void deleteItem(SQLiteDatabase db,String id,String name,String thumb,String type){
		if(db!=null){
			String sql = "delete from "+TABLE_NAME+" where 1=1 ";
			List<Object> args = new ArrayList<Object>();
			if(!TextUtils.isEmpty(id)){
				sql+=(" and "+column_cid+"=?");
				args.add(id);
			}
			if(!TextUtils.isEmpty(name)){
				sql+=(" and "+column_cname+"=?");
				args.add(name);
			}
			if(!TextUtils.isEmpty(thumb)){
				sql+=(" and "+column_cthumb+"=?");
				args.add(thumb);
			}
			if(!TextUtils.isEmpty(type)){
				sql+=(" and "+column_mtype+"=?");
				args.add(type);
			}
			sql+=";";
			db.execSQL(sql, args.toArray());
		}
	}
	
	public synchronized void deleteData(ClassifyItem item){
		if(mdb!=null&&mdb.isOpen()){
			// Passing a null type matches rows of any mtype. A null or empty name or thumb drops
			// that condition, widening the match.
			deleteItem(mdb,String.valueOf(item.getId()),item.getName(),item.getThumb(),null);
		}
	}
}
