/*
 * Single shared cached HTTP provider manager for user requests, created on first getInstance call.
 * Its provider settings come from providers_user.json. The constants give ids 1000–1005 to account
 * actions and 1020/1021 to setting and getting user info.
 */
package com.android.util.provider.user;

import com.android.util.provider.CachedHttpDataProviderManager;

public class UserProviderManager extends CachedHttpDataProviderManager {

	/**
	 * 用户登录ID
	 */
	public static final int PROVIDER_ID_LOGIN = 1000;

	/**
	 * 验证码获取ID
	 */
	public static final int PROVIDER_ID_CAPTCHA = 1001;

	/**
	 * 用户注册
	 */
	public static final int PROVIDER_ID_REGISTER = 1002;

	/**
	 * 用户密码修改
	 */
	public static final int PROVIDER_ID_MODIFY_PASSWORD = 1003;

	/**
	 * 登录带密码找回
	 */
	public static final int PROVIDER_ID_MODIFY_PASSWORD_FIND = 1004;

	/**
	 * 密码找回
	 */
	public static final int PROVIDER_ID_FIND_PASSWORD = 1005;

	/**
	 * 设置用户信息
	 */
	public static final int PROVIDER_ID_SET_INFO = 1020;

	/**
	 * 取得用户信息
	 */
	public static final int PROVIDER_ID_GET_INFO = 1021;

	private static UserProviderManager mInstance;

	private UserProviderManager() {
	}

	public static UserProviderManager getInstance() {
		// The second null check inside the lock stops two threads that both saw null from creating
		// two instances.
		if (mInstance == null) {
			synchronized (UserProviderManager.class) {
				if (mInstance == null)
					mInstance = new UserProviderManager();
			}
		}
		return mInstance;
	}

	@Override
	protected String getProviderSettingFile() {
		// Name returned to the base manager as the settings file for these user providers.
		return "providers_user.json";
	}

}
