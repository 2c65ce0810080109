/*
 * Adapter over NewsListItemData that shows each item's itemid as the text of an item_job_select
 * row; no other field is displayed.
 */
package com.obrenia.taoquanzi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.data.NewsListItemData;

import java.util.List;

/**
 * 资讯列表（inf_news_list）。一条资讯只带 itemid，每行显示它。
 */
public class ListItemNewsAdapter extends BaseAdapter {
	private Context context;
	private List<NewsListItemData> mData;

	public ListItemNewsAdapter(Context context, List<NewsListItemData> mData) {
		this.context = context;
		this.mData = mData;
	}

	@Override
	public int getCount() {
		// A null list gives an empty list.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public NewsListItemData getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row is reused when possible, and String.valueOf turns the id into text, e.g. 42
		// becomes "42".
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_job_select, null);
		}
		((TextView) convertView.findViewById(R.id.tv_job)).setText(String.valueOf(getItem(position).getItemid()));
		return convertView;
	}
}
