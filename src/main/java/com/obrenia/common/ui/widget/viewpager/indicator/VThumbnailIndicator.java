/*
 * Vertical form of the pager thumbnail strip. A ListView follows a ViewPager by placing the
 * current page's row at the top, offset by the page fraction, and moves the adapter's selection
 * highlight when the page index changes. Pager callbacks are forwarded to an optional outside
 * listener, and index changes are reported to an OnPositionChangedListener with new and old
 * values. Only a BaseThumbnailIndicatorAdapter can be installed, because the scroll handler casts
 * the adapter to that type.
 */
package com.obrenia.common.ui.widget.viewpager.indicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obrenia.common.ui.widget.OnPositionChangedListener;
import com.obrenia.common.ui.widget.adapter.BaseThumbnailIndicatorAdapter;

public class VThumbnailIndicator extends ListView implements PageIndicator {

	private ViewPager mViewPager = null;
	
	private int currentPosition = 0;
	
	private int indicatorHeight = 0;

	public VThumbnailIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Maps an adapter position to its visible child, or null when scrolled out; if row 10 is first
	 * visible, position 12 is child 2.
	 */
	protected View getItemChild(int position) {
		
		int firstVisible = getFirstVisiblePosition();
		int lastVisible = getLastVisiblePosition();
		
		View child = null;
		if (firstVisible <= position && lastVisible >= position) {
			child = getChildAt(position - firstVisible);
		}
		
		return child;
	}
	
	/**
	 * Left empty so a general ListAdapter never takes effect; install adapters through the
	 * overload below.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
	}
	
	public void setAdapter(BaseThumbnailIndicatorAdapter adapter) {
		super.setAdapter(adapter);
	}
	
	private ViewPager.OnPageChangeListener mListener = null;
	
	@Override
	public void onPageScrollStateChanged(int state) {
		if (null != mListener) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	
	@Override
	public void onPageScrolled(int currentItem, float percent, int pixelOffset) {
		
		if (null != mListener) {
			mListener.onPageScrolled(currentItem, percent, pixelOffset);
		}
		
		// Layout
		if (0 == indicatorHeight && getChildCount() > 0) {
			// The height is read only once, from the child at index currentItem. It stays 0 until
			// such a child exists, which keeps the offset at 0 in the meantime.
			View child = getChildAt(currentItem);
			if (null != child) {
				indicatorHeight = child.getHeight();
			}
		}
		
		// Page fraction to pixels: item 3, a quarter across, with thumbnails 120 high, puts
		// item 3 at the top, scrolled up by 30; the list lays out the rows from there.
		int scroll = (int)(percent * indicatorHeight);
		setSelectionFromTop(currentItem, -scroll);
		
		int current = currentItem;
		if (current != currentPosition) {
			
			// Selection moves in order: the adapter records the new index, the old row loses its
			// highlight and the new row gains it. Rows that are off screen are skipped.
			BaseThumbnailIndicatorAdapter adapter = (BaseThumbnailIndicatorAdapter)getAdapter();
			if (null != adapter) {
				adapter.select(current);
				
				View child = getItemChild(currentPosition);
				if (null != child) {
					adapter.deselectView(child);
				}
				child = getItemChild(current);
				if (null != child) {
					adapter.selectView(child);
				}
			}
			
			// Reported before currentPosition changes, so the old value is still the previous
			// page.
			if (null != lPosChanged) {
				lPosChanged.onPositionChanged(this, current, currentPosition);
			}
			
			currentPosition = current;
		}
	}

	
	@Override
	public void onPageSelected(int currentItem) {
		if (null != mListener) {
			mListener.onPageSelected(currentItem);
		}
		
		if (null != lPosChanged) {
			lPosChanged.onPositionChanged(this, currentItem, currentPosition);
		}
	}
	
	@Override
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		// Registers as the pager's listener and refreshes the adapter's views; a null pager is
		// only stored.
		if (null != mViewPager) {
			mViewPager.setOnPageChangeListener(this);
			notifyDataSetChanged();
		}
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		// The pager is attached first, so the initial position moves it.
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		
		if (null != mViewPager) {
			mViewPager.setCurrentItem(item, false);
		}

	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		BaseThumbnailIndicatorAdapter adapter = (BaseThumbnailIndicatorAdapter)getAdapter();
		if (null != adapter) {
			adapter.notifyDataSetChanged();
		}
		
	}
	
	private OnPositionChangedListener lPosChanged = null;
	public void setOnPositionChangedListener(OnPositionChangedListener l) {
		lPosChanged = l;
	}
	

	
}
