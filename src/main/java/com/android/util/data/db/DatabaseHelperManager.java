/*
 * Owns the one SQLite database of the provider caches and gives it to one table helper per content
 * kind. init builds the singleton, getInstance hands it out, and getDataHelper opens the database
 * on first use. Opening makes SQLiteOpenHelper call onCreate or onUpgrade, and both fan out to
 * every registered helper. Calls must run in that order: init, then getInstance, then
 * getDataHelper.
 */
package com.android.util.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.SparseArray;

import com.android.util.provider.ceramics.article.cache.DatabaseHelperArticleList;
import com.android.util.provider.ceramics.picture.cache.DatabaseHelperCategory;
import com.android.util.provider.ceramics.picture.cache.DatabaseHelperPictureList;
import com.android.util.provider.ceramics.product.cache.DatabaseHelperProductList;
import com.android.util.provider.ceramics.search.cache.DatabaseHelperSearchList;
import com.android.util.provider.magazine.cache.db.DatabaseHelperMagazine;

/**
 * 缓存数据库管理: one database file holds the table of every helper, each helper by its id.
 */
public class DatabaseHelperManager extends SQLiteOpenHelper {

	/**
	 * These ids key mHelpers; each must stay unique, since put with a repeated key replaces the
	 * earlier helper in the SparseArray.
	 */
	public static final int HELPER_ID_CATEGORY = 1;
	public static final int HELPER_ID_PICTURELIST = 2;
	public static final int HELPER_ID_PRODUCTLIST = 3;
	public static final int HELPER_ID_SEARCHLIST = 4;
	public static final int HELPER_ID_ARTICLELIST = 5;
	public static final int HELPER_ID_MAGAZINE = 6;

	private static final String DB_NAME = "ProviderCache";

	private static DatabaseHelperManager mInstance = null;

	/**
	 * Filled once in the constructor and never changed afterwards; SparseArray keeps its keys
	 * sorted, so the index loops below visit helpers by ascending id.
	 */
	private final SparseArray<BaseDatabaseHelper> mHelpers = new SparseArray<BaseDatabaseHelper>();
	/**
	 * Read and written only under the instance lock of getDataHelper; it becomes true once every
	 * helper holds the open database.
	 */
	private boolean mOpened = false;
	private final Context mContext;

	private DatabaseHelperManager(Context context, CursorFactory factory, int version) {
		super(context, DB_NAME, factory, version);
		mContext = context;
		mHelpers.put(HELPER_ID_CATEGORY, new DatabaseHelperCategory());
		mHelpers.put(HELPER_ID_PICTURELIST, new DatabaseHelperPictureList());
		mHelpers.put(HELPER_ID_PRODUCTLIST, new DatabaseHelperProductList());
		mHelpers.put(HELPER_ID_SEARCHLIST, new DatabaseHelperSearchList());
		mHelpers.put(HELPER_ID_ARTICLELIST, new DatabaseHelperArticleList());
		mHelpers.put(HELPER_ID_MAGAZINE, new DatabaseHelperMagazine());
	}

	/**
	 * The first call of an application builds the manager; later calls keep it. Another application
	 * (a test's next one) gets a manager of its own, on its own database.
	 */
	public static synchronized void init(Context context, CursorFactory factory, int version) {
		// Keeping the application context, not the caller's, means an activity passed in is not
		// held by the singleton.
		if (mInstance == null || mInstance.mContext != context.getApplicationContext()) {
			mInstance = new DatabaseHelperManager(context.getApplicationContext(), factory, version);
		}
	}

	/**
	 * null until {@link #init(Context, CursorFactory, int)} has run.
	 */
	public static DatabaseHelperManager getInstance() {
		return mInstance;
	}

	/**
	 * The helper of that id, with the database open and its table made; null for an unknown id.
	 */
	public synchronized BaseDatabaseHelper getDataHelper(int helperId) {
		if (!mOpened) {
			// getWritableDatabase is what triggers onCreate or onUpgrade, so tables exist before
			// any helper is handed out; on a new file onCreate has already set the database on
			// each helper, and this loop sets the same instance again.
			SQLiteDatabase db = getWritableDatabase();
			for (int i = 0; i < mHelpers.size(); i++) {
				mHelpers.valueAt(i).setDatabase(db);
			}
			mOpened = true;
		}
		return mHelpers.get(helperId);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (int i = 0; i < mHelpers.size(); i++) {
			BaseDatabaseHelper helper = mHelpers.valueAt(i);
			helper.setDatabase(db);
			// setDatabase comes first because executeSql runs on the database set on that helper.
			helper.executeSql(helper.getTableCreateCommand());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (int i = 0; i < mHelpers.size(); i++) {
			// The manager runs no schema steps of its own; what each helper does with the two
			// versions is the whole upgrade.
			mHelpers.valueAt(i).onUpgrade(db, oldVersion, newVersion);
		}
	}
}
