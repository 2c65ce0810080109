/*
 * Carries the user profile reply on top of the common status fields, read through getters only.
 */
package com.obrenia.taoquanzi.data;

import com.android.util.provider.data.Status;

/**
 * Reply of inf_get_user_info. vtruename 0 or 2 means not authenticated.
 */
public class UserStatus extends Status {

	/**
	 * userid is an int here, but User keeps its id as a String.
	 */
	private int userid;
	private String username;
	private String nickname;
	private String truename;
	private String company;
	private String mobile;
	private String address;
	private String identity;
	private String avatarpic;
	private String hxid;
	/**
	 * Any value other than 0 and 2 counts as authenticated, so a plain nonzero test would wrongly
	 * treat 2 as authenticated.
	 */
	private int vtruename;

	public int getUserid() {
		return userid;
	}

	public String getUsername() {
		return username;
	}

	public String getNickname() {
		return nickname;
	}

	public String getTruename() {
		return truename;
	}

	public String getCompany() {
		return company;
	}

	public String getMobile() {
		return mobile;
	}

	public String getAddress() {
		return address;
	}

	public String getIdentity() {
		return identity;
	}

	public String getAvatarpic() {
		return avatarpic;
	}

	public String getHxid() {
		return hxid;
	}

	public int getVtruename() {
		return vtruename;
	}
}
