package com.android.util.provider.user.data;

import com.android.util.provider.data.BaseData;

public class UserInfoContainer implements BaseData {

	/**
	 * 用户信息
	 */
	private UserInfo user = null;

	@Override
	public Object clone() {
		// Returns the contained UserInfo's clone, not a UserInfoContainer, and returns null when
		// no user is set.
		return user == null ? null : user.clone();
	}

}
