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
 * 拍照、从相册选图和裁剪（ActivitySetAvatar 的三步）。
 * <p>
 * 请求码：1 相册，2 拍照，3 裁剪。size 指所裁图片的用途：0 头像（正方形），1 名片（横向 8:5），
 * 其它如 3 简历照片（正方形）；每种用途有自己的裁剪文件，头像的裁剪文件一直留着，
 * 各处用它显示自己的头像。
 */
public class SystemPhotoTools {
	public static final int REQUEST_GALLERY = 1;
	public static final int REQUEST_CAMERA = 2;
	public static final int REQUEST_CROP = 3;

	/**
	 * Called once at start. The folder lies in the external storage, where the camera and crop
	 * screens can write.
	 */
	public static void init(Context context) {
		getPhotoDir().mkdirs();
	}

	private static File getPhotoDir() {
		return new File(Environment.getExternalStorageDirectory(), "taopengyou" + File.separator + "photo");
	}

	private static File getCameraFile() {
		return new File(getPhotoDir(), "camera.jpg");
	}

	private static File getCropFile(int size) {
		return new File(getPhotoDir(), "crop_" + size + ".jpg");
	}

	public static void startGallery(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, REQUEST_GALLERY);
	}

	/**
	 * The camera writes the photo into the camera file; cropImageUriByCamera crops it.
	 */
	public static void startCamera(Activity activity) {
		File file = getCameraFile();
		file.delete();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, REQUEST_CAMERA);
	}

	public static void cropImageUriByGallery(Activity activity, int size, Uri uri) {
		startCrop(activity, size, uri);
	}

	public static void cropImageUriByCamera(Activity activity, int size) {
		startCrop(activity, size, Uri.fromFile(getCameraFile()));
	}

	/**
	 * The crop screen writes the cut picture into the crop file of this size.
	 */
	private static void startCrop(Activity activity, int size, Uri uri) {
		File out = getCropFile(size);
		out.delete();
		// 名片横向 8:5，其余正方形
		int aspectX = size == 1 ? 8 : 1;
		int aspectY = size == 1 ? 5 : 1;
		int outputX = size == 1 ? 640 : 300;
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputX * aspectY / aspectX);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		activity.startActivityForResult(intent, REQUEST_CROP);
	}

	/**
	 * The cropped file of this size, or null when there is none.
	 */
	public static File getCropImageFile(Context context, int size) {
		File file = getCropFile(size);
		return file.exists() ? file : null;
	}

	/**
	 * The cropped picture of this size, or null when there is none.
	 */
	public static Bitmap getCropImageBitmap(Context context, int size) {
		File file = getCropFile(size);
		if (!file.exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	/**
	 * Whether my cropped avatar (size 0) is there.
	 */
	public static boolean isExistCopeAvatarFile() {
		return getCropFile(0).exists();
	}

	/**
	 * Deletes the cropped file of this size, so an old picture is not taken for a new one.
	 */
	public static void DeletetFile(int size) {
		getCropFile(size).delete();
	}
}
