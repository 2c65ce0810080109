/*
 * Writes a bitmap as a JPEG into a folder under external storage, then registers that file with
 * the media store. saveFile must run before insertImage, because both build the same path from
 * ALBUM_PATH, dir and file name, and insertImage reads the file that saveFile wrote.
 */
package com.obrenia.taoquanzi.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PictureTool {


	/**
	 * Root of external storage, read once when the class loads; every path below is built as
	 * ALBUM_PATH/dir/fileName.
	 */
	public final static String ALBUM_PATH = Environment.getExternalStorageDirectory().toString();

	public static Boolean saveFile(Bitmap bm, String fileName, String dir) throws IOException {
		File dirFile = new File(ALBUM_PATH + "/" + dir + "/");
		if(!dirFile.exists()){
			dirFile.mkdir();
		}
		// If a file with this name already exists it is kept unchanged, and the method still
		// returns true.
		File myCaptureFile = new File(ALBUM_PATH + "/" + dir + "/" + fileName);
		if (!myCaptureFile.exists()) {
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(myCaptureFile));
			// Quality 80 on the 0–100 JPEG scale.
			bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.flush();
			bos.close();
			return true;
		} else {
			return true;
		}
	}

	public static void insertImage(Context context, String fielName, String dir) {
		final String mBitmap=ALBUM_PATH + "/" + dir + "/" + fielName;
		try {
			// Asks the media store to add an image entry built from the file at this path; a
			// missing file is only logged.
			MediaStore.Images.Media.insertImage(context.getContentResolver(),
					mBitmap, "", "");

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// A second row is then inserted directly, with its DATA column pointing at the same path.
		ContentValues localContentValues = new ContentValues();
		localContentValues.put(MediaStore.Images.ImageColumns.DATA,
				mBitmap);
		localContentValues.put(MediaStore.Images.ImageColumns.DESCRIPTION,
				"save image ---");
		localContentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE,
				"image/png");
		ContentResolver localContentResolver = context.getContentResolver();
		Uri localUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		localContentResolver.insert(localUri, localContentValues);

	}
}
