/*
 * Keeps the signed-in user's profile settings in one SQLite table, keyed by the hxid column.
 * Callers pass either a DbSetting or a User. Both overloads of saveDatas and updateInfo turn the
 * object into one string per column and pass them to a private builder. That builder writes SQL
 * that holds only the non-empty fields. getDatas reads every row back into one DbSetting, and
 * isExist lets a caller choose between insert and update for a given hxid. All public methods are
 * synchronized on the instance and share the writable handle opened in the constructor.
 */
package com.obrenia.db.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.obrenia.db.data.DbSetting;
import com.obrenia.taoquanzi.data.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 配置信息
 */
public class SettingsDbHelper {
	private BaseDatabaseHelper dbHelper;
	/**
	 * Writable handle opened once in the constructor; the public methods other than deleteData
	 * check that it is non-null and open before using it.
	 */
	private  SQLiteDatabase mdb ;

	/**配置表**/
	public final static String TABLE_NAME = "mysetting";
	/**昵称**/
	public final static String PREF_NICKNAME = "nickname";
	/**环信ID**/
	public final static String PREF_HXID = "hxid";
	/**UserID**/
	public final static String PREF_USERID = "userid";
	/**用户名**/
	public final static String PREF_USERNAME = "username";
	/**用户手机**/
	public final static String PREF_MOBILE = "mobile";
	/**密码**/
	public final static String PREF_PWD = "pwd";
	/**公司**/
	public final static String PREF_COMPANY = "company";
	/**地区**/
	public final static String PREF_AREA = "area";
	/**认证标识**/
	public final static String PREF_AUTH = "Authenticate";
	/**头像**/
	public final static String PREF_AVATAR = "avatar";
	/**极光推送ID**/
	public final static String PREF_JPUSHID = "jpushid";
	/**真实姓名**/
	public final static String PREF_TRUENAME = "truename";
	/**用户身份**/
	public final static String PREF_IDENTIFY = "identify";
	/***是否第一次**/
	public final static String PREF_FIRSTTIME = "firsttime";
	
	
	/**
	 * The database is opened here rather than on first use, so every later call reuses this one
	 * handle.
	 */
	public SettingsDbHelper(Context context) {
		dbHelper = BaseDatabaseHelper.getInstance(context);
		mdb = dbHelper.getWritableDatabase();
	}

	/** 删除数据*/
	public synchronized void deleteData(SQLiteDatabase mdb, String hxid) {
		if(mdb == null) {
			return;
		}
		// Works on the handle passed in rather than the field. String.valueOf turns a null hxid
		// into the text "null", which matches only a row that stored that literal text.
		String sql = "delete from " + TABLE_NAME + " where 1=1 " + "and "
				+ PREF_HXID + " = ? ;"; 
		mdb.execSQL(sql, new Object[] { String.valueOf(hxid) }); 
	}

	/** 保存数据*/
	public synchronized void saveDatas(DbSetting datas){
		if(datas == null || mdb == null || (!mdb.isOpen())) {
			return;
		}
		// Arguments must follow insertFriend's parameter order exactly; every one is a String, so
		// the compiler would not catch two swapped fields.
		insertFriend(mdb, datas.getUsername(), datas.getHxid(), datas.getUserid(),
				datas.getNickname(), datas.getCompany(), datas.getMobile()
				, datas.getPwd(), datas.getArea(), datas.getAuthenticate(), datas.getAvatar(), datas.getJpushid(), datas.getTruename(), 
				datas.getIdentify(), datas.getFirsttime());
	}
	
	/** 保存数据*/
	public synchronized void saveDatas(User datas){
		if(datas == null || mdb == null || (!mdb.isOpen())) {
			return;
		}
		// Same mapping for User, except the boolean authenticated flag becomes "1" or "0", so this
		// path always writes the Authenticate column.
		insertFriend(mdb, datas.getUserName(), datas.getHxid(), datas.getUserId(),
				datas.getNick(), datas.getCompany(), datas.getMobile()
				, datas.getPasswd(), datas.getArea(), datas.getAuthenticated() ? "1" : "0", datas.getAvatar(), datas.getJpushid(), datas.getTurename(), 
				datas.getIdentity(), datas.getFirsttime());
	}

