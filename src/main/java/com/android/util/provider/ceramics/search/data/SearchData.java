/*
 * Holds one search hit, with string id, code, title and image plus an int type; clone copies all
 * five fields through the setters.
 */
package com.android.util.provider.ceramics.search.data;

import com.android.util.provider.data.BaseData;

/**
 * 搜索结果
 */
public class SearchData implements BaseData {
	private String id;
	private String code;
	private String title;
	private String image;
	/**
	 * An int, so clone copies the value itself; a missing JSON key leaves it at 0.
	 */
	private int type;

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getImage() {
		return image;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	@Override
	public Object clone() {
		SearchData dest = new SearchData();
		dest.setId(id);
		dest.setCode(code);
		dest.setTitle(title);
		dest.setImage(image);
		dest.setType(type);
		return dest;
	}
}
