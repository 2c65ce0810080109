/*
 * Pairs the inherited Status data with a list of RecordData entries; the list stays null until
 * set.
 */
package com.obrenia.taoquanzi.data;

import com.android.util.provider.data.Status;

import java.util.List;

public class RecordFriends extends Status{
private List<RecordData> list;

public void setList(List<RecordData> list){
	this.list = list;
}

public List<RecordData> getList(){
	return list;
}
}
