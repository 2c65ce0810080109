/*
 * Loads a video message's thumbnail off the UI thread: doInBackground reads the local path, the
 * thumbnail URL and the adapter from the execute arguments, downloads the picture only when the
 * local file is missing, and decodes it at 160 by 160; onPostExecute puts it into ImageCache under
 * the same local path and refreshes the list so the row binds again with the cached picture.
 */
package com.obrenia.taoquanzi.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import java.io.File;

/**
 * 视频消息的缩略图不在缓存中时，在后台读入（本地没有时先按 thumbnailUrl 下载到 localThumb），
 * 放进 ImageCache 后刷新列表；列表再次绑定这一行时命中缓存，显示缩略图并接上点击播放。
 * <p>
 * execute(localThumb, thumbnailUrl, imageView, activity, message, adapter)
 */
public class LoadVideoImageTask extends AsyncTask<Object, Void, Bitmap> {
	/**
	 * Kept from doInBackground so that onPostExecute, on the UI thread, has the cache key and the
	 * list to refresh.
	 */
	private String localThumb;
	private BaseAdapter adapter;

	@Override
	protected Bitmap doInBackground(Object... params) {
		localThumb = (String) params[0];
		String thumbnailUrl = (String) params[1];
		adapter = (BaseAdapter) params[5];
		if (localThumb == null) {
			return null;
		}
		// The second exists check below also catches a download that failed or had no URL to use.
		if (!new File(localThumb).exists() && !TextUtils.isEmpty(thumbnailUrl)) {
			com.android.util.File.ImageUtils.syncDownloadImage(thumbnailUrl, localThumb, null, null);
		}
		if (!new File(localThumb).exists()) {
			return null;
		}
		return com.easemob.util.ImageUtils.decodeScaleImage(localThumb, 160, 160);
	}

	/**
	 * Without a thumbnail the row keeps the placeholder the adapter set.
	 */
	@Override
	protected void onPostExecute(Bitmap result) {
		if (result != null) {
			ImageCache.getInstance().put(localThumb, result);
			adapter.notifyDataSetChanged();
		}
	}
}
