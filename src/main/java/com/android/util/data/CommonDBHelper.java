/*
 * Stores usage statistics rows in a local SQLite database named CommonDb and moves them through a
 * simple upload cycle. onCreate builds the statistics table; addStatisticsData inserts a caller's
 * records with upload set to 0. getStatisticsTable reads rows back, filtered by upload state and
 * by optional user and function. uploadedStatisticsData sets upload to 1 for the ids it is given.
 * Each write method runs its batch in one transaction, so a failing statement leaves none of that
 * batch applied. If the database cannot be opened, the error is printed and the method does
 * nothing or returns null.
 */
package com.android.util.data;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.android.util.provider.data.Statistics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CommonDBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "CommonDb";

	public CommonDBHelper(Context context, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, DB_NAME, factory, version);

	}

	/**
	 * The transaction means a failed CREATE leaves no partial schema; the exception is printed
	 * rather than rethrown.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.beginTransaction();
		try {
			createStatisticsTable(db);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	private void createStatisticsTable(SQLiteDatabase db) {
		// IF NOT EXISTS makes a repeated run harmless. createtime is CHAR(19), the length of the
		// yyyy-MM-dd HH:mm:ss text written by addStatisticsData. upload holds 0 for new rows and 1
		// once they are marked.
		String sql = "CREATE TABLE IF NOT EXISTS statistics(id INTEGER PRIMARY KEY AUTOINCREMENT, user VARCHAR(32) NOT NULL, function VARCHAR(32) DEFAULT '', date CHAR(10) DEFAULT '', time INTEGER DEFAULT 0, upload smallint DEFAULT 0, createtime CHAR(19));";
		db.execSQL(sql);
	}

	/**
	 * Returns null, not an empty list, when no row matches or the database cannot be opened, so
	 * callers must check for null. For example, user "u1", an empty function and hadUpload false
	 * give "... where upload=0 and user=?" with args {"u1"}. Only id, function, date and time are
	 * filled in on each item.
	 */
	public List<Statistics> getStatisticsTable(String user, String function,
			boolean hadUpload) {
		List<Statistics> statisticss = null;
		String sql = "select id,function, date,time from statistics";
		// Only 0 or 1 is concatenated here. The user and function values go through bound arguments.
		sql += " where upload=" + (hadUpload ? 1 : 0);
		List<String> args = new ArrayList<String>();
		if (!TextUtils.isEmpty(user)) {
			sql += " and user=?";
			args.add(user);
		}
		if (!TextUtils.isEmpty(function)) {
			sql += " and function=?";
			args.add(function);
		}
		// rawQuery takes null when there are no placeholders, and the order of args matches the
		// order in which the ? marks were appended above.
		String[] selectionArgs = args.isEmpty() ? null : args.toArray(new String[0]);
		SQLiteDatabase db = null;
		try {
			db = getReadableDatabase();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		if (null != db) {
			Cursor cursor = db.rawQuery(sql, selectionArgs);
			if (null != cursor) {
				int len = cursor.getCount();
				int idx_id = cursor.getColumnIndex("id");
				int idx_function = cursor.getColumnIndex("function");
				int idx_date = cursor.getColumnIndex("date");
				int idx_time = cursor.getColumnIndex("time");
				// A zero count leaves the result null instead of allocating an empty list.
				if (len > 0) {
					statisticss = new ArrayList<Statistics>(len);
					while (cursor.moveToNext()) {
						Statistics item = new Statistics();
						item.setId(cursor.getInt(idx_id));
						item.setFunction(cursor.getString(idx_function));
						item.setDate(cursor.getString(idx_date));
						item.setTime(cursor.getInt(idx_time));
						statisticss.add(item);
					}
				}
				cursor.close();
			}
		}
		return statisticss;
	}

	/**
	 * Ignores the call when user is empty or the list is null or empty, and skips null items.
	 * Every row in one call gets upload 0 and shares one createtime, taken once before the loop.
	 * time is bound as decimal text, so 42 goes in as "42".
	 */
	public void addStatisticsData(String user, List<Statistics> statisticss) {
		if (TextUtils.isEmpty(user) || null == statisticss
				|| statisticss.size() <= 0) {
			return;
		}
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		if (null != db) {
			try {
				db.beginTransaction();
				String sql = "insert into statistics(user, function, date, time, upload, createtime) values (?, ?, ?, ?, ?, ?)";
				SimpleDateFormat dtf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				Date now = new Date(System.currentTimeMillis());
				String createtime = dtf.format(now);
				for (Statistics item : statisticss) {
					if (null != item) {
						db.execSQL(
								sql,
								new String[] { user, item.getFunction(),
										item.getDate(),
										String.valueOf(item.getTime()),
										String.valueOf(0), createtime });
					}
				}
				// Reached only if every insert succeeded; otherwise endTransaction rolls the whole
				// batch back.
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}

	}

	/**
	 * Rows are matched only by id, so the items must carry stored ids, such as those filled in by
	 * getStatisticsTable. An id that matches no row updates nothing. All updates in the list
	 * commit together or not at all.
	 */
	public void uploadedStatisticsData(List<Statistics> statisticss) {
		if (null == statisticss || statisticss.size() <= 0) {
			return;
		}
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		if (null != db) {
			try {
				db.beginTransaction();
				String sql = "update statistics set upload=1 where id=?";
				for (Statistics item : statisticss) {
					if (null != item) {
						db.execSQL(sql,
								new String[] { String.valueOf(item.getId()) });
					}
				}
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
	}
}
