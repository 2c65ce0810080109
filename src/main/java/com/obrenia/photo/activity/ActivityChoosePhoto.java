/*
 * Shows a grid whose first cell opens the camera and whose other cells are the images in the
 * picture directory, newest first. Tapping an image toggles it in listUrl, and new selections are
 * refused once mMaxCount is reached. The commit button returns listUrl with RESULT_OK, while the
 * back button finishes without setting a result. A camera photo is saved to a new file in the same
 * directory, added to listUrl and returned straight away. The pending camera file path survives
 * recreation of the activity through the saved instance state.
 */
package com.obrenia.photo.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.obrenia.common.ui.activity.BaseFragmentActivity;
import com.obrenia.photo.FragmentChoosePhoto;
import com.obrenia.photo.adapter.ChoosePhotoAdapter;
import com.obrenia.photo.utils.ViewHolder;
import com.obrenia.taoquanzi.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 选择或拍摄发布用的图片（由 {@link FragmentChoosePhoto} 启动）。
 * 第一格拍照，其余为 {@link FragmentChoosePhoto#PIC_PATH} 中的图片，新的在前。
 * 传入已选张数 "count"，最多再选 R.integer.image_count 减去它；选中图片的路径以 "listUrl" 返回。
 */
public class ActivityChoosePhoto extends BaseFragmentActivity {
	private static final int REQUEST_CAMERA = 1;

	private File mDir;
	/**
	 * With image_count 9 and a "count" of 6 passed in, 3 more images may be chosen. A value of 0
	 * or less rejects every selection and the camera.
	 */
	private int mMaxCount;
	/**
	 * Kept in the saved state because the activity can be recreated while the camera app is in
	 * front.
	 */
	private File mCameraFile;
	private ArrayList<String> listUrl = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_choose);
		mMaxCount = getResources().getInteger(R.integer.image_count) - getIntent().getIntExtra("count", 0);
		mDir = new File(FragmentChoosePhoto.PIC_PATH);
		if (savedInstanceState != null && savedInstanceState.getString("cameraFile") != null) {
			mCameraFile = new File(savedInstanceState.getString("cameraFile"));
		}

		// 第一项是拍照格，不对应文件
		List<String> names = new ArrayList<String>();
		// Position 0 holds an empty name so that list positions match grid positions, with the
		// camera cell first.
		names.add("");
		names.addAll(listImages(mDir));
		GridView grid = (GridView) findViewById(R.id.photoGrally);
		grid.setAdapter(new ChoosePhotoAdapter(this, this, names, R.layout.item_choose_photo, mDir.getPath(),
				new ChoosePhotoAdapter.SelectPhoto() {

					@Override
					public void onClick(String path, ViewHolder viewHodler, int postion) {
						if (postion == 0) {
							takePhoto();
						} else {
							select(path, viewHodler);
						}
					}
				}));

		((Button) findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((Button) findViewById(R.id.btn_commit)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				commit();
			}
		});
	}

	/** 目录中的图片文件名，按修改时间新的在前 */
	private static List<String> listImages(final File dir) {
		String[] names = dir.list();
		// list returns null when the directory is missing or unreadable, which leaves only the
		// camera cell in the grid.
		if (names == null) {
			return new ArrayList<String>();
		}
		List<String> images = new ArrayList<String>();
		for (String name : names) {
			String lower = name.toLowerCase();
			// The extension check is case-insensitive, so IMG.JPG is included.
			if (lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")) {
				images.add(name);
			}
		}
		Collections.sort(images, new Comparator<String>() {

			@Override
			public int compare(String a, String b) {
				// b is compared with a, so larger (newer) modification times sort first.
				return Long.valueOf(new File(dir, b).lastModified()).compareTo(new File(dir, a).lastModified());
			}
		});
		return images;
	}

	private void select(String path, ViewHolder holder) {
		ImageView image = holder.getView(R.id.id_item_image);
		// A second tap on a chosen image unselects it; the limit is checked only when adding.
		if (listUrl.contains(path)) {
			listUrl.remove(path);
			holder.setImageResource(R.id.id_item_select, R.drawable.select_no);
			image.setColorFilter(null);
		} else if (listUrl.size() < mMaxCount) {
			listUrl.add(path);
			holder.setImageResource(R.id.id_item_select, R.drawable.select_yes);
			image.setColorFilter(Color.parseColor("#77000000"));
		} else {
			Toast.makeText(this, "最多只能选择" + mMaxCount + "张图片", Toast.LENGTH_SHORT).show();
		}
	}

	private void takePhoto() {
		if (listUrl.size() >= mMaxCount) {
			Toast.makeText(this, "最多只能选择" + mMaxCount + "张图片", Toast.LENGTH_SHORT).show();
			return;
		}
		// The directory is created if it is missing, so the camera app has somewhere to write the
		// file.
		mDir.mkdirs();
		// The millisecond timestamp in the name gives each capture its own file.
		mCameraFile = new File(mDir, "IMG_" + System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCameraFile));
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mCameraFile != null) {
			outState.putString("cameraFile", mCameraFile.getPath());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 拍好的照片加入所选并直接返回
		if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && mCameraFile != null && mCameraFile.exists()) {
			listUrl.add(mCameraFile.getPath());
			commit();
		}
	}

	private void commit() {
		Intent intent = new Intent();
		intent.putStringArrayListExtra("listUrl", listUrl);
		setResult(RESULT_OK, intent);
		finish();
	}
}
