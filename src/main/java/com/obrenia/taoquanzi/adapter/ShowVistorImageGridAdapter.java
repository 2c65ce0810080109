/*
 * Fills a grid with visitor avatars, one per ResumeVistorItem, loading each avatar URL through
 * AQuery or showing a local placeholder.
 */
package com.obrenia.taoquanzi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.data.ResumeVistorItem;

import java.util.List;

public class ShowVistorImageGridAdapter extends BaseAdapter {

	private Context context;
	private List<ResumeVistorItem> data;
	private int imageCount = 0;
	private int type = 0;
	private List<ResumeVistorItem> mVistorData;

	public List<ResumeVistorItem> getData() {
		return data;
	}

	/**
	 * Replaces the list without calling notifyDataSetChanged, so the grid shows the new data only
	 * once the caller refreshes it.
	 */
	public void setData(List<ResumeVistorItem> data) {
		this.data = data;
	}

	public ShowVistorImageGridAdapter(Context context, List<ResumeVistorItem> url) {
		super();
		this.context = context;
		this.data = url;
		imageCount = context.getResources().getInteger(R.integer.image_count);
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int item) {
		return data.get(item);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = new ImageView(context);
		// Each call builds a new 100 by 100 pixel ImageView and ignores convertView.
		imageView.setLayoutParams(new AbsListView.LayoutParams(100, 100));
		imageView.setAdjustViewBounds(false);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		AQuery aq = new AQuery(context);
		String item = data.get(position).getAvatarpic();
		if (!TextUtils.isEmpty(item)) {
			// Memory caching is off and file caching is on for the avatar URL.
			aq.id(imageView).image(item, false, true);
		}else {
			// Visitors with an empty or null avatar URL get the default_load drawable instead of a
			// blank cell.
			aq.id(imageView).image(R.drawable.default_load);
		}

		return imageView;
	}

}
