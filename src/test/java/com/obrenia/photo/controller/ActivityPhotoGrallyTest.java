/*
 * Checks ActivityPhotoGrally against a media provider registered under MediaStore.AUTHORITY that
 * always returns four image rows. Loading is asynchronous, so each test idles the main looper in a
 * loop for up to five seconds until the grid has four children. Then it either taps cells, commits
 * and reads the path list from the result, or recreates the activity and waits again.
 */
package com.obrenia.photo.controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;

import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.DeviceProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** 从相册（MediaStore）多选图片，最多 3 张 */
@RunWith(RobolectricTestRunner.class)
public class ActivityPhotoGrallyTest {

	/** 设备上的媒体库：四张图片 */
	public static class Media extends DeviceProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(projection);
			for (int i = 4; i >= 1; i--) {
				c.addRow(new Object[] { i, 0, "/sdcard/DCIM/Camera/p" + i + ".jpg" });
			}
			return c;
		}
	}

	@Test
	public void selectsAtMostThreeImagesAndReturnsTheirPaths() throws Exception {
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		Activity activity = Robolectric.buildActivity(ActivityPhotoGrally.class).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.photoGrally);
		// Bounded wait: it stops at four children or after 5000 ms, whichever comes first.
		for (long end = System.currentTimeMillis() + 5000; grid.getChildCount() < 4 && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// Cells 0 to 3 hold p4, p3, p2, p1. Tapping all four selects p4, p3 and p2, and p1 is
		// refused at the limit. Tapping cell 1 again unselects p3, after which cell 3 fits, so the
		// result keeps selection order p4, p2, p1.
		for (int i = 0; i < 4; i++) {
			grid.performItemClick(grid.getChildAt(i), i, i);
		}
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		grid.performItemClick(grid.getChildAt(3), 3, 3);
		activity.findViewById(R.id.btn_commit).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// 第四张在满 3 张时被拒绝；取消第二张后可以再选
		assertEquals(Arrays.asList("/sdcard/DCIM/Camera/p4.jpg", "/sdcard/DCIM/Camera/p2.jpg", "/sdcard/DCIM/Camera/p1.jpg"),
				shadowOf(activity).getResultIntent().getStringArrayListExtra("list"));
	}

	@Test
	public void aTurnedScreenShowsTheImagesAgain() throws Exception {
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		ActivityController<ActivityPhotoGrally> c = Robolectric.buildActivity(ActivityPhotoGrally.class).setup();
		for (int turn = 0; turn < 2; turn++) {
			GridView grid = (GridView) c.get().findViewById(R.id.photoGrally);
			for (long end = System.currentTimeMillis() + 5000; grid.getChildCount() < 4 && System.currentTimeMillis() < end;) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			// The check runs on both passes, so after recreate the new activity has to load all
			// four rows again.
			assertEquals(4, grid.getChildCount());
			if (turn == 0) {
				// recreate goes through the lifecycle of a configuration change, and c.get()
				// returns the new activity on the next pass.
				c.recreate();
			}
		}
	}
}
