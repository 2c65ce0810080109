/*
 * Application entry point that sets up process-wide services. onCreate stores the static instance
 * and initialises preferences, then, only while the chat SDK helper reports it is not yet
 * initialised, runs the one-time setup of chat, databases, managers, push, HTTP context, image
 * loading, cache trimming, background area loading and finally the crash handler. It also caches
 * the current user, the tcq hx id and the welcome text in memory, each falling back to saved
 * preferences or string resources when unset.
 */
package com.obrenia.taoquanzi;

import android.app.Application;
import android.app.NotificationManager;
import android.text.TextUtils;

import com.android.util.thread.EasyRunnable;
import com.androidquery.util.AQUtility;
import com.obrenia.db.helper.ClassifyDbHelper;
import com.obrenia.db.helper.GroupsDbHelper;
import com.obrenia.db.helper.LocationDBManager;
import com.obrenia.db.helper.NewsTagDbHelper;
import com.obrenia.db.helper.SlientSettingDbHelper;
import com.obrenia.taoquanzi.controller.FriendsManager;
import com.obrenia.taoquanzi.controller.MyNotificationManager;
import com.obrenia.taoquanzi.data.User;
import com.obrenia.taoquanzi.easemob.TaoPengYouHXSDKHelper;
import com.obrenia.taoquanzi.http.TaoPengYouHttpHelper;
import com.obrenia.taoquanzi.utils.AreaUtils;
import com.obrenia.taoquanzi.utils.SharePreferenceUtils;
import com.obrenia.taoquanzi.utils.SystemPhotoTools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MyApplication extends Application {

	/**
	 * 登陆标识
	 */
	public static boolean logined = false;

	private String welcome;
	private User user;
	private String tcqhxid;
	public NotificationManager mNotificationManager;

	/**
	 * Created once when the class loads, so its init flag is shared by every onCreate call in the
	 * process.
	 */
	public static TaoPengYouHXSDKHelper hxSDKHelper = new TaoPengYouHXSDKHelper(); 

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before any setup so getInstance works for code called during initialisation.
		instance = this;
		// Runs outside the guard and before it, because setUser, getUser_2, JpushHelper and
		// CrashHandler all read preferences through this singleton.
		SharePreferenceUtils.init(getApplicationContext());

		// 仅在环信SDK尚未初始化时执行全部初始化
		if (!hxSDKHelper.getSdkInited()){
			hxSDKHelper.onInit(this);
			
			ChatHelper.getInstance().setApplication(this);

			LocationDBManager.init(getApplicationContext());
			SlientSettingDbHelper.init(getApplicationContext());
			FriendsManager.init(getApplicationContext());
			MyNotificationManager.init(getApplicationContext());
			// SQLiteDbHelper
			ClassifyDbHelper.init(getApplicationContext());
			GroupsDbHelper.init(getApplicationContext());
			NewsTagDbHelper.init(getApplicationContext());

			// init must precede registerMessageReceiver, which registers on the context stored
			// here.
			JpushHelper.getInstance().init(getApplicationContext());
			JpushHelper.getInstance().registerMessageReceiver();

			TaoPengYouHttpHelper.setmContext(getApplicationContext());
			SystemPhotoTools.init(getApplicationContext());

			// onCreate runs on the main thread, so the ContextUtils handler binds to the main
			// looper.
			ContextUtils.init(this);

			ImageLoaderConfiguration configuration = ImageLoaderConfiguration
					.createDefault(this);
			ImageLoader.getInstance().init(configuration);

			// Cache limits come from integer resources and are passed to the asynchronous cache
			// cleanup as its max and good sizes.
			final long maxSize = getResources().getInteger(
					R.integer.cache_max_size);
			final long goodSize = getResources().getInteger(
					R.integer.cache_good_size);
			AQUtility.cleanCacheAsync(this, maxSize, goodSize);

			// Area data is loaded on a pool thread so onCreate does not wait for it.
			ThreadPoolManager.getInstance().execute(new EasyRunnable() { 
				@Override
				protected void runBody(Object... params) {
					AreaUtils.getInstance().init(getApplicationContext());
				}
			});

			// Installed last, so a crash during the setup above still reaches the previous default
			// handler; it runs on the main thread, which CrashHandler records.
			CrashHandler.getInstance().init(this);
		}
	}
	
	private static MyApplication instance;
	public static MyApplication getInstance(){
		return instance;
	}

	public void setUser(User user) {
		this.user = user;
		// A null user clears only the in-memory copy; the saved preferences keep the last stored
		// user.
		if (user != null)
			SharePreferenceUtils.getInstance().setUserInfo(user);
	} 
 
	public User getUser_2() {
		// Loaded lazily from preferences on first use; still null if nothing was ever saved.
		if (user == null)
			user = SharePreferenceUtils.getInstance().getUserInfo();
		return user;
	}

	/**
	 * 设置小陶圈环信号
	 */
	public void setTcqhxid(String tcqhxid) {
		this.tcqhxid = tcqhxid;
	}

	public String getTcqhxid() {
		// A null or empty value is replaced by the string resource and cached, so later calls skip
		// the lookup.
		if (TextUtils.isEmpty(tcqhxid)) {
			tcqhxid = getString(R.string.tcq_hxid);
		}
		return tcqhxid;
	}

	public void setWelcome(String welcome) {
		this.welcome = welcome;
	}

	public String getWelcome() {
		if (TextUtils.isEmpty(welcome))
			welcome = getString(R.string.welcome_tips);
		return welcome;
	}
	
	private boolean sdkInited = false; 
	
}
