/*
 * Runs the first-ever start and pages through the guide to its last page. A tap there must start
 * the login screen and finish the start screen.
 */
package com.obrenia.taoquanzi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.utils.SharePreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityStartTest {

	@Test
	public void firstStartShowsTheGuideWhoseLastPageLeadsToLogin() {
		// a first start: no preferences kept from tests run before in this JVM (the home screen records the start)
		SharePreferenceUtils.getInstance().ClearAllData();
		ActivityStart start = Robolectric.setupActivity(ActivityStart.class);
		ViewPager guide = (ViewPager) start.findViewById(R.id.vp_guide);
		assertEquals(View.VISIBLE, guide.getVisibility());

		// Jumps to the last page. Running the main looper then lays out that page before the
		// clicks.
		guide.setCurrentItem(guide.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// Every child is clicked because the child holding the last page is not fixed by index.
		// Only the last page is expected to lead on.
		for (int i = 0; i < guide.getChildCount(); i++) {
			guide.getChildAt(i).performClick();
		}

		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(Activitylogin.class.getName(), next.getComponent().getClassName());
		// The start screen must finish so Back does not return to it.
		assertTrue(start.isFinishing());
	}
}
