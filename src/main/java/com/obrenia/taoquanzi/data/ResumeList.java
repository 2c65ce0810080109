/*
 * Bundles a page of ResumeItem entries and page_now with the inherited Status data. The whole
 * object is marked Serializable so it can be written out together with its items, which are
 * Serializable too.
 */
package com.obrenia.taoquanzi.data;

import com.android.util.provider.data.Status;

import java.io.Serializable;
import java.util.List;

public class ResumeList extends Status implements Serializable{

	private static final long serialVersionUID = 7309067612872870122L;
	private List<ResumeItem> list;
	 private int page_now;
	  
	  
	
	public int getPage_now() {
		return page_now;
	}
	public void setPage_now(int page_now) {
		this.page_now = page_now;
	}
	public void setList(List<ResumeItem> list){
		this.list = list;
	}
	
	public List<ResumeItem> getList(){
		return list;
	}

}
