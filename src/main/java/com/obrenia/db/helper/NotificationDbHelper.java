/*
 * Stores notifications in one SQLite table and inserts, lists, updates, deletes and checks them,
 * building every SQL statement as a string. The constructor opens the writable database once into
 * mdb, and each public method first checks that mdb is open, otherwise doing nothing or returning
 * an empty list, an empty object or false. Values are quoted through escape, and each status is
 * saved as the ordinal of DbNotification.NotificationStatus, so queries compare against that
 * number as text. The synchronized methods lock only this helper instance, so two separate
 * instances do not block each other.
 */
package com.obrenia.db.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.obrenia.db.data.DbNotification;

import java.util.ArrayList;

public class NotificationDbHelper {

	/**
	 * The single table that every statement here uses; the insert names each column constant
	 * below, so all of them must exist in it.
	 */
	public final static String TABLE_NAME = "notificaion_msgs";

	public final static String COLUMN_FROM_USER_ID = "userid";
	public final static String COLUMN_GROUP_ID = "groupid";
	public final static String COLUMN_GROUP_NAME = "groupname";
	public final static String COLUMN_REASON = "reason";
	public final static String COLUMN_STATUS = "status";
	public final static String COLUMN_TIME = "save_time";
	public final static String COLUMN_NICK= "nick";
	public final static String COLUMN_VTRUENAME= "vtruename";
	public final static String COLUMN_AVATAR= "avatar";
	public final static String COLUMN_ADDRESS= "adddress";

	private BaseDatabaseHelper dbHelper;

	private SQLiteDatabase mdb;

	/**
	 * Later calls reuse this one connection and never reopen it, so once it is closed every method
	 * quietly becomes a no-op.
	 */
	public NotificationDbHelper(Context ctx) {
		dbHelper = BaseDatabaseHelper.getInstance(ctx);
		mdb = dbHelper.getWritableDatabase();
	}

