/*
 * Keeps a small conversation_list table of conversation ids with an update time and a priority,
 * used to order a conversation list. Callers supply the file name and version. Each method opens
 * the database through getReadableDatabase or getWritableDatabase itself, so no open or close
 * calls are needed. updateConversation is the common writer: updateConversationTime and
 * setConversationPriority both go through it, using INGORE_INTEGER for the column they leave
 * unchanged. getConversations reads rows back with higher priority first, then the newest time.
 */
package com.obrenia.db.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.obrenia.db.data.DbConversation;

import java.util.ArrayList;
import java.util.List;

public class DbHelper extends SQLiteOpenHelper {
	/**
	 * This marks "leave this column unchanged" in updateConversation, so -1 itself can never be
	 * stored through that method.
	 */
	public static final int INGORE_INTEGER = -1;
	public static final String TABLE_NAME_CONVERSATION_LIST = "conversation_list";
	public static final String COL_CONVERSATION_ID = "_id";
	public static final String COL_CONVERSATION_TIME = "update_time";
	public static final String COL_CONVERSATION_PRIORITY = "priority";

	public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder builder = new StringBuilder(
				"create table if not exists ");
		builder.append(TABLE_NAME_CONVERSATION_LIST)
				.append("(")
				.append(COL_CONVERSATION_ID)
				.append(" VARCHAR(32),")
				.append(COL_CONVERSATION_TIME)
				.append(" BIGINT default 0,")
				.append(COL_CONVERSATION_PRIORITY)
				.append(" INT default 0)")
				.append(";");
		db.execSQL(builder.toString());
	}

	/**
	 * The schema is left as is when the version rises.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Time and priority are numbers written straight into the SQL. Only the id is bound as an
	 * argument, and rows with an empty id are skipped.
	 */
	private void insertConversation(SQLiteDatabase db, DbConversation data) {
		if (null != data && !TextUtils.isEmpty(data.id)) {
			StringBuilder builder = new StringBuilder("insert into ");
			builder.append(TABLE_NAME_CONVERSATION_LIST)
					.append("(").append(COL_CONVERSATION_ID)
					.append(",").append(COL_CONVERSATION_TIME)
					.append(",").append(COL_CONVERSATION_PRIORITY)
					.append(") values(?,")
					.append(data.time)
					.append(",")
					.append(data.priority)
					.append(");");
			db.execSQL(builder.toString(), new Object[] { data.id });
		}
	}
	
	public void insertConversation(DbConversation data) {
		if (null != data) {
			SQLiteDatabase db = getWritableDatabase();
			insertConversation(db, data);
		}
	}

	/**
	 * All rows go in one transaction. If any insert throws, the error is printed and the
	 * transaction ends without success, so the whole batch is rolled back.
	 */
	public void insertConversations(List<DbConversation> datas) {
		if (null != datas) {
			SQLiteDatabase db = getWritableDatabase();
			db.beginTransaction();
			try {
				DbConversation item = null;
				for (int i = 0, size = datas.size(); i < size; i++) {
					item = datas.get(i);
					insertConversation(db, item);
				}
				db.setTransactionSuccessful();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			db.endTransaction();
		}
	}

	/**
	 * This returns null, not an empty list, when the table has no rows, so callers must check for
	 * null.
	 */
	public List<DbConversation> getConversations() {
		List<DbConversation> conversations = null;
		StringBuilder builder = new StringBuilder("select * from ");
		builder.append(TABLE_NAME_CONVERSATION_LIST)
				.append(" order by ")
				.append(COL_CONVERSATION_PRIORITY)
				.append(" DESC,")
				.append(COL_CONVERSATION_TIME)
				.append(" DESC")
				.append(";");
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery(builder.toString(), null);
		if (null != c) {
			DbConversation item = null;
			int count = c.getCount();
			if (0 < count) {
				int idxId = c.getColumnIndex(COL_CONVERSATION_ID);
				int idxTime = c.getColumnIndex(COL_CONVERSATION_TIME);
				int idxPriority = c.getColumnIndex(COL_CONVERSATION_PRIORITY);
				conversations = new ArrayList<DbConversation>(count);
				c.moveToFirst();
				do {
					item = new DbConversation();
					item.id = c.getString(idxId);
					item.time = c.getLong(idxTime);
					item.priority = c.getInt(idxPriority);
					conversations.add(item);
				} while (c.moveToNext());
			}
			c.close();
		}
		return conversations;
	}

	/**
	 * This does nothing when the id is empty or both values are INGORE_INTEGER. Example: time 1000
	 * with ignored priority gives "update conversation_list set update_time=1000 where _id=?".
	 * With priority 2 as well, it gives "update_time=1000,priority=2".
	 */
	public void updateConversation(String id, long time, int priority) {
		if (!TextUtils.isEmpty(id)
				&& (INGORE_INTEGER != time || INGORE_INTEGER != priority)) {
			StringBuilder builder = new StringBuilder("update ");
			builder.append(TABLE_NAME_CONVERSATION_LIST).append(" set ");
			if (INGORE_INTEGER != time) {
				builder.append(COL_CONVERSATION_TIME).append("=").append(time);
			}
			if (INGORE_INTEGER != priority) {
				if (INGORE_INTEGER != time) {
					builder.append(",");
				}
				builder.append(COL_CONVERSATION_PRIORITY).append("=")
						.append(priority);
			}
			builder.append(" where ").append(COL_CONVERSATION_ID).append("=?");
			SQLiteDatabase db = getWritableDatabase();
			db.execSQL(builder.toString(), new Object[] { id });
		}
	}

	public void updateConversationTime(String id) {
		updateConversation(id, System.currentTimeMillis(), INGORE_INTEGER);
	}

	/**
	 * The conversation gets the current highest priority, with a minimum of 1, and its time is
	 * left as is. On an empty table, max() returns one NULL row, which getInt reads as 0 and which
	 * is raised to 1. With existing priorities 0, 2 and 3, the value 3 is stored, and ties at the
	 * top are then ordered by time.
	 */
	public void setConversationPriority(String id) {
		int priority = 1;
		StringBuilder builder = new StringBuilder(
				"select max(priority) as priority from ");
		builder.append(TABLE_NAME_CONVERSATION_LIST);
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery(builder.toString(), null);
		if (null != c) {
			int count = c.getCount();
			if (0 < count) {
				int index = c.getColumnIndex(COL_CONVERSATION_PRIORITY);
				c.moveToFirst();
				priority = c.getInt(index);
				if (1 > priority) {
					priority = 1;
				}
			}
			c.close();
		}
		updateConversation(id, INGORE_INTEGER, priority);
	}

	/**
	 * Empty ids are ignored. Every row with a matching id is removed.
	 */
	public void deleteConversation(String id) {
		if (!TextUtils.isEmpty(id)) {
			SQLiteDatabase db = getWritableDatabase();
			StringBuilder builder = new StringBuilder("delete from ");
			builder.append(TABLE_NAME_CONVERSATION_LIST).append(" where ")
					.append(COL_CONVERSATION_ID).append("=?");
			db.execSQL(builder.toString(), new Object[] { id });
		}
	}
}
