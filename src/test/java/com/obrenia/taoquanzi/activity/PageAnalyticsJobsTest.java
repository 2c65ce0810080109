/*
 * Checks the page analytics that an activity reports across its lifecycle. reports() drains what
 * was logged under the MobclickAgent tag and clears the log, so each assertion sees only one
 * lifecycle step. On resume the page start comes before the activity's resume line, and on pause
 * the two lines come in the reverse order.
 */
package com.obrenia.taoquanzi.activity;

import static org.junit.Assert.assertEquals;

import com.obrenia.taoquanzi.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Job 15.3: each screen reports its page and its time on show and on leave. */
@RunWith(RobolectricTestRunner.class)
public class PageAnalyticsJobsTest {

	private static List<String> reports() {
		List<String> reports = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
			reports.add(item.msg);
		}
		ShadowLog.reset();
		return reports;
	}

	@Test
	public void aScreenStartsItsPageWhenShownAndEndsItWhenLeft() {
		ActivityController<ActivityTCBApply> screen = Robolectric.buildActivity(ActivityTCBApply.class).create().start();
		// Discards what create and start logged, so the first assertion holds only the two lines
		// that resume writes.
		reports();
		screen.resume();
		assertEquals("[onPageStart " + Constant.ymtcb + ", onResume ActivityTCBApply]", reports().toString());
		screen.pause();
		assertEquals("[onPause ActivityTCBApply, onPageEnd " + Constant.ymtcb + "]", reports().toString());
	}
}
