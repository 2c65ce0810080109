/*
 * Holds one instance each of six per-table helpers, all built from the static context, so init
 * must run before the first getInstance. closeDB closes the database held by BaseDatabaseHelper,
 * nulls every helper and drops the singleton. The next getInstance then builds fresh helpers.
 */
package com.obrenia.db.helper;

import android.content.Context;

/**
 *         数据库helper对象的manager，各表的helper对象通过这个manager访问。
 */
public class LocationDBManager {
	private static LocationDBManager Instance = null;

	private static Context context;

	private NotificationDbHelper notificationHelper;

	private FriendsDbHelper friendsDbHelper;
	private AttentionerDbHelper attentionerDbHelper;
	private DiscoverDbHelper discoverDbHelper;
	private PhoneConstantDbHelper phoneDbHelper;
	private SettingsDbHelper SettingsDbHelper;
	private LocationDBManager() {
		notificationHelper = new NotificationDbHelper(context);
		friendsDbHelper = new FriendsDbHelper(context);
		attentionerDbHelper = new AttentionerDbHelper(context);
		discoverDbHelper = new DiscoverDbHelper(context);
		phoneDbHelper = new PhoneConstantDbHelper(context);
		SettingsDbHelper = new SettingsDbHelper(context);


	}
	/**
	 * Double-checked lazy creation under the class lock, so the helpers are constructed once per
	 * open cycle.
	 */
	public static LocationDBManager getInstance() {
		if (null == Instance) {
			synchronized (LocationDBManager.class) {
				if (null == Instance) {
					Instance = new LocationDBManager();
				}
			}
		}
		return Instance;
	}




	public SettingsDbHelper getSettingsDbHelper() {
		return SettingsDbHelper;
	}

	public void setSettingsDbHelper(SettingsDbHelper settingsDbHelper) {
		SettingsDbHelper = settingsDbHelper;
	}

	public void setPhoneDbHelper(PhoneConstantDbHelper phoneDbHelper) {
		this.phoneDbHelper = phoneDbHelper;
	}

	public PhoneConstantDbHelper getPhoneDbHelper() {
		return phoneDbHelper;
	}

	public DiscoverDbHelper getDiscoverDbHelper() {
		return discoverDbHelper;
	}

	public void setDiscoverDbHelper(DiscoverDbHelper discoverDbHelper) {
		this.discoverDbHelper = discoverDbHelper;
	}

	/**
	 * Rebuilds the helper from the stored context when the field is null. The notification and
	 * attentioner getters do the same, while the settings, phone and discover getters return the
	 * field as it stands.
	 */
	public FriendsDbHelper getFriendsDbHelper() {
		if (friendsDbHelper == null) {
			friendsDbHelper = new FriendsDbHelper(context);
		}
		return friendsDbHelper;
	}

	public NotificationDbHelper getNotificationHelper() {
		if (notificationHelper == null) {
			notificationHelper = new NotificationDbHelper(context);
		}
		return notificationHelper;
	}

	public AttentionerDbHelper getAttentionerDbHelper() {
		if (attentionerDbHelper == null) {
			attentionerDbHelper = new AttentionerDbHelper(context);
		}
		return attentionerDbHelper;
	}

	/**
	 * Closes the database through BaseDatabaseHelper first, then nulls every helper reference held
	 * here.
	 */
	private void closeAllDb() {
		BaseDatabaseHelper.getInstance(context).closeDB();
		notificationHelper = null;
		// 好友相关
		friendsDbHelper = null;
		attentionerDbHelper = null;
		discoverDbHelper = null;
		phoneDbHelper = null;
		SettingsDbHelper = null;

	}

	public static void closeDB() {
		if (Instance != null) {
			Instance.closeAllDb();
			Instance = null;
		}
	}

	public static void init(Context applicationContext) {
		context = applicationContext;

	}
}
