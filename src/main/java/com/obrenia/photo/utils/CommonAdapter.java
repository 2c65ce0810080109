/*
 * A generic list adapter. getView gets a new or recycled ViewHolder for mItemLayoutId, hands it
 * with the row's item to the subclass's convert, and returns the holder's row view. mImageWidth is
 * only passed through to the holder for image loading.
 */
package com.obrenia.photo.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用列表适配器：每行由 itemLayoutId 生成，子类在 convert 中填充
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected List<T> mDatas;
	protected final int mItemLayoutId;
	private final int mImageWidth;

	/**
	 * @param imageWidth {@link ViewHolder#setImageByUrl} 加载图片时缩小到的宽度，0 为原图
	 */
	public CommonAdapter(Context context, List<T> mDatas, int itemLayoutId, int imageWidth) {
		this.mContext = context;
		this.mDatas = mDatas;
		this.mItemLayoutId = itemLayoutId;
		this.mImageWidth = imageWidth;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, but getItem still indexes mDatas directly.
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps whatever convert set last time, so convert must set every view it
		// uses on each call.
		ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, mItemLayoutId, mImageWidth);
		convert(viewHolder, getItem(position), position);
		return viewHolder.getConvertView();
	}

	public abstract void convert(ViewHolder helper, T item, int position);
}
