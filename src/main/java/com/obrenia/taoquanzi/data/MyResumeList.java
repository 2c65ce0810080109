/*
 * Extends Status with a list of MyResumeItem, held under the field name list, not resumeList.
 */
package com.obrenia.taoquanzi.data;

import com.android.util.provider.data.Status;

import java.util.List;

public class MyResumeList extends Status {
	private List<MyResumeItem> list;

	public List<MyResumeItem> getList() {
		return list;
	}

	public void setList(List<MyResumeItem> list) {
		this.list = list;
	}
	
}
