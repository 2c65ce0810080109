/*
 * Carries one page of ResumeCollectListItem entries with the inherited Status data. page_now is
 * stored as given and reads 0 until set, and the list stays null until set.
 */
package com.obrenia.taoquanzi.data;

import com.android.util.provider.data.Status;

import java.util.List;

public class ResumeCollectList extends Status {
	private List<ResumeCollectListItem> list;
	private int page_now;
	
	
	public int getPage_now() {
		return page_now;
	}

	public void setPage_now(int page_now) {
		this.page_now = page_now;
	}

	public List<ResumeCollectListItem> getList() {
		return list;
	}

	public void setList(List<ResumeCollectListItem> list) {
		this.list = list;
	}

}
