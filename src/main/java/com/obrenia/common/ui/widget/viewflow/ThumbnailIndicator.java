/*
 * Drives a horizontal thumbnail strip from a ViewFlow's scroll, reporting page changes to a
 * listener and scrolling the strip in proportion. setViewFlow must be called first, because
 * onScrolled reads the flow's child width on every call.
 */
package com.obrenia.common.ui.widget.viewflow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.obrenia.common.ui.widget.HorizontalListView;

public class ThumbnailIndicator extends HorizontalListView implements FlowIndicator {
	
	private ViewFlow vFlow = null;
	
	private int wFlowChild = 0;
	private int currentPosition = 0;
	
	private int indicatorWidth = 0;

	public ThumbnailIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public interface OnPositionChangedListener
	{
		void onPositionChanged(AdapterView<ListAdapter> parent, int newPos, int oldPos);
	}
	
	private OnPositionChangedListener lPosChanged = null;
	public void setOnPositionChangedListener(OnPositionChangedListener l) {
		lPosChanged = l;
	}

	@Override
	public void onSwitched(View view, int position) {
	}

	@Override
	public void setViewFlow(ViewFlow view) {
		vFlow = view;
		wFlowChild = view.getChildWidth();
	}

	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {
		
		wFlowChild = vFlow.getChildWidth();
		if (0 == wFlowChild) {
			return;
		}
		
		// Rounds to the nearest page: with 400-wide pages, scroll 650 gives (200+650)/400 = 2.
		int pos = (wFlowChild / 2 + h)/ wFlowChild;
		if (currentPosition != pos) {
			
			int oldPos = currentPosition;
			currentPosition = pos;
			if (null != lPosChanged) {
				lPosChanged.onPositionChanged(this, currentPosition, oldPos);
			}
		}
		
		if (0 == indicatorWidth && getChildCount() > 0) {
			View child = getChildAt(0);
			indicatorWidth = child.getWidth();
		}
		
		// Maps flow pixels to strip pixels: 100-wide thumbnails give a scale of 0.25, so scroll
		// 650 moves the strip to 162. Until a child has been measured the width is 0, so the strip
		// stays at 0.
		float scale = (float)indicatorWidth / wFlowChild;
		
		scrollTo((int)(h * scale));

	}

}
