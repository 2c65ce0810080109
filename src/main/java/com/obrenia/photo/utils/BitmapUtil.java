/*
 * Shrinks a picture file by a power-of-two sample so its long side fits MAX_SIDE, copies it into a
 * mutable bitmap, and stamps a scaled watermark in the bottom-right corner; saveBitmap2file writes
 * any bitmap out as JPEG. comp reads the file twice: first only its bounds, then the pixels at the
 * chosen sample size.
 */
package com.obrenia.photo.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 发布图片前的压缩和加水印
 */
public class BitmapUtil {
	/** 压缩后长边不超过的像素 */
	private static final int MAX_SIDE = 1024;
	private static final int JPEG_QUALITY = 80;

	/**
	 * 按比例缩小读取图片，并在右下角画上水印。图片无法读取时返回 null。
	 */
	public static Bitmap comp(String path, Drawable watermark) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Integer division doubles the sample until the long side fits. For example, a 3000x2000
		// image gives 3000, then 1500, then 750, so sample is 4 and it decodes at about 750x500.
		while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap src = BitmapFactory.decodeFile(path, opts);
		if (src == null) {
			return null;
		}
		// The copy gives a mutable ARGB_8888 bitmap that a Canvas can draw on; the decoded source
		// is then recycled so that only one copy stays in memory.
		Bitmap bitmap = src.copy(Bitmap.Config.ARGB_8888, true);
		src.recycle();
		if (watermark != null) {
			// 水印不超过图片宽度的四分之一
			int w = Math.min(watermark.getIntrinsicWidth(), bitmap.getWidth() / 4);
			// The height keeps the watermark's aspect ratio. A 200x100 watermark on a 600-wide
			// image gives w=min(200,150)=150 and h=150*100/200=75. A drawable with no intrinsic
			// width gives h=0, and nothing is drawn.
			int h = watermark.getIntrinsicWidth() > 0 ? w * watermark.getIntrinsicHeight() / watermark.getIntrinsicWidth() : 0;
			if (w > 0 && h > 0) {
				watermark.setBounds(bitmap.getWidth() - w, bitmap.getHeight() - h, bitmap.getWidth(), bitmap.getHeight());
				watermark.draw(new Canvas(bitmap));
			}
		}
		return bitmap;
	}

	/** 以 JPEG 保存到文件，bitmap 为 null 时不写 */
	public static void saveBitmap2file(Bitmap bitmap, String fileName) {
		if (bitmap == null) {
			return;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(fileName);
			bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The stream is closed even when compress or the open fails; errors are only printed,
			// and the caller is not told.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
