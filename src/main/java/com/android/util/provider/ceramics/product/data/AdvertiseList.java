/*
 * Holds the "articles" array of a response as a list of Advertisement entries. Each entry is
 * copied through its own clone when it is stored, so a cloned holder shares no entries with its
 * source.
 */
package com.android.util.provider.ceramics.product.data;

import com.android.util.provider.data.BaseDataList;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AdvertiseList extends BaseDataList<Advertisement> {
	@SerializedName(value = "articles")
	private List<Advertisement> data = null;

	/**
	 * A null argument leaves the list null. Otherwise every entry must be non-null, because each
	 * one is cloned.
	 */
	@Override
	public void setList(List<Advertisement> data) {
		if (this.data != null) {
			this.data = null;
		}
		if (data != null) {
			this.data = new ArrayList<Advertisement>(data.size());
			for (Advertisement i : data) {
				Advertisement item = (Advertisement) i.clone(); 
				this.data.add(item);
			}
		}
	}

	@Override
	public List<Advertisement> getList() {
		return data;
	}
	
	@Override
	public Object clone() {
		AdvertiseList des = new AdvertiseList();
		des.setList(getList());
		return des;
	}

}
