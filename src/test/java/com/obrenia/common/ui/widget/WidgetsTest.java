/*
 * Exercises three custom widgets inside a Robolectric activity: a GuideBar inflated from a screen
 * layout, the ClearableEditText and ButtonEditText input rows, and RelativeTimeTextView. Each test
 * first builds and sets up a plain Activity, because the widgets need a live Context and
 * resources. The shared clicks counter is raised by the click listeners the tests install and
 * checked after performClick.
 */
package com.obrenia.common.ui.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obrenia.common.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	/**
	 * JUnit creates a new test instance for each test method, so this counter starts at 0 in every
	 * test, which is why both tests can expect exactly 1.
	 */
	int clicks;

	@Test
	public void guideBarFromAScreenLayoutShowsTextsAndReportsClicks() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(com.obrenia.taoquanzi.R.layout.activity_feedback);
		GuideBar bar = (GuideBar) activity.findViewById(com.obrenia.taoquanzi.R.id.bar);
		bar.setCenterText("意见反馈");
		bar.setRightText("提交");
		bar.setOnRightViewClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clicks++;
			}
		});
		bar.setLeftViewVisible(false);
		TextView center = (TextView) bar.findViewById(R.id.guidebar_center);
		TextView right = (TextView) bar.findViewById(R.id.guidebar_right);
		assertEquals("意见反馈", center.getText().toString());
		assertEquals("提交", right.getText().toString());
		right.performClick();
		assertEquals(1, clicks);
		// Hiding the left view leaves it INVISIBLE rather than GONE, so it still keeps its space
		// in the bar.
		assertEquals(View.INVISIBLE, bar.findViewById(R.id.guidebar_left).getVisibility());
	}

	@Test
	public void editTextsClearAndTrim() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ClearableEditText clearable = new ClearableEditText(activity, Robolectric.buildAttributeSet().build());
		Button clear = (Button) clearable.findViewById(R.id.input_right_btn);
		// With empty input the clear button starts hidden; setting text on the inner EditText
		// shows it without any call on the wrapper, and tapping it empties the text and hides it
		// again.
		assertEquals(View.INVISIBLE, clear.getVisibility());
		((EditText) clearable.findViewById(R.id.input_text)).setText("陶瓷");
		assertEquals("the clear button shows once there is text", View.VISIBLE, clear.getVisibility());
		clear.performClick();
		assertEquals("", clearable.getText());
		assertEquals(View.INVISIBLE, clear.getVisibility());

		ButtonEditText withButton = new ButtonEditText(activity, Robolectric.buildAttributeSet().build());
		// getEditText returns the text trimmed: the two leading spaces and the one trailing space
		// are dropped, leaving the 11 digits.
		withButton.setText("  13800000000 ");
		assertEquals("13800000000", withButton.getEditText());
		withButton.setBtnOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clicks++;
			}
		});
		withButton.findViewById(R.id.input_right_btn).performClick();
		assertEquals(1, clicks);
	}

	@Test
	public void relativeTimeShowsJustNowThenADate() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RelativeTimeTextView tv = new RelativeTimeTextView(activity);
		// A time 30000 ms in the past falls in the just-now range; an older Calendar time prints
		// as year-month-day instead.
		tv.setRelativeTime(System.currentTimeMillis() - 30000, null);
		assertEquals(activity.getString(R.string.just_now), tv.getText().toString());
		Calendar c = Calendar.getInstance();
		c.set(2014, Calendar.MARCH, 5, 8, 30);
		tv.setRelativeTime(c.getTimeInMillis(), null);
		assertEquals("2014-03-05", tv.getText().toString());
		// The string overload parses the text with the second pattern and prints it with the
		// third, so only month and day come out, in that format.
		tv.setRelativeTime("2014/03/06 08:30", "yyyy/MM/dd HH:mm", "MM月dd日");
		assertEquals("03月06日", tv.getText().toString());
	}
}
