/*
 * Once setMod is given a count, folds a looping flow onto that fixed number of indicator circles,
 * while -1 keeps the base behaviour. With mod 5, position 12 shows as 2, and scroll 1650 over
 * 300-wide views wraps at 1500 to 150.
 */
package com.obrenia.common.ui.widget.viewflow;

import android.content.Context;
import android.util.AttributeSet;

public class CircleFlowLoopIndicator extends CircleFlowIndicator {
	private int mMod = -1;
	
	public CircleFlowLoopIndicator(Context context) {
		super(context);
	}
	
	public CircleFlowLoopIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setMod(int mod) {
		mMod = mod;
	}
	
	@Override
	protected int recomputeViewsCount(int count) {
		return -1 != mMod ? mMod : super.recomputeViewsCount(count);
	}
	
	@Override
	protected int recomputePosition(int pos) {
		return -1 != mMod ? pos % mMod : super.recomputePosition(pos);
	}
	
	@Override
	protected int recomputeScroll(int scroll, int flowWidth) {
		return -1 != mMod && flowWidth > 0 ? scroll % (mMod * flowWidth) : super.recomputeScroll(scroll, flowWidth);
	}
}
