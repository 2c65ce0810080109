/*
 * Lists job categories and colours the one whose id matches the selected id orange, while the
 * others are black. setSelectId stores the id and redraws the list, and getJobId returns it.
 */
package com.obrenia.taoquanzi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.data.ClassifyItem;

import java.util.List;

/**
 * @ClassName: JobClassifyAdapter
 * @Description:职业分类的适配器
 */
public class JobClassifyAdapter extends BaseAdapter {

	private Context context;
	private List<ClassifyItem> mData;
	/**
	 * Defaults to 0 as an int field, so an item with id 0 is shown as selected before setSelectId
	 * is ever called.
	 */
	private int selectJObId;
	
	public JobClassifyAdapter(Context context, List<ClassifyItem> data) {
		this.context = context;
		this.mData = data;
	}

	@Override
	public int getCount() {
		return mData== null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new row for each position and discards any recycled convertView.
		convertView = View.inflate(context, R.layout.item_job_select, null);
		TextView tvJob = (TextView) convertView.findViewById(R.id.tv_job);
		
		ClassifyItem item = mData.get(position);
		if(item != null){
			tvJob.setText(item.getName());
		}
		// A null item is drawn black with no text.
		if(item != null && selectJObId == item.getId()){
			tvJob.setTextColor(context.getResources().getColor(R.color.orange));
		}else{
			tvJob.setTextColor(context.getResources().getColor(R.color.black));
		}
		return convertView;
	}
	
	/**
	 * 
	 * @Description: 设置当前选中的职业Id
	 * @param selectId
	 */
	public void setSelectId(int selectId){
		this.selectJObId = selectId;
		notifyDataSetChanged();
	}
	
	/**
	 * 
	 * @Description: 获得当前选中职业的ID
	 * @return
	 */
	public int getJobId(){
		// Returns the last id passed to setSelectId, or 0 if it was never called.
		return selectJObId;
	}
}
