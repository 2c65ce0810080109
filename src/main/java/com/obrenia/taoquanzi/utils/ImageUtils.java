/*
 * Maps chat image URLs to local file paths and loads avatars from a URL. Both path helpers keep
 * only the part after the last '/'; a string with no '/' is used whole because lastIndexOf gives
 * -1.
 */
package com.obrenia.taoquanzi.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.obrenia.taoquanzi.R;

import java.io.File;

/**
 * 聊天图片在本地的存放位置，以及按网址重新加载头像。
 */
public class ImageUtils {

	/** Full-size chat images are kept here under the file name of their remote URL. */
	public static final String IMAGE_DIR = Environment.getExternalStorageDirectory() + File.separator
			+ "taopengyou" + File.separator + "chat" + File.separator + "image" + File.separator;

	/**
	 * Local path of the full-size image for a remote URL (or a local path): its file name in
	 * IMAGE_DIR. Null gives null.
	 */
	public static String getImagePath(String remoteUrl) {
		if (remoteUrl == null) {
			return null;
		}
		// For a URL ending in "/files/abc.jpg" the path is IMAGE_DIR + "abc.jpg".
		return IMAGE_DIR + remoteUrl.substring(remoteUrl.lastIndexOf('/') + 1);
	}

	/**
	 * Local path of the thumbnail for an image URL or path: "th" before its file name in
	 * IMAGE_DIR. Null gives null.
	 */
	public static String getThumbnailImagePath(String imagePath) {
		if (imagePath == null) {
			return null;
		}
		// The same input gives IMAGE_DIR + "thabc.jpg", so the thumbnail sits beside the full
		// image under a prefixed name.
		return IMAGE_DIR + "th" + imagePath.substring(imagePath.lastIndexOf('/') + 1);
	}

	/**
	 * Loads the picture at url into the view without memory or file cache, so a changed avatar is
	 * fetched anew. An empty url, or a failed load, shows the default avatar.
	 */
	public static void showImagebyUrl(Context context, ImageView imageView, String url) {
		if (TextUtils.isEmpty(url)) {
			imageView.setImageResource(R.drawable.default_avator);
		} else {
			// The arguments turn off AQuery's memory and file cache and request a target width of
			// 200, with default_avator as the fallback.
			new AQuery(context).id(imageView).image(url, false, false, 200, R.drawable.default_avator);
		}
	}
}
