/*
 * Mutable record for one discovery entry, combining publisher, company, address, page and
 * thumbnail urls, counts, timestamps, avatar data and a delete flag. Every field has a getter and
 * setter that store and return the value unchanged with no checks. The avatar time lives in the
 * field avatartime but is reached through setAvtime and getAvtime. itemid and item_id are separate
 * int fields, and thumb, thumb1 and thumb2 are three separate strings.
 */
package com.obrenia.taoquanzi.data;

public class DisscoverData {
	private String cateid;
	private String company;
	private String address;
	private int itemid;
	private String url;
	private String thumb;
	/**
	 * amount and total are Strings, so counts arrive and leave as text and are never parsed or
	 * range-checked here.
	 */
	private String amount;
	/**
	 * An int, 0 until set; the class applies no meaning to it and just returns what the setter
	 * stored.
	 */
	private int can_del; // 可删除判断
	private String username;
	private String addtime;
	private int item_id;
	/**
	 * nickname has its own accessors and is distinct from username and publicname; all three are
	 * set independently.
	 */
	private String nickname;
	
	private String publicname; // 发布人
	private String title;
	private String introduce;
	
	/**
	 * thumb1 and thumb2 are stored apart from thumb, so filling one leaves the others null.
	 */
	private String thumb1;
	private String thumb2;
	private String total;
	private String hxid; // 环信id
	private String avatarpic;
	private String avatartime;
	
	
	public void setTotal(String total) {
		this.total = total;
	}
	public String getTotal() {
		return total;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	public String getUrl() {
		return url;
	}
	
	public void setThumb1(String thumb1) {
		this.thumb1 = thumb1;
	}
	public String getThumb1() {
		return thumb1;
	}
	public void setThumb2(String thumb2) {
		this.thumb2 = thumb2;
	}
	public String getThumb2() {
		return thumb2;
	}
	
	public void setAvtime(String avtime) {
		this.avatartime = avtime;
	}
	public String getAvtime() {
		return avatartime;
	}
	
	public void setHxid(String hxid) {
		this.hxid = hxid;
	}
	public String getHxid() {
		return hxid;
	}
	
	public void setAvatarpic(String avatarpic) {
		this.avatarpic = avatarpic;
	}
	public String getAvatarpic() {
		return avatarpic;
	}
	
	public void setItem_id(int item_id) {
		this.item_id = item_id;
	}
	public int getItem_id() {
		return item_id;
	}
	
	public void setPublicname(String publicname) {
		this.publicname = publicname;
	}
	public String getPublicname() {
		return publicname;
	}
	
	public void setCan_del(int can_del) {
		this.can_del = can_del;
	}
	public int getCan_del() {
		return can_del;
	}
	
	public void setUsername(String username) {
		this.username = username;
	}
	public String getUsername() {
		return username;
	}
	
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getNickname() {
		return nickname;
	}
	
	
	public void setCateid(String cateid) {
		this.cateid = cateid;
	}


	public String getCateid() {
		return cateid;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}
	public String getIntroduce() {
		return introduce;
	}
	
	public void setCompany(String company) {
		this.company = company;
	}

	public String getCompany() {
		return company;
	}

	public void setAddress(String address) {
		this.address = address;
	}


	public String getAddress() {
		return address;
	}


	public void setItemid(int itemid) {
		this.itemid = itemid;
	}


	public int getItemid() {
		return itemid;
	}



	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}


	

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}


	public String getAddtime() {
		return addtime;
	}


	public void setAmount(String amount) {
		this.amount = amount;
	}


	public String getAmount() {
		return amount;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getThumb() {
		return thumb;
	}
}
