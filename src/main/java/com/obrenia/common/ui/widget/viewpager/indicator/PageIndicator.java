package com.obrenia.common.ui.widget.viewpager.indicator;

import android.support.v4.view.ViewPager;

/**
 * Indicator bound to a ViewPager. It registers itself for page events and forwards them to the
 * listener given to setOnPageChangeListener.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

	public void setViewPager(ViewPager view);

	public void setViewPager(ViewPager view, int initialPosition);

	/**
	 * <p>Set the current page of both the ViewPager and indicator.</p>
	 *
	 * <p>This <strong>must</strong> be used if you need to set the page before
	 * the views are drawn on screen (e.g., default start page).</p>
	 *
	 * @param item
	 */
	public void setCurrentItem(int item);

	/**
	 * Set a page change listener which will receive forwarded events.
	 *
	 * @param listener
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
	
	/**
	 * <p>Notify the indicator that the fragment list has changed.</p>
	 */
	public void notifyDataSetChanged();

}
