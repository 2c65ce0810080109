/*
 * Holds the id and image reference of a product scene; clone copies both strings into a new
 * instance.
 */
package com.android.util.provider.ceramics.product.data;

import com.android.util.provider.data.BaseData;

/**
 * 产品的实景或虚拟效果图
 */
public class Scene implements BaseData {
	private String id;
	private String image;

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getImage() {
		return image;
	}

	@Override
	public Object clone() {
		Scene dest = new Scene();
		dest.setId(id);
		dest.setImage(image);
		return dest;
	}
}
