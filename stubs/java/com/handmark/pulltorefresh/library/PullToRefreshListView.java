/*
 * Stand-in for the PullToRefresh library (com.handmark.pulltorefresh): a pull-to-refresh ListView
 * whose loading frame is the list's first header.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView list = new ListView(context, attrs);
		// the list's first header is the (unselectable) frame of its loading view, so the positions
		// the list reports count it (MyCollectionController reads its rows at position + 1)
		list.addHeaderView(new FrameLayout(context), null, false);
		return list;
	}
}
