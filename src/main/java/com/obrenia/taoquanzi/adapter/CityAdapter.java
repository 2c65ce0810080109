/*
 * Adapter for a list of AreaData used by the area picker: one item_job_select row per area showing
 * its name. A null list counts as empty.
 */
package com.obrenia.taoquanzi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.data.AreaData;

import java.util.List;

/**
 * 地区选择对话框的一级（省）或二级（市）列表，每行显示地区名。
 */
public class CityAdapter extends BaseAdapter {
	private Context context;
	private List<AreaData> datas;

	public CityAdapter(Context context, List<AreaData> datas) {
		this.context = context;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		// A null list gives 0 rows instead of an exception.
		return datas == null ? 0 : datas.size();
	}

	@Override
	public AreaData getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Recycled rows are reused, but the text is set on every call, so a reused row never
			// keeps an old name.
			convertView = View.inflate(context, R.layout.item_job_select, null);
		}
		((TextView) convertView.findViewById(R.id.tv_job)).setText(getItem(position).getAreaname());
		return convertView;
	}
}
