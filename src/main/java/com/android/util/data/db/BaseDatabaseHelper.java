package com.android.util.data.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * 一张缓存表的帮助类的基类
 * <p>
 * {@link DatabaseHelperManager} keeps one of each, hands it the shared database and creates its
 * table from {@link #getTableCreateCommand()}.
 */
public abstract class BaseDatabaseHelper {

	/**
	 * 设置数据库实例
	 */
	public abstract void setDatabase(SQLiteDatabase db);

	/**
	 * 在该数据库上执行sql
	 */
	public abstract void executeSql(String sql);

	/**
	 * 建表的sql
	 */
	public abstract String getTableCreateCommand();

	/**
	 * 数据库版本升级
	 */
	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
