/*
 * Mutable record for one contact, holding account name, display name, ids, relationship flags,
 * location, phone, company, avatar and a verification level. Values pass through getters and
 * setters unchanged, with no range checks on the 0/1 or 0/1/2 flags. The nickname field is reached
 * only through setPassport and getPassport, so there is no separate passport value.
 */
package com.obrenia.taoquanzi.data;

public class FriendData {
	/**
	 * 用户登入帐号
	 */
	private String username;
	
	/**
	 * 公开名称
	 */
	private String nickname;
	
	/**
	 * 用户id
	 */
	private int userid;
	
	/**
	 * 是否是用户
	 */
	private int is_user;
	
	/**
	 * 是否是用户好友，0非，1是
	 */
	private int isfriend;
	
	/**
	 * 是否关注用户，0非，1是
	 */
	private int isfollow;
	
	/**
	 * 地区
	 */
	private String address;
	
	/**
	 * 手机
	 */
	private String mobile;
	
	/**
	 * 公司
	 */
	private String company;
	
	/**
	 * 头像
	 */
	private String avatarpic;
	
	/**
	 * 环信id
	 */
	private String hxid;

	/**
	 * 1表示名片认证,2 表示冷认证,  0没有
	 */
	private int vtruename;
	
	private int areaid;
	

	public void setAvatarpic(String avatarpic) {
		this.avatarpic = avatarpic;
	}
	public String getAvatarpic() {
		return avatarpic;
	}
	public void setHxid(String hxid) {
		this.hxid = hxid;
	}
	public String getHxid() {
		return hxid;
	}
	/**
	 * is_user, isfriend and isfollow are separate ints; setting one flag never changes the others.
	 */
	public void setIs_user(int is_user) {
		this.is_user = is_user;
	}
	
	public int getIs_user() {
		return is_user;
	}
	
	
	public void setIsfollow(int isfollow) {
		this.isfollow = isfollow;
	}
	public int getIsfollow() {
		return isfollow;
	}
	
	public void setIsfriend(int isfriend) {
		this.isfriend = isfriend;
	}
	
	public int getIsfriend() {
		return isfriend;
	}
	/**
	 * An int here, so it defaults to 0 when unset.
	 */
	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getUserid() {
		return userid;
	}


	public void setUsername(String username) {
		this.username = username;
	}
	public String getUsername() {
		return username;
	}

	public void setPassport(String passport) {
		this.nickname = passport;
	}

	public String getPassport() {
		return nickname;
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
	
	/**
	 * Any int is accepted, so a value outside 0, 1 and 2 is kept as is.
	 */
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
}
