/*
 * Checks the two image strip fragments on a bare FragmentActivity. ImageSrollFragment shows
 * picture URLs by default, or visitors in MODE_VISITOR, in the same GridView. Tapping a picture
 * opens the full-size view as a child fragment. ImageGridviewFragment, when shown before it has
 * any data, still gets an adapter that is empty rather than none.
 */
package com.obrenia.taoquanzi.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;

import com.google.gson.Gson;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.data.ResumeVistorItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** Job 16.6: the horizontal image strip (pictures or visitors) opens a picture full size. */
@RunWith(RobolectricTestRunner.class)
public class ImageStripJobsTest {

	@Test
	public void stripShowsThePicturesOrTheVisitorsAndOpensAPicture() {
		FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
		List<String> urls = Arrays.asList("http://127.0.0.1:18080/files/a.png", "http://127.0.0.1:18080/files/b.png");
		ImageSrollFragment pictures = new ImageSrollFragment();
		pictures.setUrl(urls);
		// The same list serves as the thumbnails and the full-size pictures.
		pictures.setBigImageUrl(urls);
		ImageSrollFragment visitors = new ImageSrollFragment();
		visitors.setMode(ImageSrollFragment.MODE_VISITOR);
		// Gson reads the unquoted keys because its fromJson is lenient; the one visitor gives a
		// count of 1.
		visitors.setVistorData(Arrays.asList(new Gson().fromJson("[{uid:'13900000001',avatarpic:''}]", ResumeVistorItem[].class)));
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, pictures)
				.add(android.R.id.content, visitors).commit();
		activity.getSupportFragmentManager().executePendingTransactions();

		assertEquals(1, ((GridView) visitors.getView().findViewById(R.id.grdView_showpic)).getAdapter().getCount());
		GridView strip = (GridView) pictures.getView().findViewById(R.id.grdView_showpic);
		assertEquals(2, strip.getAdapter().getCount());
		// Position 1 taps the second picture; idling the looper lets the child fragment's
		// transaction run.
		strip.performItemClick(strip.getAdapter().getView(1, null, strip), 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(pictures.getChildFragmentManager().findFragmentByTag("show_photoview2"));
	}

	@Test
	public void visitorGridShownBeforeItsDataIsEmpty() {
		FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
		ImageGridviewFragment visitors = new ImageGridviewFragment();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, visitors).commit();
		activity.getSupportFragmentManager().executePendingTransactions();

		// The count is 0 and no exception occurs, so the view is safe to show before the visitors
		// arrive.
		assertEquals(0, ((GridView) visitors.getView().findViewById(R.id.gridview)).getAdapter().getCount());
	}
}
