package com.obrenia.common.ui.fragment.controller;

import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.obrenia.common.ui.fragment.FragmentPullToRefreshBase;

/**
 * <p>
 * {@linkplain FragmentPullToRefreshBase} 控制器
 * <p>
 * 将{@link FragmentPullToRefreshBase} 绑定到该类, 处理相应的刷新以及加载更多事件
 * 
 * @param <T>
 * @see FragmentPullToRefreshBase
 */
public abstract class FragmentPullToRefreshBaseController<T extends View> implements
		PullToRefreshBase.OnRefreshListener2<T>, PullToRefreshBase.OnLastItemVisibleListener {

	private FragmentPullToRefreshBase<T> mfPullToRefresh = null;

	/**
	 * <p>
	 * 绑定一个 {@link FragmentPullToRefreshBase}, 并监听其相关响应事件
	 * 
	 * @param f
	 * @see FragmentPullToRefreshBase
	 */
	public void bindFragmentPullToRefreshView(FragmentPullToRefreshBase<T> f) {
		// Detaches from the current fragment first, so only one fragment reports to this
		// controller. Passing null just detaches.
		unbindFragmentPullToRefreshView(mfPullToRefresh);

		this.mfPullToRefresh = f;

		if (null != mfPullToRefresh) {
			mfPullToRefresh.setOnRefreshListener(this);
			mfPullToRefresh.setOnLastItemVisibleListener(this);
		}
	}

	/**
	 * <p>
	 * 将该类和 {@link FragmentPullToRefreshBase} 解除绑定
	 * 
	 * @param f
	 * @see FragmentPullToRefreshBase
	 */
	public void unbindFragmentPullToRefreshView(FragmentPullToRefreshBase<T> f) {
		if (null != mfPullToRefresh) {
			mfPullToRefresh.setOnRefreshListener(null);
			mfPullToRefresh.setOnLastItemVisibleListener(null);
		}
	}

	/**
	 * <p>
	 * 需要取消加载下一页
	 */
	public void cancelLoadNextPage() {
		onCancelLoadNextPage();
	}

	/**
	 * <p>
	 * （强制）取消当前刷新操作
	 */
	public void cancelRefresh() {
		// Needs a bound fragment. The refresh indicator is ended before the subclass hook runs.
		mfPullToRefresh.onRefreshComplete();
		onCancelRefresh();
	}

	/**
	 * <p>
	 * 执行刷新操作
	 */
	public abstract void onRefresh();

	/**
	 * <p>
	 * 执行加载更多操作
	 */
	public abstract void onLoadNextPage();

	/**
	 * <p>
	 * 执行取消刷新操作
	 */
	public abstract void onCancelRefresh();

	/**
	 * <p>
	 * 执行取消加载更多操作
	 */
	public abstract void onCancelLoadNextPage();

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<T> refreshView) {
		onRefresh();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<T> refreshView) {
		// Pull-up and reaching the last item both call onLoadNextPage, so it can run again before
		// a page finishes loading.
		onLoadNextPage();
	}

	@Override
	public void onLastItemVisible() {
		onLoadNextPage();
	}

	/**
	 * <p>
	 * 运行UI线程
	 * 
	 * @param action
	 *            {@link Runnable}可执行块
	 */
	public void runOnUIThread(Runnable action) {
		// The action is dropped without running when no fragment is bound. View.post runs it on
		// the UI thread.
		if (null != mfPullToRefresh) {
			mfPullToRefresh.post(action);
		}
	}

	/**
	 * <p>
	 * 运行UI线程
	 * 
	 * @param action
	 *            {@link Runnable}可执行块
	 * @param delayMillis
	 *            延迟毫秒
	 */
	public void runOnUIThread(Runnable action, long delayMillis) {
		if (null != mfPullToRefresh) {
			mfPullToRefresh.postDelayed(action, delayMillis);
		}
	}
}
