/*
 * Supplies a pull-to-refresh grid built on the activity, used when setLayout has not given both a
 * layout and an id. All list wiring comes from the parent class.
 */
package com.obrenia.common.ui.fragment;

import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

public class FragmentPullToRefreshGridView extends
		FragmentPullToRefreshAdapterViewBase<GridView> {

	@Override
	protected PullToRefreshBase<GridView> selfGetPullToRefreshView() {
		PullToRefreshBase<GridView> ptrv = new PullToRefreshGridView(
				getActivity());
		return ptrv;
	}

}
