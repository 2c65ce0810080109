/*
 * Holds one picture and the products shown in it, as filled by Gson. clone copies the scalar
 * fields and, through setProducts, a clone of every product. Setting a list by hand also stores
 * clones, while Gson sets the field directly.
 */
package com.android.util.provider.ceramics.picture.data;

import com.android.util.provider.ceramics.product.data.Product;
import com.android.util.provider.data.BaseData;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片 with the products shown in it; the JSON key of category is cateogy, as for Product.
 */
public class Picture implements BaseData {
	private String id;
	/**
	 * This spelling must match the key the server sends; changing it here would leave the field
	 * null after parsing.
	 */
	@SerializedName(value = "cateogy")
	private String category;
	private String code;
	private String title;
	private String image;
	private String collection;
	/**
	 * getProducts returns this list live, so a caller's changes to it reach this picture.
	 */
	private List<Product> products;

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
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

	public void setCollection(String collection) {
		this.collection = collection;
	}

	public String getCollection() {
		return collection;
	}

	/**
	 * Null clears the field; otherwise it holds a clone of each element.
	 */
	public void setProducts(List<Product> products) {
		if (products == null) {
			this.products = null;
		} else {
			// The new list is sized to the source, and the source list itself is never kept, so
			// later changes to it do not show here.
			this.products = new ArrayList<Product>(products.size());
			for (Product t : products) {
				this.products.add((Product) t.clone());
			}
		}
	}

	public List<Product> getProducts() {
		return products;
	}

	@Override
	public Object clone() {
		Picture dest = new Picture();
		dest.setId(id);
		dest.setCategory(category);
		dest.setCode(code);
		dest.setTitle(title);
		dest.setImage(image);
		dest.setCollection(collection);
		// setProducts clones each product, so the copy shares no product objects with this
		// picture.
		dest.setProducts(products);
		return dest;
	}
}
