/*
 * Base for paged data lists: it stores the total, page number and page size, while subclasses hold
 * the list itself and decide how it is copied.
 */
package com.android.util.provider.data;

import java.util.List;

public abstract class BaseDataList<T extends BaseData> implements BaseData {
	
	private int total;
	private int pagenum;
	private int pagesize;
	
	public abstract void setList(List<T> data);

	public abstract List<T> getList();

	public void setTotal(int total) {
		this.total = total;
	}

	public int getTotal() {
		return total;
	}

	public void setPageNum(int pagenum) {
		this.pagenum = pagenum;
	}

	public int getPageNum() {
		return pagenum;
	}

	public void setPageSize(int pagesize) {
		this.pagesize = pagesize;
	}

	public int getPageSize() {
		return pagesize;
	}
	
	/**
	 * Redeclared abstract so every concrete list must write its own clone.
	 */
	@Override
	public abstract Object clone() ;
}
