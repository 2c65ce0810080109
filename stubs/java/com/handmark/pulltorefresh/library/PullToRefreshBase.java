/*
 * Stand-in for the PullToRefresh library (com.handmark.pulltorefresh), which can't be had here.
 * Written from this project's callers only: a view holding the refreshable view between a header
 * and a footer strip. Pulling from the start (or setRefreshing) calls onPullDownToRefresh, pulling
 * from the end calls onPullUpToRefresh, onRefreshComplete hides the strips again.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** 允许的刷新方向 */
	public static enum Mode {
		/**
		 * The library's Mode also has MANUAL_REFRESH_ONLY; this stub does not, so every mode other
		 * than DISABLED here allows pulling by touch.
		 */
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean showHeader() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean showFooter() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public static enum State {
		/**
		 * The library's State also has MANUAL_REFRESHING, which it uses for setRefreshing, and
		 * OVERSCROLLING; this stub lacks both, so a refresh started in code shows as plain
		 * REFRESHING, like one started by a pull.
		 */
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	public interface OnPullEventListener<V extends View> {
		void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
	}

	private T mRefreshableView;
	private TextView mHeader, mFooter;
	private Mode mMode = Mode.PULL_FROM_START;
	private Mode mCurrentMode = Mode.PULL_FROM_START;
	private State mState = State.RESET;
	private CharSequence mLastUpdatedLabel = null;
	private OnRefreshListener2<T> mOnRefreshListener = null;
	private OnPullEventListener<T> mOnPullEventListener = null;

	private final int mTouchSlop;
	private final int mRefreshSize;
	private float mInitialMotion;
	private boolean mIsBeingDragged = false;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(isHorizontal() ? HORIZONTAL : VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRefreshSize = (int) (48 * context.getResources().getDisplayMetrics().density);

		mHeader = createStrip(context);
		mFooter = createStrip(context);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mHeader);
		LinearLayout.LayoutParams lp = isHorizontal()
				? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1)
				: new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
		addView(mRefreshableView, lp);
		addView(mFooter);
	}

	private TextView createStrip(Context context) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setVisibility(View.GONE);
		return tv;
	}

	/** 创建被刷新的内部视图 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 内部视图是否已滚动到开始处 */
	protected abstract boolean isReadyForPullStart();

	/** 内部视图是否已滚动到末尾 */
	protected abstract boolean isReadyForPullEnd();

	/** 横向拉动(ViewPager)还是纵向拉动 */
	protected boolean isHorizontal() {
		return false;
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public Mode getCurrentMode() {
		return mCurrentMode;
	}

	public State getState() {
		return mState;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener = listener;
	}

	public void setOnPullEventListener(OnPullEventListener<T> listener) {
		mOnPullEventListener = listener;
	}

	public ILoadingLayout getLoadingLayoutProxy() {
		return new ILoadingLayout() {
			@Override
			public void setLastUpdatedLabel(CharSequence label) {
				mLastUpdatedLabel = label;
				updateStrips();
			}
		};
	}

	/** 从开始处刷新, 与下拉松开相同 */
	public void setRefreshing() {
		if (mMode != Mode.DISABLED && mState != State.REFRESHING) {
			mCurrentMode = Mode.PULL_FROM_START;
			startRefreshing();
		}
	}

	public void onRefreshComplete() {
		setState(State.RESET);
		// The strip is set to size zero at once here; the library scrolls the header or footer
		// back out of view smoothly.
		setStripSize(0);
	}

	private void startRefreshing() {
		setState(State.REFRESHING);
		setStripSize(mRefreshSize);
		if (mOnRefreshListener != null) {
			if (mCurrentMode == Mode.PULL_FROM_END) {
				mOnRefreshListener.onPullUpToRefresh(this);
			} else {
				mOnRefreshListener.onPullDownToRefresh(this);
			}
		}
	}

	private void setState(State state) {
		if (mState != state) {
			mState = state;
			updateStrips();
			// The library tells the pull-event listener of every state it sets, REFRESHING
			// included; this stub skips REFRESHING, and the check above also skips a state equal
			// to the current one.
			if (mOnPullEventListener != null && state != State.REFRESHING) {
				mOnPullEventListener.onPullEvent(this, state, mCurrentMode);
			}
		}
	}

	private void updateStrips() {
		boolean start = mCurrentMode != Mode.PULL_FROM_END;
		String text;
		switch (mState) {
		case RELEASE_TO_REFRESH:
			// These labels are fixed Chinese text in this stub; the library takes its pull,
			// release and refreshing labels from its string resources.
			text = start ? "松开刷新" : "松开加载";
			break;
		case REFRESHING:
			text = start ? "正在刷新..." : "正在加载...";
			break;
		default:
			text = start ? "下拉刷新" : "上拉加载更多";
			break;
		}
		TextView strip = start ? mHeader : mFooter;
		strip.setText(mLastUpdatedLabel == null ? text : text + "\n" + mLastUpdatedLabel);
	}

	private void setStripSize(int size) {
		TextView strip = mCurrentMode == Mode.PULL_FROM_END ? mFooter : mHeader;
		TextView other = strip == mHeader ? mFooter : mHeader;
		other.setVisibility(View.GONE);
		ViewGroup.LayoutParams lp = strip.getLayoutParams();
		if (isHorizontal()) {
			lp.width = size;
		} else {
			lp.height = size;
		}
		strip.setLayoutParams(lp);
		strip.setVisibility(size > 0 ? View.VISIBLE : View.GONE);
	}

	private float motionOf(MotionEvent ev) {
		return isHorizontal() ? ev.getX() : ev.getY();
	}

	/** 按下后超过滑动阈值, 且内部视图已到开始或末尾时, 开始拉动 */
	private void checkStartDrag(MotionEvent ev) {
		float diff = motionOf(ev) - mInitialMotion;
		// Only movement along the pull axis counts in this stub; the library by default also needs
		// the pull to be larger than the movement across it before it takes the gesture.
		if (!mIsBeingDragged && Math.abs(diff) > mTouchSlop) {
			if (diff > 0 && mMode.showHeader() && isReadyForPullStart()) {
				mCurrentMode = Mode.PULL_FROM_START;
				mIsBeingDragged = true;
			} else if (diff < 0 && mMode.showFooter() && isReadyForPullEnd()) {
				mCurrentMode = Mode.PULL_FROM_END;
				mIsBeingDragged = true;
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mMode == Mode.DISABLED || mState == State.REFRESHING) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitialMotion = motionOf(ev);
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			checkStartDrag(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mMode == Mode.DISABLED || mState == State.REFRESHING) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// 内部视图不接收按下事件时(如空列表), 由这里接收
			mInitialMotion = motionOf(ev);
			mIsBeingDragged = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			checkStartDrag(ev);
			if (mIsBeingDragged) {
				// 拉动距离的一半作为提示条的大小
				int size = (int) Math.abs(motionOf(ev) - mInitialMotion) / 2;
				setStripSize(size);
				setState(size >= mRefreshSize ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				if (mState == State.RELEASE_TO_REFRESH) {
					startRefreshing();
				} else {
					onRefreshComplete();
				}
			}
			return true;
		}
		return true;
	}
}
