/*
 * Shows a user avatar full-screen, from the "imgurl" extra through AQuery, or the default avatar
 * drawable when the extra is missing or empty. Tapping the container closes the screen, and
 * onResume/onPause report to JpushHelper.
 */
package com.obrenia.taoquanzi.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.obrenia.common.ui.activity.BaseFragmentActivity;
import com.obrenia.taoquanzi.JpushHelper;
import com.obrenia.taoquanzi.R;

public class ActivityShowUserBigAvatar extends BaseFragmentActivity {

	private ImageView image;
	private String imgurl;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_big_avatar);
		AQuery aq = new AQuery(this);
		image = (ImageView) findViewById(R.id.image);
		imgurl = getIntent().getStringExtra("imgurl");
		if(!TextUtils.isEmpty(imgurl)){
			// AQuery's image(url, memCache, fileCache) is called with the memory cache off and the
			// file cache on.
			aq.id(image).image(imgurl, false, true);
		}else{
			image.setImageResource(R.drawable.default_avator);
		}
		RelativeLayout content = (RelativeLayout) findViewById(R.id.view);
		content.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call below so JpushHelper sees each resume and pause of this
		// screen.
		JpushHelper.getInstance().onResume(this);
	}

	protected void onPause() {
		super.onPause();
		JpushHelper.getInstance().onPause(this);
	}
}
