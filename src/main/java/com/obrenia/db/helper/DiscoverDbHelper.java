/*
 * Caches discover items in a local SQLite table, one row per item, each tagged with the page
 * number it was saved under. Writes go through two private builders, deleteItem and insertFriend.
 * They add a column or an "=?" filter only for non-empty arguments and bind the values in the same
 * order. saveDisscoverDatas replaces the table when page 0 arrives and appends for other pages;
 * getFriendsList and isExist read rows back by page. isExistItemID both checks for rows and
 * deletes them. Every public method is synchronized on the instance and uses the one writable
 * database opened in the constructor.
 */
package com.obrenia.db.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.obrenia.taoquanzi.data.DisscoverData;

import java.util.ArrayList;
import java.util.List;

public class DiscoverDbHelper {

	/**
	 * Writable handle opened once in the constructor; each public method checks it is non-null and
	 * open before use, and returns early (empty list, false or nothing) otherwise.
	 */
	private SQLiteDatabase mdb;
	private BaseDatabaseHelper dbHelper;
	public static final String TABLE_NAME = "discover";
	public static final String COLUMN_ITEMID = "itemid";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_THUMB = "thumb";
	/**
	 * Java names end in A/B but the stored columns are thumb1 and thumb2, matching the
	 * DisscoverData getters.
	 */
	public static final String COLUMN_THUMB_A = "thumb1";
	public static final String COLUMN_THUMB_B = "thumb2";
	public static final String COLUMN_ADDTIME = "addtime";
	public static final String COLUMN_CATEID = "cateid";
	public static final String COLUMN_CAN_DEL = "can_del";
	public static final String COLUMN_USERNAME = "username";
	public static final String COLUMN_NICKNAME = "nickname";
	public static final String COLUMN_INTRODUCE = "introduce";
	public static final String COLUMN_AMOUNT = "amount";
	public static final String COLUMN_COMPANY = "company";
	public static final String COLUMN_ADDRESS = "address";
	public static final String COLUMN_ITEM_ID = "item_id";
	public static final String COLUMN_PUBLICNAME = "publicname";
	public static final String COLUMN_TOTAL = "total";
	/**
	 * Holds the page number passed to saveDisscoverDatas, stored as text; the page queries compare
	 * against it as a quoted string.
	 */
	public static final String COLUMN_PAGE = "mpage";
	public static final String COLUMN_AVATAR = "avatar";
	public static final String COLUMN_HXID = "hxid";
	public static final String COLUMN_AVTIME = "avtime";
	public static final String COLUMN_URL = "url";

	/**
	 * Gets the database from BaseDatabaseHelper.getInstance and keeps the writable handle for the
	 * lifetime of this object.
	 */
	public DiscoverDbHelper(Context context) {
		dbHelper = BaseDatabaseHelper.getInstance(context);
		mdb = dbHelper.getWritableDatabase();
	}

