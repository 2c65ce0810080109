/*
 * Stores a category tree in one SQLite table, cateory, as flat rows grouped by a cache key (_key).
 * Each row points at its parent through pid, with -1 for top-level rows, and is stamped with
 * lasttime. Reads rebuild the tree by querying the children of each row recursively. Inserts,
 * updates and deletes walk the tree the same way, using each node's id, parsed as an integer, as
 * its children's pid. updateAndInsertItems replaces each top-level entry and its stored subtree
 * inside one transaction, and nothing is read or written until setDatabase supplies a database.
 */
package com.android.util.provider.ceramics.picture.cache;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.android.util.data.db.BaseDatabaseHelper;
import com.android.util.provider.ceramics.picture.data.Category;
import com.android.util.provider.ceramics.picture.data.CategoryList;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelperCategory extends BaseDatabaseHelper{
	/**
	 * Null until setDatabase is called; every method checks it, so until then read methods find
	 * nothing and writes are skipped.
	 */
	SQLiteDatabase mdb = null;
	@Override
	public void setDatabase(SQLiteDatabase db) {
		mdb = db;
	}
	
	@Override
	public void executeSql(String sql){
		if(mdb != null){
			mdb.execSQL(sql);
		}
	}

	@Override
	public String getTableCreateCommand() {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE IF NOT EXISTS cateory(");
		sql.append("id INTEGER , ");
		sql.append("_key TEXT, ");
		sql.append("code VARCHAR(20), ");
		sql.append("name TEXT , ");
		sql.append("_order VARCHAR(10) , ");
		sql.append(" image VARCHAR(1024), ");
		sql.append(" project_id TEXT, ");
		sql.append(" lasttime long, ");
		sql.append(" pid INTEGER DEFAULT -1");
		sql.append(");");
		
		return sql.toString();
	}
	
	/**
	 * Total counts every row under the key at all levels, not only the top-level ones: two roots
	 * with three children in total give 5.
	 */
	public CategoryList getPicturtCateory(String key){
		CategoryList piccatlist = new CategoryList();
		piccatlist.setList(getParentlist(key,-1));
		piccatlist.setTotal(getTotal(key));
		
		return piccatlist;
	}
	
	/**
	 * Returns null rather than an empty list when nothing matches, so leaf categories end up with
	 * null children. An empty key drops the key filter and matches rows from all keys.
	 */
	public List<Category> getParentlist(String key,int pid){
		List<Category> categoryDatas = null;
		
		if(mdb != null){
			StringBuilder bu = new StringBuilder();
			List<String> args = new ArrayList<String>();
			bu.append("select * from cateory where ");
			bu.append("pid = '"+pid +"' ");
			if(!TextUtils.isEmpty(key)){
				bu.append(" and _key = ? ");
				args.add(key);
			}
			bu.append(" ;");
			
			Cursor c = mdb.rawQuery(bu.toString(), args.toArray(new String[args.size()]));
			if(c !=null){
				int count = c.getCount();
				if(count > 0){
					int idxId = c.getColumnIndex("id");
					int idxName	= c.getColumnIndex("name");
					int idxCode	= c.getColumnIndex("code");
					int idxImage= c.getColumnIndex("image");
					int idxProject_Id		= c.getColumnIndex("project_id");
					int idxOrder	= c.getColumnIndex("_order");
					
					categoryDatas = new ArrayList<Category>(count);
					while(c.moveToNext()){
						Category item = new Category();
						item.setId(c.getString(idxId));
						item.setName(c.getString(idxName));
						item.setCode(c.getString(idxCode));
						item.setImage(c.getString(idxImage));
						item.setProject_id(c.getString(idxProject_Id));
						item.setOrder(c.getString(idxOrder));
						
						// Each row triggers another query for its children, so the recursion goes
						// as deep as the stored tree while this cursor stays open.
						item = getchildenlist(key, item);
						categoryDatas.add(item);
					}
				}
				c.close();
			}
		}

		return categoryDatas;
	}
	
	public Category getchildenlist(String key,Category item){
		// The id must parse as an integer, or NumberFormatException is thrown.
		List<Category> categoryDatas = getParentlist(key,Integer.parseInt(item.getId()));
		item.setChildren(categoryDatas);
		return item;
	}
	
	public int getTotal(String key) {
		int tatal = 0;
		
		if(mdb != null){
			StringBuilder bu	= new StringBuilder();
			bu.append(" select * from cateory where ");
			bu.append("_key = ? ; ");
			
			// String.valueOf turns a null key into the text "null", so only rows stored under that
			// literal key are counted.
			Cursor c = mdb.rawQuery(bu.toString(), new String[]{String.valueOf(key)});
			if(c != null){
				tatal = c.getCount();
				c.close();
			}
		}
		return tatal;
	}

	/**
	 * id and key are required, otherwise nothing is written. Any other empty value is left out of
	 * the column list so its column keeps the default; an empty pid stores -1.
	 */
	public void insertItem(String id,String key,String code,String name,String order,
			String image, String project_id,String currentTime,String pid)throws SQLException{
		synchronized (this) {
			if (mdb != null && !TextUtils.isEmpty(id) && !TextUtils.isEmpty(key)) {
				StringBuilder sql =new StringBuilder();
				sql.append("insert into cateory (");
				String setting = "id ,_key ";
				String value = " ? , ? ";
				List<Object> args = new ArrayList<Object>();
				args.add(id);
				args.add(key);
				
				if(!TextUtils.isEmpty(code)){
					setting += ",code ";
					value += ", ?";
					args.add(code);
				}
				if(!TextUtils.isEmpty(name)){
					setting += ",name ";
					value += ", ?";
					args.add(name);
				}
				if(!TextUtils.isEmpty(order)){
					setting += ", _order ";
					value += ", ?";
					args.add(order);
				}
				if(!TextUtils.isEmpty(image)){
					setting += ", image";
					value += ", ?";
					args.add(image);
				}
				if(!TextUtils.isEmpty(project_id)){
					setting += ", project_id";
					value += ", ?";
					args.add(project_id);
				}
				if(!TextUtils.isEmpty(currentTime)){
					setting += ", lasttime";
					value += ", ?";
					args.add(currentTime);
				}
				if(!TextUtils.isEmpty(pid)){
					setting += ", pid";
					value += ", ?";
					args.add(pid);
				}
				
				sql.append(setting).append(")  values(").append(value).append(");");
				mdb.execSQL(sql.toString(), args.toArray());
			}
		}
	}
	
	/**
	 * Writes the node, then each child with pid set to this node's id, all stamped with the same
	 * time.
	 */
	public void insertItem(Category item,int pid,String key,long currentTime){
		if(item != null && mdb != null){
				
			insertItem(item.getId(),key,item.getCode(),item.getName()
					,item.getOrder(),item.getImage(),item.getProject_id()
					,String.valueOf(currentTime),String.valueOf(pid));
			
			if(item.getChildren() != null && item.getChildren().size() > 0){
				int mpid = Integer.parseInt(item.getId());
				for (Category t : item.getChildren()) {
					insertItem(t,mpid,key,currentTime);
				}
			}
		}
	}
	
	/**
	 * Top-level items go in with pid -1 inside one transaction, which is rolled back if any insert
	 * throws.
	 */
	public void insertAllItems(CategoryList des,String key,long currentTime){
		if(mdb != null && des != null && des.getList() !=null && des.getList().size() > 0){
			mdb.beginTransaction();
			try {
			for (Category t : des.getList()) {
				insertItem(t, -1, key, currentTime);
			}
			mdb.setTransactionSuccessful();
			} finally {
				mdb.endTransaction();
			}
		}
	}
	
	public void onUpgrade(SQLiteDatabase db,int vOld,int vNew){
		
	}
	
	/**
	 * Only rows matching both id and key change, and a missing row is not inserted. currentTime
	 * must be nonempty, so setting always holds at least lasttime=? and the trim below always has
	 * a comma to drop.
	 */
	public void updateItem(String id,String key,String code,String name,String order,
			String image,String project_id,String currentTime , String pid)throws SQLException {
		synchronized (this) {
			if(mdb != null && !TextUtils.isEmpty(id) && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(currentTime)){
				
				String setting ="";
				List<Object> args = new ArrayList<Object>();
				if (!TextUtils.isEmpty(name)) {
					setting += "name=?,";
					args.add(name);
				}
				
				if (!TextUtils.isEmpty(code)) {
					setting += "code=?,";
					args.add(code);
				}

				if (!TextUtils.isEmpty(order)) {
					setting += "_order=?,";
					args.add(order);
				}
				
				if (!TextUtils.isEmpty(image)) {
					setting += "image=?,";
					args.add(image);
				}
				
				if (!TextUtils.isEmpty(project_id)) {
					setting += "project_id=?,";
					args.add(project_id);
				}
				
				if (!TextUtils.isEmpty(currentTime)) {
					setting += "lasttime=?,";
					args.add(currentTime);
				}
				
				if(!TextUtils.isEmpty(pid)){
					setting += "pid=?,";
					args.add(pid);
				}
				
				// Drops the trailing comma: with name "A" and time "100", "name=?,lasttime=?,"
				// becomes "name=?,lasttime=?".
				setting = setting.substring(0, setting.length()-1);
				StringBuilder sql  = new StringBuilder();
				
				sql.append("update ").append("cateory" ).append(" set ");
				sql.append(setting ).append(" where id=? and _key= ? ;");
				args.add(id);
				args.add(key);
				mdb.execSQL(sql.toString(), args.toArray());
			}
		}
	}
	
	public void updateItem(Category item,int pid,String key,long currentTime){
		if(item != null){
			updateItem(item.getId(),key,item.getCode(),item.getName()
					,item.getOrder(),item.getImage(),item.getProject_id()
					,String.valueOf(currentTime),String.valueOf(pid));
			
			if(item.getChildren() !=null && item.getChildren().size()>0){
				int mpid = Integer.parseInt(item.getId());
				for (Category t : item.getChildren()) {
					updateItem(t,mpid,key,currentTime);
				}
			}
		}
	}
	
	public void updateAllItems(CategoryList des,String key,long currentTime){
		if(mdb != null && des != null && des.getList().size() > 0){
			mdb.beginTransaction();
			try {
			for (Category t : des.getList()) {
				updateItem(t,-1,key, currentTime);
			}
			mdb.setTransactionSuccessful();
			} finally {
				mdb.endTransaction();
			}
		}
	}
	
	/**
	 * categoryList.getList() must not be null here; the category cache checks for a nonempty list
	 * before calling. If any entry throws, the whole batch is rolled back because
	 * setTransactionSuccessful is never reached.
	 */
	public void updateAndInsertItems(CategoryList categoryList,String key,long currentTime) {
		if(categoryList != null && mdb != null){
			mdb.beginTransaction();
			try {
			for (Category t : categoryList.getList()) {
				updateAndInsertItems(t,-1, key, currentTime);
			}
			mdb.setTransactionSuccessful();
			} finally {
				mdb.endTransaction();
			}
		}
	}
	
	private void updateAndInsertItems(Category data,int pid ,String key ,long currentTime)
	{
		if(mdb !=null && data != null)
		{
			// Presence is checked by root id and key only. The delete then removes the stored rows
			// of that id and their whole stored subtree under the key.
			if(isExist(data.getId(), key))
			{
				deleteStoredChildren(data.getId(), key);
				deleteItem(data.getId(), key, null, null, null, null, null, null, null);
			}
			
			// Runs whether or not the entry existed, so new top-level entries are simply added
			// with pid -1 along with their children.
			insertItem(data, pid, key, currentTime);
		}
	}
	
	/**
	 * Matches a row with this id under the key at any level of the tree, not only among top-level
	 * rows.
	 */
	private boolean isExist(String id,String key)
	{
		if(mdb != null){
			StringBuilder sql = new StringBuilder();
			
			sql.append(" select * from cateory where ").append("id = ? ");
			sql.append(" and _key = ? ; ");
			Cursor c = mdb.rawQuery(sql.toString(), new String[]{String.valueOf(id), String.valueOf(key)});
			if(c != null){
				boolean exists = c.getCount() > 0;
				c.close();
				return exists;
			}
		}
		
		return false;
	}
	
	/**
	 * Child ids are collected and the cursor closed before recursing, because the rows must still
	 * exist for their own children to be found. For root 1 with child 2 and grandchild 3, the call
	 * for 3 deletes nothing, the call for 2 deletes row 3, and the call for 1 deletes row 2;
	 * deleteItem then removes row 1.
	 */
	private void deleteStoredChildren(String id, String key)
	{
		List<String> ids = new ArrayList<String>();
		Cursor c = mdb.rawQuery("select id from cateory where pid = ? and _key = ? ;", new String[]{String.valueOf(id), String.valueOf(key)});
		if(c != null){
			while(c.moveToNext()){
				ids.add(c.getString(0));
			}
			c.close();
		}
		for (String childId : ids) {
			deleteStoredChildren(childId, key);
		}
		mdb.execSQL("delete from cateory where pid = ? and _key = ? ;", new Object[]{String.valueOf(id), String.valueOf(key)});
	}
	
	/**
	 * Each nonempty argument adds one AND condition. With every argument empty the condition is
	 * just 1=1 and all rows of the table are deleted, and passing only a key removes everything
	 * stored under it.
	 */
	public void deleteItem(String id,String key,String code,String name,String order,
			String image,String project_id,String currentTime , String pid)throws SQLException {
		if (mdb != null) {
			StringBuilder sql = new StringBuilder();
			List<Object> args = new ArrayList<Object>();
			
			sql.append("delete from "+"cateory"+" where 1=1");
			if (!TextUtils.isEmpty(id)) {
				sql.append(" and id=?");
				args.add(id);
			}
			
			if (!TextUtils.isEmpty(key)) {
				sql.append(" and _key=?");
				args.add(key);
			}
			
			if (!TextUtils.isEmpty(code)) {
				sql.append(" and code=?");
				args.add(code);
			}
			
			if (!TextUtils.isEmpty(name)) {
				sql.append(" and name=?");
				args.add(name);
			}
			
			if (!TextUtils.isEmpty(order)) {
				sql.append(" and _order=?");
				args.add(order);
			}
			
			if (!TextUtils.isEmpty(image)) {
				sql.append(" and image=?");
				args.add(image);
			}
			
			if (!TextUtils.isEmpty(project_id)) {
				sql.append(" and project_id=?");
				args.add(project_id);
			}
			
			if (!TextUtils.isEmpty(currentTime)) {
				sql.append(" and lasttime=?");
				args.add(currentTime);
			}
			
			if (!TextUtils.isEmpty(pid)) {
				sql.append(" and pid = ? ");
				args.add(pid);
			}
			
			sql.append(";");
			mdb.execSQL(sql.toString(), args.toArray());
		}
	}
	
	/**
	 * Matches on the item's nonempty fields plus the given lasttime and pid, so rows stamped at
	 * another time are left in place.
	 */
	public void deleteItem(Category item,int pid ,String key ,String currentTime){
		if(item != null){
			deleteItem(item.getId(),key,item.getCode(),item.getName()
					,item.getOrder(),item.getImage(),item.getProject_id()
					,currentTime,String.valueOf(pid));
			
			if(item.getChildren() !=null && item.getChildren().size()>0){
				int mpid = Integer.parseInt(item.getId());
				for (Category t : item.getChildren()) {
					deleteItem(t,mpid,key, currentTime);
				}
			}
		}
	}
	
	public void deleteAllItem(CategoryList des,String key,long currentTime){
		// currentTime is used here as an exact lasttime filter, not as a new stamp.
		if(des !=null && mdb != null && des.getList() !=null && des.getList().size() > 0){
			mdb.beginTransaction();
			try {
			for (Category t : des.getList()) {
				deleteItem(t,-1,key, String.valueOf(currentTime));
			}
			mdb.setTransactionSuccessful();
			} finally {
				mdb.endTransaction();
			}
		}
	}
	
	/**
	 * Reads lasttime from the first row the query returns for the key. With an empty key, no rows
	 * or no lasttime column it returns 0, so a caller computing now minus this value gets the
	 * whole clock reading as the age.
	 */
	public long getlasttime(String cacheKey) {
		long lasttime = 0;
		if (mdb != null && !TextUtils.isEmpty(cacheKey)) 
		{
			String sql = "select * from " +"cateory"+" where _key = ? ;";
			Cursor cursor = mdb.rawQuery(sql, new String[]{cacheKey});
			if (cursor != null) 
			{
				int count = cursor.getCount();
				if (count > 0) 
				{
					int indexLastTime = cursor.getColumnIndex("lasttime");
					if (indexLastTime != -1) 
					{
						if (cursor.moveToNext()) 
						{
							lasttime = cursor.getLong(indexLastTime);
						}
					}
				}
				cursor.close();
			}

		}
		return lasttime;
	}
}
