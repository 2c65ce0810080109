/*
 * Holds a picture category node whose children are categories too, as parsed by Gson. clone and
 * setChildren call each other down the tree, so cloning copies the whole subtree. The field
 * project_id keeps the JSON key's spelling as its own name.
 */
package com.android.util.provider.ceramics.picture.data;

import com.android.util.provider.data.BaseData;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片分类, a tree: children are categories too.
 */
public class Category implements BaseData {
	private String id;
	private String code;
	private String name;
	private String image;
	private String project_id;
	private String order;
	/**
	 * Gson sets this list directly, bypassing setChildren, so a parsed tree involves no cloning;
	 * getChildren returns the live list.
	 */
	private List<Category> children;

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

	public void setImage(String image) {
		this.image = image;
	}

	public String getImage() {
		return image;
	}

	public void setProject_id(String project_id) {
		this.project_id = project_id;
	}

	public String getProject_id() {
		return project_id;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public String getOrder() {
		return order;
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
				// Each child's clone calls setChildren on its own children, so a tree three levels
				// deep is copied through three nested calls.
				this.children.add((Category) t.clone());
			}
		}
	}

	public List<Category> getChildren() {
		return children;
	}

	@Override
	public Object clone() {
		Category dest = new Category();
		dest.setId(id);
		dest.setCode(code);
		dest.setName(name);
		dest.setImage(image);
		dest.setProject_id(project_id);
		dest.setOrder(order);
		// Passing the list through setChildren is what makes this clone deep rather than shared.
		dest.setChildren(children);
		return dest;
	}
}
