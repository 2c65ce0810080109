/*
 * One inflated list row. The private constructor stores the holder as the row view's tag, so get
 * returns the same holder whenever that row view is recycled. getView caches findViewById results
 * by id, and the setters return this so calls can be chained.
 */
package com.obrenia.photo.utils;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androidquery.AQuery;

import java.io.File;

/**
 * {@link CommonAdapter} 一行的视图，按 id 缓存其中的控件
 */
public class ViewHolder {
	private final SparseArray<View> mViews = new SparseArray<View>();
	private final View mConvertView;
	private final int mImageWidth;

	private ViewHolder(Context context, ViewGroup parent, int layoutId, int imageWidth) {
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// get casts this tag back to a ViewHolder, so nothing else may overwrite the row's tag.
		mConvertView.setTag(this);
		mImageWidth = imageWidth;
	}

	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int imageWidth) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId, imageWidth);
		}
		// A recycled row keeps the layout and imageWidth it was created with; the layoutId and
		// imageWidth passed here are then ignored.
		return (ViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return mConvertView;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return (T) view;
	}

	public ViewHolder setImageResource(int viewId, int drawableId) {
		ImageView view = getView(viewId);
		view.setImageResource(drawableId);
		return this;
	}

	/** 显示本地图片文件 */
	public ViewHolder setImageByUrl(int viewId, String url) {
		// The string is wrapped in a File, so it must be a local path. AQuery loads it into the
		// child with viewId at the width the adapter supplied.
		new AQuery(mConvertView).id(viewId).image(new File(url), mImageWidth);
		return this;
	}
}
