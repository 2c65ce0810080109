/*
 * Drives paged loading of a list. The bound pull-to-refresh view calls onRefresh and
 * onLoadNextPage, and each builds an OnPageFinishListener and asks the
 * CachedHttpDataProviderManager for one page through getPage. A refresh reloads startPage,
 * replaces mData and creates a fresh adapter, while a next-page load appends to mData and notifies
 * the adapter. The flags mbRefreshing and mbGettingNextPage allow at most one request of each
 * kind, and no next page is requested while a refresh runs. A manager must be set with
 * setCachedHttpDataProviderManager before any page is fetched.
 */
package com.obrenia.common.ui.fragment;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.android.util.provider.CachedHttpDataProvider;
import com.android.util.provider.CachedHttpDataProviderManager;
import com.android.util.provider.data.BaseData;
import com.android.util.provider.data.BaseDataList;
import com.android.util.service.ServiceErrorCode;
import com.android.util.thread.EasyThreadPool;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.obrenia.common.ui.fragment.controller.FragmentPullToRefreshBaseController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FragmentPullToRefreshListViewController<T extends BaseData>
		extends FragmentPullToRefreshBaseController<ListView> implements
		PullToRefreshBase.OnRefreshListener2<ListView>, PullToRefreshBase.OnLastItemVisibleListener {
	/**
	 * Wraps a provider callback so a cancelled request can be silenced: after stop(), onFinish may
	 * still arrive, but onPageFinish is skipped.
	 */
	protected abstract static class OnPageFinishListener<T extends BaseData> implements CachedHttpDataProvider.OnFinishListener {
		private boolean isRunning = true;
		public void stop(){
			isRunning = false;
		}
		@Override
		public void onFinish(Object data, ServiceErrorCode code) {
			BaseDataList<T> list = (BaseDataList<T>) data;
			if (isRunning){
				onPageFinish(list, code);
			}
		}
		protected abstract void onPageFinish(BaseDataList<T> data, ServiceErrorCode code);
	}
	/**
	 * Builds the request parameters for a page; when no proxy is set, getPage passes null
	 * parameters to the provider.
	 */
	public static interface PageParameterProxy {
		HashMap<String, Object> createPageParameters(int page, int pageSize);
	}

	public static interface OnErrorListener {
		void onError(ServiceErrorCode code);
	}

	public static interface AdapterProxy<T> {
		BaseAdapter createAdapter(Context context, List<T> data);
	}

	// 分页获取数据
	private int mProviderId = 0;
	//起始页
	private int startPage = 0;
	// 页面大小
	private int mPageSize = 0;
	private EasyThreadPool mThreadPool = null;
	private CachedHttpDataProviderManager mManager = null;

	private FragmentPullToRefreshBase<ListView> mfPullToRefresh = null;
	private Context mContext = null;

	// 数据缓存行为
	private CachedHttpDataProvider.Mode mMode = CachedHttpDataProvider.Mode.AUTO;

	// 总条数
	private int mTotal = 0;
	// 上次的页面索引
	private int mCurrentPageIndex = 0;
	// 列表项
	private List<T> mData = null;
	// 分页代理
	private PageParameterProxy mParamProxy = null;
	// 适配器代理
	private AdapterProxy<T> mAdapterProxy = null;
	private BaseAdapter mAdapter = null;

	private OnPageFinishListener<T> mRunGetNextPage = null;
	private boolean mbGettingNextPage = false;
	private boolean mbHasMore = true;
	private OnPageFinishListener<T> mRunRefresh = null;
	private boolean mbRefreshing = false;
	
	private OnErrorListener mlError =  null;

	/**
	 * The page size is checked here because hasNextPage divides by it, so zero or a negative size
	 * throws at construction.
	 */
	public FragmentPullToRefreshListViewController(
			AdapterProxy<T> adapterProxy, int id, int startPage, int pageSize, EasyThreadPool pool) {
		mAdapterProxy = adapterProxy;
		mProviderId = id;
		this.startPage = startPage;
		mPageSize = pageSize;
		if (mPageSize <= 0) {
			throw new IllegalStateException("必须正确设置页面大小，页面大小不能小于0");
		}
		mThreadPool = pool;
	}

	public void setCachedHttpDataProviderManager(
			CachedHttpDataProviderManager manager) {
		mManager = manager;
	}

	@Override
	public void bindFragmentPullToRefreshView(
			FragmentPullToRefreshBase<ListView> f) {
		// Listeners are detached from the previously bound fragment before they are attached to
		// the new one. Passing null leaves the controller with no context.
		unbindFragmentPullToRefreshView(mfPullToRefresh);
		mfPullToRefresh = f;
		if (mfPullToRefresh != null) {
			mContext = mfPullToRefresh.getActivity();
			mfPullToRefresh.setOnRefreshListener(this);
			mfPullToRefresh.setOnLastItemVisibleListener(this);
		} else {
			mContext = null;
		}
	}

	@Override
	public void unbindFragmentPullToRefreshView(
			FragmentPullToRefreshBase<ListView> f) {
		if (mfPullToRefresh != null) {
			mContext = null;
			mfPullToRefresh.setOnRefreshListener(null);
			mfPullToRefresh.setOnLastItemVisibleListener(null);
		}
	}

	public void setGetListDataMode(final CachedHttpDataProvider.Mode mode) {
		mMode = mode;
	}

	public void setPageParameterProxy(final PageParameterProxy proxy) {
		mParamProxy = proxy;
	}

	public void setAdapterProxy(final AdapterProxy<T> proxy) {
		mAdapterProxy = proxy;
	}
	public void setOnErrorListener(final OnErrorListener l){
		mlError = l;
	}

	/**
	 * Turns the total into a last-page index by ceiling division minus one. With 25 items and a
	 * page size of 10, (25+9)/10-1 = 2, so pages 0 and 1 report a next page and page 2 does not.
	 * With a total of 0 the limit is -1, so no page has a next page.
	 */
	public boolean hasNextPage(final int page) {
		if (mPageSize <= 0) {
			throw new IllegalStateException("必须正确设置页面大小");
		}
		int totalPage = (mTotal + mPageSize - 1) / mPageSize - 1;
		return page < totalPage;
	}

	public int getTotal() {
		return mTotal;
	}

	@Override
	public void onLoadNextPage() {
		// The request is skipped while a next page or a refresh is already in flight, so appended
		// pages are never mixed into a list that a refresh is about to replace.
		if (!mbGettingNextPage && !mbRefreshing) {
			mRunGetNextPage = new OnPageFinishListener<T>() {
				@Override
				protected void onPageFinish(
						BaseDataList<T> data, ServiceErrorCode code) {
					if (code.isDataSuccess()) {
						if (data != null) {
							// Only the page right after the current one is accepted. With
							// mCurrentPageIndex 2, a response for page 3 is appended, while a
							// repeated page 2 is dropped and the data is left as it was.
							if (mCurrentPageIndex + 1 == data.getPageNum()) {
								mCurrentPageIndex = data.getPageNum();
								if (mData == null) {
									mData = new ArrayList<T>();
								}
								mTotal = data.getTotal();
								if (data.getList() != null){
									mData.addAll(data.getList());
								}

								if (data.getList() != null
										&& data.getList().size() > 0) {
									if (mAdapter != null) {
										mAdapter.notifyDataSetChanged();
									}
								} else {
									// An empty page marks the end of the data. onLastItemVisible
									// then stops requesting more pages until the next refresh sets
									// mbHasMore again.
									mbHasMore = false;
								}
							}
						} else {
							onError(code);
						}
					} else {
						onError(code);
					}
					// Cleared for every outcome, including errors and dropped pages, so a later
					// scroll can request again.
					mbGettingNextPage = false;
				}
			};
			mbGettingNextPage = true;
			getPage(mCurrentPageIndex + 1, mRunGetNextPage);
		}
	}

	@Override
	public void onRefresh() {
		if (!mbRefreshing) {
			// Pending next-page work is cancelled first, so an old append cannot land in the list
			// that the refresh is about to replace.
			cancelLoadNextPage();
			mRunRefresh = new OnPageFinishListener<T>(){
				@Override
				protected void onPageFinish(BaseDataList<T> data,
						ServiceErrorCode code) {
					if (code.isDataSuccess() && data != null) {
						mCurrentPageIndex = startPage;
						mTotal = data.getTotal();
						// A new list is built rather than the old one cleared, and the adapter is
						// recreated around it, so the view never shows old and new pages mixed.
						mData = new ArrayList<T>();
						if (data.getList() != null){
							mData.addAll(data.getList());
						}
						if (mAdapterProxy != null) {
							mAdapter = mAdapterProxy.createAdapter(mfPullToRefresh.getActivity(), mData);
							mfPullToRefresh
								.getPullToRefreshView()
								.getRefreshableView()
								.setAdapter(mAdapter);
						}
					} else {
						onError(code);
					}
					// Runs on success and on failure alike: the refresh flag clears, more pages
					// are allowed again and the refresh indicator is closed.
					mbRefreshing = false;
					mbHasMore = true;
					onRefreshComplete(null);
				}
			};
			mbRefreshing = true;
			getPage(startPage,mRunRefresh);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		onRefresh();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		onLoadNextPage();
	}

	@Override
	public void onLastItemVisible() {
		// Reaching the end loads more only while the last page was not empty; pulling up calls
		// onLoadNextPage without this check.
		if (mbHasMore) {
			onLoadNextPage();
		}
	}

	protected void resetController() {
		cancelLoadNextPage();
		cancelRefresh();
		if (mData != null) {
			mData.clear();
		}
		mCurrentPageIndex = startPage;
		mTotal = 0;
	}
	
	/**
	 * Without a manager nothing is requested and l is never called.
	 */
	protected void getPage(int page, final OnPageFinishListener<T> l){
		if (mManager != null) {
			CachedHttpDataProvider<?> provider = (CachedHttpDataProvider<?>) mManager
					.getCachedHttpDataProvider(mContext, mProviderId,
							mParamProxy == null ? null : mParamProxy
									.createPageParameters(page, mPageSize),
							mMode, mThreadPool, l);
			provider.getData();
		}
	}

	/**
	 * The completion, with an optional label, is posted through the bound fragment rather than run
	 * inline; with no fragment bound it is dropped.
	 */
	protected void onRefreshComplete(final CharSequence s) {
		if (mfPullToRefresh != null) {
			mfPullToRefresh.post(new Runnable() {
				@Override
				public void run() {
					if (s != null) {
						mfPullToRefresh.onRefreshComplete(s);
					} else {
						mfPullToRefresh.onRefreshComplete();
					}
				}
			});
		}
	}
	
	/**
	 * Errors reach the listener only by posting through a bound fragment; when there is no
	 * fragment or no listener they are ignored.
	 */
	protected void onError(final ServiceErrorCode code){
		if (mfPullToRefresh != null) {
			mfPullToRefresh.post(new Runnable() {
				@Override
				public void run() {
					if (mlError != null) {
						mlError.onError(code);
					}
				}
			});
		}
	}

	/**
	 * Only the callback is silenced and the flag cleared, so a new refresh can start; any result
	 * that arrives later is discarded.
	 */
	@Override
	public void onCancelRefresh() {
		if (mRunRefresh != null) {
			mRunRefresh.stop();
			mRunRefresh = null;
			mbRefreshing = false;
		}
	}

	@Override
	public void onCancelLoadNextPage() {
		if (mRunGetNextPage != null) {
			mRunGetNextPage.stop();
			mRunGetNextPage = null;
			mbGettingNextPage = false;
		}
	}
}
