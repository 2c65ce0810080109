/*
 * Search result list whose setList stores clones of the given items in a fresh list, and whose
 * clone repeats that same copy.
 */
package com.android.util.provider.ceramics.search.data;

import com.android.util.provider.data.BaseDataList;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SearchList extends BaseDataList<SearchData> {

	@SerializedName("products")
	private List<SearchData> data = null;

	@Override
	public void setList(List<SearchData> list) {
		// Clearing is skipped when the same list is passed back in, since clearing it would empty
		// the source before it is copied.
		if (data != null && data != list) {
			data.clear();
			data = null;
		}

		if (list != null) {
			data = new ArrayList<SearchData>(list.size());
			for (SearchData i : list) {
				SearchData item = (SearchData) i.clone();
				data.add(item);
			}
		}
	}

	@Override
	public List<SearchData> getList() {
		return data;
	}

	@Override
	public Object clone() {
		SearchList des = new SearchList();
		des.setList(this.getList());
		return des;
	}

}
