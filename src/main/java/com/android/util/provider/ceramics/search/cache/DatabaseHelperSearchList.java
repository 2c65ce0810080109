/*
 * Stores cached search results in the SQLite table searchs, one row per result item, each tagged
 * with its search key and a write time. Statements are built from only the non-empty fields and
 * bound as parameters, and the batch methods wrap their per-item calls in one transaction. The
 * connection arrives through setDatabase and must be set before any other call has an effect.
 * Reads rebuild SearchData items under a key, while getTotal and getlasttime supply the count and
 * age used to judge cache freshness.
 */
package com.android.util.provider.ceramics.search.cache;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.android.util.data.db.BaseDatabaseHelper;
import com.android.util.provider.ceramics.search.data.SearchData;
import com.android.util.provider.ceramics.search.data.SearchList;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelperSearchList extends BaseDatabaseHelper {
	/**
	 * Set by setDatabase; while it is null, every method silently does nothing or returns an empty
	 * result.
	 */
	SQLiteDatabase mdb = null;
	
	
	@Override
	public void setDatabase(SQLiteDatabase db) {
		 mdb = db;
	}

	@Override
	public void executeSql(String sql) {
		if(mdb != null ){
			mdb.execSQL(sql);
		}
	}
	
	@Override
	public String getTableCreateCommand() {
		// There is no primary key or unique constraint, so one row per id and key is kept only by
		// the delete-then-insert in updateAndInsertItems. The declared type of lasttime gives it
		// numeric affinity, so the decimal strings bound by insertItem are stored as numbers and
		// read back by getLong.
		return "CREATE TABLE IF NOT EXISTS searchs(id INTEGER , type TEXT, "
				+ " title TEXT, "
				+ " code VARCHAR(20), "
				+ " image VARCHAR(1024), "
				+ " searchkey TEXT, "
				+ " lasttime long ) ;"
		;
	}
	
	public SearchList getSearchList( String searchkey) {
		SearchList searchList = null;
		// An empty key yields null; otherwise a SearchList is returned even when no rows match,
		// and its list is then null.
		if(!TextUtils.isEmpty(searchkey)){
			searchList = new SearchList();
			searchList.setList(getParentlist(searchkey)) ;
		}
		return searchList;
	}
	
	
	public int getTotal(String searchkey){
		int num = 0;
		if(mdb != null &&   !TextUtils.isEmpty(searchkey)){
			// Counts by fetching every matching row; the result is 0 when the database is unset or
			// the key is empty.
			String sql = "select * from searchs where searchkey = ? ; ";
			Cursor c = mdb.rawQuery(sql, new String[] { searchkey });
			if(c != null){
				int count = c.getCount();
				if(count > 0){
					num = count ;
				}
				c.close();
			}
		}
		return num;
	}
	
	public List<SearchData> getParentlist(String searchkey){
		List<SearchData> datas = null;
		if(mdb != null){
			String sql = "select * from searchs where searchkey = ? ; ";
			// A null key is bound as the text "null".
			Cursor c = mdb.rawQuery(sql, new String[] { String.valueOf(searchkey) });
			if(c != null){
				int count = c.getCount();
				if(count > 0){
					int idxId =c.getColumnIndex("id");
					int idxImage = c.getColumnIndex("image");
					int idxType = c.getColumnIndex("type");
					int idxTitle = c.getColumnIndex("title");
					int idxCode = c.getColumnIndex("code");
					// The list is created only when rows exist, so callers get null rather than an
					// empty list.
					datas = new ArrayList<SearchData>(count);
					while(c.moveToNext() ){
						SearchData item = new SearchData();
						item.setId( c.getString(idxId));
						item.setCode(c.getString(idxCode));
						item.setType( c.getInt(idxType));
						item.setTitle(c.getString(idxTitle));
						item.setImage(c.getString(idxImage));
						datas.add(item);
					}
					
				}
				c.close();
			}
		}
		return datas;
	}
	
	public void insertItem(String id, String type,
			String title, String code, String image, String searchkey,
			String currentTime) throws SQLException {
		synchronized (this) {
			// Rows lacking an id, a key or a time are skipped without error.
			if (mdb != null && !TextUtils.isEmpty(id) && !TextUtils.isEmpty(currentTime) && !TextUtils.isEmpty(searchkey)) {
				String sql = "insert into searchs (";
				String setting = "id  ";
				String value =  " ? ";
				List<Object> args = new ArrayList<Object>();
				args.add(id);
				
				// Each empty optional field is left out of both the column list and the value
				// list, so its column stays NULL. Example: id "7", title "Tile", key "k" and time
				// "100" give insert into searchs (id  , title , searchkey, lasttime) values( ? ,
				// ?, ?, ?) with args [7, Tile, k, 100].
				if(!TextUtils.isEmpty(type)) {
					setting += ", type";
					value += ", ?";
					args.add(type);
				}
				
				if(!TextUtils.isEmpty(title)) {
					setting += ", title ";
					value += ", ?";
					args.add(title);
				}
				
				if(!TextUtils.isEmpty(code)) {
					setting += ", code";
					value += ", ?";
					args.add(code);
				}
				
				if(!TextUtils.isEmpty(image)) {
					setting += ", image";
					value += ", ?";
					args.add(image);
				}
				if(!TextUtils.isEmpty(searchkey)) {
					setting += ", searchkey";
					value += ", ?";
					args.add(searchkey);
				}
				if(!TextUtils.isEmpty(currentTime)) {
					setting += ", lasttime";
					value += ", ?";
					args.add(currentTime);
				}
								
				sql += setting + ")  values(" + value + ");";
				mdb.execSQL(sql, args.toArray());
			}
		}
	}

	public void insertItem(SearchData item, String searchkey, String currentTime) {
		if(item != null && mdb != null && !TextUtils.isEmpty(searchkey)){
			insertItem(item.getId(), String.valueOf(item.getType()), 
					item.getTitle(), 
					 item.getCode(), item.getImage() ,
					searchkey,  currentTime);
		}
	}
	
	
	public boolean insertAllItems(SearchList des, String searchkey, long currentTime){
		boolean z = false;
		if(mdb != null && des != null && des.getList() != null && des.getList().size() > 0
				&& !TextUtils.isEmpty(searchkey)){
			// An exception from any insert skips setTransactionSuccessful, so endTransaction rolls
			// back the whole batch. True means the batch ran, not that every row was written,
			// because insertItem skips items with an empty id.
			mdb.beginTransaction();
			try {
			List<SearchData> list = des.getList();
			for (SearchData t : list) {
				insertItem(t, searchkey,  String.valueOf(currentTime));
			}
			mdb.setTransactionSuccessful();
			} finally {
				mdb.endTransaction();
			}
			z = true;
		}
		return z;
	}
	
	/*
	 * 更新数据库  表1 
	 */
	public void updateItem(String id, String type, String title, String code, String image, 
			String searchkey, String currentTime) throws SQLException {
		synchronized (this) {
			if (mdb != null && !TextUtils.isEmpty(id) && !TextUtils.isEmpty(searchkey) && !TextUtils.isEmpty(currentTime)) {
				String setting =  "";
				List<Object> args = new ArrayList<Object>();
				
				if(!TextUtils.isEmpty(type)) {
					// Each optional clause ends in a comma because lasttime=? is always appended
					// last, and empty fields keep their stored values. Example: with only a title,
					// the statement is update searchs set title=?,lasttime=? where id=? and
					// searchkey = ? ; with args [title, time, id, key].
					setting += "type=?,";
					args.add(type);
				}
				
				if(!TextUtils.isEmpty(title)) {
					setting +=  "title=?,";
					args.add(title);
				}
				
				if(!TextUtils.isEmpty(code)) {
					
					setting += " code= ?,";
					args.add(code);
				}
				
				if(!TextUtils.isEmpty(image)) {
					
					setting += " image= ?,";
					args.add(image);
				}
								
				setting +=  "lasttime=?";
				args.add(currentTime);
				String sql = "update searchs set ";
				
				sql += setting + " where id=? and searchkey = ? ;";
				args.add(id);
				args.add(searchkey);
				// If no row has this id and key, nothing changes and nothing is inserted.
				mdb.execSQL(sql, args.toArray());
			}
		}
	}
	
	public void updateItem(SearchData item, String searchkey,  String currentTime) {
		if(item != null && !TextUtils.isEmpty(searchkey)){
			updateItem(item.getId(), String.valueOf(item.getType()), item.getTitle(), 
					 item.getCode(), item.getImage()
					,searchkey,  currentTime);
		}
	}
	
	
	public boolean updateAllItems(SearchList des, String searchkey, long currentTime) {
		boolean z = false;
		if(mdb != null && des != null && des.getList() != null && des.getList().size() > 0 && !TextUtils.isEmpty(searchkey)){
			mdb.beginTransaction();
			try {
			List<SearchData> searchDatas = des.getList();
			for (SearchData t : searchDatas ) {
				updateItem(t, searchkey, String.valueOf(currentTime));
			}
			mdb.setTransactionSuccessful();
			} finally {
				mdb.endTransaction();
			}
			z = true;
		}
		return z;
	}
	
	public boolean updateAndInsertItems(SearchList searchList, String searchkey, long currentTime) {
		boolean z = false;
		if(searchList != null &&  mdb != null && searchList.getList() != null && searchList.getList().size() > 0 &&
				!TextUtils.isEmpty(searchkey)){
			// Each item replaces its earlier rows under the key, and rows whose ids are absent
			// from the new list are kept.
			mdb.beginTransaction();
			try {
			List<SearchData> searchDatas = searchList.getList();
			for (SearchData t : searchDatas) {
				updateAndInsertItems(t, searchkey, String.valueOf( currentTime));
			}
			mdb.setTransactionSuccessful();
			} finally {
				mdb.endTransaction();
			}
			z = true;
		}
		return z;
	}
	
	
	private void updateAndInsertItems(SearchData item, String searchkey,  String currentTime) {
		if(mdb != null && item != null) {
			boolean isexist = isExist(item.getId(), searchkey);
			if(isexist) {
				// This deletes every row under the key with the item's id, whatever its other fields.
				deleteItem(item.getId(), null, null, null, null, searchkey, null);
			}
			
			insertItem(item, searchkey, currentTime);
		}
	}

	private boolean isExist(String id, String searchkey) {
		if(mdb != null ) {
			// String.valueOf turns a null id into the text "null"; with an empty key, the check
			// spans all keys.
			String sql = " select * from searchs where id = ? ";
			List<String> args = new ArrayList<String>();
			args.add(String.valueOf(id));
			if(!TextUtils.isEmpty(searchkey)){
				sql+= " and searchkey = ? ";
				args.add(searchkey);
			}
			sql += " ;";
			Cursor c = mdb.rawQuery(sql, args.toArray(new String[0]));
			if(c != null) {
				boolean exists = c.getCount() > 0;
				c.close();
				return exists;
			}
		}
		return false;
	}

	/*
	 * 删除字段数据 表1
	 */
	public void deleteItem(String id, String type,  String title,
			String code, String image, String searchkey, 
			String currentTime) throws SQLException {
	
		if(mdb != null ){
			// 1=1 lets each filter be appended with "and"; when every argument is empty, the
			// statement deletes the whole table. Example: id "7" and key "k" give delete from
			// searchs where 1=1 and id=? and searchkey = ? ;.
			String sql = "delete from searchs where 1=1";
			List<Object> args = new ArrayList<Object>();
	
			if (!TextUtils.isEmpty(id)) {
				sql +=	" and id=?";
				args.add(id);
			}
			
			if(!TextUtils.isEmpty(type)) {
				sql += " and type=?";
				args.add(type);
			}
			
			if(!TextUtils.isEmpty(title)) {
				sql +=  " and title=?";
				args.add(title);
			}
			
			if(!TextUtils.isEmpty(code)) {
				
				sql += " and code = ? ";
				args.add(code);
			}
			
			if(!TextUtils.isEmpty(image)) {
				
				sql += " and image =? ";
				args.add(image);
			}
			
			if(!TextUtils.isEmpty(searchkey)){
				sql+= " and searchkey = ? ";
				args.add(searchkey);
			}
			
			if (!TextUtils.isEmpty(currentTime)) {
				sql += 	" and lasttime=?";
				args.add(currentTime);
			}
			sql += ";";
			mdb.execSQL(sql, args.toArray());
		}
	}
	
	public void deleteItem(SearchData item, String searchkey, String currentTime) {
		if (item != null && !TextUtils.isEmpty(searchkey) ) {
			// Matches on every non-empty field of the item, including its type as a string, so a
			// row whose title, code or image differs from the item is kept.
			deleteItem(item.getId(), String.valueOf(item.getType()), item.getTitle(),
					item.getCode(), item.getImage(), searchkey, 
					currentTime);
		}
	}
	
	public boolean deleteAllItem(SearchList des, String searchkey, long currentTime) {
		boolean z = false;
		if(des != null && mdb != null && des.getList() != null && des.getList().size() > 0
				&& !TextUtils.isEmpty(searchkey)){
			mdb.beginTransaction();
			try {
			List<SearchData> searchDatas = des.getList();
			for (SearchData t : searchDatas) {
				// The time is passed as a filter too, so only rows stamped with exactly this
				// currentTime are removed.
				deleteItem(t, searchkey, String.valueOf(currentTime));
			}
			mdb.setTransactionSuccessful();
			} finally {
				mdb.endTransaction();
			}
			z = true;
		}
		return z;
	}
	
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	public long getlasttime(String searchkey) {
		long lasttime = 0;
		if(mdb != null && !TextUtils.isEmpty(searchkey)) {
			// There is no ORDER BY, so the value comes from whichever matching row SQLite returns
			// first. Rows written in one batch share a time, and the result is 0 when nothing
			// matches.
			String sql  ="select * from searchs where  searchkey = ? ;";
			Cursor c = mdb.rawQuery(sql, new String[] { searchkey });
			if(c != null ){
				int count = c.getCount();
				if(count > 0) {
					int indexLastTime = c.getColumnIndex("lasttime");
					if(indexLastTime != -1) {
						if(c.moveToNext()) {
							lasttime  = c.getLong(indexLastTime);
						}
					}
				}
				c.close();
			}
		}
		return lasttime;
	}
	
	
	
}
