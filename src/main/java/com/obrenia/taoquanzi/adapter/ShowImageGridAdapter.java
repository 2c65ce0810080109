/*
 * Fills a grid with one image per URL in the given list, loading each through AQuery.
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

public class ShowImageGridAdapter extends BaseAdapter {

	private Context context;
	private List<String> listUrl;
	private int imageCount = 0;
	private int type = 0;
	private List<ResumeVistorItem> mVistorData;

	public ShowImageGridAdapter(Context context, List<String> url) {
		super();
		this.context = context;
		this.listUrl = url;
		imageCount = context.getResources().getInteger(R.integer.image_count);
	}

	@Override
	public int getCount() {
		// A null list gives an empty grid rather than an error.
		return listUrl == null ? 0 : listUrl.size();
	}

	@Override
	public Object getItem(int item) {
		return listUrl.get(item);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh 200 by 200 pixel ImageView is built on every call and convertView is ignored, so
		// no cell is recycled.
		ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(new AbsListView.LayoutParams(200, 200));
		imageView.setAdjustViewBounds(false);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		AQuery aq = new AQuery(context);
		String item = listUrl.get(position);
		if (!TextUtils.isEmpty(item)) {
			// AQuery loads with memory caching off and file caching on; an empty or null URL
			// leaves the cell blank.
			aq.id(imageView).image(item, false, true);
		}

		return imageView;
	}

}
