/*
 * Reads and writes the magazine SQLite table that backs the magazine cache. setDatabase must be
 * called first; until then queries return null and writes do nothing. Filters and update fields
 * are built into SQL strings, where an empty string or -1 means no filter or leave unchanged, and
 * text values are quoted with sqlEscapeString. The bulk methods wrap single-row inserts and
 * updates in one transaction each, and DbMagazine carries one row including its download and
 * reading state.
 */
package com.android.util.provider.magazine.cache.db;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.android.util.data.db.BaseDatabaseHelper;
import com.android.util.provider.magazine.data.Magazine;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelperMagazine extends BaseDatabaseHelper {

	/**
	 * None of these is -1, which the query, update and delete methods treat as any status or leave
	 * status as is.
	 */
	public final static int STATUS_DEFAULT = 0;
	public final static int STATUS_WAITING = 1;
	public final static int STATUS_DOWNLOADING = 2;
	public final static int STATUS_DOWNLOADED = 3;
	public final static int STATUS_DOWNLOAD_PAUSE = 4;
	public final static int STATUS_DELETED = 10;

	/**
	 * Set by setDatabase; the query and write methods check it for null before touching the
	 * database.
	 */
	private SQLiteDatabase mDb = null;

	@Override
	public String getTableCreateCommand() {
		// The last two columns have no declared type, which SQLite allows; they are read back with
		// getInt.
		String cmd = "CREATE TABLE IF NOT EXISTS magazine("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "name TEXT NOT NULL, " + "description TEXT DEFAULT '', "
				+ "time VARCHAR(10) DEFAULT '', "
				+ "image VARCHAR(1024) DEFAULT '', "
				+ "file VARCHAR(1024) DEFAULT '', "
				+ "status smallint DEFAULT 0, "
				+ "path TEXT DEFAULT '', "
				+ "createtime BIGINT, "
				+ "downloaded BIGINT DEFAULT 0, "
				+ "fileLength BIGINT DEFAULT 0, "
				+ "lastReadingPage DEFAULT 0, "
				+ "lastReadingScroll DEFAULT 0" + ");";

		return cmd;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	@Override
	public void setDatabase(SQLiteDatabase db) {
		mDb = db;
	}

	/**
	 * Returns matching rows, or null rather than an empty list when the database is unset, the
	 * cursor is null or nothing matches. Null or empty text filters and status -1 are skipped, so
	 * all-null arguments with -1 return every row.
	 */
	public List<DbMagazine> getMagazines(String id, String name, String startTime,
			String endTime, int status) {
		List<DbMagazine> magazines = null;
		if (mDb != null) {
			String sql = "select id, name, description, time, image, file, status, path, downloaded, fileLength, lastReadingPage, lastReadingScroll from magazine";
			// The always-true 1=1 lets every optional filter start with " and". For example, id
			// "7" and status 3 give "where 1=1 and id='7' and status=3".
			sql += " where 1=1";
			if (!TextUtils.isEmpty(id)) {
				sql += " and id=" + DatabaseUtils.sqlEscapeString(id);
			}
			if (!TextUtils.isEmpty(name)) {
				sql += " and name=" + DatabaseUtils.sqlEscapeString(name);
			}
			// time is compared as text, so ranges hold only when stored times sort correctly as
			// strings.
			if (!TextUtils.isEmpty(startTime)) {
				sql += " and time>=" + DatabaseUtils.sqlEscapeString(startTime);
			}
			if (!TextUtils.isEmpty(endTime)) {
				sql += " and time<=" + DatabaseUtils.sqlEscapeString(endTime);
			}
			if(-1 != status) {
				sql += " and status=" + status;
			}
			Cursor c = mDb.rawQuery(sql, null);
			if (c != null) {
				int count = c.getCount();
				if (count > 0) {
					// Column positions are the same for every row, so they are looked up once
					// before the loop.
					int idxId = c.getColumnIndex("id");
					int idxName = c.getColumnIndex("name");
					int idxDes = c.getColumnIndex("description");
					int idxTime = c.getColumnIndex("time");
					int idxImage = c.getColumnIndex("image");
					int idxFile = c.getColumnIndex("file");
					int idxPath = c.getColumnIndex("path");
					int idxStatus = c.getColumnIndex("status");
					int idxDownloaded = c.getColumnIndex("downloaded");
					int idxFileLength = c.getColumnIndex("fileLength");
					int idxLastReadingPage = c.getColumnIndex("lastReadingPage");
					int idxLastReadingScroll = c.getColumnIndex("lastReadingScroll");
					
					magazines = new ArrayList<DbMagazine>(count);
					while (c.moveToNext()) {
						DbMagazine item = new DbMagazine();
						item.setId(c.getString(idxId));
						item.setName(c.getString(idxName));
						item.setDescription(c.getString(idxDes));
						item.setTime(c.getString(idxTime));
						item.setImage(c.getString(idxImage));
						item.setFile(c.getString(idxFile));
						item.setPath(c.getString(idxPath));
						item.setStatus(c.getInt(idxStatus));
						item.setDownloaded(c.getLong(idxDownloaded));
						item.setFileLength(c.getLong(idxFileLength));
						item.setLastReadingPage(c.getInt(idxLastReadingPage));
						item.setLastReadingScroll(c.getInt(idxLastReadingScroll));

						magazines.add(item);
					}
				}
				c.close();
			}
		}
		return magazines;
	}

	/**
	 * Inserts one row: the seven text values are bound as parameters, while the numbers are
	 * written straight into the SQL. Throws SQLException when the insert fails, for example on a
	 * clashing id.
	 */
	public void insertItem(String id, String name, String description,
			String time, String image, String file, String path, int status, long downloaded, long fileLength, int lastReadingPage, int lastReadingScroll)
			throws SQLException {
		// Inserts and updates lock on this helper, so calls from different threads run one at a
		// time.
		synchronized (this) {
			if (mDb != null) {
				String sql = "insert into magazine (id, name, description, time, image, file, path, status, downloaded, fileLength, lastReadingPage, lastReadingScroll)";
				sql += " values(?, ?, ?, ?, ?, ?, ?, " + status + ", " + downloaded + "," + fileLength + "," + lastReadingPage + ", " + lastReadingScroll + ")";
				sql += ";";
				// String.valueOf keeps null values stored as the text "null"
				mDb.execSQL(sql, new Object[] { String.valueOf(id), String.valueOf(name),
						String.valueOf(description), String.valueOf(time), String.valueOf(image),
						String.valueOf(file), String.valueOf(path) });
			}
		}
	}

	/**
	 * Inserts all non-null items in one transaction. If any insert throws,
	 * setTransactionSuccessful is skipped and endTransaction rolls the whole batch back. A null or
	 * empty list does nothing.
	 */
	public void insertAllItems(List<DbMagazine> list) {
		if (mDb != null && list != null && list.size() > 0) {
			mDb.beginTransaction();
			try {
				for (int i = 0; i < list.size(); i++) {
					DbMagazine item = list.get(i);
					if (item != null) {
						insertItem(item.getId(), item.getName(), item.getDescription(),
								item.getTime(), item.getImage(),
								item.getFile(), item.getPath(), item.getStatus(), item.getDownloaded(), item.getFileLength(), item.getLastReadingPage(), item.getLastReadingScroll());
					}
				}
				mDb.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// Reached both after success and after a caught SQLException; only the success path
			// marked the transaction to be kept.
			mDb.endTransaction();
		}
	}

	/**
	 * Updates only the columns that are given a value: empty or null text and -1 numbers leave a
	 * column as it is, so this method cannot set text to empty or a number to -1. Nothing runs
	 * without an id, or when no column is given.
	 */
	public void updateItem(String id, String name, String description,
			String time, String image, String file, String path, int status, long downloaded, long fileLength, int lastReadingPage, int lastReadingScroll)
			throws SQLException {
		synchronized (this) {
			if (mDb != null) {
				if (!TextUtils.isEmpty(id)) {
					// Each part starts with a comma and substring(1) below drops the first one.
					// For example, name "A" and status 2 give ",name='A',status=2", then
					// "name='A',status=2".
					String setting = "";
					if (!TextUtils.isEmpty(name)) {
						setting += ",name=" + DatabaseUtils.sqlEscapeString(name);
					}
					if (!TextUtils.isEmpty(description)) {
						setting += ",description=" + DatabaseUtils.sqlEscapeString(description);
					}
					if (!TextUtils.isEmpty(time)) {
						setting += ",time=" + DatabaseUtils.sqlEscapeString(time);
					}
					if (!TextUtils.isEmpty(image)) {
						setting += ",image=" + DatabaseUtils.sqlEscapeString(image);
					}
					if (!TextUtils.isEmpty(file)) {
						setting += ",file=" + DatabaseUtils.sqlEscapeString(file);
					}
					if (!TextUtils.isEmpty(path)) {
						setting += ",path=" + DatabaseUtils.sqlEscapeString(path);
					}
					if(-1 != status) {
						setting += ",status=" + status;
					}
					if(-1 != downloaded) {
						setting += ",downloaded=" + downloaded;
					}
					if(-1 != fileLength) {
						setting += ",fileLength=" + fileLength;
					}
					if(-1 != lastReadingPage) {
						setting += ",lastReadingPage=" + lastReadingPage;
					}
					if(-1 != lastReadingScroll) {
						setting += ",lastReadingScroll=" + lastReadingScroll;
					}

					if (!TextUtils.isEmpty(setting)) {
						setting = setting.substring(1);
						String sql = "update magazine set ";
						sql += setting;
						sql += " where id=" + DatabaseUtils.sqlEscapeString(id);
						mDb.execSQL(sql);
					}
				}
			}
		}
	}

	/**
	 * Updates each item that has an id, all in one transaction, and rolls everything back if any
	 * update throws SQLException.
	 */
	public void updateAllItems(List<DbMagazine> list) {
		if (mDb != null && list != null && list.size() > 0) {
			mDb.beginTransaction();
			try {
				for (DbMagazine item : list) {
					if (item != null && !TextUtils.isEmpty(item.getId())) {
						updateItem(item.getId(), item.getName(), item.getDescription(),
								item.getTime(), item.getImage(),
								item.getFile(), item.getPath(), item.getStatus(), item.getDownloaded(), item.getFileLength(), item.getLastReadingPage(), item.getLastReadingScroll());
					}
				}
				mDb.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			mDb.endTransaction();
		}
	}

	/**
	 * Deletes rows that match all given filters, skipping filters by the same rules as
	 * getMagazines; null filters with status -1 delete every row.
	 */
	public void deleteItem(String id, String startTime, String endTime,
			int status) throws SQLException {
		if (mDb != null) {
			String sql = "delete from magazine where 1=1";
			if (!TextUtils.isEmpty(id)) {
				sql += " and id=" + DatabaseUtils.sqlEscapeString(id);
			}
			if (!TextUtils.isEmpty(startTime)) {
				sql += " and time>=" + DatabaseUtils.sqlEscapeString(startTime);
			}
			if (!TextUtils.isEmpty(endTime)) {
				sql += " and time<=" + DatabaseUtils.sqlEscapeString(endTime);
			}
			if (-1 != status) {
				sql += " and status=" + status;
			}
			mDb.execSQL(sql);
		}
	}
	
	/**
	 * Runs the statement exactly as given, with no escaping, once a database is set.
	 */
	@Override
	public void executeSql(String sql) {
		if (mDb != null) {
			mDb.execSQL(sql);
		}
	}
	
	/**
	 * Row form of a magazine: adds status, local path, download counters and last reading position
	 * to the Magazine fields, defaulting to STATUS_DEFAULT, null and zeros.
	 */
	public static class DbMagazine extends Magazine {
		private int status = STATUS_DEFAULT;
		private String path = null;
		private long downloaded = 0;
		private long fileLength = 0;
		private int lastReadingPage = 0;
		private int lastReadingScroll = 0;

		public DbMagazine() {
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public int getStatus() {
			return this.status;
		}

		public void setPath(String path) {
			this.path = path;
		}

		public String getPath() {
			return this.path;
		}

		public void setDownloaded(long downloaded) {
			this.downloaded = downloaded;
		}

		public long getDownloaded() {
			return this.downloaded;
		}

		public void setFileLength(long len) {
			this.fileLength = len;
		}

		public long getFileLength() {
			return this.fileLength;
		}

		public void setLastReadingPage(int lastReadingPage) {
			this.lastReadingPage = lastReadingPage;
		}
		
		public int getLastReadingPage() {
			return this.lastReadingPage;
		}

		public void setLastReadingScroll(int lastReadingScroll) {
			this.lastReadingScroll = lastReadingScroll;
		}
		
		public int getLastReadingScroll() {
			return this.lastReadingScroll;
		}
	}
}
