/*
 * Exercises the shared activity bases under Robolectric: a left-edge swipe that finishes a
 * BaseActivity, a gesture switch that turns that off for a BaseFragmentActivity, the
 * ActivityManager singleton finishing the activities it holds, a guide overlay laid over a
 * container until tapped, and a sliding activity whose left and right menu frames are uncovered by
 * dragging its content. Tests build activities through Robolectric controllers and drive them with
 * synthetic touches from swipe, idling the main looper so posted work settles before each
 * assertion.
 */
package com.obrenia.common.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.obrenia.common.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BaseActivitiesTest {

	/**
	 * Empty subclasses give Robolectric concrete activity classes to build; they add nothing to
	 * the base behaviour under test.
	 */
	public static class Plain extends BaseActivity {
	}

	public static class WithFragments extends BaseFragmentActivity {
	}

	/**
	 * Sends one DOWN, MOVE, UP sequence at y 200, 20 ms apart, from fromX through the midpoint to
	 * toX; for swipe(plain, 10, 300) the MOVE lands at x 155. Idling the main looper afterwards
	 * runs whatever the gesture posted before the caller asserts.
	 */
	static void swipe(Activity a, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 200, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void swipeRightFromTheLeftEdgeClosesAndTheManagerClosesTheRest() {
		Plain plain = Robolectric.buildActivity(Plain.class).setup().get();
		ActivityController<WithFragments> c = Robolectric.buildActivity(WithFragments.class).setup();
		WithFragments withFragments = c.get();

		// The first swipe starts at x 150, away from the edge, and must leave the activity
		// running; the second starts at x 10 and finishes it.
		swipe(plain, 150, 310);
		assertFalse("a swipe must start at the left edge", plain.isFinishing());
		swipe(plain, 10, 300);
		assertTrue(plain.isFinishing());

		// With gesture dispatch switched off the same edge swipe is ignored, so the activity is
		// still open for the manager to close.
		withFragments.toDispatchGesture(false);
		swipe(withFragments, 10, 300);
		assertFalse(withFragments.isFinishing());

		// Finishing WithFragments here proves it registered itself with the manager during setup.
		ActivityManager.getInstance().finishAllActivity();
		assertTrue(withFragments.isFinishing());
	}

	public static class Guided extends BaseGuideFragmentActivity {
		View guide;
		int closed;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			FrameLayout root = new FrameLayout(this);
			FrameLayout content = new FrameLayout(this);
			content.setId(R.id.container_fragment);
			root.addView(content);
			setContentView(root);
			guide = new View(this);
			setGuideResId(true, guide, R.id.container_fragment, new onGuideListener() {
				@Override
				public void onCloseGuide() {
					closed++;
				}
			});
		}
	}

	@Test
	public void guideOverlayShowsOnStartUntilTapped() {
		ActivityController<Guided> c = Robolectric.buildActivity(Guided.class).setup();
		Guided a = c.get();
		View guide = a.guide;
		// A shown guide shares its parent with the container.
		assertSame(a.findViewById(R.id.container_fragment).getParent(), guide.getParent());

		guide.performClick();
		assertNull(guide.getParent());
		assertEquals(1, a.closed);
		// Stopping and starting again must not add back a guide that was already closed.
		c.stop().start();
		assertNull(guide.getParent());
	}

	/**
	 * Any view is enough to fill a menu or content frame; this one is a TextView holding the
	 * fragment's tag.
	 */
	public static class Page extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			TextView tv = new TextView(getActivity());
			tv.setText(getTag());
			return tv;
		}
	}

	/**
	 * Asks for menus on both sides, each filled by a new Page; setup runs with the null style
	 * creator returned here.
	 */
	public static class Sliding extends BaseSlidingFragmentActivity {
		@Override
		protected int getSlidingMode() {
			return SlidingMenu.LEFT_RIGHT;
		}

		@Override
		protected Fragment getContent() {
			return new Page();
		}

		@Override
		protected Fragment getLeftMenu() {
			return new Page();
		}

		@Override
		protected Fragment getRightMenu() {
			return new Page();
		}

		@Override
		protected SlidingMenuStyleCreator getSlidingMenuStyleCreator() {
			return null;
		}
	}

	@Test
	public void slidingActivityUncoversItsMenusByDraggingTheContent() {
		Sliding a = Robolectric.buildActivity(Sliding.class).setup().get();
		// Idling lets the fragment transactions commit before the frames' children are counted.
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup left = (ViewGroup) a.findViewById(R.id.sliding_menu_frame_left);
		ViewGroup right = (ViewGroup) a.findViewById(R.id.sliding_menu_frame_right);
		ViewGroup content = (ViewGroup) a.findViewById(R.id.sliding_menu_frame_content);
		// Each menu frame holds one fragment view, and at rest only the content is shown.
		assertEquals(1, left.getChildCount());
		assertEquals(1, right.getChildCount());
		assertTrue(content.isShown());
		assertFalse(left.isShown());

		// A rightward drag uncovers the left menu and the reverse drag closes it; the next
		// leftward drag uncovers the right menu, so each swipe moves one step between left menu,
		// content and right menu.
		swipe(a, 40, 300);
		assertTrue(left.isShown());
		assertFalse(right.isShown());
		swipe(a, 300, 40);
		assertFalse(left.isShown());
		swipe(a, 300, 40);
		assertTrue(right.isShown());
		swipe(a, 40, 300);
		assertFalse(right.isShown());
	}

	@Test
	public void aDestroyedSlidingActivityLeavesTheManager() {
		// Running the whole lifecycle to destroy must remove the activity from the manager, so
		// finishAllActivity no longer marks it finishing.
		Sliding a = Robolectric.buildActivity(Sliding.class).setup().pause().stop().destroy().get();
		ActivityManager.getInstance().finishAllActivity();
		assertFalse(a.isFinishing());
	}
}
