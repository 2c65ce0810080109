/*
 * Robolectric test that shows NewsListDialogFragment in a bare FragmentActivity against Backend.
 * It checks paging by pulling up at the end with synthetic touches, the toast when no page is
 * left, and the tips fragment opened from the guide bar. The static pull helper makes the gesture
 * and can be reused by other tests.
 */
package com.obrenia.taoquanzi.fragment.dialog;

import static com.obrenia.taoquanzi.MeSession.toasts;
import static com.obrenia.taoquanzi.TradeSteps.first;
import static com.obrenia.taoquanzi.activity.DiscoverJobsTest.rows;
import static com.obrenia.taoquanzi.activity.DiscoverJobsTest.text;
import static com.obrenia.taoquanzi.activity.DiscoverJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.obrenia.taoquanzi.Backend;
import com.obrenia.taoquanzi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Job 6.2: the news list (nothing in the program opens it, so the test shows it) and its "add news" tips. */
@RunWith(RobolectricTestRunner.class)
public class NewsJobsTest {

	@Test
	public void newsArePagedAndTheTipsPageOpens() throws Exception {
		Backend.start();
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		final NewsListDialogFragment news = new NewsListDialogFragment();
		news.show(activity.getSupportFragmentManager(), "news");
		final PullToRefreshBase<?>[] found = new PullToRefreshBase<?>[1];
		// The fragment's view and its pull-to-refresh widget appear after show() runs, so they are
		// polled and handed out through the array.
		assertTrue(waitFor(() -> (found[0] = first(news.getView(), PullToRefreshBase.class)) != null));
		final PullToRefreshBase<?> ptr = found[0];
		final ListView list = (ListView) ptr.getRefreshableView();
		// the first page of 12, newest first
		assertTrue(waitFor(() -> rows(list) == 12));
		assertEquals("14", text(list, 0, R.id.tv_job));

		pull(ptr);
		assertTrue(waitFor(() -> rows(list) == 14));
		assertEquals("1", text(list, 13, R.id.tv_job));
		pull(ptr);
		// A third pull finds no more pages. It shows the toast and leaves the count at 14.
		assertTrue(waitFor(() -> toasts().contains("暂无刷新数据")));
		assertEquals(14, rows(list));

		news.getView().findViewById(R.id.guidebar_right).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The tips fragment is added to the dialog's own child manager under "news_tips", after
		// the looper has run the click's transaction.
		assertTrue(news.getChildFragmentManager().findFragmentByTag("news_tips") instanceof AddNewsTips);
	}

	/** A finger scrolls the list to its end and pulls it up. */
	public static void pull(PullToRefreshBase<?> ptr) {
		// Jumping to the last row and letting 500 ms pass first puts the list at its end, so the
		// drag counts as a pull from the bottom.
		ListView list = (ListView) ptr.getRefreshableView();
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		long t = SystemClock.uptimeMillis();
		// The finger goes down at y 300, moves up through 250 and 150 to 60, and lifts at 60: a
		// 240 px upward drag with events 20 ms apart, t to t + 80.
		int[] ys = { 300, 250, 150, 60, 60 };
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, 100, ys[i], 0));
		}
	}
}
