/*
 * Adapts a list of SimpleEMGroupInfo to row_group rows, each showing the name of the group wrapped
 * by getEmGroupInfo. A null list counts as empty.
 */
package com.obrenia.taoquanzi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.data.SimpleEMGroupInfo;

import java.util.List;

/**
 * 公开群列表，每行显示群名。
 */
public class SimpleGroupAdapter extends BaseAdapter {
	private Context context;
	private List<SimpleEMGroupInfo> datas;

	public SimpleGroupAdapter(Context context, List<SimpleEMGroupInfo> datas) {
		this.context = context;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public SimpleEMGroupInfo getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused and only its name text is reset. getEmGroupInfo must return a
		// non-null group for every row.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.row_group, null);
		}
		((TextView) convertView.findViewById(R.id.name)).setText(getItem(position).getEmGroupInfo().getGroupName());
		return convertView;
	}
}