	/**
	 * Each argument that is null or empty is left out of the WHERE clause, so fewer arguments
	 * match more rows. With every argument null the statement is "delete from discover where
	 * 1=1;", which removes all rows.
	 */
	private void deleteItem(SQLiteDatabase db, String itemid, String title, String thumb,
                            String thumb1, String thumb2, String addtime,
                            String cateid, String can_del, String username,
                            String nickname, String introduce,String amount,
                            String company,String address,
                            String item_id, String publicname, String total,
                            String mpage, String avatar, String hxid,
                            String avtime, String url) {
		if (db != null) {
			// The "1=1" lets every later filter start with " and " whether or not an earlier one
			// was added.
			String sql = "delete from discover where 1=1";
			ArrayList<Object> args = new ArrayList<Object>();

			if (!TextUtils.isEmpty(itemid)) {
				sql += " and " + COLUMN_ITEMID + "=?";
				args.add(itemid);
			}
			if (!TextUtils.isEmpty(title)) {
				sql += " and " + COLUMN_TITLE + "=?";
				args.add(title);
			}
			if (!TextUtils.isEmpty(thumb)) {
				sql += " and " + COLUMN_THUMB + "=?";
				args.add(thumb);
			}
			if (!TextUtils.isEmpty(thumb1)) {
				sql += " and " + COLUMN_THUMB_A + "=?";
				args.add(thumb1);
			}
			if (!TextUtils.isEmpty(thumb2)) {
				sql += " and " + COLUMN_THUMB_B + "=?";
				args.add(thumb2);
			}
			if (!TextUtils.isEmpty(addtime)) {
				sql += " and " + COLUMN_ADDTIME + "=?";
				args.add(addtime);
			}
			if (!TextUtils.isEmpty(cateid)) {
				sql += " and " + COLUMN_CATEID + "=?";
				args.add(cateid);
			}
			if (!TextUtils.isEmpty(can_del)) {
				sql += " and " + COLUMN_CAN_DEL + "=?";
				args.add(can_del);
			}
			if (!TextUtils.isEmpty(username)) {
				sql += " and " + COLUMN_USERNAME + "=?";
				args.add(username);
			}
			if (!TextUtils.isEmpty(nickname)) {
				sql += " and " + COLUMN_NICKNAME + "=?";
				args.add(nickname);
			}
			if (!TextUtils.isEmpty(introduce)) {
				sql += " and " + COLUMN_INTRODUCE + "=?";
				args.add(introduce);
			}
			if (!TextUtils.isEmpty(amount)) {
				sql += " and " + COLUMN_AMOUNT + "=?";
				args.add(amount);
			}
			if (!TextUtils.isEmpty(company)) {
				sql += " and " + COLUMN_COMPANY + "=?";
				args.add(company);
			}
			if (!TextUtils.isEmpty(address)) {
				sql += " and " + COLUMN_ADDRESS + "=?";
				args.add(address);
			}
			if (!TextUtils.isEmpty(item_id)) {
				sql += " and " + COLUMN_ITEM_ID + "=?";
				args.add(item_id);
			}
			if (!TextUtils.isEmpty(publicname)) {
				sql += " and " + COLUMN_PUBLICNAME + "=?";
				args.add(publicname);
			}
			if (!TextUtils.isEmpty(total)) {
				sql += " and " + COLUMN_TOTAL + "=?";
				args.add(total);
			}
			if (!TextUtils.isEmpty(mpage)) {
				sql += " and " + COLUMN_PAGE + "=?";
				args.add(mpage);
			}
			if (!TextUtils.isEmpty(avatar)) {
				sql += " and " + COLUMN_AVATAR + "=?";
				args.add(avatar);
			}
			if (!TextUtils.isEmpty(hxid)) {
				sql += " and " + COLUMN_HXID + "=?";
				args.add(hxid);
			}
			if (!TextUtils.isEmpty(avtime)) {
				sql += " and " + COLUMN_AVTIME + "=?";
				args.add(avtime);
			}
			if (!TextUtils.isEmpty(url)) {
				sql += " and " + COLUMN_URL + "=?";
				args.add(url);
			}
			sql += ";";
			// The args list grows in step with each "=?" appended, so placeholders and bound
			// values line up by position.
			db.execSQL(sql, args.toArray());
		}
	}

	/**
	 * Does nothing for a null list or closed database. An empty list with page 0 still clears the
	 * table.
	 */
	public synchronized void saveDisscoverDatas(List<DisscoverData> bookList, int page) {
		if (bookList == null || mdb == null || !mdb.isOpen()) {
			return;
		}
		// The page-0 wipe and the inserts share one transaction. If any insert throws,
		// endTransaction runs without setTransactionSuccessful and the wipe is rolled back too.
		mdb.beginTransaction();
		try {
		// Page 0 removes every cached row of all pages before inserting. Later pages only add
		// rows, so an item saved twice is stored twice.
		if (page == 0) {
			deleteItem(mdb, null, null, null, null, null, null, null, null, null, null, null,
					null, null, null, null, null, null, null, null, null, null, null);
		}
		// Title and introduce have each single quote replaced by a double quote, and null passes
		// through unchanged. can_del, itemid, item_id and page go through String.valueOf, so they
		// are never empty and are always written.
		for (DisscoverData item : bookList) {
			insertFriend(mdb, String.valueOf(item.getItemid()),
					item.getTitle() == null ? item.getTitle() : item
						.getTitle().replace("'", "\""),
					 item.getThumb(), item.getThumb1(), item.getThumb2(),
					 item.getAddtime(), item.getCateid(),
					String.valueOf(item.getCan_del()), item.getUsername(), item.getNickname(), 
					item.getIntroduce() == null ? item.getIntroduce() : item
							.getIntroduce().replace("'", "\""),
					 item.getAmount(),item.getCompany(),item.getAddress(),
					String.valueOf(item.getItem_id()), item.getPublicname(),
					 item.getTotal(), String.valueOf(page),
					item.getAvatarpic(), item.getHxid(), item.getAvtime(),
					item.getUrl());
		}
		mdb.setTransactionSuccessful();
		} finally {
			mdb.endTransaction();
		}
	}

