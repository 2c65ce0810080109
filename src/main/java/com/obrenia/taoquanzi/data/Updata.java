/*
 * Holds one profile update entry, which is also the element type of UpdataStatus's list. vtruename
 * is an int and the other five fields are strings, each returned exactly as set.
 */
package com.obrenia.taoquanzi.data;

public class Updata {

	/**
	 * 0 until set, while the string fields start as null.
	 */
	private int vtruename;
	private String avatarpic;
	private String address;
	private String hxid;
	private String avatartime;
	private String nickname;

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getNickname() {
		return nickname;
	}

	public void setVtruename(int vtruename) {
		this.vtruename = vtruename;
	}

	public int getVtruename() {
		return vtruename;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}

	public void setAvatarpic(String avatarpic) {
		this.avatarpic = avatarpic;
	}

	public String getAvatarpic() {
		return avatarpic;
	}

	public void setAvatartime(String avatartime) {
		this.avatartime = avatartime;
	}

	public String getAvatartime() {
		return avatartime;
	}

	public void setHxid(String hxid) {
		this.hxid = hxid;
	}

	public String getHxid() {
		return hxid;
	}
}
