/*
 * Holds one page of articles with its paging counters. The list it keeps is filled with the result
 * of each Article's clone(), and clone() builds a new ArticleList the same way.
 */
package com.android.util.provider.ceramics.article.data;

import com.android.util.provider.data.BaseDataList;

import java.util.ArrayList;
import java.util.List;

public class ArticleList extends BaseDataList<Article>{
	private List<Article> data = null;
	private int totalpage;
	
	/**
	 * Replacing the list with a different one clears the old list in place, so a list returned
	 * earlier by getList() is emptied. Passing null leaves data null, and a null element throws
	 * NullPointerException at clone().
	 */
	public void setList(List<Article> data) {
		if (this.data != null && this.data != data)
		{
			this.data.clear();
			this.data = null;
		}
		
		if (data != null)
		{
			this.data = new ArrayList<Article>(data.size());
			for (Article item : data)
			{
				item = (Article)item.clone();
				this.data.add(item);
			}
		}
	}

	public List<Article> getList() {
		return data;
	}

	public void setTotalpage(int totalpage) {
		this.totalpage = totalpage;
	}

	public int getTotalpage() {
		return totalpage;
	}

	@Override
	public Object clone() {
		ArticleList des = new ArticleList();
		des.setList(getList());
		des.setPageNum(getPageNum());
		des.setTotalpage(getTotalpage());
		des.setPageSize(getPageSize());
		des.setTotal(getTotal());
		return des;
	}
}
