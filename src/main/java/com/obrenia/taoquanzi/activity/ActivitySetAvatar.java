/*
 * Lets the user pick an image from the camera or the gallery, crop it, and pass the cropped file
 * to the static listener l before closing. The "size" extra chooses the title (0 for an avatar,
 * anything else for a card) and is passed on to the crop and file helpers.
 */
package com.obrenia.taoquanzi.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrenia.common.ui.activity.BaseActivity;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.utils.SystemPhotoTools;

import java.io.File;

public class ActivitySetAvatar extends BaseActivity implements View.OnClickListener {
	/**
	 * Static and set from outside before this screen starts. It stays set after finish, and only
	 * the crop result step calls it.
	 */
	public static OnGetPhotoFinishListener l = null;
	RelativeLayout camera;
	RelativeLayout gallery;
	int size;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setpic);
		size = getIntent().getIntExtra("size", 0);
		TextView title = (TextView) findViewById(R.id.title);
		if (size == 0) {
			title.setText(getResources().getString(R.string.changeavatar));
		} else {
			title.setText(getResources().getString(R.string.loadcard));
		}
		camera = (RelativeLayout) findViewById(R.id.picset);
		camera.setOnClickListener(this);
		gallery = (RelativeLayout) findViewById(R.id.picsys);
		gallery.setOnClickListener(this);
		RelativeLayout back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.picsys:
			SystemPhotoTools.startGallery(this);
			break;
		case R.id.picset:
			SystemPhotoTools.startCamera(this);
			break;
		default:
			break;
		}

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 0 (RESULT_CANCELED) closes the screen at any step, so backing out of
		// the camera, gallery or crop ends the whole flow.
		if (resultCode == 0) {
			finish();
		} else {
			// Codes 1 and 2 answer a pick by starting a crop; code 1 crops the URI returned in
			// data. Code 3 is the crop result, read back as a file for the given size.
			switch (requestCode) {
			case 1:
				SystemPhotoTools.cropImageUriByGallery(this, size,
						data.getData());
				break;
			case 2:
				SystemPhotoTools.cropImageUriByCamera(this, size);
				break;
			case 3:
				File f = SystemPhotoTools.getCropImageFile(this,size);
				if (l != null) {
					l.OnGetPhotoFinish(f);
				}
				finish();
				break;
			default:
				break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	public interface OnGetPhotoFinishListener {
		public void OnGetPhotoFinish(File f);
	}
}
