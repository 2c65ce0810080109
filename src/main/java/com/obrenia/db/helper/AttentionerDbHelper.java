/*
 * Stores and reads rows of the attentioner SQLite table. A writable database is taken from the
 * BaseDatabaseHelper singleton once, in the constructor, and reused by every call. Writes go
 * through two private builders that turn each non-empty field into a column or condition with a
 * bound ? argument, and reads map rows into DbAttentioner objects. The data methods are
 * synchronized on the helper, check that the database is open and skip the database work
 * otherwise. Each saveFriend overload ignores its SQLiteDatabase parameter and uses the stored
 * handle.
 */
package com.obrenia.db.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.obrenia.db.data.DbAttentioner;
import com.obrenia.db.data.DbFriend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttentionerDbHelper {

	// attentioner表相关字段
	public static final String TABLE_NAME = "attentioner";
	public static final String COLUMN_USER_ID = "userid";
	public static final String COLUMN_USERNAME = "username";
	public static final String COLUMN_NICKNAME = "nickname";
	public static final String COLUMN_COMPANY = "company";
	public static final String COLUMN_ADDRESS = "address";
	public static final String COLUMN_HXID = "hxid";
	public static final String COLUMN_AVATAR = "avatarpic";
	public static final String COLUMN_MOBILE = "mobile";
	public static final String COLUMN_VTRUENAME = "vtruename";

	private BaseDatabaseHelper dbHelper;
	private SQLiteDatabase mdb; // 数据库操作类

	public AttentionerDbHelper(Context pContext) {
		dbHelper = BaseDatabaseHelper.getInstance(pContext);
		// Obtained once here and shared by every method; nothing in this class closes it.
		mdb = dbHelper.getWritableDatabase();
	}

	private void deleteItem(SQLiteDatabase db, String userid, String username, String nick, String company, String mobile, String vtruename, String address, String hxid, String avatar) {

		if (db != null) {
			List<String> args = new ArrayList<String>();
			// "where 1=1" lets every condition begin with " and". With all filters empty, no other
			// condition is added and every row is deleted. Example: only hxid "abc" gives "delete
			// from attentioner where 1=1 and hxid=?;" with args ["abc"].
			String sql = "delete from " + TABLE_NAME + " where 1=1";
			if (!TextUtils.isEmpty(userid)) {
				sql += " and " + COLUMN_USER_ID + "=?";
				args.add(userid);
			}
			if (!TextUtils.isEmpty(username)) {
				sql += " and " + COLUMN_USERNAME + "=?";
				args.add(username);
			}
			if (!TextUtils.isEmpty(nick)) {
				sql += " and " + COLUMN_NICKNAME + "=?";
				args.add(nick);
			}

			if (!TextUtils.isEmpty(company)) {
				sql += " and " + COLUMN_COMPANY + "=?";
				args.add(company);
			}
			if (!TextUtils.isEmpty(mobile)) {
				sql += " and " + COLUMN_MOBILE + "=?";
				args.add(mobile);
			}
			if (!TextUtils.isEmpty(vtruename)) {
				sql += " and " + COLUMN_VTRUENAME + "=?";
				args.add(vtruename);
			}
			if (!TextUtils.isEmpty(address)) {
				sql += " and " + COLUMN_ADDRESS + "=?";
				args.add(address);
			}

			if (!TextUtils.isEmpty(hxid)) {
				sql += " and " + COLUMN_HXID + "=?";
				args.add(hxid);
			}
			if (!TextUtils.isEmpty(avatar)) {
				sql += " and " + COLUMN_AVATAR + "=?";
				args.add(avatar);
			}

			sql += ";";
			
			// Conditions and arguments are appended in the same order, so each ? lines up with its
			// value.
			db.execSQL(sql, args.toArray());
		}
	}

	private void insertFriend(SQLiteDatabase db, String userid, String username, String nick, String company, String mobile, String vtruename, String address, String hxid, String avatar) {
		// Username is the only required column: null aborts silently, but an empty string is still
		// inserted.
		if (db == null || username == null) {
			return;
		}
		List<String> args = new ArrayList<String>();
		// The column list, the placeholders and the args grow in step. Example: username "u1" and
		// userid "7" with the rest empty give "insert into attentioner (username,userid) values(?,
		// ?);".
		String value = "?";
		args.add(username);
		String seting = " (" + COLUMN_USERNAME;
		
		if (!TextUtils.isEmpty(userid)) {
			seting += "," + COLUMN_USER_ID;
			value += ", ?";
			args.add(userid);
		}
		if (!TextUtils.isEmpty(nick)) {
			seting += "," + COLUMN_NICKNAME;
			value += ", ?";
			args.add(nick);
		}
		if (!TextUtils.isEmpty(company)) {
			seting += "," + COLUMN_COMPANY;
			value += ", ?";
			args.add(company);
		}
		if (!TextUtils.isEmpty(mobile)) {
			seting += "," + COLUMN_MOBILE;
			value += ", ?";
			args.add(mobile);
		}
		if (!TextUtils.isEmpty(vtruename)) {
			seting += "," + COLUMN_VTRUENAME;
			value += ", ?";
			args.add(vtruename);
		}
		if (!TextUtils.isEmpty(address)) {
			seting += "," + COLUMN_ADDRESS;
			value += ", ?";
			args.add(address);
		}

		if (!TextUtils.isEmpty(hxid)) {
			seting += "," + COLUMN_HXID;
			value += ", ?";
			args.add(hxid);
		}
		if (!TextUtils.isEmpty(avatar)) {
			seting += "," + COLUMN_AVATAR;
			value += ", ?";
			args.add(avatar);
		}
		
		seting += ")";
		// Fields left empty are not named in the insert at all, so those columns get whatever the
		// table defines for them.
		String sql = "insert into " + TABLE_NAME + seting + " values(" + value + ");";
		db.execSQL(sql, args.toArray());
	}

	public synchronized ArrayList<DbAttentioner> getFriendsList(Map<String, DbAttentioner> map) {
		// When the map is null, a local one is created, so the results reach the caller only
		// through the returned list.
		if (map==null)
			 map = new HashMap<String, DbAttentioner>();
		String sql = "select * from " + TABLE_NAME + ";";

		ArrayList<DbAttentioner> users = new ArrayList<DbAttentioner>();
		if (mdb != null && mdb.isOpen()) {
			Cursor cursor = mdb.rawQuery(sql, null);
			DbAttentioner user;
			if (cursor != null) {
				int count = cursor.getCount();
				if (count > 0) {
					// Column indexes are looked up once per query and reused for every row.
					int idxUserId = cursor.getColumnIndex(COLUMN_USER_ID);
					int idxUsername = cursor.getColumnIndex(COLUMN_USERNAME);
					int idxNick = cursor.getColumnIndex(COLUMN_NICKNAME);
					int idxCompany = cursor.getColumnIndex(COLUMN_COMPANY);

					int idxMobile = cursor.getColumnIndex(COLUMN_MOBILE);
					int idxVtruename = cursor.getColumnIndex(COLUMN_VTRUENAME);
					int idxAddress = cursor.getColumnIndex(COLUMN_ADDRESS);
					int idxHxid = cursor.getColumnIndex(COLUMN_HXID);
					int idxAvatat = cursor.getColumnIndex(COLUMN_AVATAR);
					while (cursor.moveToNext()) {
						user = new DbAttentioner();
						user.setNickname((cursor.getString(idxNick)));
						user.setUserid((cursor.getInt(idxUserId)));
						user.setAddress((cursor.getString(idxAddress)));
						user.setCompany((cursor.getString(idxCompany)));
						user.setUsername((cursor.getString(idxUsername)));
						user.setVtruename((cursor.getInt(idxVtruename)));
						user.setMobile((cursor.getString(idxMobile)));
						user.setHxid((cursor.getString(idxHxid)));
						user.setAvatarpic((cursor.getString(idxAvatat)));
						users.add(user);
						// Keyed by hxid: for rows that share an hxid, the map keeps the last one
						// while the list keeps them all.
						map.put(cursor.getString(idxHxid), user);
					}
				}
				cursor.close();
			}
		}
		// The list is empty when the database is closed or the table has no rows.
		return users;
	}
	

	public synchronized void deleteAttentioner(String hxid) {
		// An empty hxid is rejected here because deleteItem with no filters would delete the whole
		// table.
		if (mdb != null && mdb.isOpen() && !TextUtils.isEmpty(hxid)) {
			deleteItem(mdb, null, null, null, null, null, null, null, hxid, null);
		}

	}

	public synchronized void deleteAllAttentioner() {
		if (mdb != null && mdb.isOpen()) {
			// All filters are null, so deleteItem removes every row.
			deleteItem(mdb, null, null, null, null, null, null, null, null, null);
		}

	}
	
	public synchronized void saveFriend(SQLiteDatabase db, DbAttentioner user) {
		if (mdb != null && mdb.isOpen() && user != null) {
			// userid and vtruename go through String.valueOf, so they are never empty and are
			// always included; for example, 0 becomes "0". No existing row with the same hxid is
			// looked up here.
			insertFriend(mdb, String.valueOf(user.getUserid()), user.getUsername(), user.getNickname(), user.getCompany(), user.getMobile(), String.valueOf(user.getVtruename()), user.getAddress(), user.getHxid(), user.getAvatarpic());
		}
	}
	public synchronized void saveFriend(SQLiteDatabase db, DbFriend user) {
		if (mdb != null && mdb.isOpen() && user != null) {
			insertFriend(mdb, String.valueOf(user.getUserid()), user.getUserName(), user.getNick(), user.getCompany(), user.getMobile(), String.valueOf(user.getVtruename()), user.getAddress(), user.getHxid(), user.getAvatarpic());
		}
	}

	public synchronized void saveFriend(SQLiteDatabase db,  List<DbAttentioner> users) {
		if (mdb == null || !mdb.isOpen() || users == null) {
			return;
		}

		// One transaction covers the whole list. If any insert throws, endTransaction runs without
		// the success mark and none of the rows are kept.
		mdb.beginTransaction();
		try {
			for (DbAttentioner item : users) {
				insertFriend(mdb, String.valueOf(item.getUserid()), item.getUsername(), item.getNickname(), item.getCompany(), item.getMobile(), String.valueOf(item.getVtruename()), item.getAddress(), item.getHxid(), item.getAvatarpic());
			}
			mdb.setTransactionSuccessful();
		} finally {
			mdb.endTransaction();
		}
	}

	public synchronized boolean isExist(String hxid) {
		boolean _isExist = false;
		// Returns false for a null hxid or a closed database without querying.
		if (hxid == null || mdb == null || !mdb.isOpen()) {
			return _isExist;
		}
		String sql = " select * from " + TABLE_NAME + " where " + COLUMN_HXID + " = ? ;";
		// The cursor is closed in both branches once the count has been read.
		Cursor c = mdb.rawQuery(sql, new String[] { hxid });
		if (c != null) {
			if (c.getCount() > 0) {
				_isExist = true;
				c.close();
			}else {
				c.close();
			}
		}
		return _isExist;
	}

	public synchronized DbAttentioner getFriendsFromHxid(String hxid) {
		// Returns an empty DbAttentioner, never null, when nothing matches or the database is
		// closed. With several matches, the last row read wins. A null hxid is bound as the text
		// "null".
		String sql = " select * from " + TABLE_NAME + " where " + COLUMN_HXID + " = ? ;";

		DbAttentioner user = new DbAttentioner();
		if (mdb != null && mdb.isOpen()) {
			Cursor cursor = mdb.rawQuery(sql, new String[] { String.valueOf(hxid) });
			if (cursor != null) {
				int count = cursor.getCount();
				if (count > 0) {
					int idxUserId = cursor.getColumnIndex(COLUMN_USER_ID);
					int idxUsername = cursor.getColumnIndex(COLUMN_USERNAME);
					int idxNick = cursor.getColumnIndex(COLUMN_NICKNAME);
					int idxCompany = cursor.getColumnIndex(COLUMN_COMPANY);
					int idxMobile = cursor.getColumnIndex(COLUMN_MOBILE);
					int idxVtruename = cursor.getColumnIndex(COLUMN_VTRUENAME);
					int idxAddress = cursor.getColumnIndex(COLUMN_ADDRESS);
					int idxHxid = cursor.getColumnIndex(COLUMN_HXID);
					int idxAvatat = cursor.getColumnIndex(COLUMN_AVATAR);

					while (cursor.moveToNext()) {
						user = new DbAttentioner();
						user.setHxid((cursor.getString(idxHxid)));
						user.setAvatarpic((cursor.getString(idxAvatat)));
						user.setNickname((cursor.getString(idxNick)));
						user.setUserid((cursor.getInt(idxUserId)));
						user.setAddress((cursor.getString(idxAddress)));
						user.setCompany((cursor.getString(idxCompany)));
						user.setUsername((cursor.getString(idxUsername)));
						user.setVtruename((cursor.getInt(idxVtruename)));
						user.setMobile((cursor.getString(idxMobile)));

					}
				}
				cursor.close();
			}
		}
		return user;
	}

}
