/*
 * Drives a pull-to-refresh list of job postings and opens a posting's detail screen when a row is
 * tapped. onRefresh and onLoadNextPage each wait 800 ms on the UI thread, then run loadData on a
 * ThreadPoolManager worker. loadData posts page, size and the job-list op through
 * TaoPengYouHttpHelper. On status 1 it passes the returned list to one of two OnFinishListener
 * objects: the refresh listener replaces mData and rebuilds the adapter, and the next-page
 * listener appends to mData. The flags isRefreshing and currentPage are shared by both paths.
 */
package com.obrenia.taoquanzi.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.android.util.DeviceUtils;
import com.android.util.provider.CachedHttpDataProvider.OnFinishListener;
import com.android.util.service.ServiceErrorCode;
import com.android.util.thread.EasyRunnable;
import com.obrenia.common.ui.fragment.FragmentPullToRefreshAdapterViewBase;
import com.obrenia.common.ui.fragment.FragmentPullToRefreshBase;
import com.obrenia.common.ui.fragment.controller.FragmentPullToRefreshBaseController;
import com.obrenia.photo.ui.utils.Serializer;
import com.obrenia.taoquanzi.MyApplication;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.ThreadPoolManager;
import com.obrenia.taoquanzi.adapter.ListItemRecruitAdapter;
import com.obrenia.taoquanzi.data.DetailRecruitItem;
import com.obrenia.taoquanzi.data.JobListData;
import com.obrenia.taoquanzi.data.JobListItemData;
import com.obrenia.taoquanzi.data.MyReleaseData;
import com.obrenia.taoquanzi.data.User;
import com.obrenia.taoquanzi.http.TaoPengYouHttpHelper;
import com.obrenia.taoquanzi.http.TaoPengYouListener;
import com.obrenia.taoquanzi.widget.MyToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 招聘列表页面
 * 
 * 
 */
