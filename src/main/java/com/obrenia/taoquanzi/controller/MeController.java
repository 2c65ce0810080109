/*
 * Builds and drives the "me" screen. The constructor resolves the user, falling back to the
 * application's stored user, and copies its details into a DbFriend for MyReleaseManager.
 * showMeFragment creates the fragment and attaches a listener that sends each tap to an activity
 * or a sub-controller. getSelfInfo fetches the profile on a pool thread, copies it into the
 * application's user and broadcasts a refresh. refleshController and updateMyRelease act only
 * after showMeFragment has set the fragment.
 */
package com.obrenia.taoquanzi.controller;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;

import com.android.util.EncryptUtils;
import com.android.util.thread.EasyRunnable;
import com.obrenia.db.data.DbFriend;
import com.obrenia.taoquanzi.MyApplication;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.ThreadPoolManager;
import com.obrenia.taoquanzi.activity.ActivityUserInfo;
import com.obrenia.taoquanzi.activity.MyCollectionActivity;
import com.obrenia.taoquanzi.data.User;
import com.obrenia.taoquanzi.data.UserStatus;
import com.obrenia.taoquanzi.fragment.MeFragment;
import com.obrenia.taoquanzi.http.TaoPengYouHttpHelper;
import com.obrenia.taoquanzi.http.TaoPengYouListener;

import java.util.HashMap;
import java.util.Locale;

public class MeController implements UserInfoController.callBackMyRelease {
	private MeFragment fragment;

	private Context mContext;
	private TaoPengYouHttpHelper httpHelper;
	private MyApplication application;
	/**
	 * Holds the caller's user, or the application's stored user when null is passed; its fields
	 * are read only once, in the constructor.
	 */
	User user;
	private MyAttentionController myAttentionController;
	private SettingController settingCtrl;
	private MyReleaseManager myReleaseManager;

	public MeController(Context context, User user, FragmentManager fm) {
		this.mContext = context;
		this.user = user;

		if (this.user == null) {
			this.user = MyApplication.getInstance().getUser_2();
		}
		application  = MyApplication.getInstance();

		httpHelper = new TaoPengYouHttpHelper(context);
		settingCtrl = new SettingController(context);

		DbFriend item = new DbFriend();
		// Any failure reading the nick is rethrown unchecked, with the application, context and
		// user in the message.
		try {
			item.setNick(this.user.getNick());
		} catch (Exception e) {
			throw new RuntimeException(e + "监测：application:" + application+", \ncontext:"
					+ context + " \n" + "user:" + user + " \n" + user.getNick());
		}
		item.setUserName(this.user.getUserName());
		item.setAvatarpic(this.user.getAvatar());
		item.setHxid(this.user.getHxid());

		// The release manager gets the nick, username, avatar and hxid as they were at
		// construction.
		myReleaseManager = new MyReleaseManager(context, item);

		myAttentionController = new MyAttentionController(context, fm);
	}

	/**
	 * Each call replaces the fragment that refleshController and updateMyRelease act on.
	 */
	public MeFragment showMeFragment() {
		fragment = new MeFragment();
		fragment.setListener(listener);

		return fragment;
	}

	/**
	 * User info and collection taps start activities through mContext; the other taps go to
	 * controllers built in the constructor.
	 */
	onClickMeViewListener listener = new onClickMeViewListener() {
		@Override
		public void onClickUserInfo(FragmentManager fm) {
			Intent intent = new Intent();
			intent.setClass(mContext, ActivityUserInfo.class);
			mContext.startActivity(intent);
		}

		@Override
		public void onClickSettings(FragmentManager fm) {
			settingCtrl.showSettings(fm);
		}

		@Override
		public void onClickMyRelease(FragmentManager fm) {
			myReleaseManager.showMyRelease(fm);
		}

		@Override
		public void onClickMyCollection(FragmentManager fm) {
			Intent intent = new Intent();
			intent.setClass(mContext, MyCollectionActivity.class);
			mContext.startActivity(intent);
		}

		@Override
		public void onClickMyAttention(FragmentManager fm) {
			myAttentionController.showMyattention();
		}

	};

	/**
	 * Behaves like the listener's onClickMyRelease but is reached through UserInfoController's
	 * callback.
	 */
	@Override
	public void onClickMyRelease(FragmentManager fm) {
		myReleaseManager.showMyRelease(fm);
	}

	public void refleshController() {
		if (fragment != null) {
			fragment.reflesh();
		}
	}

	public void getSelfInfo() {
		String username = application.getUser_2().getUserName();
		getSelfInfo(username);
	}

	private void getSelfInfo(final String username) {
		EasyRunnable task = new EasyRunnable() {
			@Override
			protected void runBody(Object... param) {

				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("op", mContext.getString(R.string.inf_get_user_info));
				// The ticket is the lowercased result of EncryptUtils.toMD5. For username "abc",
				// the string hashed is "tqzabc".
				params.put("ticket", EncryptUtils.toMD5("tqz" + username).toLowerCase(Locale.CHINA));
				params.put("username", username);

				TaoPengYouListener<UserStatus> requestListener = new TaoPengYouListener<UserStatus>() {

					@Override
					public void onError(int order, int errorCode, String content) {
					}

					@Override
					public void onGetData(int order, UserStatus data) {
						// Only status 1 updates anything; other statuses and errors leave the user
						// untouched and send no broadcast.
						if (data.getStatus() == 1) {
							User self = application.getUser_2();
							self.setUserName(data.getUsername());
							self.setNick(data.getNickname());
							self.setCompany(data.getCompany());
							self.setMobile(data.getMobile());
							
							// Statuses 0 and 2 count as not authenticated
							if (data.getVtruename()==0 || data.getVtruename()==2) {
								// A vtruename of 0 or 2 gives false; any other value, such as 1,
								// gives true.
								self.setAuthenticated(false);
							}else{
								self.setAuthenticated(true);
							}
							
							
							self.setArea(data.getAddress());
							self.setUserId(String.valueOf(data.getUserid()));
							self.setTurename(data.getTruename());
							self.setIdentity(data.getIdentity());
							self.setHxid(data.getHxid());
							self.setAvatar(data.getAvatarpic());

							// The user is changed in place and stored before the broadcast goes
							// out, so receivers see the new values.
							application.setUser(self);
							
							Intent intent = new Intent("com.taoquanzi.ME_REFLESH_ACTION");
							mContext.sendBroadcast(intent);
						}

					}
				};

				httpHelper.post(params, UserStatus.class, requestListener);

			}
		};
		ThreadPoolManager.getInstance().execute(task);
	}

	/*
	 * 刷新，我的发布
	 */
	public void updateMyRelease(final int unreadcont) {
		// Does nothing before showMeFragment; the refresh is queued through the fragment's post
		// instead of being run directly.
		if (fragment != null) {
			fragment.post(new Runnable() {

				@Override
				public void run() {
					fragment.refleshMyRelease(unreadcont);
				}
			});
		}
	}

	public interface onClickMeViewListener {
		void onClickUserInfo(FragmentManager fm);

		void onClickSettings(FragmentManager fm);

		void onClickMyRelease(FragmentManager fm);

		void onClickMyCollection(FragmentManager fm);

		void onClickMyAttention(FragmentManager fm);
	}
}