	/**
	 * Filters on itemid, title, cateid, item_id and url; title, cateid or url are dropped from the
	 * filter when empty. itemid and item_id come from String.valueOf, so they always take part,
	 * even when they are 0.
	 */
	public synchronized void deleteData(DisscoverData item) {
		if (item == null || mdb == null || !mdb.isOpen()) {
			return;
		}
		deleteItem(mdb, String.valueOf(item.getItemid()), item.getTitle(), null,null, null, null, item.getCateid(), null, null, null, null, null, null, null, String.valueOf(item.getItem_id()), null, null, null, null, null, null,item.getUrl());

	}

	/**
	 * itemid is always inserted, even when empty; every other column is included only when its
	 * argument is non-empty. Example: itemid "5", title "A" and all else empty build "insert into
	 * discover (itemid,title) values(?, ?);" with args ["5","A"].
	 */
	private void insertFriend(SQLiteDatabase db, String itemid, String title,
                              String thumb,String thumb1,String thumb2,
                              String addtime, String cateid, String can_del,
                              String username, String nickname, String introduce,
                              String amount, String company,String address,
                              String item_id, String publicname, String total,
                              String mpage, String avatar, String hxid,
                              String avtime, String url) {
		if (db != null) {
			ArrayList<Object> args = new ArrayList<Object>();
			// value and seting grow together, one "?" per column name, and args gets the value in
			// the same step, so the three stay the same length.
			String value = "?";
			args.add(itemid);
			String seting = " ("
					+ COLUMN_ITEMID ;
			if (!TextUtils.isEmpty(title)) {
				seting += "," + COLUMN_TITLE;
				value += ", ?";
				args.add(title);
			}
			if (!TextUtils.isEmpty(thumb)) {
				seting += "," + COLUMN_THUMB;
				value += ", ?";
				args.add(thumb);
			}
			if (!TextUtils.isEmpty(thumb1)) {
				seting += "," + COLUMN_THUMB_A;
				value += ", ?";
				args.add(thumb1);
			}
			if (!TextUtils.isEmpty(thumb2)) {
				seting += "," + COLUMN_THUMB_B;
				value += ", ?";
				args.add(thumb2);
			}
			if (!TextUtils.isEmpty(addtime)) {
				seting += "," + COLUMN_ADDTIME;
				value += ", ?";
				args.add(addtime);
			}
			if (!TextUtils.isEmpty(cateid)) {
				seting += "," + COLUMN_CATEID;
				value += ", ?";
				args.add(cateid);
			}
			if (!TextUtils.isEmpty(can_del)) {
				seting += "," + COLUMN_CAN_DEL;
				value += ", ?";
				args.add(can_del);
			}
			if (!TextUtils.isEmpty(username)) {
				seting += "," + COLUMN_USERNAME;
				value += ", ?";
				args.add(username);
			}
			if (!TextUtils.isEmpty(nickname)) {
				seting += "," + COLUMN_NICKNAME;
				value += ", ?";
				args.add(nickname);
			}
			if (!TextUtils.isEmpty(introduce)) {
				seting += "," + COLUMN_INTRODUCE;
				value += ", ?";
				args.add(introduce);
			}
			if (!TextUtils.isEmpty(amount)) {
				seting += "," + COLUMN_AMOUNT;
				value += ", ?";
				args.add(amount);
			}
			if (!TextUtils.isEmpty(company)) {
				seting += "," + COLUMN_COMPANY;
				value += ", ?";
				args.add(company);
			}
			if (!TextUtils.isEmpty(address)) {
				seting += "," + COLUMN_ADDRESS;
				value += ", ?";
				args.add(address);
			}
			if (!TextUtils.isEmpty(item_id)) {
				seting += "," + COLUMN_ITEM_ID;
				value += ", ?";
				args.add(item_id);
			}
			if (!TextUtils.isEmpty(publicname)) {
				seting += "," + COLUMN_PUBLICNAME;
				value += ", ?";
				args.add(publicname);
			}
			if (!TextUtils.isEmpty(total)) {
				seting += "," + COLUMN_TOTAL;
				value += ", ?";
				args.add(total);
			}
			if (!TextUtils.isEmpty(mpage)) {
				seting += "," + COLUMN_PAGE;
				value += ", ?";
				args.add(mpage);
			}
			if (!TextUtils.isEmpty(avatar)) {
				seting += "," + COLUMN_AVATAR;
				value += ", ?";
				args.add(avatar);
			}
			if (!TextUtils.isEmpty(hxid)) {
				seting += "," + COLUMN_HXID;
				value += ", ?";
				args.add(hxid);
			}
			if (!TextUtils.isEmpty(avtime)) {
				seting += "," + COLUMN_AVTIME;
				value += ", ?";
				args.add(avtime);
			}
			if (!TextUtils.isEmpty(url)) {
				seting += "," + COLUMN_URL;
				value += ", ?";
				args.add(url);
			}			
			seting += ")";

			String sql = "insert into" + " " + TABLE_NAME + seting + " values"
					+ "(" + value + ");";
			db.execSQL(sql, args.toArray());
		}
	}

