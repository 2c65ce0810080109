/*
 * Mutable record for one comment and its optional reply, with author fields, text, timing and
 * flags, all exposed through plain getters and setters. Every field except itemid is a String, so
 * ids such as userid and replyer_id and flags such as hidden and can_del are kept as given text,
 * with no parsing or checks.
 */
package com.obrenia.taoquanzi.data;

public class DetailApplyItemComment {
	private String avatarpic;
	/**
	 * The only int field; it defaults to 0 when never set.
	 */
	private int itemid;
	private String item_username;
	private String addtime;
	private String username;
	private String hidden;
	private String content;
	private String nickname;
	private String userid;
	/**
	 * Stored as a String here, while DisscoverData keeps its can_del as an int, so code moving
	 * values between them must convert.
	 */
	private String can_del;
	/**
	 * replyer, replyer_id, replyer_passport and replytime are independent fields; setting one
	 * leaves the others null unless they are set too.
	 */
	private String replyer;
	private String replyer_id;
	private String replyer_passport;
	private String replytime;
	
	public String getAvatarpic() {
		return avatarpic;
	}

	public void setAvatarpic(String avatarpic) {
		this.avatarpic = avatarpic;
	}

	public int getItemid() {
		return itemid;
	}

	public void setItemid(int itemid) {
		this.itemid = itemid;
	}

	public String getItem_username() {
		return item_username;
	}

	public void setItem_username(String item_username) {
		this.item_username = item_username;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getHidden() {
		return hidden;
	}

	public void setHidden(String hidden) {
		this.hidden = hidden;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getCan_del() {
		return can_del;
	}

	public void setCan_del(String can_del) {
		this.can_del = can_del;
	}

	public String getReplyer() {
		return replyer;
	}

	public void setReplyer(String replyer) {
		this.replyer = replyer;
	}

	public String getReplyer_id() {
		return replyer_id;
	}

	public void setReplyer_id(String replyer_id) {
		this.replyer_id = replyer_id;
	}

	public String getReplyer_passport() {
		return replyer_passport;
	}

	public void setReplyer_passport(String replyer_passport) {
		this.replyer_passport = replyer_passport;
	}

	public String getReplytime() {
		return replytime;
	}

	public void setReplytime(String replytime) {
		this.replytime = replytime;
	}
	
	
}
