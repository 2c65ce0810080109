/*
 * Adds one read-only itemid to Status, with no setter.
 */
package com.obrenia.taoquanzi.data;

import com.android.util.provider.data.Status;

/**
 * Reply of inf_add_collect: the id of the collected entry.
 */
public class DetailCollectData extends Status {

	private int itemid;

	public int getItemid() {
		return itemid;
	}
}
