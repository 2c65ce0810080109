/*
 * ListView with a pull-down header and a load-more footer, both driven from onTouchEvent. The
 * header is an inner layout whose layout height is the pulled distance; the footer is a text row
 * added at the first setAdapter. Releasing past mRefreshHeight, or calling autoRefresh, sets the
 * refreshing flag, expands the header and calls onRefresh. An upward pull past the same threshold,
 * or a footer click, sets the loading flag and calls onLoadMore. Each flag stays set, blocking
 * repeats, until the caller runs stopRefresh or stopLoadMore.
 */
package com.obrenia.common.ui.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 可下拉刷新、上拉(或点击底部)加载更多的ListView。
 * 刷新和加载更多交给IXListViewListener, 完成后由调用者调用stopRefresh/stopLoadMore。
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** 拉动距离按此比例缩小后作为头部(底部)露出的高度 */
	private static final float OFFSET_RADIO = 1.8f;

	private IXListViewListener mListener = null;

	private final LinearLayout mHeaderView;
	private final TextView mHeaderHint, mHeaderTime;
	private final LinearLayout mFooter;
	private final TextView mFooterView;
	private boolean mFooterAdded = false;
	/**
	 * 60dp in pixels: the header height, and also the footer pull distance, at which releasing
	 * triggers the action.
	 */
	private final int mRefreshHeight;

	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = true;
	private boolean mRefreshTimeShow = false;
	private boolean mRefreshing = false;
	private boolean mLoading = false;
	private long mLastRefreshTime = 0;

	/**
	 * -1 marks that the current gesture has no previous move point yet.
	 */
	private float mLastY = -1;
	/**
	 * Accumulated upward drag, in scaled pixels, while the list is at its bottom; reset on every
	 * down and on release.
	 */
	private float mFooterPull = 0;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
		mRefreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);

		LinearLayout header = new LinearLayout(context);
		mHeaderView = new LinearLayout(context);
		mHeaderView.setOrientation(LinearLayout.VERTICAL);
		mHeaderView.setGravity(Gravity.CENTER);
		mHeaderHint = new TextView(context);
		mHeaderTime = new TextView(context);
		mHeaderTime.setVisibility(View.GONE);
		mHeaderView.addView(mHeaderHint);
		mHeaderView.addView(mHeaderTime);
		// Height 0 hides the header until it is pulled; setHeaderHeight rewrites this
		// LayoutParams, so getHeaderHeight can read it without a null check.
		header.addView(mHeaderView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		// Added in the constructor, before any adapter is set, and not selectable, so it sits at
		// list position 0.
		addHeaderView(header, null, false);

		mFooterView = new TextView(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setPadding(0, padding, 0, padding);
		mFooterView.setText("查看更多");
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		mFooter = new LinearLayout(context);
		mFooter.addView(mFooterView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部加在调用者的footer之后, 只加一次
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooter, null, false);
			mFooterView.setVisibility(mEnablePullLoad ? View.VISIBLE : View.GONE);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// A header held open by an active refresh stays open until stopRefresh.
		if (!enable && !mRefreshing) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/** 头部是否显示上次刷新的时间 */
	public void setRefreshTimeShow(boolean show) {
		mRefreshTimeShow = show;
	}

	/** 列表没有数据时显示的视图, 放在列表所在的位置 */
	public void setXListviewEmptyView(View emptyView) {
		ViewGroup parent = (ViewGroup) getParent();
		if (parent != null && emptyView.getParent() == null) {
			// Inserted right after the list with the list's own LayoutParams, only when the list
			// has a parent and the empty view is unattached; setEmptyView then switches visibility
			// between the two.
			parent.addView(emptyView, parent.indexOfChild(this) + 1, getLayoutParams());
		}
		setEmptyView(emptyView);
	}

	/** 显示刷新状态并调用onRefresh, 如页面打开时加载第一页 */
	public void autoRefresh() {
		if (!mRefreshing) {
			setSelection(0);
			startRefresh();
		}
	}

	/** 刷新完成, 收起头部 */
	public void stopRefresh() {
		if (mRefreshing) {
			mRefreshing = false;
			// This time feeds the header's time text the next time setHeaderHeight runs with the
			// time display on.
			mLastRefreshTime = System.currentTimeMillis();
			setHeaderHeight(0);
		}
	}

	/** 加载更多完成 */
	public void stopLoadMore() {
		if (mLoading) {
			mLoading = false;
			mFooterView.setText("查看更多");
		}
	}

	private void startRefresh() {
		mRefreshing = true;
		setHeaderHeight(mRefreshHeight);
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (mEnablePullLoad && !mLoading) {
			mLoading = true;
			mFooterView.setText("正在加载...");
			if (mListener != null) {
				mListener.onLoadMore();
			}
		}
	}

	private int getHeaderHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		lp.height = Math.max(0, height);
		mHeaderView.setLayoutParams(lp);
		if (mRefreshing) {
			mHeaderHint.setText("正在刷新...");
		} else {
			// The text follows the pulled height: below mRefreshHeight it asks the user to pull,
			// and at or above it asks the user to release.
			mHeaderHint.setText(lp.height >= mRefreshHeight ? "松开刷新数据" : "下拉刷新");
		}
		boolean showTime = mRefreshTimeShow && mLastRefreshTime != 0;
		mHeaderTime.setVisibility(showTime ? View.VISIBLE : View.GONE);
		if (showTime) {
			mHeaderTime.setText("上次更新: " + TimeInterval.getInterval(mLastRefreshTime));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mFooterPull = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				// If no down was recorded, the first move only sets the reference point, giving a
				// delta of 0.
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Pull-to-refresh applies while the first row is at the top and either the header is
			// already open or the finger moves down; dividing by 1.8 means a 108 px drag opens 60
			// px.
			if (mEnablePullRefresh && !mRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				// 在顶部下拉: 露出头部
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RADIO));
				// Keeps the list pinned at the top; returning true skips ListView, so the rows do
				// not scroll while the header grows.
				setSelection(0);
				return true;
			} else if (mEnablePullLoad && !mLoading && getLastVisiblePosition() == getCount() - 1
					&& (mFooterPull > 0 || deltaY < 0)) {
				// 在底部上拉
				mFooterPull = Math.max(0, mFooterPull - deltaY / OFFSET_RADIO);
				mFooterView.setText(mFooterPull >= mRefreshHeight ? "松开载入更多" : "查看更多");
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			// On release the header either starts a refresh or collapses; an active refresh keeps
			// it at full height.
			if (!mRefreshing && getHeaderHeight() > 0) {
				if (mEnablePullRefresh && getHeaderHeight() >= mRefreshHeight) {
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			if (mFooterPull >= mRefreshHeight) {
				startLoadMore();
			} else if (!mLoading) {
				mFooterView.setText("查看更多");
			}
			mFooterPull = 0;
			break;
		}
		// Other moves, and every down and release, still reach ListView for normal scrolling and
		// clicks.
		return super.onTouchEvent(ev);
	}
}
