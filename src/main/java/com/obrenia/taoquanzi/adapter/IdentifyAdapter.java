/*
 * Adapter over a plain String array, one item_job_select row per entry with the string as its
 * text. It uses the same row layout as CityAdapter.
 */
package com.obrenia.taoquanzi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrenia.taoquanzi.R;

/**
 * 身份选择对话框的列表（R.array.identify），每行一个身份。
 */
public class IdentifyAdapter extends BaseAdapter {
	private Context context;
	private String[] datas;

	public IdentifyAdapter(Context context, String[] datas) {
		this.context = context;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		// A null array gives an empty list.
		return datas == null ? 0 : datas.length;
	}

	@Override
	public String getItem(int position) {
		return datas[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled view is passed in. Each entry's id is simply its
		// position.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_job_select, null);
		}
		((TextView) convertView.findViewById(R.id.tv_job)).setText(getItem(position));
		return convertView;
	}
}
