/*
 * Holds one recommended user's profile as plain fields with paired getters and setters. Nothing is
 * validated or derived, so each value reads back exactly as it was last set. Unset string fields
 * stay null and the two int fields stay 0.
 */
package com.obrenia.taoquanzi.data;

public class RecommendUsers {

	/**
	 * 0 until set, so a zero here cannot be told apart from a value that was never assigned.
	 */
	private int userid;
	private int vtruename;
	private String username;
	private String avatarpic;
	private String address;
	private String hxid;
	private String avatartime;
	private String passport;
	
	public void setPassport(String passport){
		this.passport = passport;
	}
	
	public String getPassport(){
		return passport;
	}
	
	public void setAvatartime(String avatartime){
		this.avatartime = avatartime;
	}
	
	public String getAvatartime(){
		return avatartime;
	}
	
	public void setHxid(String hxid) {
		this.hxid = hxid;
	}

	public String getHxid() {
		return hxid;
	}

	public void setVtruename(int vtruename) {
		this.vtruename = vtruename;
	}

	public int getVtruename() {
		return vtruename;
	}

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

	public void setAvatarpic(String avatarpic) {
		this.avatarpic = avatarpic;
	}

	public String getAvatarpic() {
		return avatarpic;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}
}
