/*
 * A page of results with no setters. time is an int, and list stays null if the reply does not
 * fill it.
 */
package com.obrenia.taoquanzi.data;

import com.android.util.provider.data.Status;

import java.util.List;

/**
 * Reply of inf_discovery. time is the cursor of the next page.
 */
public class DisscoverList extends Status {

	private int time;
	private List<DisscoverData> list;

	public int getTime() {
		return time;
	}

	public List<DisscoverData> getList() {
		return list;
	}
}
