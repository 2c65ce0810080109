/*
 * Carries only the int itemid, read through its getter.
 */
package com.obrenia.taoquanzi.data;

/**
 * One row of inf_news_list.
 */
public class NewsListItemData {

	private int itemid;

	public int getItemid() {
		return itemid;
	}
}
