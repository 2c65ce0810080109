/*
 * Shows collected résumés as rows of name with salary, address, work experience and relative add
 * time. The list is held by reference and changed through addDatas, setDatas, clearDatas and
 * remove, and getView builds a new row for each position from the current item.
 */
package com.obrenia.taoquanzi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrenia.common.ui.xlistview.TimeInterval;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.data.ResumeCollectListItem;
import com.obrenia.taoquanzi.data.ResumeItem;

import java.util.ArrayList;
import java.util.List;

public class CollectResumeListAdapter extends BaseAdapter {
	private List<ResumeCollectListItem> datas;
	private Context context;

	public CollectResumeListAdapter(Context context, List<ResumeCollectListItem> datas) {
		super();
		this.datas = datas;
		this.context = context;
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public ResumeCollectListItem getItem(int position) {
		return datas == null ? null : datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = new ViewHolder();
		ResumeCollectListItem item = getItem(position);
		View view = LayoutInflater.from(context).inflate(R.layout.item_resume, null);
		viewHolder.textView3 = (TextView) view.findViewById(R.id.textid3);
		viewHolder.textView1 = (TextView) view.findViewById(R.id.textid1);
		viewHolder.textView2 = (TextView) view.findViewById(R.id.textid2);
		// An empty or "0" job age shows the no-experience text instead of a year count.
		if (!TextUtils.isEmpty(item.getJob_age()) && !item.getJob_age().equals("0")) {
			viewHolder.textView3.setText(item.getJob_age() + "年工作经验");
		} else {
			viewHolder.textView3.setText("无此相关工作经验");
		}
		viewHolder.textView2.setText(item.getAddress());
		// Empty, "0" and "30" salaries show the negotiable text; otherwise the value gets a K
		// suffix, so a salary of "8" shows as name,8K.
		if (!TextUtils.isEmpty(item.getJob_money()) && !item.getJob_money().equals("0") && !item.getJob_money().equals("30")) {
			viewHolder.textView1.setText(item.getResume_name() + "," + item.getJob_money() + "K");
		} else {
			viewHolder.textView1.setText(item.getResume_name() + "," + "面议");
		}

		viewHolder.time = (TextView) view.findViewById(R.id.time);
		// The last three characters of addtime are dropped before TimeInterval formats it, so a
		// 13-character value passes its first 10; a value shorter than three characters throws
		// StringIndexOutOfBoundsException.
		viewHolder.time.setText(TimeInterval.getInterval((item.getAddtime()).substring(0, item.getAddtime().length() - 3)));
		return view;
	}

	public class ViewHolder {
		public TextView textView1, textView2, textView3, time;
	}

	/**
	 * Appends to the existing list, creating it first if needed, then refreshes the view.
	 */
	public void addDatas(List<ResumeCollectListItem> mData) {
		if (datas == null) {
			datas = new ArrayList<ResumeCollectListItem>();
		}
		datas.addAll(mData);
		notifyDataSetChanged();
	}

	public void clearDatas() {
		if (datas != null && datas.size() > 0) {
			datas.clear();
		}
	}

	public List<ResumeCollectListItem> getDatas() {
		return datas;
	}

	/**
	 * Replaces the contents in place rather than the list reference, so callers holding the list
	 * from getDatas see the new items.
	 */
	public void setDatas(List<ResumeCollectListItem> mData) {
		if (datas == null) {
			datas = new ArrayList<ResumeCollectListItem>();
		}
		datas.clear();
		datas.addAll(mData);
		notifyDataSetChanged();
	}

	public void remove(ResumeItem mData) {
		if (datas.contains(mData)) {
			datas.remove(mData);
		}
	}
}
