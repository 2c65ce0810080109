/*
 * Plain holder for the signed-in user's profile, chat id (hxid), push id, password and first-time
 * marker. Each getter returns exactly what its setter last stored. Nothing is checked, trimmed or
 * derived, so a value set to null or empty reads back the same way.
 */
package com.obrenia.taoquanzi.data;

/**
 * The signed-in user, kept by MyApplication and stored in the settings table. Every field reads
 * null (false for authenticated) until its setter runs.
 */
public class User {

	/**
	 * userId is a String here, while UserStatus.getUserid and UseridStatus.getUserid return an
	 * int, so filling it from those replies needs a conversion such as String.valueOf.
	 */
	private String userId;
	private String userName;
	private String nick;
	private String turename;
	private String company;
	private String mobile;
	private String area;
	private String identity;
	private String avatar;
	private String hxid;
	private String jpushid;
	private String passwd;
	private String firsttime;
	/**
	 * A primitive boolean, so it can never be null and reads false on a new User until
	 * setAuthenticated(true) runs.
	 */
	private boolean authenticated;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getNick() {
		return nick;
	}

	public void setTurename(String turename) {
		this.turename = turename;
	}

	public String getTurename() {
		return turename;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getCompany() {
		return company;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getMobile() {
		return mobile;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getArea() {
		return area;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public String getIdentity() {
		return identity;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setHxid(String hxid) {
		this.hxid = hxid;
	}

	public String getHxid() {
		return hxid;
	}

	public void setJpushid(String jpushid) {
		this.jpushid = jpushid;
	}

	public String getJpushid() {
		return jpushid;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	public String getPasswd() {
		return passwd;
	}

	public void setFirsttime(String firsttime) {
		this.firsttime = firsttime;
	}

	public String getFirsttime() {
		return firsttime;
	}

	public void setAuthenticated(boolean authenticated) {
		this.authenticated = authenticated;
	}

	/**
	 * The getter for this boolean is named getAuthenticated, not isAuthenticated, so code that
	 * looks for the usual boolean accessor name will not find it.
	 */
	public boolean getAuthenticated() {
		return authenticated;
	}
}
