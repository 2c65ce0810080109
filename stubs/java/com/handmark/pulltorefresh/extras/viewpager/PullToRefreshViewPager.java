/*
 * Stand-in for the PullToRefresh library's ViewPager extra
 * (com.handmark.pulltorefresh.extras.viewpager): pulled sideways past the first page to refresh,
 * past the last page to load more.
 */
package com.handmark.pulltorefresh.extras.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class PullToRefreshViewPager extends PullToRefreshBase<ViewPager> {

	public PullToRefreshViewPager(Context context) {
		super(context);
	}

	public PullToRefreshViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ViewPager createRefreshableView(Context context, AttributeSet attrs) {
		return new ViewPager(context, attrs);
	}

	@Override
	protected boolean isHorizontal() {
		return true;
	}

	@Override
	protected boolean isReadyForPullStart() {
		return getRefreshableView().getCurrentItem() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		PagerAdapter adapter = getRefreshableView().getAdapter();
		return adapter == null || getRefreshableView().getCurrentItem() == adapter.getCount() - 1;
	}
}
