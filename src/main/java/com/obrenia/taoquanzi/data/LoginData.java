/*
 * Extends Status with login details: telephone, j_id, avatar url, an int userid, hxid and
 * password, each passed through a plain setter and getter unchanged.
 */
package com.obrenia.taoquanzi.data;

import com.android.util.provider.data.Status;

public class LoginData  extends Status {
	private String telephone;
	
	
	private String j_id;
	private String avatarpic;
	
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}


	public String getTelephone() {
		return telephone;
	}
	public void setJ_id(String j_id) {
		this.j_id = j_id;
	}
	public String getJ_id() {
		return j_id;
	}
	
	
	public void setAvatarpic(String avatarpic) {
		this.avatarpic = avatarpic;
	}
	public String getAvatarpic() {
		return avatarpic;
	}

	/**
	 * Declared after the methods, which makes no difference in Java; userid defaults to 0 and the
	 * two strings to null until set.
	 */
	private int userid;
	private String hxid;
	private String password;
	

	public void setUserid(int userid) {
		this.userid = userid;
	}
	public int getUserid() {
		return userid;
	}
	public void setHxid(String hxid) {
		this.hxid = hxid;
	}
	
	public String getHxid() {
		return hxid;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
	
	public String getPassword() {
		return password;
	}
	
	
	
}
