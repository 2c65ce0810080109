/*
 * Keeps one shared SQLite helper per process for the app's local data and names the database file
 * after the id stored in SharePreferenceUtils, so each account gets its own file. onCreate builds
 * all eleven tables in their latest form, and onUpgrade brings older files up to DATABASE_VERSION
 * step by step. Table helpers such as ClassifyDbHelper get the helper through getInstance. closeDB
 * closes the database and clears the cached instance, so the next getInstance opens a file named
 * after the id current at that time.
 */
package com.obrenia.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obrenia.taoquanzi.utils.SharePreferenceUtils;

/**
 * demo helper类 需要重新启用新的数据库的时候，修改NAME
 * 
 */
public class BaseDatabaseHelper extends SQLiteOpenHelper {


	/**
	 * Raising this value only triggers onUpgrade on existing files. Each bump needs a matching
	 * step there, and the CREATE strings below must already hold the new columns so that fresh
	 * installs match upgraded ones.
	 */
	private static final int DATABASE_VERSION = 4; // 起始版本1，每次修改版本自增
	/**
	 * friends 朋友表
	 * 	{@link #USERNAME_TABLE_CREATE}
	 */
	private static final String USERNAME_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS friends ("
			+ "username TEXT, " + "nick TEXT ," + "company TEXT ,"
			+ "mobile TEXT ," + "authy TEXT ," + "address TEXT ,"
			+ "unreadMsgCount INTEGER ," + "header TEXT ," + "is_follow INTEGER ,"
			+ "is_friend INTEGER ," + "userid INTEGER ," + "hxid TEXT ," + "avatar TEXT ,"
			+ "avtime TEXT ,"+"ftype INTEGER default 0,"+ "remark TEXT );";
	/**
	 * notificaion_msg 好友邀请表
	 * {@link #NOTIFICATION_TABLE_CREATE}
	 */
	private static final String NOTIFICATION_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "
			+ "notificaion_msgs ("
			+ "userid TEXT, "
			+ "groupid TEXT, "
			+ "groupname TEXT, "
			+ "reason TEXT, "
			+ "status INTEGER, "
			+ "save_time TEXT, "
			+ "nick TEXT, "
			+ "vtruename INTEGER, "
			+ "avatar TEXT, " + "adddress TEXT " + "); ";

	/**
	 * ATTEMTIOM_TABLE_CREATE 关注表
	 */
	private static final String ATTEMTIOM_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS attentioner ("
			+ "userid INTEGER, "
			+ "username TEXT, "
			+ "nickname TEXT, "
			+ "company TEXT, "
			+ "mobile TEXT, "
			+ "vtruename INTEGER, "
			+ "address TEXT, " + "hxid TEXT, " + "avatarpic TEXT);";
	
	/**
	 * ATTEMTIOM_TABLE_DISSCOVER 发现表
	 */
	private static final String ATTEMTIOM_TABLE_DISSCOVER = "CREATE TABLE IF NOT EXISTS discover ("
			+ "itemid INTEGER, "
			+ "title TEXT, "
			+ "thumb TEXT, "
			+ "thumb1 TEXT, "
			+ "thumb2 TEXT, "
			+ "addtime TEXT, "
			+ "cateid TEXT, "
			+ "can_del INTEGER, "
			+ "username TEXT, "
			+ "nickname TEXT, "
			+ "introduce TEXT, "
			+ "amount TEXT, "
			+ "company TEXT, "
			+ "address TEXT, "
			+ "item_id INTEGER, "
			+ "publicname TEXT, "
			+ "total TEXT, "
			+ "mpage INTEGER, " + "avatar TEXT, " + "hxid TEXT, " + "avtime TEXT, " + "url TEXT);";
	
	/**
	 * CONTAST_TABLE_CREATE 联系人表
	 */
	private static final String CONTAST_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS phone_constats ("
			+ "mphone TEXT, " + "hxid TEXT, " + "mtime TEXT, " + "mstatus INTEGER);";
	/**
	 * CONTAST_TABLE_SETTING 设置表
	 */
	private static final String CONTAST_TABLE_SETTING = "CREATE TABLE IF NOT EXISTS mysetting ("
			+ "username TEXT, " + "hxid TEXT, " + "userid TEXT, "
			+ "nickname TEXT, " + "company TEXT, " + "mobile TEXT, "
			+ "pwd TEXT, " + "area TEXT, " + "Authenticate TEXT, "
			+ "avatar TEXT, " + "jpushid TEXT, " + "truename TEXT, "
			+ "identify TEXT, " + "firsttime TEXT); ";
	/**
	 * COLLECT_TABLE_CREATE 收藏表
	 */
	private static final String COLLECT_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS mycollection ("
			+ "itemid INTEGER, " + "cate TEXT, " + "title TEXT, "
			+ "url TEXT, " + "amount TEXT, " + "thumb TEXT, " + "addtime TEXT, "
			+ "item_id INTEGER, " + "introduce TEXT, " + "company TEXT, "
			+ "address TEXT, " + "publicname TEXT, " + "cateid TEXT, "
			+ "avatarpic TEXT, " + "is_finish INTEGER, " + "page INTEGER); ";
	/**
	 * CLASSIFY_TABLE_CREATE 工作类型表
	 * {@link ClassifyDbHelper}
	 */
	private static final String CLASSIFY_TABLE_CREATE ="CREATE TABLE IF NOT EXISTS classify ("
			+ "cid INTEGER, " + "cname TEXT, " + "cthumb TEXT, "+"mtype INTEGER ); ";
	/**
	 * NEWSTAG_TABLE_CREATE 最新消息未读标记表
	 */
	private static final String NEWSTAG_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS newstag (" + "mmode TEXT, " + "mtype TEXT, " + "cateid TEXT, " + "itemid TEXT, " + "unnum INTEGER, "+"mtime TEXT ); ";
	/**
	 * SLIENT_TABLE_CREATE 屏蔽
	 */
	private static final String SLIENT_TABLE_CREATE ="CREATE TABLE IF NOT EXISTS slient ("
			+ "mtype TEXT, " + "hxid TEXT);";
	/**
	 * MICROTCB_TABLE_CREATE microtcb_table 表
	 */
	private static final String MICROTCB_TABLE_CREATE ="CREATE TABLE IF NOT EXISTS microtcb_table ("
			+ "id INTEGER, "+ "title TEXT, " + "thumb TEXT, " + "content TEXT, " + "sort INTEGER, "+"perlods INTEGER, "+"addtime TEXT, "+"url TEXT ); ";

	/**
	 * 数据库名称，一般格式，用户id_另一个区分名字
	 */
	private static final String NAME = "taoquanzi.db";

	/**
	 * The process-wide instance, set by getInstance and cleared by closeDB.
	 */
	public static BaseDatabaseHelper dataHelper;
	
	/**
	 * Only the first call's Context is used. Later calls get the cached helper, whatever context
	 * they pass, until closeDB resets it.
	 */
	public static BaseDatabaseHelper getInstance(Context mContext) {
		if (dataHelper == null) {
			synchronized (BaseDatabaseHelper.class) {
				if (dataHelper == null) {
					dataHelper = new BaseDatabaseHelper(mContext);
				}
			}
		}
		return dataHelper;
	}

	public BaseDatabaseHelper(Context context) {
		// The file name is worked out once, here, so a later change of the stored id has no effect
		// on an already built helper.
		super(context, getUserDatabaseName(context), null, DATABASE_VERSION);
	}

	/**
	 * 获取用户数据库的名称
	 */
	private static String getUserDatabaseName(Context context) {
		// The result is the id joined to the base name. For example, "abc" gives
		// "abc_taoquanzi.db", and by Java string concatenation a null id gives
		// "null_taoquanzi.db".
		String userid = SharePreferenceUtils.getInstance()
				.getHxid();
		return userid + "_" + NAME;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(USERNAME_TABLE_CREATE);
		db.execSQL(NOTIFICATION_TABLE_CREATE);
		db.execSQL(ATTEMTIOM_TABLE_CREATE);
		db.execSQL(ATTEMTIOM_TABLE_DISSCOVER);
		db.execSQL(CONTAST_TABLE_CREATE);
		db.execSQL(CONTAST_TABLE_SETTING);
		db.execSQL(COLLECT_TABLE_CREATE);
		db.execSQL(CLASSIFY_TABLE_CREATE);
		db.execSQL(NEWSTAG_TABLE_CREATE);
		db.execSQL(SLIENT_TABLE_CREATE);
		db.execSQL(MICROTCB_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The steps are chained through this counter, so an old file runs every step from its own
		// version onward. From 1, the steps for 1, 2 and 3 all run; from 2, the steps for 2 and 3;
		// from 3, only the last.
		int updataVersion=oldVersion;
		// Each step runs in its own transaction, so a failing statement rolls back just that step
		// and the exception propagates.
		if(oldVersion == 1){//当前的数据库版本是1   升级到版本2
			db.beginTransaction();
			try {
			// The tables are created with IF NOT EXISTS, so re-running these statements is
			// harmless if the tables are already there.
			db.execSQL(COLLECT_TABLE_CREATE);
			db.execSQL(CLASSIFY_TABLE_CREATE);
			db.execSQL(NEWSTAG_TABLE_CREATE);
			db.execSQL("alter TABLE friends add ftype INTEGER default 0;");
			db.execSQL("alter TABLE friends add remark TEXT;");
			updataVersion ++;
			db.setTransactionSuccessful(); 
			} finally {
				db.endTransaction();
			}
			
		}
		if(updataVersion == 2){
			db.beginTransaction();
			try {
			db.execSQL(SLIENT_TABLE_CREATE);
			db.execSQL(MICROTCB_TABLE_CREATE);
			updataVersion++;
			db.setTransactionSuccessful(); 
			} finally {
				db.endTransaction();
			}
		}
		if(updataVersion==3){
			db.beginTransaction();
			try {
			// This is the last step, so the counter is not advanced.
			db.execSQL("alter TABLE discover add url TEXT ;");
			db.setTransactionSuccessful(); 
			} finally {
				db.endTransaction();
			}
		}
	}
	
	/**
	 * This acts on the static shared instance, not on the object it is called through. Clearing
	 * the instance makes the next getInstance build a fresh helper.
	 */
	public void closeDB(){
		if(dataHelper!=null){
			try{
				SQLiteDatabase db=dataHelper.getWritableDatabase();
				db.close();
			}catch(Exception ex){
				ex.printStackTrace();
			}
			dataHelper=null;
		}
	}
	
	
}
