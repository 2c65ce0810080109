/*
 * Has no fields; clone returns a new empty instance to meet the BaseData contract.
 */
package com.android.util.provider.user.data;

import com.android.util.provider.data.BaseData;

/**
 * 用户信息 (the user of UserInfoContainer).
 */
public class UserInfo implements BaseData {

	@Override
	public Object clone() {
		UserInfo dest = new UserInfo();
		return dest;
	}
}
