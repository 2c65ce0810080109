/*
 * Drives a pull-to-refresh ListView of news items. onRefresh and onLoadNextPage wait 2 seconds on
 * the UI thread before submitting an EasyRunnable to ThreadPoolManager. That task runs loadData,
 * which posts a paged request and, on status 1, passes the list to a finish listener. The refresh
 * listener replaces mData and onFinishRefresh rebuilds the adapter. The next-page listener appends
 * to mData and notifies the adapter. Every response, error or offline check first closes the
 * indicator, stops both tasks and clears isRefreshing, so the next pull can start.
 */
package com.obrenia.taoquanzi.controller;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.util.DeviceUtils;
import com.android.util.provider.CachedHttpDataProvider;
import com.android.util.service.ServiceErrorCode;
import com.android.util.thread.EasyRunnable;
import com.obrenia.common.ui.fragment.FragmentPullToRefreshAdapterViewBase;
import com.obrenia.common.ui.fragment.FragmentPullToRefreshBase;
import com.obrenia.common.ui.fragment.controller.FragmentPullToRefreshBaseController;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.ThreadPoolManager;
import com.obrenia.taoquanzi.adapter.ListItemNewsAdapter;
import com.obrenia.taoquanzi.data.MyReleaseData;
import com.obrenia.taoquanzi.data.NewsListData;
import com.obrenia.taoquanzi.data.NewsListItemData;
import com.obrenia.taoquanzi.http.TaoPengYouHttpHelper;
import com.obrenia.taoquanzi.http.TaoPengYouListener;
import com.obrenia.taoquanzi.widget.MyToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryNewsListController extends FragmentPullToRefreshBaseController<ListView>
	implements AdapterView.OnItemClickListener {

	private final static int SUCCESS_CODE = 1;
	private int startPage = 0;
	
	private CachedHttpDataProvider.OnFinishListener lRefreshApply = null;

	private CachedHttpDataProvider.OnFinishListener lLoadApplyNextPage = null;

	private List<MyReleaseData> applyData = null;

	private List<NewsListItemData> mData = null;

	private int currentPage = 0;

	private ListItemNewsAdapter mAdapter = null;

	private FragmentPullToRefreshAdapterViewBase<ListView> flv = null;

	private boolean isRefreshing = false;

	private EasyRunnable runRefresh = null;
	private EasyRunnable runLoadNextNewsPage = null;

	private int mPageSize = 0;

	private Context context;
	private TaoPengYouHttpHelper httpHelper;
	private String setNewsList;

	public CategoryNewsListController(Context context,int startPage,
			int pageSize) {
		this.context = context;
		this.startPage = startPage;
		this.mPageSize = pageSize;

		httpHelper = new TaoPengYouHttpHelper(context);
		setNewsList = context.getResources().getString(
				R.string.inf_news_list);

		// 逻辑处理
		lRefreshApply = new CachedHttpDataProvider.OnFinishListener() {
			@Override
			public void onFinish(Object data, ServiceErrorCode code) {
				if (data != null && code.isDataSuccess()) {
					// After a successful refresh paging restarts from startPage, so the next load
					// requests startPage + 1.
					currentPage = CategoryNewsListController.this.startPage;
					// mData now holds the response list itself, and later pages are appended to
					// it.
					mData = (List<NewsListItemData>) data;
				}
				onFinishRefresh();

			}
		};

		lLoadApplyNextPage = new CachedHttpDataProvider.OnFinishListener() {
			@Override
			public void onFinish(Object data, ServiceErrorCode code) {

				// Incremented whenever this listener runs, and loadData calls it only for a
				// status-1 response with a non-null list.
				currentPage++;
				List<NewsListItemData> list = (List<NewsListItemData>) data;
				if (list  != null && list .size() > 0) {


					// Appending requires a successful earlier refresh to have set mData.
					mData.addAll(list);

					//切换到UI线程
					runOnUIThread(new Runnable() {
						@Override
						public void run() {
							mAdapter.notifyDataSetChanged();
						}
					});

				}
			}
		};
	}

	@Override
	public void bindFragmentPullToRefreshView(FragmentPullToRefreshBase<ListView> fv) {
		super.bindFragmentPullToRefreshView(fv);
		flv = (FragmentPullToRefreshAdapterViewBase<ListView>) fv;
		flv.setOnItemClickListener(this);
	}

	protected void onFinishRefresh() {
		runOnUIThread(new Runnable() {
			@Override
			public void run() {
				// A new adapter over the current mData replaces the old one on every finished
				// refresh.
				mAdapter = new ListItemNewsAdapter(context, mData);
				flv.setAdapter(mAdapter);
				flv.onRefreshComplete();
				isRefreshing = false;
			}
		});
	}

	@Override
	public void onRefresh() {
		// Attaches a freshly inflated emptyview_list layout on each call, before the in-flight
		// check.
		if (flv.getRefreshableView()!= null)
		{
			runOnUIThread(new Runnable() {
				@Override
				public void run() {
					flv.getRefreshableView().setEmptyView(View.inflate(context, R.layout.emptyview_list, null));
				}
			});

		}
		if (!isRefreshing) {
			isRefreshing = true;
		}else {
			return;
		}
		if (runRefresh != null) {
			runRefresh.stop();
			runRefresh = null;
		}
		// runRefresh is assigned only when this delayed block runs 2000 ms later, so a cancel
		// during the delay has no task to stop.
		runOnUIThread(new EasyRunnable() {
			@Override
			protected void runBody(Object... params) {
				runRefresh = new EasyRunnable() {
					@Override
					protected void runBody(Object... params) {
						if (isRunning()) {
							loadData(startPage, lRefreshApply);
						}
					}
				};
				ThreadPoolManager.getInstance().execute(runRefresh);
			}
		}, 2 * 1000);
	}

	@Override
	public void onLoadNextPage() {
		// 所有的下拉取消
		onCancelRefresh();
		if (runLoadNextNewsPage != null) {
			runLoadNextNewsPage.stop();
			runLoadNextNewsPage = null;
		}
		final EasyRunnable task = new EasyRunnable() {
			@Override
			protected void runBody(Object... params) {
				loadData(currentPage + 1, lLoadApplyNextPage);
			}
		};
		// Recorded at once so the delayed block can tell whether a newer call replaced it. With
		// two calls 500 ms apart, the first block finds the second task stored and skips, so only
		// one page load runs.
		runLoadNextNewsPage = task;
		runOnUIThread(new EasyRunnable() {
			@Override
			protected void runBody(Object... params) {
				if (task == runLoadNextNewsPage) {
					ThreadPoolManager.getInstance().execute(task);
				}
			}
		}, 2 * 1000);
	}

	/**
	 * 刷新完成
	 */
	public void onRefreshComplete(final CharSequence text) {
		if (flv == null) {
			return;
		}
		flv.post(new Runnable() {
			@Override
			public void run() {
				if (text != null) {
					flv.onRefreshComplete(text);
				} else {
					flv.onRefreshComplete();
				}
			}
		});
	}

	/**
	 * 拉去数据
	 * 
	 */
	private void loadData(final int page,final CachedHttpDataProvider.OnFinishListener l) {
		// Offline: a toast, then the same reset as after a response, and no request is sent.
		if (!DeviceUtils.isNetworkAvailable(context)) {
			runOnUIThread(new Runnable() {
				@Override
				public void run() {
					MyToast.makeText(context,SUCCESS_CODE,null,
							"无网络,请连接网络",0);
					MyToast.show();
				}
			});
			onRefreshComplete(null);
			onCancelLoadNextPage();
			onCancelRefresh();
			isRefreshing = false;

		}else {
			Map<String, Object> mParms = new HashMap<String, Object>();
			mParms.put("page", page);
			mParms.put("size", mPageSize);
			mParms.put("op", setNewsList);

			httpHelper.post(mParms,NewsListData.class,new TaoPengYouListener<NewsListData>() {
				@Override
				public void onError(int requestId, int ajaxStatusCode, String error) {
					onRefreshComplete(null);
					onCancelLoadNextPage();
					onCancelRefresh();
					isRefreshing = false;
				}

				@Override
				public void onGetData(int requestId, NewsListData object) {
				// Resets the indicator, both tasks and the flag before the status is examined, so
				// every response ends the loading state.
				onRefreshComplete(null);
				onCancelLoadNextPage();
				onCancelRefresh();
				isRefreshing = false;
				// Status 1 with a list goes to the listener; 0 and -1 only show a toast, and mData
				// stays unchanged.
				if (object.getStatus() == 1) {
					if ((object.getList()!=null)) {
						l.onFinish(object.getList(),new ServiceErrorCode(SUCCESS_CODE));
					}
				}else if (object.getStatus() == 0){
					MyToast.makeText(context,SUCCESS_CODE,null,
							"暂无刷新数据",0);
					MyToast.show();
				}else if (object.getStatus() == -1)
				{
					MyToast.makeText(context,SUCCESS_CODE,null,
							"无法更新",0);
					MyToast.show();
				}
			}});
		}
	}
	private ArrayList<MyReleaseData> getTempData(int page) {
		ArrayList<MyReleaseData> data = new ArrayList<MyReleaseData>();
		for (int i = 0; i < mPageSize; i++) {
			MyReleaseData item = new MyReleaseData();
			item.setTitle("供应：地摊砖、腰线什么什么什么什么什么的-" + page);
			item.setPicture("http://img1.touxiang.cn/uploads/20120509/09-014416_603.jpg");
			item.setDetail("仿古砖、抛光砖各种类型的砖什么什么什么的-" + page);
			item.setTime("2015.2.22");
			item.setType(3);
			data.add(item);
		}
		return data;
	}
	@Override
	public void onCancelRefresh() {
		if (runRefresh != null) {
			runRefresh.stop();
		}
		// Unlike the buy-list controller, cancelling also releases isRefreshing, which lets the
		// next onRefresh start.
		isRefreshing = false;
	}

	@Override
	public void onCancelLoadNextPage() {
		if (runLoadNextNewsPage != null) {
			runLoadNextNewsPage.stop();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mData.get(position).getItemid();
	}

	public void goDetial(List<NewsListItemData> data) {

	}


}
