/*
 * Caches picture lists in a SQLite table named pictures, grouping rows under a picturekey string
 * and linking each picture to its products through a separate product helper. Reads rebuild a
 * PictureList from all rows with one key, fetching each picture's products by picture id and key.
 * Writes insert, update, delete or replace rows; the list-level methods wrap a whole batch in one
 * transaction and repeat each step for the picture's products through the helper. setDatabase must
 * be called before the queries and writes do anything; until then they return null, zero or false,
 * or do nothing. Without a product helper, products are skipped.
 */
package com.android.util.provider.ceramics.picture.cache;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.android.util.data.db.BaseDatabaseHelper;
import com.android.util.provider.ceramics.picture.data.Picture;
import com.android.util.provider.ceramics.picture.data.PictureList;
import com.android.util.provider.ceramics.product.cache.DatabaseHelperProductList;
import com.android.util.provider.ceramics.product.data.Product;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelperPictureList extends BaseDatabaseHelper {

	/**
	 * Connection used by every query and write. It stays null until setDatabase is called, and
	 * each method checks it before touching the database.
	 */
	SQLiteDatabase mdb = null;
	/**
	 * Optional. When null, products are neither loaded with pictures nor written, updated or
	 * deleted alongside them.
	 */
	DatabaseHelperProductList productsHelper = null ;

	public void setProductsHelper(DatabaseHelperProductList productsHelper) {
		this.productsHelper = productsHelper;
	}

	public DatabaseHelperProductList getProductsHelper() {
		return productsHelper;
	}

	@Override
	public void setDatabase(SQLiteDatabase db) {
		mdb = db;
	}

	@Override
	public void executeSql(String sql) {
		if (mdb != null) {
			mdb.execSQL(sql);
		}
	}

	/**
	 * The table has no primary key or unique constraint, so inserting the same id and key twice
	 * stores two rows. IF NOT EXISTS makes the command safe to run on every start.
	 */
	@Override
	public String getTableCreateCommand() {

		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE IF NOT EXISTS pictures(");
		sql.append("id INTEGER ");
		sql.append(", image VARCHAR(1024)");
		sql.append(",  title TEXT");
		sql.append(",  collection INTEGER");
		sql.append(",  code VARCHAR(20)");
		sql.append(",  cateogy INTEGER");
		sql.append(",  total INTEGER");
		sql.append(",  picturekey TEXT");
		sql.append(",  lasttime long ");
		sql.append(") ");
		sql.append(";");

		return sql.toString();
	}
	
	

	/**
	 * Returns null for a null or empty key. Otherwise it returns a PictureList even when no rows
	 * match, with a null list and a total of 0.
	 */
	public PictureList getPictureList(String picturekey){
		
		PictureList pictureList = null;
		
		if(!TextUtils.isEmpty(picturekey)){
			pictureList = new PictureList();
			pictureList.setList(getParentlist(picturekey));
			pictureList.setTotal(getTotal(picturekey));
		}
		
		return pictureList ;
		
	}
	
	/**
	 * Returns null when there is no database or no row has the key; otherwise it returns one
	 * Picture per row, in the order SQLite returns them. Every column is read as a string,
	 * including id. Each row triggers its own product query through getProduct.
	 */
	public List<Picture> getParentlist(String picturekey) {

		List<Picture> pictureDatas = null;

		if (mdb != null) {

			String sql = "select * from pictures where picturekey = ? ; ";

			// String.valueOf on a null key binds the literal text "null", which matches no real
			// key.
			Cursor c = mdb.rawQuery(sql, new String[] { String.valueOf(picturekey) });

			if (c != null) {

				int count = c.getCount();

				if (count > 0) {

					int idxId = c.getColumnIndex("id");
					int idxCateogy = c.getColumnIndex("cateogy");
					int idxTitle = c.getColumnIndex("title");
					int idxCode = c.getColumnIndex("code");
					int idxImage = c.getColumnIndex("image");
					int idxCollection = c.getColumnIndex("collection");

					pictureDatas = new ArrayList<Picture>(count);

					while (c.moveToNext()) {

						Picture item = new Picture();

						item.setId(c.getString(idxId));
						item.setCategory(c.getString(idxCateogy));
						item.setTitle(c.getString(idxTitle));
						item.setCode(c.getString(idxCode));
						item.setImage(c.getString(idxImage));
						item.setCollection(c.getString(idxCollection));
						item.setProducts(getProduct(item.getId(), picturekey));

						pictureDatas.add(item);
					}

				}

				// Reached whether or not rows were found, so the cursor is closed on the empty
				// case too.
				c.close();
			}

		}

		return pictureDatas;
	}
	
	
	/**
	 * Fetches the products stored for one picture id under the key. Returns null when no product
	 * helper is set.
	 */
	private List<Product> getProduct(String Pid , String picturekey){
		
		List<Product> products = null ;
		
		if(productsHelper != null){
			products = productsHelper.getParentlist(null, picturekey, Pid, -1, -1, -1);
		}
		
		return products ;
	}

	
	/**
	 * The list total is stored again on every row of a key, so the first row's value is the
	 * answer. For example, three rows saved with total 10 give 10; no rows give 0.
	 */
	public int getTotal(String picturekey){
		
		int total = 0 ;
		
		if(mdb != null){
			String sql = " select * from pictures where picturekey = ? ;";
			
			Cursor c = mdb.rawQuery(sql, new String[] { String.valueOf(picturekey) });
			
			if(c != null && c.getCount() > 0 ){
				
				int idxTotal = c.getColumnIndex("total");
				
				while(c.moveToNext()){
					total = c.getInt(idxTotal);
					break ;
				}
				
			}
			if(c != null){
				c.close();
			}
		}
		
		return total ;
	}

	/**
	 * Returns without writing when id, picturekey or currentTime is empty. Only non-empty
	 * arguments become columns, so omitted ones stay NULL. For id "7", title "A", a key and a
	 * time, the statement is "insert into pictures (id  , title , picturekey, lasttime)  values( ?
	 * , ?, ?, ?);" with args [7, A, key, time].
	 */
	public void insertItem(String id, String image, String title,
			String collection, String code, String cateogy, String total,
			String picturekey, String currentTime) throws SQLException {
		// Serializes statement building and execution among threads sharing this helper.
		synchronized (this) {
			if (mdb != null) {
				if (!TextUtils.isEmpty(id)
						&& !TextUtils.isEmpty(currentTime)
						&& !TextUtils.isEmpty(picturekey)) {

					String sql = "insert into pictures (";
					String setting = "id  ";
					String value = " ? ";
					List<Object> args = new ArrayList<Object>();
					args.add(id);

					if (!TextUtils.isEmpty(image)) {
						setting += ", image";
						value += ", ?";
						args.add(image);
					}

					if (!TextUtils.isEmpty(title)) {
						setting += ", title ";
						value += ", ?";
						args.add(title);
					}

					if (!TextUtils.isEmpty(collection)) {
						setting += ", collection";
						value += ", ?";
						args.add(collection);
					}

					if (!TextUtils.isEmpty(code)) {
						setting += ", code";
						value += ", ?";
						args.add(code);
					}

					if (!TextUtils.isEmpty(cateogy)) {
						setting += ", cateogy";
						value += ", ?";
						args.add(cateogy);
					}

					if (!TextUtils.isEmpty(total)) {
						setting += ", total";
						value += ", ?";
						args.add(total);
					}

					// Always true here, because the guard above already rejected an empty key and
					// time.
					if (!TextUtils.isEmpty(picturekey)) {
						setting += ", picturekey";
						value += ", ?";
						args.add(picturekey);
					}

					if (!TextUtils.isEmpty(currentTime)) {
						setting += ", lasttime";
						value += ", ?";
						args.add(currentTime);
					}

					sql += setting + ")  values(" + value + ");";

					mdb.execSQL(sql, args.toArray());
				}
			}

		}
	}
	
	/**
	 * Writes the picture row first, then each of its products tagged with this picture's id, key,
	 * total and time. The method opens no transaction, so a failure partway leaves earlier rows in
	 * place unless the caller wraps it.
	 */
	public void insertItem(Picture item , String picturekey , int total , long currentTime){
		
		if(item != null){
			
			if(mdb == null)return ; 
			
			insertItem(item.getId(), item.getImage(), item.getTitle(), item.getCollection(), item.getCode(), item.getCategory(), String.valueOf(total), picturekey, String.valueOf(currentTime));
			
			if(productsHelper != null){
				if(item.getProducts() != null && item.getProducts().size() > 0){
					List<Product> products = item.getProducts();
					for(Product t : products){
						productsHelper.insertItem(t, null, picturekey, total, item.getId(), null, null, null, String.valueOf(currentTime));
					}
				}
			}
			
		}
	}

	/**
	 * Adds rows without removing those already stored under the key, so calling it twice
	 * duplicates every picture. Returns false when the database, list or key is missing or the
	 * list is empty. If an insert throws, the transaction is rolled back and the exception
	 * propagates.
	 */
	public boolean insertAllItems(PictureList des, String picturekey,
			long currentTime) {

		boolean b = false;

		if (mdb != null && des != null && des.getList() != null
				&& des.getList().size() > 0 && !TextUtils.isEmpty(picturekey)) {

			int total = des.getTotal();

			mdb.beginTransaction();
			try {

			List<Picture> list = des.getList();

			for (Picture t : list) {
				insertItem(t, picturekey, total, currentTime);
			}

			// Must stay the last step in the try block, so that any exception before it makes
			// endTransaction roll back.
			mdb.setTransactionSuccessful();
			} finally {
				mdb.endTransaction();
			}

			b = true;
		}

		return b;
	}

	/**
	 * Changes only rows that already match both id and picturekey; nothing is created. Empty
	 * arguments leave their columns untouched. Because lasttime is always appended last, the SET
	 * clause is never empty and no trailing comma remains. For image "x" and total "5" the
	 * statement is "update pictures set image=?, total= ?,lasttime=? where id=? and picturekey = ?
	 * ;".
	 */
	public void updateItem(String id, String image, String title,
			String collection, String code, String cateogy, String total,
			String picturekey, String currentTime) throws SQLException {

		synchronized (this) {

			if (mdb != null) {
				if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(picturekey)
						&& !TextUtils.isEmpty(currentTime)) {

					String setting = "";
					List<Object> args = new ArrayList<Object>();

					if (!TextUtils.isEmpty(image)) {
						setting += "image=?,";
						args.add(image);
					}
					if (!TextUtils.isEmpty(title)) {
						setting += "title=?,";
						args.add(title);
					}
					if (!TextUtils.isEmpty(collection)) {
						setting += " collection= ?,";
						args.add(collection);
					}
					if (!TextUtils.isEmpty(code)) {
						setting += " code= ?,";
						args.add(code);
					}
					if (!TextUtils.isEmpty(cateogy)) {
						setting += " cateogy= ?,";
						args.add(cateogy);
					}
					if (!TextUtils.isEmpty(total)) {
						setting += " total= ?,";
						args.add(total);
					}

					setting += "lasttime=?";
					args.add(currentTime);

					String sql = "update pictures set ";

					sql += setting + " where id=?"
							+ " and picturekey = ? ;";
					args.add(id);
					args.add(picturekey);

					mdb.execSQL(sql, args.toArray());
				}
			}

		}
	}
	
	/**
	 * The argument order (total before key) differs from insertItem. It also updates each product
	 * with this picture's id.
	 */
	public void updateItem(Picture item , int total , String picturekey , long currentTime){
		
		if(item != null){
			
			updateItem(item.getId(), item.getImage(), item.getTitle(), item.getCollection(), item.getCode(), item.getCategory(), String.valueOf(total), picturekey, String.valueOf(currentTime));
			
			if(productsHelper != null){
				if(item.getProducts() != null && item.getProducts().size() > 0){
					List<Product> products = item.getProducts();
					for(Product t : products){
						productsHelper.updateItem(t, total, null, picturekey, item.getId(), null, null, null, currentTime);
					}
				}
			}
			
		}
		
	}

	/**
	 * Pictures with no stored row are silently skipped, because each update matches only existing
	 * rows.
	 */
	public boolean updateAllItems(PictureList des, String picturekey,
			long currentTime) {

		boolean b = false;

		if (mdb != null && des != null && des.getList() != null
				&& des.getList().size() > 0 && !TextUtils.isEmpty(picturekey)) {

			int total = des.getTotal();

			mdb.beginTransaction();
			try {

			List<Picture> pictureDatas = des.getList();

			for (Picture t : pictureDatas) {
				updateItem(t, total, picturekey, currentTime);
			}

			mdb.setTransactionSuccessful();
			} finally {
				mdb.endTransaction();
			}

			b = true;

		}

		return b;
	}

	/**
	 * Replace semantics: for each picture, any stored row and its products are removed, then both
	 * are inserted fresh, all inside one transaction.
	 */
	public boolean updateAndInsertItems(PictureList pictureList,
			String picturekey, long currentTime) {

		boolean b = false;

		if (pictureList != null && mdb != null && pictureList.getList() != null
				&& pictureList.getList().size() > 0
				&& !TextUtils.isEmpty(picturekey)) {

			int total = pictureList.getTotal();
			mdb.beginTransaction();
			try {

			List<Picture> pictureDatas = pictureList.getList();

			for (Picture t : pictureDatas) {
				updateAndInsertItems(t, total, picturekey, currentTime);
			}

			mdb.setTransactionSuccessful();
			} finally {
				mdb.endTransaction();
			}

			b = true;

		}

		return b;
	}

	/**
	 * Uses isExist so that new pictures are simply inserted, while existing ones are deleted first
	 * and do not end up stored twice.
	 */
	private void updateAndInsertItems(Picture data, int total,
			String picturekey, long currentTime) {

		if (mdb == null || data == null) {
			return;
		}

		if (isExist(data.getId(), picturekey)) {
			// This delete matches on id and picturekey only. It also deletes the picture's
			// products, with their components and scenes, by pictureid through productsHelper.
			deleteItem(data.getId(), null, null, null, null, null, null, picturekey, null);
			if (productsHelper != null) {
				productsHelper.deleteItem(null, null, null, null, null, null, null, null, null, null, null, null, null, null, picturekey, null, data.getId(), null, null, null);
			}
		}

		insertItem(data, picturekey, total, currentTime);

	}

	/**
	 * A null id is bound as the text "null". The key filter is added only for a non-empty key, so
	 * an empty key matches the id under any key.
	 */
	private boolean isExist(String id, String picturekey) {

		if (mdb != null) {

			String sql = " select * from pictures where id = ? ";
			List<String> args = new ArrayList<String>();
			args.add(String.valueOf(id));

			if (!TextUtils.isEmpty(picturekey)) {
				sql += " and picturekey = ? ";
				args.add(picturekey);
			}

			sql += " ;";

			Cursor c = mdb.rawQuery(sql, args.toArray(new String[0]));

			boolean exists = c != null && c.getCount() > 0;
			if (c != null) {
				c.close();
			}
			if (exists) {
				return true;
			}
		}

		return false;
	}

	/**
	 * The constant 1=1 lets each optional filter start with " and". With every argument empty,
	 * every row in the table is deleted. For id "7" and key "k" the statement is "delete from
	 * pictures where 1=1 and id=? and picturekey = ? ;".
	 */
	public void deleteItem(String id, String image, String title,
			String collection, String code, String cateogy, String total,
			String picturekey, String currentTime) throws SQLException {

		if (mdb != null) {

			String sql = "delete from pictures where 1=1";
			List<Object> args = new ArrayList<Object>();

			if (!TextUtils.isEmpty(id)) {
				sql += " and id=?";
				args.add(id);
			}

			if (!TextUtils.isEmpty(image)) {
				sql += " and image=?";
				args.add(image);
			}

			if (!TextUtils.isEmpty(title)) {
				sql += " and title=?";
				args.add(title);
			}

			if (!TextUtils.isEmpty(collection)) {
				sql += " and collection = ? ";
				args.add(collection);
			}

			if (!TextUtils.isEmpty(code)) {
				sql += " and code = ? ";
				args.add(code);
			}

			if (!TextUtils.isEmpty(cateogy)) {
				sql += " and cateogy = ? ";
				args.add(cateogy);
			}

			if (!TextUtils.isEmpty(total)) {
				sql += " and total = ? ";
				args.add(total);
			}

			if (!TextUtils.isEmpty(picturekey)) {
				sql += " and picturekey = ? ";
				args.add(picturekey);
			}

			if (!TextUtils.isEmpty(currentTime)) {
				sql += " and lasttime=?";
				args.add(currentTime);
			}

			sql += ";";

			mdb.execSQL(sql, args.toArray());
		}

	}
	
	/**
	 * Matches on every non-empty field of the picture plus the total. A stored row whose title,
	 * image or other field differs from the item is therefore kept. The currentTime parameter is
	 * not passed on, so lasttime is never a filter.
	 */
	public void deleteItem(Picture item , int total , String picturekey , String currentTime){
		
		if(item != null){
			deleteItem(item.getId(), item.getImage(), item.getTitle(), item.getCollection(), item.getCode(), item.getCategory(), String.valueOf(total), picturekey, null);
			
			if(productsHelper != null){
				if(item.getProducts() != null && item.getProducts().size() > 0){
					List<Product> products = item.getProducts();
					for(Product t : products){
						productsHelper.deleteItem(t, total, null, picturekey, item.getId(), null, null, null);
					}
				}
			}
		}
	}

	/**
	 * Deletes the listed pictures and their products in one transaction. It returns false when the
	 * database, list or key is missing or the list is empty.
	 */
	public boolean deleteAllItem(PictureList des, String picturekey) {

		boolean b = false;

		if (des != null && mdb != null && des.getList() != null
				&& des.getList().size() > 0 && !TextUtils.isEmpty(picturekey)) {

			int total = des.getTotal();
			mdb.beginTransaction();
			try {

			List<Picture> pictureDatas = des.getList();

			for (Picture t : pictureDatas) {
				deleteItem(t, total, picturekey, null);
			}

			mdb.setTransactionSuccessful();
			} finally {
				mdb.endTransaction();
			}

			b = true;

		}

		return b;
	}

	/**
	 * Does nothing on a version change, so an existing table keeps its current columns.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	
	/**
	 * Returns the first matching row's lasttime. It returns 0 when there is no database, the key
	 * is empty, no row matches, or the column is absent.
	 */
	public long getlasttime(String picturekey) {

		long lasttime = 0;

		if (mdb != null && !TextUtils.isEmpty(picturekey)) {

			StringBuilder sql = new StringBuilder();
			sql.append("select * from pictures where  picturekey = ? ;");

			String _sql = sql.toString();

			Cursor c = mdb.rawQuery(_sql, new String[] { picturekey });

			if (c != null) {

				int count = c.getCount();

				if (count > 0) {

					int indexLastTime = c.getColumnIndex("lasttime");

					if (indexLastTime != -1) {
						while (c.moveToNext()) {
							lasttime = c.getLong(indexLastTime);
							break;
						}
					}
				}
				c.close();
			}
		}

		return lasttime;
	}

}
