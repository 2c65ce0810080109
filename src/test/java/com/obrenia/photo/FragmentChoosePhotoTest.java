/*
 * Walks the photo-picking flow of FragmentChoosePhoto from start to end. A JPEG is written into
 * the fragment's PIC_PATH so that ActivityChoosePhoto lists it. The fragment is committed into a
 * FragmentActivity, its first grid cell starts the chooser for a result, the chooser is built from
 * that same intent, and its result intent is fed back through receiveResult. The preview then
 * shows as a child fragment tagged photoview, and deleting there has to empty the fragment's
 * upload list.
 */
package com.obrenia.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.obrenia.photo.activity.ActivityChoosePhoto;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.fragment.dialog.PhotoViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** 发布页的选图：加号 → ActivityChoosePhoto 选一张 → 预览并删除 */
@RunWith(RobolectricTestRunner.class)
public class FragmentChoosePhotoTest {

	@Test
	public void picksAPhotoThenPreviewsAndDeletesIt() throws Exception {
		// The directory may not exist yet, so it is created before the file is written.
		File dir = new File(FragmentChoosePhoto.PIC_PATH);
		dir.mkdirs();
		File photo = new File(dir, "a.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		// A 40 by 30 bitmap compressed as JPEG at quality 90 gives a real, non-empty image file
		// for the chooser to list.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();

		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FragmentChoosePhoto fragment = new FragmentChoosePhoto();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		// Runs the commit at once, so getView is not null on the next line.
		host.getSupportFragmentManager().executePendingTransactions();
		GridView grid = (GridView) fragment.getView().findViewById(R.id.grdView_showpic);
		// With no photo chosen, position 0 is the add tile, and tapping it starts the chooser for
		// a result.
		grid.performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(ActivityChoosePhoto.class.getName(), request.intent.getComponent().getClassName());

		// 选择页：第一格拍照，第二格是目录中的图片
		Activity chooser = Robolectric.buildActivity(ActivityChoosePhoto.class, request.intent).setup().get();
		// Idling lets the chooser load the directory before its grid is read.
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup cell = (ViewGroup) ((GridView) chooser.findViewById(R.id.photoGrally)).getChildAt(1);
		// Tapping the image view selects that photo; commit then returns the chosen paths under
		// listUrl.
		cell.findViewById(R.id.id_item_image).performClick();
		chooser.findViewById(R.id.btn_commit).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		Intent result = shadowOf(chooser).getResultIntent();
		// The paths are compared through File, so differences in path form do not matter.
		assertEquals(photo.getPath(), new File(result.getStringArrayListExtra("listUrl").get(0)).getPath());

		shadowOf(host).receiveResult(request.intent, Activity.RESULT_OK, result);
		// A count of 2 means the photo plus the add tile.
		assertEquals(2, grid.getAdapter().getCount());
		List<String> upload = fragment.getImageUrl();
		// The first upload path points at a file that is not empty.
		assertTrue(new File(upload.get(0)).length() > 0);

		// 点图片预览，在预览中删除后发布页不再有图片
		grid.performItemClick(null, 0, 0);
		// The preview is added through the child fragment manager; running its pending
		// transactions makes it findable by tag.
		fragment.getChildFragmentManager().executePendingTransactions();
		PhotoViewFragment preview = (PhotoViewFragment) fragment.getChildFragmentManager().findFragmentByTag("photoview");
		ViewPager pager = (ViewPager) preview.getView().findViewById(R.id.vp_photo);
		assertEquals(1, pager.getAdapter().getCount());
		View delete = preview.getView().findViewById(R.id.guidebar_right);
		delete.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After the only photo is deleted, getImageUrl returns null rather than an empty list, and
		// the grid is back to the add tile alone.
		assertNull(fragment.getImageUrl());
		assertEquals(1, grid.getAdapter().getCount());
	}
}
