/*
 * Extends Status with a list of CollectData entries and a separate int time; the two are set
 * independently, and time defaults to 0.
 */
package com.obrenia.taoquanzi.data;

import com.android.util.provider.data.Status;

import java.util.List;

/**
 * @Description: 保存我发布的供应求购
 */
public class MyReleaseList extends Status {
	private int time ;

	private List<CollectData> list;

	public void setList(List<CollectData> list) {
		this.list = list;
	}

	public List<CollectData> getList() {
		return list;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public int getTime() {
		return time;
	}
	
	
	
}
