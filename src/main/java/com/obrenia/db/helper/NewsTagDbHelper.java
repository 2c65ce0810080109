/*
 * Keeps unread markers and unread counts for the list sections in the newstag table of the shared
 * database. init must store a Context before the first getInstance, because the constructor opens
 * the database through BaseDatabaseHelper using that static Context. Every query builds its filter
 * with where, which appends the SQL and its bind arguments in the same order. Methods whose
 * statement needs an argument before the filter put it at the front of the list. CloseDb closes
 * the database and drops the instance, so the next getInstance opens it again.
 */
package com.obrenia.db.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.SparseArray;

import com.obrenia.taoquanzi.Constant;
import com.obrenia.taoquanzi.data.JpushListExtras;

import java.util.ArrayList;
import java.util.List;

/**
 * 最新消息未读标记（newstag 表）。
 * <p>
 * mmode 为 "newtag"（Constant.Mode_NewTag）的行标记列表中一条新信息；mmode 为 "total"（Constant.Mode_Total）
 * 的行属于栏目的未读计数：itemid 为空的一行保存计数 unnum，带 itemid 的行记录该条仍计在内。
 * mtype 为栏目（buy、sell、job、resume、buy2、sell2、tcb），cateid 为分类（job/resume 的栏目总数用 "total"）。
 * 各方法中为空的 cateid、itemid 不作为条件。
 */
public class NewsTagDbHelper {
	public static final String TABLE_NAME = "newstag";
	public static final String column_mmode = "mmode";
	public static final String column_mtype = "mtype";
	public static final String column_cateid = "cateid";
	public static final String column_itemid = "itemid";
	public static final String column_unnum = "unnum";
	public static final String column_mtime = "mtime";


	/**
	 * The handle is static so that CloseDb can clear it. Every public method checks isOpen first
	 * and returns a default when the handle is null or closed.
	 */
	private static SQLiteDatabase mdb = null;
	private BaseDatabaseHelper dbHelper;
	private static NewsTagDbHelper instance;
	/**
	 * init must set this before getInstance is first called, because the constructor passes it to
	 * BaseDatabaseHelper.
	 */
	public static Context mContext;

	private NewsTagDbHelper() {
		dbHelper = BaseDatabaseHelper.getInstance(mContext);
		mdb = dbHelper.getWritableDatabase();
	}

	public static void init(Context context) {
		mContext = context;
	}

	public static NewsTagDbHelper getInstance() {
		if (instance == null) {
			// The second null test inside the lock stops two threads that both saw null from each
			// building an instance.
			synchronized (NewsTagDbHelper.class) {
				if (instance == null) {
					instance = new NewsTagDbHelper();
				}
			}
		}
		return instance;
	}

	public static void CloseDb() {
		if (instance != null) {
			if (BaseDatabaseHelper.dataHelper != null) {
				// After closing through BaseDatabaseHelper, the instance and handle are cleared.
				// The next getInstance then builds a new helper and reopens the database.
				BaseDatabaseHelper.getInstance(mContext).closeDB();
			}
			instance = null;
			mdb = null;
		}
	}

	/** where 条件：mode、type 必有，cateid、itemid 非空时才加 */
	private String where(List<String> args, String mode, String type, String cateid, String itemid) {
		// Placeholders and args must stay in step: mode and type are bound first, then cateid and
		// itemid only when they are non-empty. Example: where(args, m, "job", "", "7") gives "
		// where mmode = ? and mtype = ? and itemid = ?" with args [m, "job", "7"], and the empty
		// cateid matches any category.
		String sql = " where " + column_mmode + " = ? and " + column_mtype + " = ?";
		args.add(mode);
		args.add(type);
		if (!TextUtils.isEmpty(cateid)) {
			sql += " and " + column_cateid + " = ?";
			args.add(cateid);
		}
		if (!TextUtils.isEmpty(itemid)) {
			sql += " and " + column_itemid + " = ?";
			args.add(itemid);
		}
		return sql;
	}

	private boolean isOpen() {
		return mdb != null && mdb.isOpen();
	}

	/** 记录一条新信息的标记 */
	public synchronized void saveData(String mode, String type, String cateid, String itemid) {
		// Requiring an itemid keeps these rows out of the "itemid is null" filters that the count
		// methods use. unnum is stored as 0, and mtime as the current milliseconds in text form.
		if (!isOpen() || TextUtils.isEmpty(mode) || TextUtils.isEmpty(type) || TextUtils.isEmpty(itemid)) {
			return;
		}
		String sql = "insert into " + TABLE_NAME + " (" + column_mmode + "," + column_mtype + ","
				+ column_cateid + "," + column_itemid + "," + column_unnum + "," + column_mtime
				+ ") values(?, ?, ?, ?, 0, ?);";
		mdb.execSQL(sql, new Object[] { mode, type, cateid, itemid, String.valueOf(System.currentTimeMillis()) });
	}

	/**
	 * A null cateid or itemid widens the match: isExist(mode, type, null, null) is true if any row
	 * of that mode and type exists.
	 */
	public synchronized boolean isExist(String mode, String type, String cateid, String itemid) {
		boolean isExist = false;
		if (!isOpen() || mode == null || type == null) {
			return isExist;
		}
		List<String> args = new ArrayList<String>();
		String sql = "select * from " + TABLE_NAME + where(args, mode, type, cateid, itemid) + ";";
		Cursor c = mdb.rawQuery(sql, args.toArray(new String[0]));
		if (c != null) {
			isExist = c.getCount() > 0;
			c.close();
		}
		return isExist;
	}

