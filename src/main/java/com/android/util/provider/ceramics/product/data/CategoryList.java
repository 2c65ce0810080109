/*
 * Keeps a Category list read from the "categories" array and stores copies of the entries. Both
 * setList and clone rebuild the list, so two holders never share entries.
 */
package com.android.util.provider.ceramics.product.data;

import com.android.util.provider.data.BaseDataList;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CategoryList extends BaseDataList<Category> {
	@SerializedName(value = "categories")
	private List<Category> data = null;
	
	@Override
	public void setList(List<Category> data) {
		// The identity check matters for calls such as setList(getList()). Without it, the
		// holder's own list would be cleared before it is copied, leaving the holder empty.
		if (this.data != null && this.data != data) {
			this.data.clear();
			this.data = null;
		}
		if (data != null) {
			this.data = new ArrayList<Category>(data.size());
			for (Category i : data) {
				Category item = (Category) i.clone(); 
				this.data.add(item);
			}
		}
	}

	@Override
	public List<Category> getList() {
		return data;
	}
	
	@Override
	public Object clone() {
		CategoryList c = new CategoryList();
		List<Category> list = null;
		// Entries are cloned here, and null entries stay in their positions.
		if (getList() != null) {
			list = new ArrayList<Category>(getList().size());
			for (Category m : getList()) {
				if (m != null) {
					list.add((Category) m.clone());
				} else {
					list.add(null);
				}
			}
		}
		c.data = list;
		return c;
	}

}
