/*
 * Extends Status with a list of MyResumeItem.
 */
package com.obrenia.taoquanzi.data;

import com.android.util.provider.data.Status;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MyResumeForJob extends Status {
	/**
	 * Gson reads and writes this field under the JSON key resumeList, not list.
	 */
	@SerializedName("resumeList")
	private List<MyResumeItem> list;

	public List<MyResumeItem> getList() {
		return list;
	}

	public void setList(List<MyResumeItem> list) {
		this.list = list;
	}
	
}
