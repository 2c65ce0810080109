/*
 * Mutable record for one collected item, holding publisher, category, title, text, company,
 * address, page url, view count, time, thumbnail, avatar and a finish flag. Each field has a plain
 * getter and setter that store and return values unchanged; strings default to null and ints to 0.
 * Two separate ids exist, itemid and item_id, and setting one never touches the other.
 */
package com.obrenia.taoquanzi.data;

public class CollectData {
	private String publicname; // 发布人
	private int itemid;
	/**
	 * cateid is a String while itemid and item_id are ints, so category ids are stored as given,
	 * without parsing.
	 */
	private String cateid;	
	private String cate; // 所属类别
	private String  title;  // 主题
	private String introduce; // 介绍
	private String company; // 公司
	private String  address; // 地址
	private String  url; 	 // 访问页面地址
	private int item_id; // 文章ID或供应或求购id
	/**
	 * Kept as a String even though it is a count, so no numeric conversion or overflow check
	 * happens here.
	 */
	private String amount; // 访问量
	private String addtime; // 添加时间
	private String thumb; // 供应求购的缩略图
	private String avatarpic;
	/**
	 * An int with no validation, so any value the setter receives is kept as is.
	 */
	private int is_finish; // 供应求购是否结束
	
	public void setIs_finish(int is_finish) {
		this.is_finish = is_finish;
	}
	public int getIs_finish() {
		return is_finish;
	}
	
	
	public void setAvatarpic(String avatarpic) {
		this.avatarpic = avatarpic;
	}
	public String getAvatarpic() {
		return avatarpic;
	}
	
	public void setCateid(String cateid) {
		this.cateid = cateid;
	}
	public String getCateid() {
		return cateid;
	}
	
	public void setPublicname(String publicname) {
		this.publicname = publicname;
	}
	public String getPublicname() {
		return publicname;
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
	
	public void setItem_id(int item_id) {
		this.item_id = item_id;
	}
	public int getItem_id() {
		return item_id;
	}
	
	public void setItemid(int itemid) {
		this.itemid = itemid;
	}
	public int getItemid() {
		return itemid;
	}
	
	public void setCate(String cate) {
		this.cate = cate;
	}
	public String getCate() {
		return cate;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTitle() {
		return title;
	}
	
	
	public void setUrl(String url) {
		this.url = url;
	}
	public String getUrl() {
		return url;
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
