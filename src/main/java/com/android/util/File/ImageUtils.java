package com.android.util.File;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.util.http.client.FileDownloadUtils;
import com.android.util.http.client.OnDownloadingListener;
import com.android.util.http.client.OnErrorListener;
import com.android.util.thread.EasyThreadPool;

import java.io.File;

public class ImageUtils {

	/***
	 * 检测图片是否有效, 通过解码图片检测，耗时但比较有效
	 * 
	 * @Title: isValidCache
	 * @param path
	 * @return boolean
	 */
	public static boolean isValidCache(String path) {
		File f = new File(path);
		// Decoding at a 10x10 target shows the file is a readable image, not just present.
		return f.exists() && LoadImage(path, 10, 10, LoadType.FIT_WIDTH_HEIGHT) != null;
	}

	public static boolean isValidCache(String path, long time){
		File f = new File(path);
		// time is in seconds, as in FileUtils.isOutDate. A file older than that counts as invalid
		// and is downloaded again.
		return f.exists() && !FileUtils.isOutDate(path, time) &&  LoadImage(path, 10, 10, LoadType.FIT_WIDTH_HEIGHT) != null;
	}
	
	/***
	 * 同步下载图片
	 * 
	 * @Title: syncDownloadImage
	 * @param url
	 * @param path
	 * @return boolean
	 */
	public static boolean syncDownloadImage(String url, String path,
			OnDownloadingListener l, OnErrorListener lError) {
		// A valid cache returns true without any network call or listener callback.
		if (!isValidCache(path)) {
			return FileDownloadUtils.syncDownloadFile(url, path, true, l,
					lError);
		}
		return true;
	}

	public static boolean syncDownloadImage(String url, String path,
			OnDownloadingListener l, OnErrorListener lError,long time) {
		if (!isValidCache(path ,time)) {
			return FileDownloadUtils.syncDownloadFile(url, path, true, l,
					lError);
		}
		return true;
	}
	/***
	 * 异步通过线程池加载
	 * 
	 * @Title: asyncDownloadImage
	 * @param url
	 * @param path
	 * @param l
	 * @param lError
	 * @param pool
	 */
	public static void asyncDownloadImage(String url, String path,
			OnDownloadingListener l, OnErrorListener lError, EasyThreadPool pool) {
		// When the cache is valid, nothing is queued and no listener is called.
		if (!isValidCache(path)) {
			FileDownloadUtils.asyncDownloadFile(url, path, true, l, lError, pool);
		}
	}
	
	public static void asyncDownloadImage(String url, String path,
			OnDownloadingListener l, OnErrorListener lError, EasyThreadPool pool,long time) {
		if (!isValidCache(path ,time)) {
			FileDownloadUtils.asyncDownloadFile(url, path, true, l, lError, pool);
		}
	}
	
	public static enum LoadType {
		/***
		 * 宽度适合
		 */
		FIT_WIDTH,
		/***
		 * 高度适合
		 */
		FIT_HEIGHT,
		
		/***高宽适合*/
		FIT_WIDTH_HEIGHT,
		/***
		 * bitmap的常规缩放
		 */
		AUTO,
		
	}

	
	/**
	 * 计算缩放比例大小
	 * 
	 * @param w
	 * @param h
	 * @param type
	 * @param opt
	 * @return
	 */
	public static int calculateScale(int w, int h, LoadType type, BitmapFactory.Options opt) {
		// opt holds the source size from the bounds pass. w and h must be positive.
		double scale1 = (double) opt.outWidth / (double) opt.outHeight;
		double scale2 = (double) w / (double) h;
		int newW = 0, newH = 0;

		// FIT_WIDTH_HEIGHT fits the side that keeps the picture inside the box: FIT_HEIGHT when the
		// target is relatively wider than the source, and FIT_WIDTH otherwise.
		if (LoadType.FIT_WIDTH_HEIGHT.equals(type)) {
			if (scale2 > scale1) {
				type = LoadType.FIT_HEIGHT;
			} else {
				type = LoadType.FIT_WIDTH;
			}
		}

		if (LoadType.FIT_HEIGHT.equals(type)) {
			newH = h < opt.outHeight ? h : opt.outHeight;
			newW = (int) (newH * scale1);
		} else if (LoadType.FIT_WIDTH.equals(type)) {
			newW = w < opt.outWidth ? w : opt.outWidth;
			newH = (int) (newW / scale1);
		}
		// inSampleSize is a ratio of sides: the fitted side of the source over its new length,
		// rounded down. A 4000x3000 source fitted to width 1000 gives 4.
		return LoadType.FIT_HEIGHT.equals(type) ? opt.outHeight / newH : opt.outWidth / newW;
	}

	/**
	 * 加载对于大小的图片文件 默认 宽高比例 适合规则
	 * 
	 * @param fileName
	 * @param w
	 * @param h
	 * @param type
	 * @return
	 */
	public static Bitmap LoadImage(String fileName, int w, int h, LoadType type) {
		Bitmap b = null;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// The first pass reads only the dimensions, without allocating pixels.
		opt.inJustDecodeBounds = true;
		try {
			BitmapFactory.decodeFile(fileName, opt);
			// Dimensions of -1 mean the file could not be decoded. The zero checks keep
			// calculateScale from dividing by zero.
			if (!(-1 == opt.outHeight && -1 == opt.outWidth)
					&& opt.outHeight != 0 && opt.outWidth != 0) {
				opt.inJustDecodeBounds = false;
				// AUTO decodes at full size with no subsampling.
				if (!LoadType.AUTO.equals(type))
					opt.inSampleSize = calculateScale(w, h, type, opt);
				b = BitmapFactory.decodeFile(fileName, opt);
				 
			}
			return b;
		} catch (Exception ex) {
			// Any decoding exception yields null.
			b = null;
		}
		return b;
	}
}
