package com.android.util.provider.user.data;

import com.android.util.provider.data.BaseData;

public class UserInfoContainer implements BaseData {

	/**
	 * 用户信息
	 */
	private UserInfo user = null;

	@Override
	public Object clone() {
		// Returns a new UserInfoContainer holding a clone of the contained UserInfo, or no user
		// when none is set.
		UserInfoContainer copy = new UserInfoContainer();
		copy.user = user == null ? null : (UserInfo) user.clone();
		return copy;
	}

}
