/*
 * Extends Status with a package-private list of CollectData, also reachable directly from
 * same-package code.
 */
package com.obrenia.taoquanzi.data;

import com.android.util.provider.data.Status;

import java.util.List;

public class CollectList extends Status{
	List<CollectData> list;
	
	public void setList(List<CollectData> list)
	{
		this.list = list;
	}
	
	public List<CollectData> getList(){
		return list;
	}
}
