/*
 * Wraps a list of MyResumeItem with the inherited Status data. The accessors are named getList and
 * setList, while the backing field is named resumeList.
 */
package com.obrenia.taoquanzi.data;

import com.android.util.provider.data.Status;

import java.util.List;

public class SendResumList extends Status {
	private List<MyResumeItem> resumeList;

	public List<MyResumeItem> getList() {
		return resumeList;
	}

	public void setList(List<MyResumeItem> list) {
		this.resumeList = list;
	}
}
