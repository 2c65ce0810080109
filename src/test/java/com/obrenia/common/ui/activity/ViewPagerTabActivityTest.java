/*
 * Checks the tab-and-pager screen. A three-tab adapter supplies the tab views and a Page fragment
 * per position. Host wires this adapter into a layout with a tab bar and a pager, starts on page
 * 1, and logs tab clicks and selection changes. One test adds FragmentViewPagerTabFragment with no
 * layout creator and counts the tabs in its own layout. The other checks that tapping a tab turns
 * the pager and that moving the pager selects the matching tab.
 */
package com.obrenia.common.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrenia.common.ui.fragment.FragmentViewPagerTabFragment;
import com.obrenia.common.ui.fragment.TabFragmentAdapter;
import com.obrenia.common.ui.widget.ImprovedViewPager;
import com.obrenia.common.ui.widget.viewpager.indicator.ComplexRadioButtonTabsIndicator;
import com.obrenia.taoquanzi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewPagerTabActivityTest {

	/**
	 * Positions double as items and ids; check only toggles the view's selected state, which the
	 * test reads back through isSelected.
	 */
	static class Tabs extends TabFragmentAdapter {
		@Override
		public int getCount() {
			return 3;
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
		public View instantiateView(int position, View convertView, ViewGroup parent) {
			TextView tv = new TextView(parent.getContext());
			tv.setText("标签" + position);
			return tv;
		}

		@Override
		protected View getSelector(int position, View item) {
			return null;
		}

		@Override
		protected void check(View view, boolean toSelected) {
			view.setSelected(toSelected);
		}

		@Override
		public Fragment getFragmentPage(int position) {
			return new BaseActivitiesTest.Page();
		}
	}

	/**
	 * The layout creator points at the home layout and names the indicator and pager ids inside
	 * it; the adapter and start page come from the overrides below.
	 */
	public static class Host extends BaseViewPagerTabFragmentActivity {
		final List<String> events = new ArrayList<String>();

		@Override
		protected FragmentViewPagerTabFragment.ViewPagerTabFragmentLayoutCreator getLayoutCreator() {
			return new FragmentViewPagerTabFragment.ViewPagerTabFragmentLayoutCreator() {
				@Override
				public int getLayout() {
					return R.layout.activity_home;
				}

				@Override
				public int getTabListBarId() {
					return R.id.indicator;
				}

				@Override
				public int getViewPagerId() {
					return R.id.vp_container;
				}
			};
		}

		@Override
		protected TabFragmentAdapter getTabFragmentAdapter() {
			return new Tabs();
		}

		@Override
		protected int getInitPage() {
			return 1;
		}

		@Override
		protected void onTabClick(View v, int index) {
			events.add("click " + index);
		}

		@Override
		protected void onSelectedTabChanged(int index) {
			events.add("selected " + index);
		}
	}

	@Test
	public void withoutALayoutCreatorTheDefaultTabPageIsShown() {
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FragmentViewPagerTabFragment f = new FragmentViewPagerTabFragment();
		f.setTabFragmentAdapter(new Tabs());
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		a.getSupportFragmentManager().executePendingTransactions();
		// With no creator the fragment's own layout holds the tabs in the view with id tab, one
		// child per adapter item, so 3 here.
		assertEquals(3, ((ViewGroup) f.getView().findViewById(R.id.tab)).getChildCount());
	}

	@Test
	public void tappedTabTurnsThePagerAndSwipedPageSelectsItsTab() {
		Host a = Robolectric.buildActivity(Host.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ComplexRadioButtonTabsIndicator tabs = (ComplexRadioButtonTabsIndicator) a.findViewById(R.id.indicator);
		ImprovedViewPager pager = (ImprovedViewPager) a.findViewById(R.id.vp_container);
		assertEquals(3, tabs.getChildCount());
		assertEquals(1, pager.getCurrentItem());
		// The start page 1 is selected in both the pager and the tab strip before any interaction.
		assertTrue(tabs.getChildAt(1).isSelected());

		// Drop the events raised during setup so only those caused by the click are compared.
		a.events.clear();
		tabs.getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, pager.getCurrentItem());
		// The click is reported before the selection change, and each exactly once.
		assertEquals("[click 2, selected 2]", a.events.toString());
		assertTrue(tabs.getChildAt(2).isSelected());
		assertFalse(tabs.getChildAt(1).isSelected());

		// Moving the pager directly, with no tap, still moves the selection to the matching tab
		// and clears the old one.
		pager.setCurrentItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(tabs.getChildAt(0).isSelected());
		assertFalse(tabs.getChildAt(2).isSelected());
	}
}
