/*
 * Supplies a view pager as the refreshable view for the pull-to-refresh fragment base. The adapter
 * is kept in a field, so setAdapter works both before and after the pager exists.
 */
package com.obrenia.common.ui.fragment;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.handmark.pulltorefresh.extras.viewpager.PullToRefreshViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class FragmentPullToRefreshViewPager extends
		FragmentPullToRefreshBase<ViewPager> {

	private ViewPager mvp = null;
	private PagerAdapter mAdapter = null;

	@Override
	protected PullToRefreshBase<ViewPager> selfGetPullToRefreshView() {
		PullToRefreshBase<ViewPager> ptrv = new PullToRefreshViewPager(
				getActivity());
		return ptrv;
	}

	@Override
	protected void onInitPullToRefreshView(PullToRefreshBase<ViewPager> ptrv) {
		mvp = ptrv.getRefreshableView();
		mvp.setAdapter(mAdapter);
		// Every page selection is passed on as onLastItemVisible, so selecting any page triggers
		// that path, not only selecting the final one.
		mvp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int page) {
				onLastItemVisible();
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}

	public void setAdapter(PagerAdapter adapter) {
		mAdapter = adapter;
		if (mvp != null) {
			mvp.setAdapter(mAdapter);
		}
	}
}
