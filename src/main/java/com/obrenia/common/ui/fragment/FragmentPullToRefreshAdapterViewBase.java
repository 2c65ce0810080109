/*
 * Adds list behaviour on top of FragmentPullToRefreshBase. It stores an adapter and item listeners
 * that can be set before the view exists, and wires them in when the base class calls
 * onInitPullToRefreshView. It acts as its own item click and long-click listener, subtracting
 * header views from the position before calling the caller's listeners.
 */
package com.obrenia.common.ui.fragment;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

public abstract class FragmentPullToRefreshAdapterViewBase<T extends AbsListView>
		extends FragmentPullToRefreshBase<T> implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private PullToRefreshAdapterViewBase<T> lv = null;

	private AdapterView.OnItemClickListener mlItemClick = null;

	private AdapterView.OnItemLongClickListener mlItemLongClick = null;

	private ListAdapter mAdapter = null;

	/**
	 * 设置item单击侦听器 <br>
	 * 参数position已去除{@link ListView#addHeaderView(View)}添加的header数量
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
		this.mlItemClick = l;
	}

	/**
	 * 设置item长按侦听器 <br>
	 * 参数position已去除{@link ListView#addHeaderView(View)}添加的header数量
	 */
	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener l) {
		this.mlItemLongClick = l;
	}

	/**
	 * Kept so that onInitPullToRefreshView can apply it to a view created later. It is applied at
	 * once when the view already exists.
	 */
	public void setAdapter(ListAdapter adapter) {
		this.mAdapter = adapter;
		if (lv != null) {
			lv.setAdapter(mAdapter);
		}
	}

	@SuppressWarnings("unchecked")
	public T getRefreshableView() {
		return lv != null ? lv.getRefreshableView() : null;
	}

	@Override
	protected void onInitPullToRefreshView(PullToRefreshBase<T> ptrv) {
		// The cast needs the created view to be a PullToRefreshAdapterViewBase, so the layout view
		// and selfGetPullToRefreshView must both provide one.
		lv = (PullToRefreshAdapterViewBase<T>) ptrv;
		lv.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// Routes to the base class method, which calls the listener given to
				// setOnLastItemVisibleListener, if any.
				FragmentPullToRefreshAdapterViewBase.super.onLastItemVisible();
			}

		});
		lv.setOnItemClickListener(this);
		lv.getRefreshableView().setOnItemLongClickListener(this);
		lv.setAdapter(mAdapter);
	}

	// -------------------------------
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 此处返回的position包含了header, 需要去除
		int headerCount = parent instanceof ListView ? ((ListView) parent).getHeaderViewsCount() : 0;
		if (mlItemClick != null) {
			// With two headers, a tap on the first data row arrives as position 2 and is passed on
			// as 0. A tap on a header itself gives a negative position.
			mlItemClick.onItemClick(parent, view, position - headerCount, id);
		}
	}

	// -------------------------------
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// 此处返回的position包含了header, 需要去除
		int headerCount = parent instanceof ListView ? ((ListView) parent).getHeaderViewsCount() : 0;
		return mlItemLongClick != null ? mlItemLongClick.onItemLongClick(
				parent, view, position - headerCount, id) : false;
	}

}
