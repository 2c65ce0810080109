/*
 * Links a tab bar to a ViewPager in both directions. This class holds the bar's own tab listener
 * slot, so a tab tap moves the pager without animation and then reaches the outside listener
 * stored by the overridden setter. When the pager selects a page, the tab selection moves with it,
 * and every pager callback is passed on to an optional page-change listener.
 */
package com.obrenia.common.ui.widget.viewpager.indicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.obrenia.common.ui.widget.TabListBar;

public class ComplexRadioButtonTabsIndicator extends TabListBar  implements PageIndicator, TabListBar.OnSelectedTabChangedListener {
	private ViewPager mViewPager = null; 
	private ViewPager.OnPageChangeListener mlPageChange = null;
	private TabListBar.OnSelectedTabChangedListener mlSelectedTabChanged = null;
	
	public ComplexRadioButtonTabsIndicator(Context context) {
		super(context);
		
		init();
	}
	
	public ComplexRadioButtonTabsIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}
	
	private void init() {
		// Goes through super because the override below only stores the outside listener; calling
		// it here would leave the bar without this class as its listener.
		super.setOnSelectedTabChangedListener(this);
	}
	
	@Override 
	public void setOnSelectedTabChangedListener(OnSelectedTabChangedListener l) {
		mlSelectedTabChanged = l;
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		if (null != mlPageChange) {
			mlPageChange.onPageScrollStateChanged(state);
		} 
	}

	@Override
	public void onPageScrolled(int item, float scrolledPercentage,
			int scrolledPixels) {
		if (null != mlPageChange) {
			mlPageChange.onPageScrolled(item, scrolledPercentage, scrolledPixels);
		}
		
	}

	@Override
	public void onPageSelected(int item) {
		setSelection(item);
		
		if (null != mlPageChange) {
			mlPageChange.onPageSelected(item);
		}
		
	}

	@Override
	public void onSelectedTabChanged(int selectedIndex) {
		if (null != mViewPager) {
			mViewPager.setCurrentItem(selectedIndex, false);
		}
		
		if (null != mlSelectedTabChanged) {
			mlSelectedTabChanged.onSelectedTabChanged(selectedIndex);
		}
		
	}
	
	@Override
	public void setViewPager(ViewPager view) {
		
		// Detaches from the previous pager first so that pager stops reporting to this indicator.
		if (null != mViewPager) {
			mViewPager.setOnPageChangeListener(null);
		}
		
		mViewPager = view;
		if (null != mViewPager) {
			mViewPager.setOnPageChangeListener(this);
		}
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		// Negative items are ignored entirely; 0 and up update the tabs, then the pager, then the
		// outside listener, in that order.
		if (-1 < item) {
			setSelection(item);
			
			if (null != mViewPager) {
				mViewPager.setCurrentItem(item, false);
			}
			
			if (null != mlSelectedTabChanged) {
				mlSelectedTabChanged.onSelectedTabChanged(item);
			}
		}
	}

	@Override
	public void setOnPageChangeListener(
			ViewPager.OnPageChangeListener listener) {
		mlPageChange = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		
	}

}
