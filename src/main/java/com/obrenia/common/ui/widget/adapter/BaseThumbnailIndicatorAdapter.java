package com.obrenia.common.ui.widget.adapter;

import android.view.View;
import android.widget.BaseAdapter;

/**
 * Indicators call select with the new page position first, then deselectView on the previous child
 * and selectView on the new one, when they are on screen.
 */
public abstract class BaseThumbnailIndicatorAdapter extends BaseAdapter
{
	/**
	 * Called on selected position when view position changed
	 * @param position
	 */
	public abstract void select(int position);
	
	/**
	 * Called on current view when selection position was changed
	 * @param v
	 */
	public abstract void selectView(View v);
	
	/**
	 * Called on previous view when selection position was changed
	 * @param v
	 */
	public abstract void deselectView(View v);
	
}
