/*
 * ViewPager whose swipe paging can be switched off while programmatic page changes keep working;
 * setCachePage forwards to setOffscreenPageLimit.
 */
package com.obrenia.common.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可禁止手势翻页的ViewPager, 并可设置两侧缓存的页数
 */
public class ImprovedViewPager extends ViewPager {

	private boolean mScrollable = true;

	public ImprovedViewPager(Context context) {
		super(context);
	}

	public ImprovedViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** false时不响应滑动手势, 只能通过setCurrentItem翻页 */
	public void setScrollable(boolean scrollable) {
		mScrollable = scrollable;
	}

	/** 当前页两侧各保留的页数 */
	public void setCachePage(int count) {
		setOffscreenPageLimit(count);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When disabled, the && skips ViewPager's handling entirely, so it never intercepts a drag
		// and touches stay with its children.
		return mScrollable && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mScrollable && super.onTouchEvent(ev);
	}
}