	/** 
	 * 向表中插入一条数据，空字段不写入
	 */
	private void insertFriend(SQLiteDatabase db, String USERNAME, String HXID,
			String USERID, String NICKNAME, String COMPANY, String MOBILE, 
			String PWD, String AREA, String AUTH,  String AVATAR,  String JPUSHID, 
			String TRUENAME, String IDENTIFY, String FIRSTTIME) {
		if(db == null) {
			return;
		}
		// hxid is always the first column and placeholder; each later field appends a column name,
		// a "?" and an argument in the same order, keeping the three aligned. Example: with only
		// username and mobile set, columns become (hxid,username,mobile) and values become ?, ?,
		// ?.
		String values = "?";
		String columns = " (" + PREF_HXID;
		List<Object> args = new ArrayList<Object>();
		// Unlike the other fields, hxid is never skipped; a null hxid is bound as the text "null"
		// through String.valueOf.
		args.add(String.valueOf(HXID));
		// Null and empty strings are both left out of the insert, so those columns get whatever
		// the table gives an omitted column rather than an empty string.
		if(!TextUtils.isEmpty(USERNAME)) {
		columns += "," + PREF_USERNAME;
		values += ", ?";
		args.add(USERNAME);
		}
		if(!TextUtils.isEmpty(USERID)) {
			columns += "," + PREF_USERID;
			values += ", ?";
			args.add(USERID);
		}
		if(!TextUtils.isEmpty(NICKNAME)) {
			columns += "," + PREF_NICKNAME;
			values += ", ?";
			args.add(NICKNAME);
		}
		if(!TextUtils.isEmpty(COMPANY)) {
			columns += "," + PREF_COMPANY;
			values += ", ?";
			args.add(COMPANY);
		}
		if(!TextUtils.isEmpty(MOBILE)) {
			columns += "," + PREF_MOBILE;
			values += ", ?";
			args.add(MOBILE);
		}
		if(!TextUtils.isEmpty(PWD)) {
			columns += "," + PREF_PWD;
			values += ", ?";
			args.add(PWD);
		}
		if(!TextUtils.isEmpty(AREA)) {
			columns += "," + PREF_AREA;
			values += ", ?";
			args.add(AREA);
		}
		if(!TextUtils.isEmpty(AUTH)) {
			columns += "," + PREF_AUTH;
			values += ", ?";
			args.add(AUTH);
		}
		if(!TextUtils.isEmpty(AVATAR)) {
			columns += "," + PREF_AVATAR;
			values += ", ?";
			args.add(AVATAR);
		}
		if(!TextUtils.isEmpty(JPUSHID)) {
			columns += "," + PREF_JPUSHID;
			values += ", ?";
			args.add(JPUSHID);
		}
		if(!TextUtils.isEmpty(TRUENAME)) {
			columns += "," + PREF_TRUENAME;
			values += ", ?";
			args.add(TRUENAME);
		}
		if(!TextUtils.isEmpty(IDENTIFY)) {
			columns += "," + PREF_IDENTIFY;
			values += ", ?";
			args.add(IDENTIFY);
		}
		if(!TextUtils.isEmpty(FIRSTTIME)) {
			columns += "," + PREF_FIRSTTIME;
			values += ", ?";
			args.add(FIRSTTIME);
		}
		columns += ")";
		String sql = "insert into " + TABLE_NAME + columns + " values(" + values + ");"; 
		db.execSQL(sql, args.toArray());
	}
 