	// doubles single quotes so a value cannot end the SQL string literal; null stays "null"
	private static String escape(String value) {
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * The insert does not look for an existing row, so isExist is the way to avoid a duplicate.
	 * The status goes in as its ordinal and vtruename as decimal text, e.g. 1 becomes '1'.
	 */
	public synchronized void saveNotification(DbNotification msg) {

		if (mdb != null && mdb.isOpen()) {
			if (msg != null) {
				insertNotification(mdb,msg.getUserId(), msg.getGroupId(), msg.getGroupName(),
						msg.getReason(), String.valueOf(msg.getStatus().ordinal()),
						String.valueOf(msg.getTime()),msg.getNick(),String.valueOf(msg.getVtruename()),msg.getAvatarpic(),msg.getAddress());
			}
		}

	}

	//insert data
	private void insertNotification(SQLiteDatabase db, String userid,String groupid, String groupname,
			String reason, String status,String save_time,String nick,String vtruename,String avatar,String address) {
		if (db != null) {
			// Every value, numbers included, goes in as a quoted literal, so a null getter result
			// is stored as text rather than as SQL NULL.
			String sql = "insert into " + TABLE_NAME + " (" + COLUMN_FROM_USER_ID
					+ " ," + COLUMN_GROUP_ID + " ," + COLUMN_GROUP_NAME + " ,"
					+ COLUMN_REASON + " ," + COLUMN_STATUS + " ," + COLUMN_TIME+ " , "
			+ COLUMN_NICK + " ," + COLUMN_VTRUENAME + " ," + COLUMN_AVATAR + " , "
			+ COLUMN_ADDRESS +") values(";
			sql += " '" + escape(userid) + "' ," + " '" + escape(groupid) + "' ,"
					+ " '" + escape(groupname) + "' ," + " '" + escape(reason) + "' ,"
					+ " '" + escape(status) + "' ," + " '" + escape(save_time)+ "' , "
					+ " '" + escape(nick) + "' , " + " '" + escape(vtruename) + "' , "
			+ " '" + escape(avatar) + "' , " + " '" + escape(address) + "' ";
			sql += ");";
			db.execSQL(sql);
		}
	}

	public synchronized ArrayList<DbNotification> getNotificationsList() {
		ArrayList<DbNotification> msgs = new ArrayList<DbNotification>();

		if (mdb != null && mdb.isOpen()) {

			// INVITEING rows are left out, and the rest come newest first by save_time; the
			// excluded status is compared as its ordinal in quotes.
			String sql = "select * from " + TABLE_NAME + " where 1=1 "
					+ " and " + COLUMN_STATUS + " !='" + DbNotification.NotificationStatus.INVITEING.ordinal()
					+"' "+ " order by "+ COLUMN_TIME + " desc ;";
			Cursor cursor = mdb.rawQuery(sql, null);
			if (cursor != null) {
				int count = cursor.getCount();
				// Column indexes are looked up once before the loop; an empty result goes straight
				// to close and the empty list is returned.
				if (count > 0) {
					int idxFromUserId = cursor.getColumnIndex(COLUMN_FROM_USER_ID);
					int idxGroupId = cursor.getColumnIndex(COLUMN_GROUP_ID);
					int idxGroupName = cursor.getColumnIndex(COLUMN_GROUP_NAME);
					int idxReason = cursor.getColumnIndex(COLUMN_REASON);
					int idxStatus = cursor.getColumnIndex(COLUMN_STATUS);
					int idxTime = cursor.getColumnIndex(COLUMN_TIME);

					int idxNick = cursor.getColumnIndex(COLUMN_NICK);
					int idxvrtuname = cursor.getColumnIndex(COLUMN_VTRUENAME);
					int idxAvatar = cursor.getColumnIndex(COLUMN_AVATAR);
					int idxAddress = cursor.getColumnIndex(COLUMN_ADDRESS);

					while (cursor.moveToNext()) {
						DbNotification msg = new DbNotification();
						msg.setUserId(cursor.getString(idxFromUserId));
						msg.setGroupId(cursor.getString(idxGroupId));
						msg.setGroupName(cursor.getString(idxGroupName));
						msg.setReason(cursor.getString(idxReason));
						msg.setTime(cursor.getLong(idxTime));

						msg.setNick(cursor.getString(idxNick));
						// getInt reads back the decimal text written by saveNotification, e.g. '1'
						// reads as 1.
						msg.setVtruename(cursor.getInt(idxvrtuname));
						msg.setAddress(cursor.getString(idxAddress));
						msg.setAvatarpic(cursor.getString(idxAvatar));

						// Maps the stored ordinal back by comparing it with each constant in turn;
						// a number that matches none leaves setStatus uncalled. Because ordinals
						// are stored, reordering the enum constants would change the meaning of
						// existing rows.
						int status = cursor.getInt(idxStatus);
						if (status == DbNotification.NotificationStatus.BEINVITEED.ordinal()) {
							msg.setStatus(DbNotification.NotificationStatus.BEINVITEED);
						} else if (status == DbNotification.NotificationStatus.BEAGREED.ordinal()) {
							msg.setStatus(DbNotification.NotificationStatus.BEAGREED);
						} else if (status == DbNotification.NotificationStatus.BEREFUSED.ordinal()) {
							msg.setStatus(DbNotification.NotificationStatus.BEREFUSED);
						} else if (status == DbNotification.NotificationStatus.AGREED.ordinal()) {
							msg.setStatus(DbNotification.NotificationStatus.AGREED);
						} else if (status == DbNotification.NotificationStatus.REFUSED.ordinal()) {
							msg.setStatus(DbNotification.NotificationStatus.REFUSED);
						}else if (status == DbNotification.NotificationStatus.BEAPPLYED.ordinal()) {
							msg.setStatus(DbNotification.NotificationStatus.BEAPPLYED);
						}else if (status == DbNotification.NotificationStatus.INVITEING.ordinal()) {
							msg.setStatus(DbNotification.NotificationStatus.INVITEING);
						}

						msgs.add(msg);
					}
				}
				cursor.close();
			}
		}

		return msgs;
	}

	
	
	/**
	 * A fresh DbNotification is returned even when nothing matches, so a miss shows up as an empty
	 * object rather than null. If several rows match, each overwrites the same object and the last
	 * row read wins.
	 */
	public synchronized DbNotification getNotification(String hxId,String groupId,DbNotification.NotificationStatus status) {

		 DbNotification msg = new DbNotification();

		if (mdb != null && mdb.isOpen()) {
			String sql = " select * from " + TABLE_NAME + " where "
					+ COLUMN_FROM_USER_ID + " = '" + escape(hxId) 
					+ "' and " + COLUMN_GROUP_ID + " = '" + escape(groupId)+     
					"' and " + COLUMN_STATUS + " = '" + status.ordinal() + "';";
			Cursor cursor = mdb.rawQuery(sql, null);
			if (cursor != null) {
				int count = cursor.getCount();
				if (count > 0) {
					int idxFromUserId = cursor.getColumnIndex(COLUMN_FROM_USER_ID);
					int idxGroupId = cursor.getColumnIndex(COLUMN_GROUP_ID);
					int idxGroupName = cursor.getColumnIndex(COLUMN_GROUP_NAME);
					int idxReason = cursor.getColumnIndex(COLUMN_REASON);
					int idxStatus = cursor.getColumnIndex(COLUMN_STATUS);
					int idxTime = cursor.getColumnIndex(COLUMN_TIME);

					int idxNick = cursor.getColumnIndex(COLUMN_NICK);
					int idxvrtuname = cursor.getColumnIndex(COLUMN_VTRUENAME);
					int idxAvatar = cursor.getColumnIndex(COLUMN_AVATAR);
					int idxAddress = cursor.getColumnIndex(COLUMN_ADDRESS);

					while (cursor.moveToNext()) {
						msg.setUserId(cursor.getString(idxFromUserId));
						msg.setGroupId(cursor.getString(idxGroupId));
						msg.setGroupName(cursor.getString(idxGroupName));
						msg.setReason(cursor.getString(idxReason));
						msg.setTime(cursor.getLong(idxTime));
						msg.setNick(cursor.getString(idxNick));
						msg.setVtruename(cursor.getInt(idxvrtuname));
						msg.setAddress(cursor.getString(idxAddress));
						msg.setAvatarpic(cursor.getString(idxAvatar));

						int statusValue = cursor.getInt(idxStatus);
						if (statusValue == DbNotification.NotificationStatus.BEINVITEED.ordinal()) {
							msg.setStatus(DbNotification.NotificationStatus.BEINVITEED);
						} else if (statusValue == DbNotification.NotificationStatus.BEAGREED.ordinal()) {
							msg.setStatus(DbNotification.NotificationStatus.BEAGREED);
						} else if (statusValue == DbNotification.NotificationStatus.BEREFUSED.ordinal()) {
							msg.setStatus(DbNotification.NotificationStatus.BEREFUSED);
						} else if (statusValue == DbNotification.NotificationStatus.AGREED.ordinal()) {
							msg.setStatus(DbNotification.NotificationStatus.AGREED);
						} else if (statusValue == DbNotification.NotificationStatus.REFUSED.ordinal()) {
							msg.setStatus(DbNotification.NotificationStatus.REFUSED);
						}else if (statusValue == DbNotification.NotificationStatus.BEAPPLYED.ordinal()) {
							msg.setStatus(DbNotification.NotificationStatus.BEAPPLYED);
						}else if (statusValue == DbNotification.NotificationStatus.INVITEING.ordinal()) {
							msg.setStatus(DbNotification.NotificationStatus.INVITEING);
						}
					}
				}
				cursor.close();
			}
		}
		return msg;
	}
	
	// 删除数据库中该通知
	public synchronized void deleteNotification(SQLiteDatabase db, DbNotification msg) {
		if (mdb != null && mdb.isOpen()) {
		if (msg != null) {
			// The filter covers user, group, group name, reason, status and nick, while time,
			// vtruename, avatar and address are passed as null and left out. Any of the six that
			// is empty also drops out, which widens the delete.
			deleteItem(mdb,msg.getUserId(),msg.getGroupId(), msg.getGroupName(),msg.getReason(),
						String.valueOf(msg.getStatus().ordinal()),
					null,msg.getNick(),null,null,null);
		}}
	}
	
	public synchronized void deleteNotificationFromUsername(SQLiteDatabase db, String hxid) {
		if (mdb != null && mdb.isOpen()) {
		// The empty check matters because deleteItem drops empty filters, so an empty hxid would
		// otherwise delete every row.
		if (!TextUtils.isEmpty(hxid)) {
			deleteItem(mdb,hxid,null,
						null,null,
						null,
					null,null,null,null,null);
		}}
	}

	/**
	 * With no filters, deleteItem is left with where 1=1, which removes every row.
	 */
	public synchronized void deleteAllNotification() {
		if (mdb != null && mdb.isOpen()) {
			deleteItem(mdb,null,null,
					null,null,
					null,
				null,null,null,null,null);
		}
	}
	
	
	
	// delete data item
		private void deleteItem( SQLiteDatabase db, String userId,
				String groupId,String groupName,String reason,
				String status, String time,String nick,
				String vrtuname,String avatar,String address) {
			if (db != null) {
				// Starting from where 1=1 lets each non-empty argument append its own " and
				// column='value'" clause, while null or empty arguments add nothing. Example:
				// userId a and status 0 give delete from the table where 1=1 and userid='a' and
				// status='0';
				String sql = "delete from " + TABLE_NAME + " where 1=1";
			
				if (!TextUtils.isEmpty(userId)) {
					sql += " and " + COLUMN_FROM_USER_ID + "='"
							+ escape(userId) + "'";
				}
				if (!TextUtils.isEmpty(groupId)) {
					sql += " and " + COLUMN_GROUP_ID + "='"
							+ escape(groupId) + "'";
				}
				if (!TextUtils.isEmpty(groupName)) {
					sql += " and " + COLUMN_GROUP_NAME + "='"
							+ escape(groupName) + "'";
				}
				if (!TextUtils.isEmpty(reason)) {
					sql += " and " + COLUMN_REASON + "='"
							+ escape(reason) + "'";
				}
				if (!TextUtils.isEmpty(status)) {
					sql += " and " + COLUMN_STATUS + "='"
							+ escape(status) + "'";
				}
				if (!TextUtils.isEmpty(time)) {
					sql += " and " + COLUMN_TIME + "='"
							+ escape(time) + "'";
				}
				
				if (!TextUtils.isEmpty(nick)) {
					sql += " and " + COLUMN_NICK + "='"
							+ escape(nick) + "'";
				}
				if (!TextUtils.isEmpty(vrtuname)) {
					sql += " and " + COLUMN_VTRUENAME + "='"
							+ escape(vrtuname) + "'";
				}
				if (!TextUtils.isEmpty(avatar)) {
					sql += " and " + COLUMN_AVATAR + "='"
							+ escape(avatar) + "'";
				}
				if (!TextUtils.isEmpty(address)) {
					sql += " and " + COLUMN_ADDRESS + "='"
							+ escape(address) + "'";
				}
				sql += ";";
				db.execSQL(sql);
			}
		}

		/**
		 * Rows whose user id and save_time equal the message's get every other non-empty field
		 * written over them.
		 */
		public synchronized void updateNotification(DbNotification msg) {
			if (mdb != null && mdb.isOpen()) {
				if (msg != null) {
					updateNotification(mdb,msg.getUserId(), msg.getGroupId(), msg.getGroupName(),
							msg.getReason(), String.valueOf(msg.getStatus().ordinal()),
							String.valueOf(msg.getTime()),msg.getNick(),String.valueOf(msg.getVtruename()),msg.getAvatarpic(),msg.getAddress());
				}
			}
		}

		private void updateNotification(SQLiteDatabase db, String userid,String groupid,String groupname,
				String reason,String status,String time,String nick,String vrtuname,String avatar,String address) {
			if (db != null) {
				// Without a user id nothing happens. Time from the public method is String.valueOf
				// a long, so it is never empty, and save_time is only used to match the row, never
				// set.
				if (!TextUtils.isEmpty(userid) && !TextUtils.isEmpty(time)) {
					String setting = "";
					if (!TextUtils.isEmpty(groupid)) {
						setting += COLUMN_GROUP_ID + " ='" + escape(groupid) + "'"
								+ ",";
					}
					if (!TextUtils.isEmpty(groupname)) {
						setting += COLUMN_GROUP_NAME + "='" + escape(groupname) + "'" + ",";
					}
					if (!TextUtils.isEmpty(reason)) {
						setting += COLUMN_REASON + " ='" + escape(reason) + "'"+ ",";
					}
					if (!TextUtils.isEmpty(status)) {
						setting += COLUMN_STATUS + "='" + escape(status) + "'" + ",";
					}
					
					if (!TextUtils.isEmpty(nick)) {
						setting += COLUMN_NICK + " ='" + escape(nick) + "'"
								+ ",";
					}
					if (!TextUtils.isEmpty(vrtuname)) {
						setting += COLUMN_VTRUENAME + " ='" + escape(vrtuname) + "'"
								+ ",";
					}
					if (!TextUtils.isEmpty(avatar)) {
						setting += COLUMN_AVATAR + " ='" + escape(avatar) + "'"
								+ ",";
					}
					if (!TextUtils.isEmpty(address)) {
						setting += COLUMN_ADDRESS + " ='" + escape(address) + "'"
								+ ",";
					}

					// Drops the comma left after the last assignment. From the public method the
					// status ordinal is never empty, so at least one assignment is present; e.g.
					// status and nick alone give status='1',nick ='x' once trimmed.
					setting = setting.substring(0, setting.length() - 1);
					String sql = "update " + TABLE_NAME + " set ";
					sql += setting+ " where " + COLUMN_FROM_USER_ID
							+ " = '" + escape(userid) + "' and " 
							+ COLUMN_TIME + " = '" + escape(time) + "' ;";
					db.execSQL(sql);
				}

		}
	}
	//对于某一个人,对于某一条通知，是否存在
		public synchronized boolean isExist(DbNotification msg) {
			// Matches only on user, group and status; reason, time and the other fields are
			// ignored, so two notifications that differ only there count as the same.
			if (mdb != null && mdb.isOpen()) {
				if (msg != null) {
					String sql = " select * from " + TABLE_NAME + " where "
							+ COLUMN_FROM_USER_ID + " = '" + escape(msg.getUserId()) + "' and " 
							+ COLUMN_GROUP_ID + " = '" + escape(msg.getGroupId()) + "' and " 
							+ COLUMN_STATUS + " = '" + msg.getStatus().ordinal() + "';" ;
					Cursor c = mdb.rawQuery(sql, null);
					if (c != null) {
						if (c.getCount() > 0) {
							c.close();
							return true;
						}
						c.close();
					}
				}
			}
			return false;
		}
		
	//对于某一个人,对于某一条通知，是否存在
	public synchronized boolean isExist( String userid,DbNotification.NotificationStatus status) {
		// Matches rows whose group id is stored as -1 for this user and status.
		if (mdb != null && mdb.isOpen() && userid != null ) {
				String sql = " select * from " + TABLE_NAME + " where "
						+ COLUMN_FROM_USER_ID + " = '" + escape(userid) + "' and " 
						+ COLUMN_GROUP_ID + " = '" + -1 + "' and " 
						+ COLUMN_STATUS + " = '" + status.ordinal() + "';" ;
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
	 * A null groupId is matched as the text that escape makes of it, the same text
	 * saveNotification stores for a null group.
	 */
	public synchronized boolean isExist( String userid,String groupId,DbNotification.NotificationStatus status) {
		if (mdb != null && mdb.isOpen() && userid != null ) {
				String sql = " select * from " + TABLE_NAME + " where "
						+ COLUMN_FROM_USER_ID + " = '" + escape(userid) + "' and " 
						+ COLUMN_GROUP_ID + " = '" + escape(groupId) + "' and " 
						+ COLUMN_STATUS + " = '" + status.ordinal() + "';" ;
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
	
	//对于某一个人,对于某一条通知，是否存在
		public synchronized boolean isExist( String userid) {
			// Any row for this user, whatever its group or status, makes this true.
			if (mdb != null && mdb.isOpen() && userid != null ) {
					String sql = " select * from " + TABLE_NAME + " where "
							+ COLUMN_FROM_USER_ID + " = '" + escape(userid) + "';" ;
						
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
		
		public synchronized boolean isExistUnreadMessage() {
			if (mdb != null && mdb.isOpen()) {
					// True when any row's status is stored as '0' or '3'; these literals are
					// compared with ordinal text, so they depend on the enum's declaration order.
					String sql = " select * from " + TABLE_NAME + " where "
							+ COLUMN_STATUS + " = '" + 0 + "'" +
							" or " + COLUMN_STATUS + " = '" + 3 
							+ "';";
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
		 * hxid is only null-checked: an empty string adds no user filter in deleteItem, so every
		 * row with that status would be deleted.
		 */
		public void deleteNotification(String hxid, DbNotification.NotificationStatus beinviteed) {
			if (mdb != null && mdb.isOpen() && hxid != null) {
				deleteItem(mdb,hxid,null,
							null,null,String.valueOf(beinviteed.ordinal())
						,null,null,null,null,null);
			}
			
		}
		
				/**
				 * Like the two-argument form plus a group filter; a null or empty groupId adds no
				 * group clause, so every group of that user with that status is removed.
				 */
				public void deleteNotification(String hxid,String groupId, DbNotification.NotificationStatus beinviteed) {
					if (mdb != null && mdb.isOpen() && hxid != null) {
						deleteItem(mdb,hxid,groupId,
									null,null,String.valueOf(beinviteed.ordinal())
								,null,null,null,null,null);
					}
					
				}

}
