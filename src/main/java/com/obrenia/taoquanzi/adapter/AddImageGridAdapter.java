/*
 * Feeds a grid of picked local image files followed by an add tile, capped at the image_count
 * resource. getCount decides whether the extra tile exists, and getView treats the position equal
 * to the list size as that tile, loading each earlier position from its file path through AQuery.
 */
package com.obrenia.taoquanzi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.obrenia.taoquanzi.R;

import java.io.File;
import java.util.List;

public class AddImageGridAdapter extends BaseAdapter {
	private List<String> listUrl;
	private Context context;
	private int imageCount = 0;

	public AddImageGridAdapter(Context context, final List<String> listUrl) {
		this.context = context;
		this.listUrl = listUrl;
		this.imageCount = context.getResources().getInteger(R.integer.image_count);
	}

	@Override
	public int getCount() {
		// With image_count 9: 0 paths give 1 cell (just the add tile), 4 give 5, exactly 9 give 9
		// with no add tile, and 12 are clipped to 9.
		return this.listUrl.size() > imageCount ? imageCount : this.listUrl.size() > 0 ? this.listUrl.size() < imageCount ? this.listUrl.size() + 1 : this.listUrl.size()
				: 1;
	}

	@Override
	public Object getItem(int position) {
		// Positions past the list, such as the add tile, return the position itself instead of a
		// path.
		return position < this.listUrl.size() ? this.listUrl.get(position) : position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = new ImageView(this.context);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		// Screens up to 720x1280 get 120-pixel cells with padding, and larger screens get
		// 160-pixel cells.
		if (width <= 720 && height <= 1280) {
			imageView.setLayoutParams(new AbsListView.LayoutParams(120, 120));
			imageView.setPadding(10, 20, 10, 10);
		} else {
			imageView.setLayoutParams(new AbsListView.LayoutParams(160, 160));
		}
		imageView.setAdjustViewBounds(false);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		AQuery aq = new AQuery(context);
		if (position != this.listUrl.size()) {
			File file = new File(this.listUrl.get(position));
			aq.id(imageView).image(file, 300);
		} else {
			imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.tianjia));
		}
		return imageView;
	}

}
