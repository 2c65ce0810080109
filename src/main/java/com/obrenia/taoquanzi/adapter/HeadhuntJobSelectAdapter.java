/*
 * Lists headhunting job categories by name and marks the one whose id equals selectId in orange
 * with a visible check mark. setSelectId and updateListView both redraw the list after changing
 * its state.
 */
package com.obrenia.taoquanzi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.data.ClassifyItem;

import java.util.ArrayList;
import java.util.List;

public class HeadhuntJobSelectAdapter extends BaseAdapter{
	private int selectId;
	private List<ClassifyItem> datas;
	private Context context;
	
	
	
	
	public HeadhuntJobSelectAdapter(Context context, List<ClassifyItem> datas) {
		super();
		// -1 means nothing is selected, unless an item's own id is -1.
		selectId = -1;
		this.datas = datas;
		this.context = context;
	}

	public void setSelectId(int selectId) {
		this.selectId = selectId;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public ClassifyItem getItem(int position) {
		return datas == null? null : datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ClassifyItem item = getItem(position);
		// A new row is inflated on every call, without reusing convertView.
		View view = LayoutInflater.from(context).inflate(R.layout.item_headhunt_select, null);
		TextView name = (TextView) view.findViewById(R.id.name);
		ImageView select = (ImageView) view.findViewById(R.id.select);
		
		name.setText(item.getName());
		
		if(selectId == item.getId()){
			name.setTextColor(context.getResources().getColor(R.color.orange));
			select.setVisibility(View.VISIBLE);
		}else{
			name.setTextColor(context.getResources().getColor(R.color.black));
			// INVISIBLE instead of GONE keeps the check mark's space, so names stay lined up
			// across rows.
			select.setVisibility(View.INVISIBLE);
		}
		
		return view;
	}
	
	public void updateListView(List<ClassifyItem> DateList) {
		if (datas == null) {
			datas = new ArrayList<ClassifyItem>();
		}
		// Copies the new items into the existing list in place, so a caller that passed in that
		// list sees it change too.
		datas.clear();
		datas.addAll(DateList);
		notifyDataSetChanged();
	}
}
