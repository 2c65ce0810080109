/*
 * Stores and reads friend records in a single SQLite table through one writable database handle,
 * which the constructor opens and every public method shares. Writes build their SQL text by hand.
 * Inserts and updates include only non-empty values, each quoted with
 * DatabaseUtils.sqlEscapeString, and deletes AND together whichever filters are non-empty. Reads
 * copy every column of each matching row back onto a DbFriend and select rows by the type column
 * (0 for the friends list, '1' for the other list) or by hx id. Public methods are synchronized on
 * the instance; when the handle is closed they do nothing or return an empty, false or null
 * result.
 */
package com.obrenia.db.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.obrenia.db.data.DbFriend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendsDbHelper {

	public static final String TABLE_NAME = "friends";
	public static final String COLUMN_NICK = "nick";
	public static final String COLUMN_USER_NAME = "username";
	public static final String COLUMN_COMPANY = "company";
	public static final String COLUMN_MOBILE = "mobile";
	/**
	 * This column receives the value of DbFriend.getVtruename() on writes, and reads put it back
	 * through setVtruename.
	 */
	public static final String COLUMN_ATUHY = "authy";
	public static final String COLUMN_ADDRESS = "address";
	public static final String COLUMN_UNREADCOUNT = "unreadMsgCount";
	public static final String COLUMN_HEADER = "header";
	public static final String COLUMN_ISFOLLOW = "is_follow";
	public static final String COLUMN_ISFRIEND = "is_friend";
	public static final String COLUMN_USER_ID = "userid";
	public static final String COLUMN_HX_ID = "hxid";
	public static final String COLUMN_AVATAR = "avatar";
	public static final String COLUMN_AVATARTIME = "avtime";
	/**
	 * The read methods split rows on this column: getFriendsList, getFriend and isExistFriend
	 * match 0, and getStrongerList matches '1'.
	 */
	public static final String COLUMN_TYPE = "ftype";
	public static final String COLUMN_REMARK = "remark";
	/**
	 * Both handles are set once in the constructor and never replaced, so all methods of an
	 * instance run on the same connection.
	 */
	private BaseDatabaseHelper dbHelper;
	private SQLiteDatabase mdb;

	public FriendsDbHelper(Context context) {
		dbHelper = BaseDatabaseHelper.getInstance(context);
		// The database is opened here rather than per call, so any failure to open it surfaces
		// when the helper is constructed.
		mdb = dbHelper.getWritableDatabase();
	}

	// deletes the rows matching every non-empty argument
	private void deleteItem(SQLiteDatabase db, String username, String nick,
			String company, String mobile, String authy, String address,
			String unreadMsgCount, String header, String is_follow,
			String is_friend, String userid, String hxid, String avatar,
			String avtime, String type, String remark) {

		if (db != null) {
			// Starting with the always-true "1=1" lets every filter be appended with the same "
			// and " prefix. When all arguments are null or empty, the statement is just "delete
			// from friends where 1=1;", which removes every row; clear relies on this.
			String sql = "delete from " + TABLE_NAME + " where 1=1";

			if (!TextUtils.isEmpty(username)) {
				sql += " and " + COLUMN_USER_NAME + "=" + DatabaseUtils.sqlEscapeString(username);
			}

			if (!TextUtils.isEmpty(nick)) {
				sql += " and " + COLUMN_NICK + "=" + DatabaseUtils.sqlEscapeString(nick);
			}

			if (!TextUtils.isEmpty(company)) {
				sql += " and " + COLUMN_COMPANY + "=" + DatabaseUtils.sqlEscapeString(company);
			}

			if (!TextUtils.isEmpty(mobile)) {
				sql += " and " + COLUMN_MOBILE + "=" + DatabaseUtils.sqlEscapeString(mobile);
			}

			if (!TextUtils.isEmpty(authy)) {
				sql += " and " + COLUMN_ATUHY + "=" + DatabaseUtils.sqlEscapeString(authy);
			}

			if (!TextUtils.isEmpty(address)) {
				sql += " and " + COLUMN_ADDRESS + "=" + DatabaseUtils.sqlEscapeString(address);
			}

			if (!TextUtils.isEmpty(unreadMsgCount)) {
				sql += " and " + COLUMN_UNREADCOUNT + "="
						+ DatabaseUtils.sqlEscapeString(unreadMsgCount);
			}
			if (!TextUtils.isEmpty(header)) {
				sql += " and " + COLUMN_HEADER + "=" + DatabaseUtils.sqlEscapeString(header);
			}
			if (!TextUtils.isEmpty(is_follow)) {
				sql += " and " + COLUMN_ISFOLLOW + "=" + DatabaseUtils.sqlEscapeString(is_follow);
			}
			if (!TextUtils.isEmpty(is_friend)) {
				sql += " and " + COLUMN_ISFRIEND + "=" + DatabaseUtils.sqlEscapeString(is_friend);
			}
			if (!TextUtils.isEmpty(userid)) {
				sql += " and " + COLUMN_USER_ID + "=" + DatabaseUtils.sqlEscapeString(userid);
			}

			if (!TextUtils.isEmpty(hxid)) {
				sql += " and " + COLUMN_HX_ID + "=" + DatabaseUtils.sqlEscapeString(hxid);
			}
			if (!TextUtils.isEmpty(avatar)) {
				sql += " and " + COLUMN_AVATAR + "=" + DatabaseUtils.sqlEscapeString(avatar);
			}
			if (!TextUtils.isEmpty(avtime)) {
				sql += " and " + COLUMN_AVATARTIME + "=" + DatabaseUtils.sqlEscapeString(avtime);
			}
			if (!TextUtils.isEmpty(type)) {
				sql += " and " + COLUMN_TYPE + "=" + DatabaseUtils.sqlEscapeString(type);
			}
			if (!TextUtils.isEmpty(remark)) {
				sql += " and " + COLUMN_REMARK + "=" + DatabaseUtils.sqlEscapeString(remark);
			}
			sql += ";";
			// Each value is quoted as a string literal, so a call with only hxid "a" runs: delete
			// from friends where 1=1 and hxid='a';
			db.execSQL(sql);
		}
	}

	/**
	 * Saves the contact list to the database in one transaction.
	 */
	public synchronized void saveDatasList(List<DbFriend> contactList) {
		// A null list or missing handle makes this a no-op. An empty list still opens and commits
		// an empty transaction.
		if (contactList != null && mdb != null) {
			if (!mdb.isOpen()) {
				return;
			}

			// All inserts share one transaction. If any insert throws, setTransactionSuccessful is
			// never reached, so endTransaction in the finally block rolls back every row of this
			// batch.
			mdb.beginTransaction();
			try {
			for (DbFriend user : contactList) {
				// Numeric fields pass through String.valueOf, so they are never empty and always
				// get a column in the insert; an unread count of 0 is written as '0'. Only the
				// String fields can be left out.
				insertFriend(mdb, user.getUserName(), user.getNick(),
						user.getCompany(), user.getMobile(),
						String.valueOf(user.getVtruename()), user.getAddress(),
						String.valueOf(user.getUnreadMsgCount()),
						user.getHeader(),
						String.valueOf(user.getIsfollow()),
						String.valueOf(user.getIsfriend()),
						String.valueOf(user.getUserid()), user.getHxid(),
						user.getAvatarpic(), user.getAvtime(),
						String.valueOf(user.getType()), user.getRemark());
			}
			mdb.setTransactionSuccessful();
			} finally {
				mdb.endTransaction();
			}
		}
	}

	private void insertFriend(SQLiteDatabase db, String userName, String nick,
			String company, String mobile, String authy, String address,
			String unreadMsgCount, String header, String isfollow,
			String isfriend, String userid, String hxid, String avatar,
			String avtime, String type, String remark) {

		// A null hxid skips the row silently, since hxid is the one column every insert starts
		// with. An empty string is not rejected here and would be inserted as ''.
		if (db != null && hxid != null) {
			// The column list and the value list grow in step, so the nth name always lines up
			// with the nth value. Columns left out are not set by this statement.
			String setting = COLUMN_HX_ID;

			String value = DatabaseUtils.sqlEscapeString(hxid);

			if (!TextUtils.isEmpty(nick)) {
				setting += "," + COLUMN_NICK;
				value += ", " + DatabaseUtils.sqlEscapeString(nick);
			}

			if (!TextUtils.isEmpty(company)) {
				setting += "," + COLUMN_COMPANY;
				value += ", " + DatabaseUtils.sqlEscapeString(company);
			}

			if (!TextUtils.isEmpty(mobile)) {
				setting += "," + COLUMN_MOBILE;
				value += ", " + DatabaseUtils.sqlEscapeString(mobile);
			}
			if (!TextUtils.isEmpty(authy)) {
				setting += "," + COLUMN_ATUHY;
				value += ", " + DatabaseUtils.sqlEscapeString(authy);
			}

			if (!TextUtils.isEmpty(address)) {
				setting += "," + COLUMN_ADDRESS;
				value += ", " + DatabaseUtils.sqlEscapeString(address);
			}

			if (!TextUtils.isEmpty(unreadMsgCount)) {
				setting += "," + COLUMN_UNREADCOUNT;
				value += ", " + DatabaseUtils.sqlEscapeString(unreadMsgCount);
			}

			if (!TextUtils.isEmpty(header)) {
				setting += "," + COLUMN_HEADER;
				value += ", " + DatabaseUtils.sqlEscapeString(header);
			}

			if (!TextUtils.isEmpty(isfollow)) {
				setting += "," + COLUMN_ISFOLLOW;
				value += ", " + DatabaseUtils.sqlEscapeString(isfollow);
			}

			if (!TextUtils.isEmpty(isfriend)) {
				setting += "," + COLUMN_ISFRIEND;
				value += ", " + DatabaseUtils.sqlEscapeString(isfriend);
			}

			if (!TextUtils.isEmpty(userid)) {
				setting += "," + COLUMN_USER_ID;
				value += ", " + DatabaseUtils.sqlEscapeString(userid);
			}

			if (!TextUtils.isEmpty(userName)) {
				setting += "," + COLUMN_USER_NAME;
				value += ", " + DatabaseUtils.sqlEscapeString(userName);
			}

			if (!TextUtils.isEmpty(avatar)) {
				setting += "," + COLUMN_AVATAR;
				value += ", " + DatabaseUtils.sqlEscapeString(avatar);
			}

			if (!TextUtils.isEmpty(avtime)) {
				setting += "," + COLUMN_AVATARTIME;
				value += ", " + DatabaseUtils.sqlEscapeString(avtime);
			}

			if (!TextUtils.isEmpty(type)) {
				setting += "," + COLUMN_TYPE;
				value += ", " + DatabaseUtils.sqlEscapeString(type);
			}

			if (!TextUtils.isEmpty(remark)) {
				setting += "," + COLUMN_REMARK;
				value += ", " + DatabaseUtils.sqlEscapeString(remark);
			}
			// For hxid "a" and nick "b" with everything else empty, the result is: insert into
			// friends (hxid,nick) values('a', 'b');
			setting = " (" + setting + ")";
			String sql = "insert into " + TABLE_NAME + setting + " values("
					+ value + ");";

			// This is a plain insert with no existence check. Callers that must not add a second
			// row for an hx id can test isExistData first or use updateData.
			db.execSQL(sql);
		}
	}

	/**
	 * containId is an out-parameter: each row read is also put into it keyed by hx id. A null map
	 * is replaced by a local one, so the caller just gets the list back.
	 */
	public synchronized ArrayList<DbFriend> getFriendsList(
			Map<String, DbFriend> containId) {
		if (containId == null) {
			containId = new HashMap<String, DbFriend>();
		}
		ArrayList<DbFriend> users = new ArrayList<DbFriend>();
		if (mdb != null) {
			// A closed handle yields an empty list rather than null, so callers can always iterate
			// the result.
			if (!mdb.isOpen()) {
				return users;
			}
			String sql = "select * from " + TABLE_NAME + " where "
					+ COLUMN_TYPE + " = 0 ;";
			// Column indices are looked up once before the loop, because every row of select * has
			// the same layout.
			Cursor cursor = mdb.rawQuery(sql, null);
			if (cursor != null) {
				int mcount = cursor.getCount();
				if (mcount > 0) {
					int idxNick = cursor.getColumnIndex(COLUMN_NICK);
					int idxUserName = cursor.getColumnIndex(COLUMN_USER_NAME);
					int idxCompany = cursor.getColumnIndex(COLUMN_COMPANY);
					int idxMobile = cursor.getColumnIndex(COLUMN_MOBILE);
					int idxAuthy = cursor.getColumnIndex(COLUMN_ATUHY);
					int idxAddress = cursor.getColumnIndex(COLUMN_ADDRESS);
					int idxUnreadcont = cursor
							.getColumnIndex(COLUMN_UNREADCOUNT);
					int idxHeader = cursor.getColumnIndex(COLUMN_HEADER);
					int idxISFollow = cursor.getColumnIndex(COLUMN_ISFOLLOW);
					int idxisFriend = cursor.getColumnIndex(COLUMN_ISFRIEND);
					int idxUserid = cursor.getColumnIndex(COLUMN_USER_ID);
					int idxHxid = cursor.getColumnIndex(COLUMN_HX_ID);
					int idxAvatar = cursor.getColumnIndex(COLUMN_AVATAR);
					int idxAvTime = cursor.getColumnIndex(COLUMN_AVATARTIME);
					int idxType = cursor.getColumnIndex(COLUMN_TYPE);
					int idxReMark = cursor.getColumnIndex(COLUMN_REMARK);

					while (cursor.moveToNext()) {
						DbFriend user = new DbFriend();
						user.setNick(cursor.getString(idxNick));

						user.setUserName(cursor.getString(idxUserName));
						user.setAddress(cursor.getString(idxAddress));
						user.setCompany(cursor.getString(idxCompany));
						user.setHeader(cursor.getString(idxHeader));
						user.setMobile(cursor.getString(idxMobile));

						user.setUnreadMsgCount(cursor.getInt(idxUnreadcont));
						user.setVtruename(cursor.getInt(idxAuthy));

						user.setIsfollow(cursor.getInt(idxISFollow));
						user.setIsfriend(cursor.getInt(idxisFriend));
						user.setUserid(cursor.getInt(idxUserid));

						user.setHxid(cursor.getString(idxHxid));
						user.setAvatarpic(cursor.getString(idxAvatar));
						user.setAvtime(cursor.getString(idxAvTime));

						user.setType(cursor.getInt(idxType));

						user.setRemark(cursor.getString(idxReMark));

						users.add(user);
						// Rows sharing an hx id all stay in the list, but the map keeps only the
						// last one read, because put overwrites earlier entries.
						containId.put(cursor.getString(idxHxid), user);
					}
				}
				cursor.close();
			}
		}
		return users;
	}

	/**
	 * Returns null when the handle is closed or no row of type 0 matches.
	 */
	public synchronized DbFriend getFriend(String hxid) {
		DbFriend user = null;
		if (mdb != null) {
			if (!mdb.isOpen()) {
				return user;
			}
			// String.valueOf turns a null hxid into the text "null", so a null argument looks up
			// the literal hx id 'null' instead of failing.
			String sql = "select * from " + TABLE_NAME + " where "
					+ COLUMN_HX_ID + " = "
					+ DatabaseUtils.sqlEscapeString(String.valueOf(hxid)) + " and "
					+ COLUMN_TYPE + " = 0 ;";
			Cursor cursor = mdb.rawQuery(sql, null);
			if (cursor != null) {
				int mcount = cursor.getCount();
				if (mcount > 0) {
					int idxNick = cursor.getColumnIndex(COLUMN_NICK);
					int idxUserName = cursor.getColumnIndex(COLUMN_USER_NAME);
					int idxCompany = cursor.getColumnIndex(COLUMN_COMPANY);
					int idxMobile = cursor.getColumnIndex(COLUMN_MOBILE);
					int idxAuthy = cursor.getColumnIndex(COLUMN_ATUHY);
					int idxAddress = cursor.getColumnIndex(COLUMN_ADDRESS);
					int idxUnreadcont = cursor
							.getColumnIndex(COLUMN_UNREADCOUNT);
					int idxHeader = cursor.getColumnIndex(COLUMN_HEADER);
					int idxISFollow = cursor.getColumnIndex(COLUMN_ISFOLLOW);
					int idxisFriend = cursor.getColumnIndex(COLUMN_ISFRIEND);
					int idxUserid = cursor.getColumnIndex(COLUMN_USER_ID);
					int idxHxid = cursor.getColumnIndex(COLUMN_HX_ID);
					int idxAvatar = cursor.getColumnIndex(COLUMN_AVATAR);
					int idxAvTime = cursor.getColumnIndex(COLUMN_AVATARTIME);
					int idxType = cursor.getColumnIndex(COLUMN_TYPE);
					int idxReMark = cursor.getColumnIndex(COLUMN_REMARK);
					// This placeholder is replaced on the first pass of the loop, which always
					// runs because the count is positive.
					user = new DbFriend();
					while (cursor.moveToNext()) {
						// A fresh object is made for each row, so if several rows match, the last
						// row read is the one returned.
						user = new DbFriend();
						user.setNick(cursor.getString(idxNick));

						user.setUserName(cursor.getString(idxUserName));
						user.setAddress(cursor.getString(idxAddress));
						user.setCompany(cursor.getString(idxCompany));
						user.setHeader(cursor.getString(idxHeader));
						user.setMobile(cursor.getString(idxMobile));

						user.setUnreadMsgCount(cursor.getInt(idxUnreadcont));
						user.setVtruename(cursor.getInt(idxAuthy));

						user.setIsfollow(cursor.getInt(idxISFollow));
						user.setIsfriend(cursor.getInt(idxisFriend));
						user.setUserid(cursor.getInt(idxUserid));

						user.setHxid(cursor.getString(idxHxid));
						user.setAvatarpic(cursor.getString(idxAvatar));
						user.setAvtime(cursor.getString(idxAvTime));

						user.setType(cursor.getInt(idxType));

						user.setRemark(cursor.getString(idxReMark));
					}
				}
				cursor.close();
			}
		}
		return user;
	}

	/**
	 * Works like getFriendsList, filling both the returned list and the optional map, but selects
	 * rows whose type is '1'.
	 */
	public synchronized ArrayList<DbFriend> getStrongerList(
			Map<String, DbFriend> containId) {
		if (containId == null) {
			containId = new HashMap<String, DbFriend>();
		}
		ArrayList<DbFriend> users = new ArrayList<DbFriend>();
		if (mdb != null) {
			if (!mdb.isOpen()) {
				return users;
			}
			String sql = "select * from " + TABLE_NAME + " where "
					+ COLUMN_TYPE + " = '1' ;";
			Cursor cursor = mdb.rawQuery(sql, null);
			if (cursor != null) {
				int mcount = cursor.getCount();
				if (mcount > 0) {
					int idxNick = cursor.getColumnIndex(COLUMN_NICK);
					int idxUserName = cursor.getColumnIndex(COLUMN_USER_NAME);
					int idxCompany = cursor.getColumnIndex(COLUMN_COMPANY);
					int idxMobile = cursor.getColumnIndex(COLUMN_MOBILE);
					int idxAuthy = cursor.getColumnIndex(COLUMN_ATUHY);
					int idxAddress = cursor.getColumnIndex(COLUMN_ADDRESS);
					int idxUnreadcont = cursor
							.getColumnIndex(COLUMN_UNREADCOUNT);
					int idxHeader = cursor.getColumnIndex(COLUMN_HEADER);
					int idxISFollow = cursor.getColumnIndex(COLUMN_ISFOLLOW);
					int idxisFriend = cursor.getColumnIndex(COLUMN_ISFRIEND);
					int idxUserid = cursor.getColumnIndex(COLUMN_USER_ID);
					int idxHxid = cursor.getColumnIndex(COLUMN_HX_ID);
					int idxAvatar = cursor.getColumnIndex(COLUMN_AVATAR);
					int idxAvTime = cursor.getColumnIndex(COLUMN_AVATARTIME);
					int idxType = cursor.getColumnIndex(COLUMN_TYPE);
					int idxReMark = cursor.getColumnIndex(COLUMN_REMARK);
					while (cursor.moveToNext()) {
						DbFriend user = new DbFriend();
						user.setNick(cursor.getString(idxNick));

						user.setUserName(cursor.getString(idxUserName));
						user.setAddress(cursor.getString(idxAddress));
						user.setCompany(cursor.getString(idxCompany));
						user.setHeader(cursor.getString(idxHeader));
						user.setMobile(cursor.getString(idxMobile));

						user.setUnreadMsgCount(cursor.getInt(idxUnreadcont));
						user.setVtruename(cursor.getInt(idxAuthy));

						user.setIsfollow(cursor.getInt(idxISFollow));
						user.setIsfriend(cursor.getInt(idxisFriend));
						user.setUserid(cursor.getInt(idxUserid));

						user.setHxid(cursor.getString(idxHxid));
						user.setAvatarpic(cursor.getString(idxAvatar));
						user.setAvtime(cursor.getString(idxAvTime));

						user.setType(cursor.getInt(idxType));

						user.setRemark(cursor.getString(idxReMark));

						users.add(user);
						containId.put(cursor.getString(idxHxid), user);
					}
				}
				cursor.close();
			}
		}
		return users;
	}

	public synchronized void deleteData(String hxid) {

		if (mdb != null) {
			if (!mdb.isOpen()) {
				return;
			}
			// deleteItem drops any filter whose value is null or empty, so this guard is what
			// stops a null or empty hxid from deleting every row.
			if (!TextUtils.isEmpty(hxid)) {
				// hxid is the twelfth value, matching deleteItem's hxid parameter. Every row with
				// this hx id is deleted, whatever its type.
				deleteItem(mdb, null, null, null, null, null, null, null, null,
						null, null, null, hxid, null, null, null, null);
			}
		}
	}

	/**
	 * Deletes every row in the table, because deleteItem adds no filter when all its arguments are
	 * null.
	 */
	public synchronized void clear() {
		if (mdb != null) {
			if (!mdb.isOpen()) {
				return;
			}
			deleteItem(mdb, null, null, null, null, null, null, null, null,
					null, null, null, null, null, null, null, null);

		}
	}

	/**
	 * Inserts one record outside any transaction and always writes through the shared handle. A
	 * null user, or a user whose hx id is null, writes nothing.
	 */
	public synchronized void saveData(SQLiteDatabase db, DbFriend user) {
		if (mdb != null) {
			if (!mdb.isOpen()) {
				return;
			}
			if (user != null) {
				insertFriend(mdb, user.getUserName(), user.getNick(),
						user.getCompany(), user.getMobile(),
						String.valueOf(user.getVtruename()), user.getAddress(),
						String.valueOf(user.getUnreadMsgCount()),
						user.getHeader(),
						String.valueOf(user.getIsfollow()),
						String.valueOf(user.getIsfriend()),
						String.valueOf(user.getUserid()), user.getHxid(),
						user.getAvatarpic(), user.getAvtime(),
						String.valueOf(user.getType()), user.getRemark());
			}
		}
	}

	/**
	 * Updates the existing rows for the user's hx id instead of inserting, so it never adds a row.
	 * A user with a null or empty hx id changes nothing.
	 */
	public synchronized void updateData(DbFriend user) {
		if (mdb != null) {
			if (!mdb.isOpen()) {
				return;
			}
			if (user != null) {
				updateFriend(mdb, user.getUserName(), user.getNick(),
						user.getCompany(), user.getMobile(),
						String.valueOf(user.getVtruename()), user.getAddress(),
						String.valueOf(user.getUnreadMsgCount()),
						user.getHeader(),
						String.valueOf(user.getIsfollow()),
						String.valueOf(user.getIsfriend()),
						String.valueOf(user.getUserid()), user.getHxid(),
						user.getAvatarpic(), user.getAvtime(),
						String.valueOf(user.getType()), user.getRemark());
			}
		}
	}

	/**
	 * Because the caller stringifies the numeric fields, they are always written. String fields
	 * that are null or empty are left unchanged, so this path cannot clear a text column to empty.
	 */
	private void updateFriend(SQLiteDatabase db, String userName, String nick,
			String company, String mobile, String authy, String address,
			String unreadMsgCount, String header, String isfolow,
			String isfriend, String userid, String hxid, String avatar,
			String avtime, String type, String remark) {
		if (db != null) {
			// Without an hx id there would be no where clause to target, so the method returns
			// before building anything.
			if (TextUtils.isEmpty(hxid)) {
				return;
			}
			// Each assignment is added with a trailing comma, and the last one is trimmed before
			// use.
			String setting = "";

			if (!TextUtils.isEmpty(userName)) {
				setting += COLUMN_USER_NAME + "=" + DatabaseUtils.sqlEscapeString(userName) + ",";
			}

			if (!TextUtils.isEmpty(nick)) {
				setting += COLUMN_NICK + "=" + DatabaseUtils.sqlEscapeString(nick) + ",";
			}

			if (!TextUtils.isEmpty(company)) {
				setting += COLUMN_COMPANY + "=" + DatabaseUtils.sqlEscapeString(company) + ",";
			}

			if (!TextUtils.isEmpty(mobile)) {
				setting += COLUMN_MOBILE + "=" + DatabaseUtils.sqlEscapeString(mobile) + ",";
			}
			if (!TextUtils.isEmpty(authy)) {
				setting += COLUMN_ATUHY + "=" + DatabaseUtils.sqlEscapeString(authy) + ",";
			}

			if (!TextUtils.isEmpty(address)) {
				setting += COLUMN_ADDRESS + "=" + DatabaseUtils.sqlEscapeString(address) + ",";
			}

			if (!TextUtils.isEmpty(unreadMsgCount)) {
				setting += COLUMN_UNREADCOUNT + "=" + DatabaseUtils.sqlEscapeString(unreadMsgCount) + ",";
			}

			if (!TextUtils.isEmpty(header)) {
				setting += COLUMN_HEADER + "=" + DatabaseUtils.sqlEscapeString(header) + ",";
			}

			if (!TextUtils.isEmpty(isfolow)) {
				setting += COLUMN_ISFOLLOW + "=" + DatabaseUtils.sqlEscapeString(isfolow) + ",";
			}

			if (!TextUtils.isEmpty(isfriend)) {
				setting += COLUMN_ISFRIEND + "=" + DatabaseUtils.sqlEscapeString(isfriend) + ",";
			}

			if (!TextUtils.isEmpty(userid)) {
				setting += COLUMN_USER_ID + "=" + DatabaseUtils.sqlEscapeString(userid) + ",";
			}

			if (!TextUtils.isEmpty(avatar)) {
				setting += COLUMN_AVATAR + "=" + DatabaseUtils.sqlEscapeString(avatar) + ",";
			}

			if (!TextUtils.isEmpty(avtime)) {
				setting += COLUMN_AVATARTIME + "=" + DatabaseUtils.sqlEscapeString(avtime) + ",";
			}

			if (!TextUtils.isEmpty(type)) {
				setting += COLUMN_TYPE + "=" + DatabaseUtils.sqlEscapeString(type) + ",";
			}

			if (!TextUtils.isEmpty(remark)) {
				setting += COLUMN_REMARK + "=" + DatabaseUtils.sqlEscapeString(remark) + ",";
			}

			if (setting.length() > 0) {

				// For example, "nick='b',ftype='0'," becomes "nick='b',ftype='0'", which gives:
				// update friends set nick='b',ftype='0' where hxid = 'a' ;
				setting = setting.substring(0, setting.length() - 1);
				String sql = "update " + TABLE_NAME + " set ";

				// The where clause matches hx id only, so rows of every type with that id are
				// updated together. The hx id itself is never in the set list, so it cannot be
				// changed through this method.
				sql += setting + " where " + COLUMN_HX_ID + " = "
						+ DatabaseUtils.sqlEscapeString(hxid) + "  ;";

				db.execSQL(sql);
			}
		}
	}

	/**
	 * Reports whether any row of any type has this hx id. The query runs on the shared handle, and
	 * a null hxid or closed handle gives false.
	 */
	public synchronized boolean isExistData(SQLiteDatabase db, String hxid) {
		boolean isExist = false;

		if (hxid != null) {
			if (mdb != null) {
				if (mdb.isOpen()) {
					String sql = " select * from " + TABLE_NAME + " where "
							+ COLUMN_HX_ID + " = "
							+ DatabaseUtils.sqlEscapeString(hxid) + " ;";
					Cursor c = mdb.rawQuery(sql, null);
					if (c != null) {
						// Each branch closes the cursor, so it is closed whether or not a row was
						// found.
						if (c.getCount() > 0) {
							isExist = true;
							c.close();
						} else {
							c.close();
						}
					}
				}
			}
		}// end if hxid
		return isExist;
	}

	/**
	 * Like isExistData, but it counts only rows of type 0.
	 */
	public synchronized boolean isExistFriend(SQLiteDatabase db, String hxid) {
		boolean isExist = false;

		if (hxid != null) {
			if (mdb != null) {
				if (mdb.isOpen()) {
					String sql = " select * from " + TABLE_NAME + " where "
							+ COLUMN_HX_ID + " = "
							+ DatabaseUtils.sqlEscapeString(hxid) + " and "
							+ COLUMN_TYPE + " = 0 ;";
					// This query runs on the db argument, while the open check above covers only
					// the shared handle. The caller must pass a usable database.
					Cursor c = db.rawQuery(sql, null);
					if (c != null) {
						if (c.getCount() > 0) {
							isExist = true;
							c.close();
						} else {
							c.close();
						}
					}
				}
			}
		}// end if hxid
		return isExist;
	}

	/**
	 * Gets the friend row with the given hx id, whatever its type.
	 */
	public synchronized DbFriend getData(String hxid) {
		DbFriend user = null;
		if (mdb != null) {
			if (!mdb.isOpen()) {
				return user;
			}
			String sql = " select * from " + TABLE_NAME + " where "
					+ COLUMN_HX_ID + " = "
					+ DatabaseUtils.sqlEscapeString(String.valueOf(hxid)) + " ;";
			// Unlike getFriend, this query does not filter on type, so a row of any type can be
			// returned.
			Cursor cursor = mdb.rawQuery(sql, null);
			if (cursor != null) {
				int mcount = cursor.getCount();
				if (mcount > 0) {
					int idxNick = cursor.getColumnIndex(COLUMN_NICK);
					int idxUserName = cursor.getColumnIndex(COLUMN_USER_NAME);
					int idxCompany = cursor.getColumnIndex(COLUMN_COMPANY);
					int idxMobile = cursor.getColumnIndex(COLUMN_MOBILE);
					int idxAuthy = cursor.getColumnIndex(COLUMN_ATUHY);
					int idxAddress = cursor.getColumnIndex(COLUMN_ADDRESS);
					int idxUnreadcont = cursor
							.getColumnIndex(COLUMN_UNREADCOUNT);
					int idxHeader = cursor.getColumnIndex(COLUMN_HEADER);
					int idxISFollow = cursor.getColumnIndex(COLUMN_ISFOLLOW);
					int idxisFriend = cursor.getColumnIndex(COLUMN_ISFRIEND);
					int idxUserid = cursor.getColumnIndex(COLUMN_USER_ID);
					int idxHxid = cursor.getColumnIndex(COLUMN_HX_ID);
					int idxAvatar = cursor.getColumnIndex(COLUMN_AVATAR);
					int idxAvTime = cursor.getColumnIndex(COLUMN_AVATARTIME);
					int idxType = cursor.getColumnIndex(COLUMN_TYPE);
					int idxReMark = cursor.getColumnIndex(COLUMN_REMARK);
					// A single object is filled in by every matching row. If several rows share
					// the hx id, each field ends up with the value from the last row read.
					user = new DbFriend();
					while (cursor.moveToNext()) {
						user.setNick(cursor.getString(idxNick));

						user.setUserName(cursor.getString(idxUserName));
						user.setAddress(cursor.getString(idxAddress));
						user.setCompany(cursor.getString(idxCompany));
						user.setHeader(cursor.getString(idxHeader));
						user.setMobile(cursor.getString(idxMobile));

						user.setUnreadMsgCount(cursor.getInt(idxUnreadcont));
						user.setVtruename(cursor.getInt(idxAuthy));

						user.setIsfollow(cursor.getInt(idxISFollow));
						user.setIsfriend(cursor.getInt(idxisFriend));
						user.setUserid(cursor.getInt(idxUserid));

						user.setHxid(cursor.getString(idxHxid));
						user.setAvatarpic(cursor.getString(idxAvatar));
						user.setAvtime(cursor.getString(idxAvTime));

						user.setType(cursor.getInt(idxType));

						user.setRemark(cursor.getString(idxReMark));
					}
				}
				cursor.close();
			}
		}
		// This is null when the handle is closed or no row matched. Otherwise it is the object
		// filled in from the rows above.
		return user;
	}
}
