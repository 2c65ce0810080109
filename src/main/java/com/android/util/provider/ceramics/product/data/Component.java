/*
 * Holds one product component record with plain accessors; clone copies all five string fields
 * into a new instance, and since strings are immutable the copy is fully independent.
 */
package com.android.util.provider.ceramics.product.data;

import com.android.util.provider.data.BaseData;

/**
 * 产品的组件
 */
public class Component implements BaseData {
	private String id;
	private String code;
	private String name;
	/**
	 * The size is kept as the text received and is never parsed into numbers.
	 */
	private String size;
	private String image;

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

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getSize() {
		return size;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getImage() {
		return image;
	}

	@Override
	public Object clone() {
		Component dest = new Component();
		dest.setId(id);
		dest.setCode(code);
		dest.setName(name);
		dest.setSize(size);
		dest.setImage(image);
		return dest;
	}
}
