/*
 * Checks the thumbnail indicators that mirror a pager: a horizontal ThumbnailIndicator and a
 * vertical VThumbnailIndicator bound to a ViewPager, and the viewflow ThumbnailIndicator bound to
 * a ViewFlow. Each test lays out real views with fixed pixel sizes, sets adapters, links the
 * indicator to its pager, then moves the selection and checks the pager page, the listener events
 * and the scroll position. The shared events list collects both the adapter's select calls and
 * position-change callbacks as strings, and reused counts how often CachedPagerAdapter handed a
 * cached page back to getView.
 */
package com.obrenia.common.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.obrenia.common.ui.widget.adapter.BaseThumbnailIndicatorAdapter;
import com.obrenia.common.ui.widget.adapter.CachedPagerAdapter;
import com.obrenia.common.ui.widget.viewflow.ViewFlow;
import com.obrenia.common.ui.widget.viewpager.indicator.ThumbnailIndicator;
import com.obrenia.common.ui.widget.viewpager.indicator.VThumbnailIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IndicatorsTest {

	final List<String> events = new ArrayList<String>();
	int reused;
	/**
	 * Set by each test before any page is made, since Pages builds its TextViews from it.
	 */
	Activity activity;

	/**
	 * Six text pages; getView reuses cacheView when one is offered and counts that in reused, so
	 * the test can see how many pages came back from the cache.
	 */
	class Pages extends CachedPagerAdapter {
		@Override
		public int getCount() {
			return 6;
		}

		@Override
		protected boolean onDestroyItem(View v, int position) {
			return true;
		}

		@Override
		protected View getView(View cacheView, int position) {
			TextView tv = cacheView != null ? (TextView) cacheView : new TextView(activity);
			reused += cacheView != null ? 1 : 0;
			tv.setText("page " + position);
			return tv;
		}
	}

	/**
	 * Six 40 by 40 px text thumbnails labelled t0 to t5; select records the position in events,
	 * while selectView and deselectView do nothing, since only the reported positions are checked.
	 */
	class Thumbs extends BaseThumbnailIndicatorAdapter {
		@Override
		public int getCount() {
			return 6;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = new TextView(parent.getContext());
			tv.setText("t" + position);
			tv.setLayoutParams(new ViewGroup.LayoutParams(40, 40));
			return tv;
		}

		@Override
		public void select(int position) {
			events.add("select " + position);
		}

		@Override
		public void selectView(View v) {
		}

		@Override
		public void deselectView(View v) {
		}
	}

	@Test
	public void thumbnailStripFollowsThePagerWhosePagesAreReused() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		ThumbnailIndicator strip = new ThumbnailIndicator(activity, null);
		ViewPager pager = new ViewPager(activity);
		// The strip is 100 px wide, room for two and a half thumbnails of 40 px, so selecting 3
		// has to scroll it.
		root.addView(strip, new LinearLayout.LayoutParams(100, 40));
		root.addView(pager, new LinearLayout.LayoutParams(200, 200));
		activity.setContentView(root);
		strip.setAdapter(new Thumbs());
		pager.setAdapter(new Pages());
		strip.setViewPager(pager);
		strip.setOnPositionChangedListener(new OnPositionChangedListener() {
			@Override
			public void onPositionChanged(AdapterView<ListAdapter> v, int newPosition, int oldPosition) {
				events.add(newPosition + "<-" + oldPosition);
			}
		});
		// Idling runs the first layout and page creation, so the later move starts from position
		// 0.
		shadowOf(Looper.getMainLooper()).idle();

		// Selecting in the strip must move the pager, call the adapter's select and report 3<-0 to
		// the listener.
		strip.setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, pager.getCurrentItem());
		assertTrue(events.toString(), events.contains("select 3"));
		assertTrue(events.toString(), events.contains("3<-0"));
		// the strip scrolled by 3 thumbnails of 40 px
		assertEquals(3, strip.getFirstVisiblePosition());
		// back to the start: the pages that 0 and 1 left are taken again
		strip.setCurrentItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(events.toString(), events.contains("0<-3"));
		assertEquals(2, reused);
	}

	@Test
	public void thumbnailStripsSetWithAPositionMoveTheirPagerThere() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		ViewPager pager = new ViewPager(activity);
		pager.setAdapter(new Pages());
		ThumbnailIndicator strip = new ThumbnailIndicator(activity, null);
		strip.setAdapter(new Thumbs());
		// Passing a start position moves the pager at once, with no layout or idling and no window
		// attached.
		strip.setViewPager(pager, 3);
		assertEquals(3, pager.getCurrentItem());
	}

	@Test
	public void verticalThumbnailsSetWithAPositionMoveTheirPagerThere() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		ViewPager pager = new ViewPager(activity);
		pager.setAdapter(new Pages());
		VThumbnailIndicator list = new VThumbnailIndicator(activity, null);
		list.setAdapter(new Thumbs());
		// The vertical list takes the same start position route as the horizontal strip.
		list.setViewPager(pager, 3);
		assertEquals(3, pager.getCurrentItem());
	}

	@Test
	public void verticalThumbnailsShowTheRowOfAPageBelowTheFirstScreen() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout root = new LinearLayout(activity);
		VThumbnailIndicator list = new VThumbnailIndicator(activity, null);
		ViewPager pager = new ViewPager(activity);
		// room for two thumbnails of 40 px
		root.addView(list, new LinearLayout.LayoutParams(40, 80));
		root.addView(pager, new LinearLayout.LayoutParams(200, 200));
		activity.setContentView(root);
		list.setAdapter(new Thumbs());
		pager.setAdapter(new Pages());
		list.setViewPager(pager);
		shadowOf(Looper.getMainLooper()).idle();

		list.setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		// Page 3 lies below the two-thumbnail window, so the list scrolls until t3 is its first
		// child and that child's top sits at the visible top edge, an offset of 0 from scrollY.
		assertEquals(3, list.getFirstVisiblePosition());
		assertEquals("t3", ((TextView) list.getChildAt(0)).getText().toString());
		assertEquals(0, list.getChildAt(0).getTop() - list.getScrollY());
	}

	@Test
	public void flowIndicatorFollowsTheViewFlow() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		com.obrenia.common.ui.widget.viewflow.ThumbnailIndicator strip =
				new com.obrenia.common.ui.widget.viewflow.ThumbnailIndicator(activity, null);
		ViewFlow flow = new ViewFlow(activity);
		root.addView(strip, new LinearLayout.LayoutParams(100, 40));
		root.addView(flow, new LinearLayout.LayoutParams(200, 200));
		activity.setContentView(root);
		// Four strings each for strip and flow, shown through the platform's simple list item
		// layout.
		strip.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "a", "b", "c", "d" }));
		flow.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "A", "B", "C", "D" }));
		// The flow and strip are laid out before they are linked.
		shadowOf(Looper.getMainLooper()).idle();
		flow.setFlowIndicator(strip);
		strip.setOnPositionChangedListener(new com.obrenia.common.ui.widget.viewflow.ThumbnailIndicator.OnPositionChangedListener() {
			@Override
			public void onPositionChanged(AdapterView<ListAdapter> parent, int newPos, int oldPos) {
				events.add(newPos + "<-" + oldPos);
			}
		});

		// The flow is 200 px wide, so page 2 begins at 2 × 200 = 400 px; the listener hears
		// exactly one change, 2<-0, with no step through 1.
		flow.setSelection(2);
		assertEquals(400, flow.getScrollX());
		assertEquals("[2<-0]", events.toString());
	}
}