	/** 获取记录 */
	public synchronized ArrayList<DisscoverData> getFriendsList(int mpage) {
		// The list is created before any check, so callers get an empty list rather than null when
		// the database is closed or no rows match.
		ArrayList<DisscoverData> datas = new ArrayList<DisscoverData>();
		if (mdb == null || !mdb.isOpen()) {
			return datas;
		}
		// Rows of the given page come out newest first by addtime; the comparison is on text, so
		// the order is lexical.
		String sql = "select * from " + TABLE_NAME + " where " + COLUMN_PAGE
				+ " = '" + mpage + "'" + "  order by " + COLUMN_ADDTIME
				+ " desc ;";

		Cursor cursor = mdb.rawQuery(sql, null);
		if (cursor != null) {
			int count = cursor.getCount();

			if (count > 0) {
				// Column indexes are looked up once, before the loop, instead of once per row.
				int idxItemid = cursor.getColumnIndex(COLUMN_ITEMID);
				int idxTitle = cursor.getColumnIndex(COLUMN_TITLE);
				int idxThumb = cursor.getColumnIndex(COLUMN_THUMB);
				int idxThumb1 = cursor.getColumnIndex(COLUMN_THUMB_A);
				int idxThumb2 = cursor.getColumnIndex(COLUMN_THUMB_B);
				int idxAddtime = cursor.getColumnIndex(COLUMN_ADDTIME);
				int idxCateid = cursor.getColumnIndex(COLUMN_CATEID);
				int idxCan_del = cursor.getColumnIndex(COLUMN_CAN_DEL);
				int idxUsername = cursor.getColumnIndex(COLUMN_USERNAME);
				int idxNickname = cursor.getColumnIndex(COLUMN_NICKNAME);
				int idxIntroduce = cursor.getColumnIndex(COLUMN_INTRODUCE);
				int idxAmount = cursor.getColumnIndex(COLUMN_AMOUNT);
				int idxCompany = cursor.getColumnIndex(COLUMN_COMPANY);
				int idxAddress = cursor.getColumnIndex(COLUMN_ADDRESS);
				int idxItem_id = cursor.getColumnIndex(COLUMN_ITEM_ID);
				int idxPublicname = cursor.getColumnIndex(COLUMN_PUBLICNAME);
				int idxTotal = cursor.getColumnIndex(COLUMN_TOTAL);
				int idxAvatar = cursor.getColumnIndex(COLUMN_AVATAR);
				int idxHxid = cursor.getColumnIndex(COLUMN_HXID);
				int idxAvtime = cursor.getColumnIndex(COLUMN_AVTIME);
				int idxUrl = cursor.getColumnIndex(COLUMN_URL);
				// can_del, item_id and itemid are read as ints and the rest as strings. mpage is
				// not copied back into the object.
				while (cursor.moveToNext()) {
                    DisscoverData user = new DisscoverData();
					user.setAddress(cursor.getString(idxAddress));
					user.setAddtime(cursor.getString(idxAddtime));
					user.setAmount(cursor.getString(idxAmount));
					user.setCan_del(cursor.getInt(idxCan_del));
					user.setCateid(cursor.getString(idxCateid));
					user.setCompany(cursor.getString(idxCompany));						
					user.setIntroduce(cursor.getString(idxIntroduce));
					user.setItem_id(cursor.getInt(idxItem_id));
					user.setItemid(cursor.getInt(idxItemid));
					user.setNickname(cursor.getString(idxNickname));
					user.setPublicname(cursor.getString(idxPublicname));
					user.setThumb(cursor.getString(idxThumb));
					user.setThumb1(cursor.getString(idxThumb1));
					user.setThumb2(cursor.getString(idxThumb2));
					user.setTitle(cursor.getString(idxTitle));
					user.setTotal(cursor.getString(idxTotal));
					user.setUsername(cursor.getString(idxUsername));
					user.setAvatarpic(cursor.getString(idxAvatar));
					user.setHxid(cursor.getString(idxHxid));
					user.setAvtime(cursor.getString(idxAvtime));
					user.setUrl(cursor.getString(idxUrl));

					datas.add(user);

				}
			}
			// Closed on both the empty and non-empty paths, since the close sits outside the count
			// check.
			cursor.close();
		}
		return datas;
	}