	/** 
	 * 从表中获取数据
	 */
	public synchronized DbSetting getDatas() {
		if(mdb == null || (! mdb.isOpen())) {
			return null;
		}
		// Stays null when the table has no rows, so callers must handle a null result as well as
		// the closed-database case.
		DbSetting data = null;
		String sql = "select * from " + TABLE_NAME + " ;"; 
		Cursor cursor = mdb.rawQuery(sql, null);
		if(cursor != null) {
			int count = cursor.getCount();
			if(count > 0) {
				int idxUsername = cursor.getColumnIndex(PREF_USERNAME);
				int idxHxid = cursor.getColumnIndex(PREF_HXID);
				int idxUserid = cursor.getColumnIndex(PREF_USERID);
				int idxNickname = cursor.getColumnIndex(PREF_NICKNAME);
				int idxCompany = cursor.getColumnIndex(PREF_COMPANY);
				int idxMobile = cursor.getColumnIndex(PREF_MOBILE);
				int idxPwd = cursor.getColumnIndex(PREF_PWD);
				int idxArea = cursor.getColumnIndex(PREF_AREA);
				int idxAuth = cursor.getColumnIndex(PREF_AUTH);
				int idxAvatar = cursor.getColumnIndex(PREF_AVATAR);
				int idxJpush = cursor.getColumnIndex(PREF_JPUSHID);
				int idxTruename = cursor.getColumnIndex(PREF_TRUENAME);
				int idxIdentify = cursor.getColumnIndex(PREF_IDENTIFY);
				int idxFirsttime = cursor.getColumnIndex(PREF_FIRSTTIME);
				data = new DbSetting();
				// Every row overwrites the same object, so with more than one row the result holds
				// the values of the last row the cursor returns.
				while(cursor.moveToNext()) {
					data.setArea(cursor.getString(idxArea));
					data.setAuthenticate(cursor.getString(idxAuth));
					String avatarUrl = cursor.getString(idxAvatar);
					// A stored literal string "null" becomes an empty avatar, while a real SQL
					// NULL comes back from getString as null and is passed through unchanged.
					if(!TextUtils.isEmpty(avatarUrl) && "null".equals(avatarUrl)) {
						avatarUrl = "";
					}
					data.setAvatar(avatarUrl);
					data.setCompany(cursor.getString(idxCompany));
					data.setFirsttime(cursor.getString(idxFirsttime));
					data.setHxid(cursor.getString(idxHxid));
					data.setIdentify(cursor.getString(idxIdentify));
					data.setJpushid(cursor.getString(idxJpush));
					data.setNickname(cursor.getString(idxNickname));
					String pwd = cursor.getString(idxPwd);
					// An empty or "0" password is normalised to "", so a stored "0" reads back as
					// empty.
					if(TextUtils.isEmpty(pwd) || "0".equals(pwd)) {
						pwd = "";
					}
					data.setPwd(pwd);
					data.setTruename(cursor.getString(idxTruename));
					data.setUserid(cursor.getString(idxUserid));
					data.setUsername(cursor.getString(idxUsername));
					data.setMobile(cursor.getString(idxMobile));
				}
			}
			cursor.close();
		}
		return data;
	}
	
	/** 
	 * 更新所有信息
	 * @param data
	 */
	public synchronized void updateInfo(DbSetting data) {
		if(mdb == null || (! mdb.isOpen()) || data == null) {
			return ;
		}
		//更新内容
		updateInfo(mdb, data.getHxid(), data.getUsername(),  data.getUserid(), 
			data.getNickname(), data.getCompany(), 
			data.getMobile(), data.getPwd(), 
			data.getArea(), data.getAuthenticate(),
			data.getAvatar(), data.getJpushid(), data.getTruename(), data.getIdentify(), data.getFirsttime());
	}
	
	/** 
	 * 更新所有信息
	 * @param data
	 */
	public synchronized void updateInfo(User data) {
		if(mdb == null || (! mdb.isOpen()) || data == null) {
			return ;
		}
		//更新内容
		updateInfo(mdb, data.getHxid(), data.getUserName(),  data.getUserId(), 
			data.getNick(), data.getCompany(), 
			data.getMobile(), data.getPasswd(), 
			data.getArea(), data.getAuthenticated() ? "1" : "0",
			data.getAvatar(), data.getJpushid(), data.getTurename(), data.getIdentity(), data.getFirsttime());
	}
	
