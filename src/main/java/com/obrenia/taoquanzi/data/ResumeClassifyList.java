/*
 * Carries one page of ResumeClassifyItem entries on top of the inherited Status data. page_now
 * holds the page number exactly as given, and the list stays null until set.
 */
package com.obrenia.taoquanzi.data;

import com.android.util.provider.data.Status;

import java.util.List;

public class ResumeClassifyList extends Status {
	private List<ResumeClassifyItem> list;
	private int page_now;
	
	
	public List<ResumeClassifyItem> getList() {
		return list;
	}

	public void setList(List<ResumeClassifyItem> list) {
		this.list = list;
	}

	public int getPage_now() {
		return page_now;
	}

	public void setPage_now(int page_now) {
		this.page_now = page_now;
	}

}
