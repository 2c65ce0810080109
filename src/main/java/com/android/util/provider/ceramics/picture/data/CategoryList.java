/*
 * Holds the picture categories of a response, read from the "categories" key, and copies
 * defensively: setList stores clones of the given items, and clone copies total, page number and
 * page size and clones each item, keeping null entries as null.
 */
package com.android.util.provider.ceramics.picture.data;

import com.android.util.provider.data.BaseDataList;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CategoryList  extends BaseDataList<Category> {
	@SerializedName("categories")
	private List<Category> data=null;
	@Override
	public void setList(List<Category> list) {
		// The old list is dropped only when it is a different object; clearing the argument itself
		// would empty it before it is copied below.
		if(this.data!=null&&this.data!=list){
			this.data.clear();
			this.data=null;
		}
		if(list!=null){
			this.data=new ArrayList<Category>(list.size());
			for(Category i:list){
				Category item=(Category)i.clone();
				this.data.add(item);
			}
		}
	}
	@Override
	public List<Category> getList() {
		return this.data;
	}
	@Override
	public Object clone() {
		CategoryList c=new CategoryList();
		c.setTotal(this.getTotal());
		c.setPageNum(this.getPageNum());
		c.setPageSize(this.getPageSize());
		List<Category> pList=null;
		if(this.getList()!=null){
			pList=new ArrayList<Category>(this.getList().size());
			for(Category m:this.getList()){
				if(m!=null)
					pList.add((Category)m.clone());
				else
					pList.add(null);
			}
			
		}
		c.data=pList;
		return c;
	}
}
