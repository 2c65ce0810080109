package com.obrenia.taoquanzi.controller;

import static com.obrenia.taoquanzi.MeSession.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.obrenia.taoquanzi.Backend;
import com.obrenia.taoquanzi.MyApplication;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.activity.ActivityHome;
import com.obrenia.taoquanzi.activity.ActivitySetAvatar;
import com.obrenia.taoquanzi.activity.ActivityUserInfo;
import com.obrenia.taoquanzi.data.UserStatus;
import com.obrenia.taoquanzi.fragment.MeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

/** Jobs 2.7 and 10.1–10.11: the Me tab, my profile and the settings, on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MeJobsTest {

	private static final String PW = "pw2020";

	@Test
	public void profileEditedShowsOnTheMeTab() throws Exception {
		register("13520000001", "甲瓷", PW);
		ActivityHome home = login("13520000001", PW);
		MeFragment me = fragment(home.getSupportFragmentManager(), MeFragment.class);
		TextView name = (TextView) me.getView().findViewById(R.id.user_name);
		assertEquals("甲瓷", name.getText().toString());

		me.getView().findViewById(R.id.info_layout).performClick();
		ActivityUserInfo info = start(ActivityUserInfo.class, next(home));
		info.findViewById(R.id.layout2).performClick();
		View edit = dialog(info, "simplen");
		type(edit, R.id.edtext, "甲瓷新");
		edit.findViewById(R.id.save).performClick();
		assertTrue(Backend.waitFor(() -> "甲瓷新".equals(name.getText().toString())));

		info.findViewById(R.id.layout).performClick();
		ActivitySetAvatar set = start(ActivitySetAvatar.class, next(info));
		set.findViewById(R.id.picsys).performClick();
		shadowOf(set).receiveResult(shadowOf(set).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/1")));
		Intent crop = shadowOf(set).getNextStartedActivityForResult().intent;
		png(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(set).receiveResult(crop, Activity.RESULT_OK, new Intent());
		toast("编辑头像成功");
		UserStatus self = post(R.string.inf_get_user_info, UserStatus.class, "username", "13520000001", "ticket",
				md5("tqz13520000001"));
		assertEquals("甲瓷新", self.getNickname());
		assertTrue(self.getAvatarpic().startsWith("http://127.0.0.1:18080/files/"));
		assertEquals(self.getAvatarpic(), MyApplication.getInstance().getUser_2().getAvatar());
	}

	static String md5(String s) {
		return com.android.util.EncryptUtils.toMD5(s).toLowerCase(Locale.CHINA);
	}

	static void png(File f) throws Exception {
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
