/*
 * Holds pull-to-refresh settings in fields so they can be given at any time, and applies them to
 * the PullToRefreshBase when onCreateView builds or reuses it. The view comes either from a layout
 * and id set through setLayout or from the subclass factory, and onInitPullToRefreshView then lets
 * subclasses wire the rest. A refresh start or completion requested while no view exists is kept
 * as a flag, with at most one of the two set, and replayed when the view is created. onDestroyView
 * drops the view, so the next onCreateView builds a new one.
 */
package com.obrenia.common.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * 封装PullToRefreshBase对于上下文的环境
 */

abstract public class FragmentPullToRefreshBase<T extends View> extends
		BaseFragment {

	/**
	 * Delay in milliseconds before setRefreshingDelayed starts the refresh on the view.
	 */
	private static final int REFRESH_DELAYED = 500;

	private int mLayout = 0;

	private int mListViewId = 0;

	private View contentView = null;
	private PullToRefreshBase<T> ptrv = null;

	// 由于对PullToRefreshBase<T>进行了延迟创建, 配置先保存在这里, 创建视图时再设置到ptrv
	private PullToRefreshBase.Mode mMode = PullToRefreshBase.Mode.PULL_FROM_START;

	private PullToRefreshBase.OnRefreshListener2<T> mlRefresh = null;

	private PullToRefreshBase.OnPullEventListener<T> mlPullEvent = null;

	private PullToRefreshBase.OnLastItemVisibleListener mlLastVisible = null;

	private boolean mbSetToRefresh = false;

	private boolean mbRefreshComplete = false;

	private CharSequence msLastUpdateLabel = null;

	private int mresBackground = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 延迟创建
		if (contentView == null) {
			/** 使用父类控制 */
			if (mLayout != 0 && mListViewId != 0) {
				// The layout path is taken only when both setLayout values are nonzero. The id
				// must name a PullToRefreshBase inside that layout.
				contentView = View.inflate(getActivity(), mLayout, null);
				ptrv = (PullToRefreshBase<T>) contentView
						.findViewById(mListViewId);
			}
			/** 由子类控制 */
			else {
				// The subclass view is given fill-parent params and used as the whole content.
				ptrv = selfGetPullToRefreshView();
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				ptrv.setLayoutParams(lp);
				contentView = ptrv;
			}
		}

		/** save configures to view */
		{
			ptrv.setMode(mMode);
			ptrv.setOnRefreshListener(mlRefresh);
			ptrv.setOnPullEventListener(mlPullEvent);
			ptrv.getLoadingLayoutProxy().setLastUpdatedLabel(msLastUpdateLabel);
			// 立刻触发Refresh
			if (mbSetToRefresh) {
				// A start requested before the view existed is replayed with the 500 ms delay, not
				// at once.
				setRefreshingDelayed();
			}
			// 立刻完成Refresh
			if (mbRefreshComplete) {
				// The flag is cleared before the call so the completion is applied only once.
				mbRefreshComplete = false;
				ptrv.onRefreshComplete();
			}
			// 0 means no background was set, so none is applied.
			if (this.mresBackground != 0) {
				ptrv.getRefreshableView().setBackgroundResource(mresBackground);
			}

			onInitPullToRefreshView(ptrv);
		}

		/**
		 * remove self from parent
		 */
		final ViewGroup vg = (ViewGroup) contentView.getParent();
		// A view can have only one parent. Detaching it from an earlier container lets the
		// fragment manager add it again without an error.
		if (vg != null) {
			vg.removeView(contentView);
		}

		return contentView;
	}

	@Override
	public void onDestroyView() {
		// 必须主动释放view
		super.onDestroyView();
		// Both are nulled so no setter touches a destroyed view, and the next onCreateView builds
		// a fresh one.
		contentView = null;
		ptrv = null;
	}

	/**
	 * 获取PullToRefreshBase
	 * <p>
	 * 视图未创建时返回null
	 * */
	public PullToRefreshBase<T> getPullToRefreshView() {
		return ptrv;
	}

	/**
	 * 使用父类控制
	 * */
	public void setLayout(int layout, int listViewId) {
		this.mLayout = layout;
		this.mListViewId = listViewId;
	}

	public void setMode(PullToRefreshBase.Mode mode) {
		// Equal modes are skipped, so the view is not set again to the mode it already has.
		if (!mMode.equals(mode)) {
			mMode = mode;
			if (ptrv != null) {
				ptrv.setMode(mMode);
			}
		}
	}

	public void setOnRefreshListener(PullToRefreshBase.OnRefreshListener2<T> l) {
		mlRefresh = l;
		if (ptrv != null) {
			ptrv.setOnRefreshListener(mlRefresh);
		}
	}

	public void setOnPullEventListener(PullToRefreshBase.OnPullEventListener<T> l) {
		mlPullEvent = l;
		if (ptrv != null) {
			ptrv.setOnPullEventListener(mlPullEvent);
		}
	}

	public void setOnLastItemVisibleListener(PullToRefreshBase.OnLastItemVisibleListener l) {
		// Only stored; it fires through onLastItemVisible, which subclasses must call from the
		// view's own listener.
		mlLastVisible = l;
	}

	/** 处于ptrv 之下的背景 */
	public void setBackground(int res) {
		this.mresBackground = res;
		if (ptrv != null && mresBackground != 0) {
			ptrv.getRefreshableView().setBackgroundResource(mresBackground);
		}
	}

	protected void onLastItemVisible() {
		if (mlLastVisible != null) {
			mlLastVisible.onLastItemVisible();
		}
	}

	/** 视图未创建时返回null */
	public PullToRefreshBase.State getState() {
		PullToRefreshBase.State s = null;
		if (ptrv != null) {
			s = ptrv.getState();
		}
		return s;
	}

	/** 如果ptrv==null, 则在创建视图时设置 */
	public void setLastUpdateLabel(CharSequence label) {
		this.msLastUpdateLabel = label;
		if (ptrv != null) {
			ptrv.getLoadingLayoutProxy()
					.setLastUpdatedLabel(msLastUpdateLabel);
		}
	}

	/** 如果ptrv==null, 则在创建视图时设置 */
	public void setRefreshing() {
		mbRefreshComplete = false;
		// The flag stays true only while there is no view. With a view, the refresh starts now and
		// the flag is cleared.
		mbSetToRefresh = true;
		if (ptrv != null) {
			mbSetToRefresh = false;
			ptrv.setRefreshing();
		}
	}

	/** 如果ptrv==null, 则在创建视图时设置 */
	public void setRefreshingDelayed() {
		mbRefreshComplete = false;
		mbSetToRefresh = true;
		if (ptrv != null) {
			ptrv.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The view may be destroyed within the delay, so ptrv is checked again.
					// mbSetToRefresh stays true until this runs, unless a completion cleared it.
					if (ptrv != null && mbSetToRefresh) {
						mbSetToRefresh = false;
						ptrv.setRefreshing();
					}
				}
			}, REFRESH_DELAYED);
		}
	}

	/** 视图未创建时返回DISABLED */
	public PullToRefreshBase.Mode getCurrentMode() {
		return ptrv != null ? ptrv.getCurrentMode() : PullToRefreshBase.Mode.DISABLED;
	}

	/** 如果ptrv==null, 则在创建视图时设置 */
	public void onRefreshComplete() {
		// Completion cancels a pending start. If there is no view yet, onCreateView completes the
		// refresh once the view exists.
		mbSetToRefresh = false;
		mbRefreshComplete = true;
		if (ptrv != null) {
			// 立即触发
			mbRefreshComplete = false;
			ptrv.onRefreshComplete();
		}
	}

	/** 如果ptrv==null, 则在创建视图时设置 */
	public void onRefreshComplete(CharSequence lastUpdateLabel) {
		mbSetToRefresh = false;
		mbRefreshComplete = true;
		// The label is stored even with no view, so onCreateView shows it later.
		msLastUpdateLabel = lastUpdateLabel;
		if (ptrv != null) {
			// 立即触发
			mbRefreshComplete = false;
			ptrv.getLoadingLayoutProxy()
					.setLastUpdatedLabel(msLastUpdateLabel);
			ptrv.onRefreshComplete();
		}
	}

	// ------------------------------------------------
	abstract protected PullToRefreshBase<T> selfGetPullToRefreshView();

	/** @param ptrv 必须重写setOnLastItemVisibleListener,以方便子类重写onLastItemVisible */
	abstract protected void onInitPullToRefreshView(PullToRefreshBase<T> ptrv);

}
