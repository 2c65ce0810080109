/*
 * Holds one page of Magazine entries, which Gson can fill from the "magazinelist" key or
 * ParserMagazine can set through setList. Both setList and clone deep-copy the entries by cloning
 * each one and keep null slots as nulls.
 */
package com.android.util.provider.magazine.data;

import com.android.util.provider.data.BaseDataList;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MagazineList extends BaseDataList<Magazine> {

	/**
	 * 杂志信息列表
	 */
	@SerializedName("magazinelist")
	private List<Magazine> data = null;

	@Override
	public void setList(List<Magazine> list) {
		// Passing back the list already held must not clear it, or the argument would be emptied
		// before it is copied.
		if (this.data != null && this.data != list) {
			this.data.clear();
			this.data = null;
		}
		if (list != null) {
			this.data = new ArrayList<Magazine>(list.size());
			for (Magazine i : list) {
				if (i == null) {
					this.data.add(null);
					continue;
				}
				Magazine item = (Magazine) i.clone();
				this.data.add(item);
			}
		}
	}

	@Override
	public List<Magazine> getList() {
		return this.data;
	}

	@Override
	public Object clone() {
		MagazineList c = new MagazineList();
		c.setTotal(this.getTotal());
		c.setPageNum(this.getPageNum());
		c.setPageSize(this.getPageSize());
		List<Magazine> list = null;
		if (this.getList() != null) {
			list = new ArrayList<Magazine>(this.getList().size());
			for (Magazine m : this.getList()) {
				if (m != null) {
					list.add((Magazine) m.clone());
				} else {
					list.add(null);
				}
			}
		}
		// setList clones each element again, so every Magazine is copied twice in this path.
		c.setList(list);
		return c;
	}

}