public class CategoryRecruitListController extends
		FragmentPullToRefreshBaseController<ListView> implements
		OnItemClickListener {
	/** 分页 第一页请求数据 */
	private int startPage = 0;

	/**
	 * Wrapped in the ServiceErrorCode handed to a listener only when the server answers with
	 * status 1 and a non-null list.
	 */
	private static final int SUCCESS_CODE = 1;

	private OnFinishListener lRefreshApply = null;

	private OnFinishListener lLoadApplyNextPage = null;

	private List<MyReleaseData> applyData = null;

	private Context context;

	/**
	 * Rows behind the adapter: replaced by a successful refresh, extended by each next page, and
	 * indexed by position in onItemClick.
	 */
	private List<JobListItemData> mData = null;

	private FragmentManager fm;

	private DetailRecruitItem info;

	private Serializer serializer;

	/**
	 * Last page number loaded; reset to startPage on a successful refresh and raised by one on
	 * every next-page answer, so the next request asks for currentPage + 1.
	 */
	private int currentPage = 0;

	private ListItemRecruitAdapter mAdapter = null;

	private FragmentPullToRefreshAdapterViewBase<ListView> flv = null;

	/**
	 * Stops a second onRefresh while one is pending; cleared by onFinishRefresh, onCancelRefresh
	 * and every outcome of loadData.
	 */
	private boolean isRefreshing = false;

	private EasyRunnable runRefresh = null;

	private EasyRunnable runLoadNextNewsPage = null;

	private EasyRunnable runLoadNextNewsPageDelay = null;

	/** 每页的item数目 */
	private int mPageSize = 0;

	private boolean isLoadCache = false;

	private int cachePage = 1;
	private TaoPengYouHttpHelper httpHelper;
	private String server;
	private String setJobList;
	private String setJobDetail;
	private User user;

	/**
	 * Reads the server and job-list op strings from resources and takes the user from
	 * MyApplication for later detail requests; pageSize becomes the size parameter of every list
	 * request.
	 */
	public CategoryRecruitListController(Context res, int startPage,int pageSize,FragmentManager fm) {
		super();
		context = res;
		this.startPage = startPage;
		mPageSize = pageSize;
		this.fm=fm;
		httpHelper = new TaoPengYouHttpHelper(context);
		server = context.getResources().getString(R.string.server);
		setJobList = context.getResources().getString(R.string.inf_job_list);
		setJobDetail = context.getResources().getString(R.string.inf_job_detail);
		MyApplication myApplication = MyApplication.getInstance();
		user = myApplication.getUser_2();
		lRefreshApply = new OnFinishListener() {

			@Override
			public void onFinish(Object data, ServiceErrorCode errorCode) {
				if (data != null && errorCode.isDataSuccess()) {
					currentPage = CategoryRecruitListController.this.startPage;
					List<JobListItemData> stc = (List<JobListItemData>) data;
					mData = stc;
				}
				onFinishRefresh();
			}
		};
		// Refreshes report through this listener. On success it moves currentPage back to startPage
		// and takes the page as mData. onFinishRefresh then rebuilds the list from mData either way.
		lRefreshApply = new OnFinishListener() {

			@Override
			public void onFinish(Object data, ServiceErrorCode errorCode) {
				if (data != null && errorCode.isDataSuccess()) {
					currentPage = CategoryRecruitListController.this.startPage;
					mData = (List<JobListItemData>) data;
				}
				onFinishRefresh();
			}
		};
		// Runs after a next-page answer and raises currentPage even when the list is empty. With
		// startPage 0 and one refresh done, the first next page asks for page 1 and leaves
		// currentPage at 1. mData must already hold a list from a refresh before addAll can append
		// to it.
		lLoadApplyNextPage = new OnFinishListener() {

			@Override
			public void onFinish(Object data, ServiceErrorCode errorCode) {
				currentPage++;
				List<JobListItemData> stc = (List<JobListItemData>) data;
				if (stc != null && stc.size() > 0) {
					mData.addAll(stc);
					// The list view is notified through runOnUIThread so the change reaches it on
					// the UI thread.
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
	public void bindFragmentPullToRefreshView(
			FragmentPullToRefreshBase<ListView> flv) {
		super.bindFragmentPullToRefreshView(flv);
		this.flv = (FragmentPullToRefreshAdapterViewBase<ListView>) flv;
		this.flv.setOnItemClickListener(this);
	}

	/**
	 * Builds a fresh adapter over whatever mData holds, even after a failed refresh, then closes
	 * the pull header and allows the next onRefresh.
	 */
	protected void onFinishRefresh() {
		runOnUIThread(new Runnable() {

			@Override
			public void run() {
				mAdapter = new ListItemRecruitAdapter(context, mData,null);
				flv.setAdapter(mAdapter);

				// 完成刷新
				flv.onRefreshComplete();
				isRefreshing = false;
			}
		});

	}

	@SuppressLint("InflateParams")
	@Override
	public void onRefresh() {
		// The empty-list layout is attached each time, so an empty result shows that view instead
		// of a blank list.
		if (flv.getRefreshableView() != null) {
			runOnUIThread(new Runnable() {

				@Override
				public void run() {
					flv.getRefreshableView()
							.setEmptyView(View.inflate(context,
									R.layout.emptyview_list, null));
				}
			});
		}
		if (!isRefreshing) {
			isRefreshing = true;
			if (runRefresh != null) {
				runRefresh.stop();
				runRefresh = null;
			}

			// After 800 ms on the UI thread the refresh moves to a pool thread. The isRunning
			// check lets onCancelRefresh stop it before any request is sent.
			runOnUIThread(new EasyRunnable() {

				@Override
				protected void runBody(Object... args1) {
					runRefresh = new EasyRunnable() {

						@Override
						protected void runBody(Object... args) {
							if (isRunning()) {
								loadData(startPage, lRefreshApply);
							}
						}
					};
					ThreadPoolManager.getInstance().execute(runRefresh);

				}
			}, 800);
		}
	}
	/**
	 * Any pending refresh is cancelled first, which also clears isRefreshing. Earlier next-page
	 * tasks and their delay runnable are stopped so that only the newest request runs.
	 */
	@Override
	public void onLoadNextPage() {
		// 取消下拉更新
		onCancelRefresh();
		// 加载下一页数据
		if (runLoadNextNewsPage != null) {
			runLoadNextNewsPage.stop();
			runLoadNextNewsPage = null;
		}
		if (runLoadNextNewsPageDelay != null) {
			runLoadNextNewsPageDelay.stop();
		}

			// The delay runnable is kept in a field so that a later call can stop it before it
			// starts the load.
			runOnUIThread(runLoadNextNewsPageDelay = new EasyRunnable() {

				@Override
				protected void runBody(Object... args1) {
					runLoadNextNewsPage = new EasyRunnable() {

						@Override
						protected void runBody(Object... args) {
							loadData(currentPage + 1, lLoadApplyNextPage);
						}
					};
					ThreadPoolManager.getInstance().execute(runLoadNextNewsPage);

				}
			}, 800);

	}

	/**
	 * 停止刷新
	 */
	public void onRefreshComplete(final CharSequence text) {
		// Posted to the view so it runs on the UI thread. A null text closes the header with its
		// default label.
		if (flv != null)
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
	 * Runs on a pool thread. With no network it shows a no-network toast and resets both loading
	 * paths, and the listener is never called.
	 */
	private void loadData(int page, final OnFinishListener listener) {
		if (!DeviceUtils.isNetworkAvailable(context)) {

			runOnUIThread(new Runnable() {

				@Override
				public void run() {
					MyToast.makeText(context, 1, null, "无网络,请连接网络",
							Toast.LENGTH_SHORT);
					MyToast.show();
				}
			});

			onRefreshComplete(null);
			onCancelLoadNextPage();
			onCancelRefresh();
			isRefreshing = false;
		} else {
			Map<String, Object> mParms = new HashMap<String, Object>();
			mParms.put("page", page);
			mParms.put("size", mPageSize);
			mParms.put("op", setJobList);
			httpHelper.setIsNeedHtmlDec(true);
			// Whatever the answer, the header is closed, both tasks are stopped and isRefreshing
			// is cleared. Only then is the status checked.
			httpHelper.post(
					mParms,
					JobListData.class,
					new TaoPengYouListener<JobListData>() {
						@Override
						public void onError(int requestId, int ajaxStatusCode,
								String content) {
							runOnUIThread(new Runnable() {

								@Override
								public void run() {
									MyToast.makeText(context, 1, null,
											"无网络,请连接网络", Toast.LENGTH_SHORT);
									MyToast.show();
								}
							});
							onRefreshComplete(null);
							onCancelLoadNextPage();
							onCancelRefresh();
							isRefreshing = false;
						}

						@Override
						public void onGetData(int requestId, JobListData object) {
							onRefreshComplete(null);
							onCancelLoadNextPage();
							onCancelRefresh();
							isRefreshing = false;
							// Status 1 with a list goes to the listener. Status 0 shows a
							// no-new-data toast and status -1 a cannot-update toast; any other
							// status does nothing.
							if (object.getStatus() == 1) {
								if (object.getList() != null) {
									listener.onFinish(object.getList(),
											new ServiceErrorCode(SUCCESS_CODE));
								}
							} else if (object.getStatus() == 0) {
								MyToast.makeText(context, 1, null, "暂无刷新数据",
										Toast.LENGTH_SHORT);
								MyToast.show();
							} else if (object.getStatus() == -1) {
								MyToast.makeText(context, 1, null, "无法更新",
										Toast.LENGTH_SHORT);
								MyToast.show();
							}
						}
					});
		}
	}

	/**
	 * Stops the refresh task, if one exists, and always clears isRefreshing.
	 */
	@Override
	public void onCancelRefresh() {
		if (runRefresh != null) {
			runRefresh.stop();
		}
		isRefreshing = false;
	}

	@Override
	public void onCancelLoadNextPage() {
		if (runLoadNextNewsPage != null) {
			runLoadNextNewsPage.stop();
		}
	}

	/**
	 * The position is used as an index into mData, so it must match the rows the adapter was built
	 * from.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int itemid = mData.get(position).getItemid();
		goDetail(itemid);
	}

	/**
	 * Opens the detail controller for the tapped item, passing the current user's name.
	 */
	public void goDetail(int itemid){
		DetailRecruitController controller=new DetailRecruitController(context,fm,itemid,user.getUserName());
		controller.show();
	}

}
