/*
 * A read-only Status reply holding the row list, which stays null if the reply carries none.
 */
package com.obrenia.taoquanzi.data;

import com.android.util.provider.data.Status;

import java.util.List;

/**
 * Reply of inf_news_list.
 */
public class NewsListData extends Status {

	private List<NewsListItemData> list;

	public List<NewsListItemData> getList() {
		return list;
	}
}
