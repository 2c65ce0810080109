/*
 * Robolectric test of SideBar. Touches are sent with the static touch helper, and the test checks
 * which letters reach the listener and when the attached TextView is shown and hidden.
 */
package com.obrenia.taoquanzi.widget;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SideBarTest {

	/** A touch reports the letter under the finger once, shows it, and lifting hides it again. */
	@Test
	public void touchReportsTheLetterUnderTheFinger() {
		SideBar bar = new SideBar(RuntimeEnvironment.getApplication(), null);
		// 270 px high for 27 letters gives 10 px per letter. y 25 and 28 both fall in index 2, and
		// y 265 falls in index 26, the last.
		bar.layout(0, 0, 30, 270); // 27 letters, 10 px each
		TextView dialog = new TextView(RuntimeEnvironment.getApplication());
		bar.setTextView(dialog);
		final List<String> letters = new ArrayList<String>();
		bar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				letters.add(s);
			}
		});
		touch(bar, MotionEvent.ACTION_DOWN, 25);
		touch(bar, MotionEvent.ACTION_MOVE, 28);
		touch(bar, MotionEvent.ACTION_MOVE, 265);
		// y 28 stays on "C", so it is not reported again, and only changes of letter reach the
		// listener.
		assertEquals("[C, #]", letters.toString());
		assertEquals("#", dialog.getText().toString());
		assertEquals(View.VISIBLE, dialog.getVisibility());
		// Lifting hides the TextView but adds nothing to the reported letters.
		touch(bar, MotionEvent.ACTION_UP, 265);
		assertEquals(View.INVISIBLE, dialog.getVisibility());
		assertEquals(2, letters.size());
	}

	private static void touch(View v, int action, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, 10, y, 0);
		v.dispatchTouchEvent(e);
		// The event is recycled only after dispatch returns, because the view reads it during the
		// call.
		e.recycle();
	}
}
