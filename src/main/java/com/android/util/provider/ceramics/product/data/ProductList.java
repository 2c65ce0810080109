/*
 * Holds products from the "products" array plus the inherited paging fields, and the product
 * parser fills it once per response. Both setList and clone store copies of each Product rather
 * than the caller's objects, so later edits to the source list do not show here.
 */
package com.android.util.provider.ceramics.product.data;

import com.android.util.provider.data.BaseDataList;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ProductList extends BaseDataList<Product> {
	@SerializedName(value = "products")
	private List<Product> data = null;

	@Override
	public void setList(List<Product> data) {
		// The identity check stops setList(getList()) from clearing the list it is about to copy,
		// which would leave the holder empty.
		if (this.data != null && this.data != data) {
			this.data.clear();
			this.data = null;
		}
		if (data != null) {
			this.data = new ArrayList<Product>(data.size());
			for (Product i : data) {
				Product item = (Product) i.clone();
				this.data.add(item);
			}
		}
	}
	
	@Override
	public List<Product> getList() {
		return data;
	}
	
	@Override
	public Object clone() {
		ProductList c = new ProductList();
		List<Product> list = null;
		// Entries are cloned here, and null entries stay in their positions. Only the list is
		// copied, not the paging fields.
		if (getList() != null) {
			list = new ArrayList<Product>(getList().size());
			for (Product m : getList()) {
				if (m != null) {
					list.add((Product) m.clone());
				} else {
					list.add(null);
				}
			}
		}
		// The copied list is assigned straight to the field, so the entries are not cloned a
		// second time through setList.
		c.data = list;
		return c;
	}

}
