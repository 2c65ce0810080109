/*
 * Data record for one product as read by the product parser. String fields are taken over as they
 * are, and there are three lists: components, real scenes and virtual scenes. Each list setter
 * stores a new list of cloned entries, and clone copies every field through those setters. A
 * cloned Product therefore shares its strings but none of its list entries with the source.
 */
package com.android.util.provider.ceramics.product.data;

import com.android.util.provider.data.BaseData;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Product implements BaseData {
	private String id;
	/**
	 * The serialized key is spelled "cateogy", which is the same key the product parser reads.
	 */
	@SerializedName(value = "cateogy")
	private String category;// 分类编号
	private String code;// 产品编号
	private String name; // 产品名称
	private String size; // 产品大小
	private String space; // 空间
	private String hot; // 字符串存储
	/**
	 * "new" is a Java keyword, so the field takes another name and the annotation maps it back to
	 * the JSON key.
	 */
	@SerializedName(value = "new")
	private String newProduct; // 产品最新
	private String type;
	private String image;
	private String collection;
	private String description;
	@SerializedName(value = "component")
	private List<Component> components;// 组件
	/**
	 * The "realeffact" and "virtualeffact" keys feed the two scene lists, which the parser fills
	 * through getSceneList.
	 */
	@SerializedName(value = "realeffact")
	private List<Scene> realScenes;
	@SerializedName(value = "virtualeffact")
	private List<Scene> virtualScenes;

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getCategory() {
		return category;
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

	public void setSpace(String space) {
		this.space = space;
	}

	public String getSpace() {
		return space;
	}

	public void setHot(String hot) {
		this.hot = hot;
	}

	public String getHot() {
		return hot;
	}

	public void setNewProduct(String newProduct) {
		this.newProduct = newProduct;
	}

	public String getNewProduct() {
		return newProduct;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getImage() {
		return image;
	}

	public void setCollection(String collection) {
		this.collection = collection;
	}

	public String getCollection() {
		return collection;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * A null argument clears the field. Otherwise a fresh list is built from a clone of each
	 * entry, so later changes to the caller's list do not reach this product; every entry must be
	 * non-null.
	 */
	public void setComponents(List<Component> components) {
		if (components == null) {
			this.components = null;
		} else {
			if (this.components != null) {
				this.components = null;
			}
			this.components = new ArrayList<Component>(components.size());
			for (Component t : components) {
				this.components.add((Component) t.clone());
			}
		}
	}

	public List<Component> getComponents() {
		return components;
	}

	/**
	 * Follows the same rule as setComponents for the real-scene list: null clears it, and anything
	 * else is replaced by a list of cloned Scene entries.
	 */
	public void setRealScenes(List<Scene> realScenes) {
		if (realScenes == null) {
			this.realScenes = null;
		} else {
			if (this.realScenes != null) {
				this.realScenes = null;
			}
			this.realScenes = new ArrayList<Scene>(realScenes.size());
			for (Scene t : realScenes) {
				this.realScenes.add((Scene) t.clone());
			}
		}
	}

	public List<Scene> getRealScenes() {
		return realScenes;
	}

	/**
	 * Applies the same copying rule to the virtual scenes: null clears the field, and otherwise
	 * each Scene is cloned into a new list.
	 */
	public void setVirtualScenes(List<Scene> virtualScenes) {
		if (virtualScenes == null) {
			this.virtualScenes = null;
		} else {
			if (this.virtualScenes != null) {
				this.virtualScenes = null;
			}
			this.virtualScenes = new ArrayList<Scene>(virtualScenes.size());
			for (Scene t : virtualScenes) {
				this.virtualScenes.add((Scene) t.clone());
			}
		}
	}

	public List<Scene> getVirtualScenes() {
		return virtualScenes;
	}

	/**
	 * The list fields go through their setters rather than being assigned. As a result, an empty
	 * source list becomes a new empty list, a null list stays null, and entries are cloned instead
	 * of shared.
	 */
	@Override
	public Object clone() {
		Product dest = new Product();
		dest.setId(id);
		dest.setCategory(category);
		dest.setCode(code);
		dest.setName(name);
		dest.setSize(size);
		dest.setSpace(space);
		dest.setHot(hot);
		dest.setType(type);
		dest.setNewProduct(newProduct);
		dest.setImage(image);
		dest.setCollection(collection);
		dest.setDescription(description);
		dest.setComponents(components);
		dest.setRealScenes(realScenes);
		dest.setVirtualScenes(virtualScenes);
		return dest;
	}
}
