/*
 * Drives XListView through real touch events and through its programmatic refresh, counting the
 * listener callbacks, and checks the age labels of TimeInterval. drag sends a down, move and up
 * sequence at a fixed x of 50, so a downward pull triggers a refresh and an upward one triggers
 * load-more. The main looper is idled after setting the adapter and after stopRefresh, so posted
 * layout and header work has run before the next gesture.
 */
package com.obrenia.common.ui.xlistview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class XListViewTest {

	/**
	 * Raised by the listener; each test instance starts them at 0.
	 */
	int refreshes, loads;

	/**
	 * Timestamps are 10 ms apart with a single move step: 100 to 400 is a 300 px pull down, and
	 * 400 to 100 is a pull up.
	 */
	static void drag(XListView v, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, toY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, toY, 0));
	}

	@Test
	public void refreshesAndLoadsMoreThroughItsListener() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		XListView list = new XListView(activity, null);
		activity.setContentView(list);
		list.setPullRefreshEnable(true);
		list.setPullLoadEnable(true);
		list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				refreshes++;
			}

			@Override
			public void onLoadMore() {
				loads++;
			}
		});
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] { "a", "b" }));
		shadowOf(Looper.getMainLooper()).idle();

		// the screens load their first page this way; a second call while refreshing does nothing
		list.autoRefresh();
		list.autoRefresh();
		assertEquals(1, refreshes);
		list.stopRefresh();
		shadowOf(Looper.getMainLooper()).idle();

		drag(list, 100, 400);
		assertEquals(2, refreshes);
		list.stopRefresh();

		// Load-more fires once per load: a second upward drag while the load is pending adds
		// nothing, and after setPullLoadEnable(false) even a stopped list ignores the gesture.
		drag(list, 400, 100);
		assertEquals(1, loads);
		drag(list, 400, 100);
		assertEquals("one load at a time", 1, loads);
		list.stopLoadMore();
		list.setPullLoadEnable(false);
		drag(list, 400, 100);
		assertEquals(1, loads);
	}

	@Test
	public void timeIntervalLabelsAgeInChinese() {
		long now = System.currentTimeMillis();
		assertEquals("当前", TimeInterval.getInterval(now));
		// Each offset subtracts an extra 500 ms, so the age lies just past the whole unit; for
		// example 5 minutes and 0.5 s reads as 5 minutes.
		assertEquals("5分钟前", TimeInterval.getInterval(now - 5 * 60000 - 500));
		assertEquals("3小时前", TimeInterval.getInterval(now - 3 * 3600000L - 500));
		assertEquals("2天前", TimeInterval.getInterval(now - 2 * 24 * 3600000L - 500));
		Calendar c = Calendar.getInstance();
		c.set(2014, Calendar.MARCH, 5, 8, 30, 15);
		// Older times fall back to an absolute date and time down to minutes, so the seconds set
		// on the Calendar are dropped. The string overload is only checked for keeping the year
		// prefix.
		assertEquals("2014-03-05 08:30", TimeInterval.getInterval(c.getTimeInMillis()));
		assertTrue(TimeInterval.getInterval("2014-03-05 08:30").startsWith("2014"));
	}
}