	/**
	 * True when at least one row has this page number, e.g. after saveDisscoverDatas ran with that
	 * page and a non-empty list.
	 */
	public synchronized boolean isExist(int mpage) {
		if (mdb != null && mdb.isOpen()) {
			String sql = " select * from " + TABLE_NAME + " where "
					+ COLUMN_PAGE + " = '" + mpage + "' ;";
			Cursor c = mdb.rawQuery(sql, null);
			if (c != null) {
				if (c.getCount() > 0) {
					c.close();
					return true;
				}
				c.close();
			}
		}
		return false;
	}

	/**
	 * Returns true when a row with this cateid and itemid existed; those rows have been deleted by
	 * the time it returns.
	 */
	public synchronized boolean isExistItemID(int itemid, String cateid, int item_id, String shareid) {
		// the shared copy is only looked up (and removed) when the item itself exists
		if (isExistItem(mdb, itemid, cateid)) {
			isExistShareItem(mdb, item_id, shareid);
			return true;
		}
		return false;
	}

	/**
	 * A match is deleted before returning true, so a second call with the same arguments returns
	 * false. cateid is bound through String.valueOf, so a null cateid is compared as the text
	 * "null".
	 */
	private boolean isExistItem(SQLiteDatabase db, int itemid, String cateid) {
		if (db != null && db.isOpen()) {
			String sql = " select * from " + TABLE_NAME + " where "
					+ COLUMN_CATEID + " = ?" + " and  "
					+ COLUMN_ITEMID + " = '" + itemid + "' ;";
			Cursor c = db.rawQuery(sql, new String[] { String.valueOf(cateid) });
			if (c != null) {
				if (c.getCount() > 0) {
					// Deletes by itemid and cateid. If cateid is empty it drops out of the delete
					// filter, and every row with that itemid is removed.
					deleteItem(db, String.valueOf(itemid), null, null, null, null, null, cateid, null, null, null, null, null, null, null, null, null,null,null, null, null, null, null);
					c.close();
					return true;
				}
				c.close();
			}
		}
		return false;
	}
	
	/**
	 * Works like isExistItem, but matches rows whose cateid equals shareid and whose item_id
	 * equals the given item_id, then deletes them.
	 */
	private boolean isExistShareItem(SQLiteDatabase db, int item_id, String shareid) {
		if (db != null && db.isOpen()) {
			String sql = " select * from " + TABLE_NAME + " where "
					+ COLUMN_CATEID + " = ?" + " and  "
					+ COLUMN_ITEM_ID + " = '" + item_id + "' ;";
			Cursor c = db.rawQuery(sql, new String[] { String.valueOf(shareid) });
			if (c != null) {
				if (c.getCount() > 0) {
					// item_id is turned into text with String.valueOf, so it always filters the
					// delete; shareid filters only when non-empty.
					deleteItem(db, null, null, null, null, null, null, shareid, null, null, null, null, null, null, null, String.valueOf(item_id), null,null,null, null, null, null, null);
					c.close();
					return true;
				}
				c.close();
			}
		}
		return false;
	}
}