	/** 
	 * 按环信ID更新数据，空字段不更新
	 */
	private void updateInfo(SQLiteDatabase db, String hxid, String username, 
			String userid, String nickname, String company, String mobile, 
			String pwd, String area, String Authenticate, String avatar,
			String jpushid, String truename, String identify, String firsttime) {
		// Without an hxid there is no row to target, so the whole update is skipped.
		if(db == null || TextUtils.isEmpty(hxid)) {
			return ;
		}
		// Each non-empty field appends "column =?," and its argument; fields left null or empty
		// keep their current value in the row.
		String setting = "";
		List<Object> args = new ArrayList<Object>();
		if(!TextUtils.isEmpty(username)) {
		setting += PREF_USERNAME + " =?,";
		args.add(username);
		}
		if(!TextUtils.isEmpty(userid)) {
			setting += PREF_USERID + "=?,";
			args.add(userid);
		}
		if(!TextUtils.isEmpty(nickname)) {
			setting += PREF_NICKNAME + " =?,";
			args.add(nickname);
		}
		if(!TextUtils.isEmpty(company)) {
			setting += PREF_COMPANY + "=?,";
			args.add(company);
		}
		if(!TextUtils.isEmpty(mobile)) {
			setting += PREF_MOBILE + " =?,";
			args.add(mobile);
		}
		if(!TextUtils.isEmpty(pwd)) {
			setting += PREF_PWD + " =?,";
			args.add(pwd);
		}
		if(!TextUtils.isEmpty(area)) {
			setting += PREF_AREA + " =?,";
			args.add(area);
		}
		if(!TextUtils.isEmpty(Authenticate)) {
			setting += PREF_AUTH + " =?,";
			args.add(Authenticate);
		}
		if(!TextUtils.isEmpty(avatar)) {
			setting += PREF_AVATAR + " =?,";
			args.add(avatar);
		}
		if(!TextUtils.isEmpty(jpushid)) {
			setting += PREF_JPUSHID + " =?,";
			args.add(jpushid);
		}
		if(!TextUtils.isEmpty(truename)) {
			setting += PREF_TRUENAME + " =?,";
			args.add(truename);
		}
		if(!TextUtils.isEmpty(identify)) {
			setting += PREF_IDENTIFY + " =?,";
			args.add(identify);
		}
		if(!TextUtils.isEmpty(firsttime)) {
			setting += PREF_FIRSTTIME + " =?,";
			args.add(firsttime);
		}
		// Drops the trailing comma left by the last assignment. Example: username and pwd set give
		// "username =?,pwd =?,", which becomes "username =?,pwd =?".
		setting = setting.substring(0, (setting.length() - 1));
		String sql = "update " + TABLE_NAME + " set ";
		sql += setting + " where " + PREF_HXID + " = ? ;" ; 
		// hxid goes last because its placeholder is the final one, in the where clause.
		args.add(hxid);
		db.execSQL(sql, args.toArray());  
	}
	
	/**判断对应环信ID的配置是否存在*/
	public synchronized boolean isExist(String hxid){
		// False is also returned when the database is closed or missing, so false alone does not
		// prove that no row exists for this hxid.
		boolean isExist = false;
		if(mdb == null || (!mdb.isOpen())) {
			return isExist;
		}
		String sql = "select * from " + TABLE_NAME + " where 1=1 and "
				+ PREF_HXID + " =  ?;";
		Cursor c = mdb.rawQuery(sql, new String[] { String.valueOf(hxid) });
		if(c != null) {
			int count = c.getCount();
			if(count > 0) {
				isExist = true;
				c.close();
			} else {
				c.close();
			}
		}
		return isExist;
	}
}
