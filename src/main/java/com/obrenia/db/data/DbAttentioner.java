/*
 * Mutable bean with one getter and setter per field and no logic or validation, so ints start at 0
 * and strings at null until set.
 */
package com.obrenia.db.data;

/**
 * 我关注的人：inf_follow_list 返回的一项，也是 attentioner 表的一行（{@link com.obrenia.db.helper.AttentionerDbHelper}）。
 */
public class DbAttentioner {
	/**
	 * An int here, whereas DbNotification keeps its user id as a String.
	 */
	private int userid;
	private String username;
	private String nickname;
	private String company;
	private String mobile;
	private int vtruename;
	private String address;
	private String hxid;
	private String avatarpic;

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public int getVtruename() {
		return vtruename;
	}

	public void setVtruename(int vtruename) {
		this.vtruename = vtruename;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getHxid() {
		return hxid;
	}

	public void setHxid(String hxid) {
		this.hxid = hxid;
	}

	public String getAvatarpic() {
		return avatarpic;
	}

	public void setAvatarpic(String avatarpic) {
		this.avatarpic = avatarpic;
	}
}
