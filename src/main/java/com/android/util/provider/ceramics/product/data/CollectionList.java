/*
 * Keeps Collection entries from the "collection" array together with the paging fields of
 * BaseDataList. clone copies total, page size and page number, then stores cloned entries through
 * setList.
 */
package com.android.util.provider.ceramics.product.data;

import com.android.util.provider.data.BaseDataList;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CollectionList extends BaseDataList<Collection> {
	@SerializedName(value = "collection")
	private List<Collection> data = null;

	@Override
	public void setList(List<Collection> data) {
		// When the argument is the current list, the clear is skipped. This lets
		// setList(getList()) copy its entries instead of first emptying its own source.
		if (this.data != null && this.data != data) {
			this.data.clear();
			this.data = null;
		}
		if (data != null) {
			this.data = new ArrayList<Collection>(data.size());
			for (Collection i : data) {
				Collection item = (Collection) i.clone();
				this.data.add(item);
			}
		}
	}

	@Override
	public List<Collection> getList() {
		return data;
	}

	@Override
	public Object clone() {
		CollectionList dest = new CollectionList();
		dest.setTotal(getTotal());
		dest.setPageSize(getPageSize());
		dest.setPageNum(getPageNum());
		dest.setList(getList());
		return dest;
	}

}