	public synchronized void deleteData(String mode, String type, String cateid, String itemid) {
		if (!isOpen() || mode == null || type == null) {
			return;
		}
		List<String> args = new ArrayList<String>();
		// When both cateid and itemid are empty, this deletes every row of the given mode and
		// type.
		String sql = "delete from " + TABLE_NAME + where(args, mode, type, cateid, itemid) + ";";
		mdb.execSQL(sql, args.toArray());
	}

	/** 新信息标记，以 itemid 为键 */
	public synchronized SparseArray<JpushListExtras> getNewsTag(String mode, String type, String cateid) {
		SparseArray<JpushListExtras> tags = new SparseArray<JpushListExtras>();
		if (!isOpen() || mode == null || type == null) {
			return tags;
		}
		List<String> args = new ArrayList<String>();
		String sql = "select * from " + TABLE_NAME + where(args, mode, type, cateid, null) + ";";
		Cursor cursor = mdb.rawQuery(sql, args.toArray(new String[0]));
		if (cursor != null) {
			int idxItemid = cursor.getColumnIndex(column_itemid);
			int idxUnnum = cursor.getColumnIndex(column_unnum);
			int idxMtime = cursor.getColumnIndex(column_mtime);
			while (cursor.moveToNext()) {
				String itemid = cursor.getString(idxItemid);
				// Rows whose itemid is empty or not all digits, such as count rows, are skipped
				// because the key must be an int. If two rows share an itemid, the one read later
				// replaces the earlier one.
				if (!TextUtils.isEmpty(itemid) && TextUtils.isDigitsOnly(itemid)) {
					JpushListExtras extras = new JpushListExtras();
					extras.setNum(cursor.getInt(idxUnnum));
					extras.setTime(cursor.getString(idxMtime));
					tags.put(Integer.parseInt(itemid), extras);
				}
			}
			cursor.close();
		}
		return tags;
	}

	/** 栏目（或分类）的未读数 */
	public synchronized int getToal(String type, String cateid) {
		int total = 0;
		if (!isOpen() || type == null) {
			return total;
		}
		List<String> args = new ArrayList<String>();
		// Only count rows (itemid is null) are summed, and an empty cateid adds up every category
		// of the type. Example: job count rows with cateid "1" holding 3 and "2" holding 4 give 7
		// for getToal("job", null) and 3 for getToal("job", "1").
		String sql = "select sum(" + column_unnum + ") from " + TABLE_NAME
				+ where(args, Constant.Mode_Total, type, cateid, null) + " and " + column_itemid + " is null;";
		Cursor c = mdb.rawQuery(sql, args.toArray(new String[0]));
		if (c != null) {
			if (c.moveToFirst()) {
				total = c.getInt(0);
			}
			c.close();
		}
		return total;
	}

	/** 未读数加 num，没有计数行时新建 */
	public synchronized void addTotal(String type, String cateid, int num) {
		if (!isOpen() || TextUtils.isEmpty(type)) {
			return;
		}
		List<String> args = new ArrayList<String>();
		// The filter is kept as a string so the update below can reuse it with the same args.
		String where = where(args, Constant.Mode_Total, type, cateid, null) + " and " + column_itemid + " is null";
		Cursor c = mdb.rawQuery("select * from " + TABLE_NAME + where + ";", args.toArray(new String[0]));
		boolean exist = c.getCount() > 0;
		c.close();
		if (exist) {
			// num goes to the front of args because its placeholder in "unnum + ?" comes before
			// the where placeholders. With an empty cateid, num is added to every count row of the
			// type.
			args.add(0, String.valueOf(num));
			mdb.execSQL("update " + TABLE_NAME + " set " + column_unnum + " = " + column_unnum + " + ?" + where + ";",
					args.toArray());
		} else {
			// When no count row exists yet, one is inserted with unnum = num and no itemid, so
			// later getToal, addTotal and decTotal calls find it.
			String sql = "insert into " + TABLE_NAME + " (" + column_mmode + "," + column_mtype + ","
					+ column_cateid + "," + column_unnum + "," + column_mtime + ") values(?, ?, ?, ?, ?);";
			mdb.execSQL(sql, new Object[] { Constant.Mode_Total, type, cateid, num, String.valueOf(System.currentTimeMillis()) });
		}
	}

	/** 未读数减 num，不小于 0 */
	public synchronized void decTotal(String type, String cateid, int num) {
		if (!isOpen() || type == null) {
			return;
		}
		List<String> args = new ArrayList<String>();
		// num is bound first because "unnum - ?" comes before the where placeholders.
		args.add(String.valueOf(num));
		// max(..., 0) keeps the count from going negative: unnum 3 minus num 5 stores 0, not -2.
		String sql = "update " + TABLE_NAME + " set " + column_unnum + " = max(" + column_unnum + " - ?, 0)"
				+ where(args, Constant.Mode_Total, type, cateid, null) + " and " + column_itemid + " is null;";
		mdb.execSQL(sql, args.toArray());
	}

	/** 清除栏目（或分类）的未读数和计在其中的各条 */
	public synchronized void clearTotal(String type, String cateid) {
		// No itemid filter is applied, so both the count row and the item rows for that type and
		// cateid are removed. An empty cateid clears every category of the type.
		deleteData(Constant.Mode_Total, type, cateid, null);
	}
}
