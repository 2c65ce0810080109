/*
 * Drives the system camera, gallery and crop screens. init fixes a shared photo folder.
 * startCamera has the camera write a fixed camera file, and startGallery returns a content Uri.
 * Either one goes to the crop screen through cropImageUriByCamera or cropImageUriByGallery. The
 * crop writes one JPEG per size code into the same folder, and the getters read it back after the
 * REQUEST_CROP result.
 */
package com.obrenia.taoquanzi.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * 拍照、相册选图与裁剪。裁剪结果按 size 分别保存：0 头像，1 名片，3 简历头像。
 * 请求码：1 相册，2 拍照，3 裁剪（ActivitySetAvatar.onActivityResult 按此处理）。
 */
public class SystemPhotoTools {

	public static final int REQUEST_GALLERY = 1;
	public static final int REQUEST_CAMERA = 2;
	public static final int REQUEST_CROP = 3;

	/**
	 * Used by every file path below and stays null until init has run.
	 */
	private static File photoDir;

	/**
	 * Picks the folder the camera and the crop write to. Must run before the other methods.
	 */
	public static void init(Context context) {
		File base = Environment.getExternalStorageDirectory();
		// Falls back to app-private storage when external storage is missing or not writable.
		if (base == null || !base.canWrite()) {
			base = context.getFilesDir();
		}
		photoDir = new File(base, "taopengyou/photo");
		photoDir.mkdirs();
	}

	public static void startGallery(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, REQUEST_GALLERY);
	}

	/** the picture is written to the camera file, which cropImageUriByCamera then crops */
	public static void startCamera(Activity activity) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getCameraFile()));
		activity.startActivityForResult(intent, REQUEST_CAMERA);
	}

	public static void cropImageUriByGallery(Activity activity, int size, Uri uri) {
		startCrop(activity, size, uri);
	}

	public static void cropImageUriByCamera(Activity activity, int size) {
		startCrop(activity, size, Uri.fromFile(getCameraFile()));
	}

	/**
	 * An avatar is cut square (300 x 300), a card 16:10 (640 x 400).
	 */
	private static void startCrop(Activity activity, int size, Uri uri) {
		// Only size 1 gets the card shape; 0, 3 and any other value are cut square.
		boolean card = size == 1;
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", card ? 16 : 1);
		intent.putExtra("aspectY", card ? 10 : 1);
		intent.putExtra("outputX", card ? 640 : 300);
		intent.putExtra("outputY", card ? 400 : 300);
		intent.putExtra("scale", true);
		// With return-data false, the cropped picture arrives only in the file named by
		// EXTRA_OUTPUT, not in the result Intent.
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getCropFile(size)));
		activity.startActivityForResult(intent, REQUEST_CROP);
	}

	/** the cropped picture of this size, or null when there is none */
	public static File getCropImageFile(Context context, int size) {
		File file = getCropFile(size);
		return file.exists() ? file : null;
	}

	/** the cropped picture of this size, or null when there is none or it cannot be read */
	public static Bitmap getCropImageBitmap(Context context, int size) {
		File file = getCropFile(size);
		return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
	}

	/** whether a cropped avatar (size 0) is there */
	public static boolean isExistCopeAvatarFile() {
		return getCropFile(0).exists();
	}

	/** deletes the cropped picture of this size, so that an old one is not taken for a new one */
	public static void DeletetFile(int size) {
		getCropFile(size).delete();
	}

	private static File getCameraFile() {
		// A single fixed file, so each shot replaces the one before.
		return new File(photoDir, "camera.jpg");
	}

	private static File getCropFile(int size) {
		// One file per size, e.g. crop_1.jpg for a card, overwritten by every new crop of that
		// size.
		return new File(photoDir, "crop_" + size + ".jpg");
	}
}
