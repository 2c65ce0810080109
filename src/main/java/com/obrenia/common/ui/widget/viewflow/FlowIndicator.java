package com.obrenia.common.ui.widget.viewflow;

/**
 * The Interface FlowIndicator describes methods every view flow indicator has
 * to implement.
 */
public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

	/**
	 * Sets the view flow.
	 * 
	 * @param view
	 *            the new view flow
	 */
	public void setViewFlow(ViewFlow view);

	/**
	 * Called when the view flow scrolls.
	 * 
	 * @param h
	 *            the horizontal scroll position
	 * @param v
	 *            the vertical scroll position
	 * @param oldh
	 *            the previous horizontal scroll position
	 * @param oldv
	 *            the previous vertical scroll position
	 */
	public void onScrolled(int h, int v, int oldh, int oldv);

}
