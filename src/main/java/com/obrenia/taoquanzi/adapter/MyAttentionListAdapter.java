/*
 * Shows followed users as rows with a nickname and an avatar, and hides the divider under the last
 * row. Each getView call inflates a new row. Of the list mutators, only updateListView calls
 * notifyDataSetChanged, so after addDatas, removeData or clearDatas the caller has to trigger the
 * redraw itself.
 */
package com.obrenia.taoquanzi.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrenia.db.data.DbAttentioner;
import com.obrenia.taoquanzi.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class MyAttentionListAdapter extends BaseAdapter {

	private List<DbAttentioner> datas;
	private Context context;
	private DisplayImageOptions options;

	public MyAttentionListAdapter(Context context, List<DbAttentioner> datas) {
		this.datas = datas;
		this.context = context;
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_avator)
		.showImageForEmptyUri(R.drawable.default_avator)
		.showImageOnFail(R.drawable.default_avator)
		.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.displayer(new RoundedBitmapDisplayer(10)).build();
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public DbAttentioner getItem(int position) {
		return datas == null ? null : datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DbAttentioner item = getItem(position);

		// convertView is ignored; every bind inflates a new row.
		View view = LayoutInflater.from(context).inflate(
				R.layout.item_addressbook_myattention, null);

		TextView line = (TextView) view
				.findViewById(R.id.line);
		ImageView avatar = (ImageView) view
				.findViewById(R.id.imageview);
		TextView nick = (TextView) view
				.findViewById(R.id.textid1);
		nick.setText(item.getNickname());
		ImageLoader.getInstance().displayImage(
				item.getAvatarpic(), avatar, options);
		
		// Only the last row hides its divider: with 5 items, position 4.
		if(position == datas.size() -1){
			line.setVisibility(View.INVISIBLE);
		}
		
		return view;
	}
	
	/**
	 * Null or empty input is ignored; otherwise datas must be non-null.
	 */
	public void addDatas(List<DbAttentioner> mData){
		if(mData != null && mData.size() >0){
		    datas.addAll(mData);
		}
	}

	/**
	 * Removes by index, with no bounds check beyond a non-empty list, and does not redraw.
	 */
	public void removeData(int position){
		if(datas != null && datas.size() >0){
			datas.remove(position);
		}
	}
	
	public void clearDatas() {
		datas.clear();
	}
	
	/**
	 * Replaces the contents in place, keeping the same list object; when datas is null nothing
	 * happens, including no redraw.
	 */
	public void updateListView(List<DbAttentioner> DateList) {
		if (datas != null) {
			datas.clear();
			datas.addAll(DateList);
			this.notifyDataSetChanged();
		}
	}

}
