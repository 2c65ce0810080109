/*
 * Holds a product category node, a tree whose children are categories too, with setters only.
 * clone copies the scalar fields and deep-copies the children through setChildren, which clones
 * each child in turn.
 */
package com.android.util.provider.ceramics.product.data;

import com.android.util.provider.data.BaseData;

import java.util.ArrayList;
import java.util.List;

/**
 * 产品分类, a tree: children are categories too.
 */
public class Category implements BaseData {
	private String id;
	private String code;
	private String name;
	private String image;
	/**
	 * An int, unlike the string order of the picture category; Gson parses the JSON number into
	 * it, and a missing key leaves 0.
	 */
	private int order;
	private List<Category> children;

	public void setId(String id) {
		this.id = id;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	/**
	 * Null clears the field; otherwise it holds a clone of each element.
	 */
	public void setChildren(List<Category> children) {
		if (children == null) {
			this.children = null;
		} else {
			this.children = new ArrayList<Category>(children.size());
			for (Category t : children) {
				this.children.add((Category) t.clone());
			}
		}
	}

	@Override
	public Object clone() {
		Category dest = new Category();
		dest.setId(id);
		dest.setCode(code);
		dest.setName(name);
		dest.setImage(image);
		dest.setOrder(order);
		// setChildren clones each child, and their clones do the same, so the whole subtree is
		// copied.
		dest.setChildren(children);
		return dest;
	}
}
