/*
 * Holds the pictures of a response, read from the "pictures" key, and copies defensively: setList
 * stores a clone of each given item, and clone copies the paging fields and clones every item,
 * with null entries kept as null.
 */
package com.android.util.provider.ceramics.picture.data;

import com.android.util.provider.data.BaseDataList;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PictureList   extends BaseDataList<Picture> {
	@SerializedName("pictures")
	private List<Picture> data=null;
	@Override
	public void setList(List<Picture> list) {
		// Only a different list is cleared, because clearing the same object first would leave
		// nothing to copy.
		if(this.data!=null&&this.data!=list){
			this.data.clear();
			this.data=null;
		}
		if(list!=null){
			this.data=new ArrayList<Picture>(list.size());
			for(Picture i:list){
				Picture item=(Picture)i.clone();
				this.data.add(item);
			}
		}
	}
	@Override
	public List<Picture> getList() {
		return this.data;
	}
	@Override
	public Object clone() {
		PictureList dest=new PictureList();
		dest.setTotal(this.getTotal());
		dest.setPageNum(this.getPageNum());
		dest.setPageSize(this.getPageSize());
		List<Picture> plist=null;
		if(this.getList()!=null){
			plist=new ArrayList<Picture>(this.getList().size());
			for(Picture m:this.getList()){
				if(m!=null)
					plist.add((Picture)m.clone());
				else
					plist.add(null);
			}
			
		}
		dest.data=plist;
		return dest;
	}

}
