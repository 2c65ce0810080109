/*
 * Shows a pull-to-refresh list of job postings for one category, backed by a local copy that
 * Serializer stores under the key "job" plus the category id. The first refresh shows any saved
 * rows at once and then fetches page 1. The reply is written to the local store, and the rows are
 * reloaded from that store rather than taken from the reply. After each reply, getPage schedules
 * another page load 800 ms later while cachePage is below 2, so one refresh also pulls a second
 * page. Page counters move only in the listeners, and the unread-tag map is read from the database
 * when the controller is built.
 */
package com.obrenia.taoquanzi.controller;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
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
import com.obrenia.db.helper.NewsTagDbHelper;
import com.obrenia.photo.ui.utils.Serializer;
import com.obrenia.taoquanzi.MyApplication;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.ThreadPoolManager;
import com.obrenia.taoquanzi.adapter.ListItemRecruitAdapter;
import com.obrenia.taoquanzi.data.JobListData;
import com.obrenia.taoquanzi.data.JobListItemData;
import com.obrenia.taoquanzi.data.JpushListExtras;
import com.obrenia.taoquanzi.data.ResumeItem;
import com.obrenia.taoquanzi.data.User;
import com.obrenia.taoquanzi.fragment.dialog.DetailRecruitaDialogFragment;
import com.obrenia.taoquanzi.http.TaoPengYouHttpHelper;
import com.obrenia.taoquanzi.http.TaoPengYouListener;
import com.obrenia.taoquanzi.utils.GetTipsView;

import java.util.HashMap;
import java.util.List;

public class JobListController extends FragmentPullToRefreshBaseController<ListView>
implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {

	private static long lastRefreshTiem = 0;

	private List<JobListItemData> mData;
	private int mPageSize = 15;
	private FragmentPullToRefreshAdapterViewBase<ListView> mfPullToRefresh = null;

	private Context mContext = null;
	private int mTotal = 0;
	/**
	 * Starts at 1. getPage never advances it here; only a refresh with rows and loadModeListener
	 * change it.
	 */
	private int mCurrentPage = 1;

	private ListItemRecruitAdapter mAdapter = null;
	private boolean isRefreshing = false;

	private EasyRunnable loadMoreRunnable = null;
	private EasyRunnable refreshRunnable = null;

	/**
	 * Stays true until onRefresh has shown saved rows once; later refreshes skip the local copy.
	 */
	private boolean isLoadCache = true;
	/**
	 * Starts at 1 and is raised by loadModeListener. getPage schedules an automatic next-page load
	 * only while it is below 2.
	 */
	private int cachePage = 1;

	private boolean isFirstIn = true;

	private int catid;
	private int parentId;

	private Serializer serializer;
	
	private TaoPengYouHttpHelper httpHelper;
	
	private SparseArray<JpushListExtras> jobNewtags;

	private User user;
	
	public JobListController(Context context, int childrenId) {
		serializer = new Serializer(context);
		this.mContext = context;
		this.catid = childrenId;
		this.httpHelper = new TaoPengYouHttpHelper(context);
		// Reads the unread marks for this category from the database. The same map goes to the
		// adapter that onFinishRefresh builds.
		this.jobNewtags = NewsTagDbHelper.getInstance().getNewsTag("newtag", "job", String.valueOf(catid));
		MyApplication ap = MyApplication.getInstance();
		user = ap.getUser_2();
	}

	@Override
	public void bindFragmentPullToRefreshView(FragmentPullToRefreshBase<ListView> fragmentPullToRefreshView) {
		super.bindFragmentPullToRefreshView(fragmentPullToRefreshView);

		mfPullToRefresh = (FragmentPullToRefreshAdapterViewBase<ListView>) fragmentPullToRefreshView;
		mfPullToRefresh.setOnItemClickListener(this);
		mfPullToRefresh.setOnItemLongClickListener(this);
	}

	public void onRefreshComplete(CharSequence lable) {
		if (mfPullToRefresh != null) {
			// Posts to the view so the indicator resets on its thread; a null label uses the
			// overload without a label.
			mfPullToRefresh.post(new Runnable() {
				public void run() {
					if (lable != null) {
						mfPullToRefresh.onRefreshComplete(lable);
					} else {
						mfPullToRefresh.onRefreshComplete();
					}
				}
			});
		}
	}

	protected void onFinishRefresh() {
		runOnUIThread(new Runnable() {

			@Override
			public void run() {

				// The adapter is built on first use from mData and the tag map; after that, only
				// its rows are swapped.
				if (mAdapter == null) {
					mAdapter = new ListItemRecruitAdapter(mContext,mData,jobNewtags);
					mfPullToRefresh.setAdapter(mAdapter);
				} else {
					mAdapter.setListData(mData);
				}

				mfPullToRefresh.onRefreshComplete();

				isRefreshing = false;
			}
		});
	}

	public void onRefresh() {
		// While a refresh is in flight, further calls do nothing until the flag is cleared.
		if (!isRefreshing) {
			isRefreshing = true;

			cancelLoadNextPage();

			if (refreshRunnable != null) {
				refreshRunnable.stop();
				refreshRunnable = null;
			}

			// 只在每次切换时加载一次缓存数据
			//如果缓存中有数据则在刷新时先读取缓存
			JobListData data = serializer.loadLocalData(JobListData.class, "job"+catid);
				if (data != null && data.getList() != null && data.getList().size() > 0 && isLoadCache) {
					// The list is refilled in place, which keeps the object onFinishRefresh handed
					// to the adapter.
					if (mData != null) {
						mData.clear();
						mData.addAll(data.getList());
					} else {
						mData = data.getList();
					}
					onFinishRefresh();
					isLoadCache = false;
				}

			refreshRunnable = new EasyRunnable() {
				@Override
				protected void runBody(Object... params) {
					getPage(1, refreshListener);
				}
			};
			ThreadPoolManager.getInstance().execute(refreshRunnable);
		}
	}

	public void onLoadNextPage() {
		onCancelRefresh();

		if (loadMoreRunnable != null) {
			loadMoreRunnable.stop();
			loadMoreRunnable = null;
		}

		// The saved copy is appended to the adapter at once. The network reply for the next page
		// only moves the counters in loadModeListener.
		JobListData data = serializer.loadLocalData(JobListData.class, "job"+catid);
		if (data != null && data.getList() != null && data.getList().size() > 0) {
			List<JobListItemData> cacheData = data.getList();
			mAdapter.addData(cacheData);
		}

		loadMoreRunnable = new EasyRunnable() {
			@Override
			protected void runBody(Object... params) {
				// A zero mTotal means no refresh has filled the list, so page 1 is requested.
				// Otherwise the request is for the page after mCurrentPage, for example 2 right
				// after a refresh.
				getPage(mTotal==0?1:(mCurrentPage) + 1, loadModeListener);
			}
		};
		ThreadPoolManager.getInstance().execute(loadMoreRunnable);

	}

	/**
	 * On success the rows come from the local store, which getPage writes just before calling this
	 * listener. The counter is reset to 1 and mTotal is set to the row count, which moves later
	 * page choices off page 1. An empty store changes nothing.
	 */
	CachedHttpDataProvider.OnFinishListener refreshListener = new CachedHttpDataProvider.OnFinishListener() {

		@Override
		public void onFinish(Object data, ServiceErrorCode errorCode) {
			if (errorCode.isDataSuccess() && data != null) {
				lastRefreshTiem = System.currentTimeMillis();
				List<JobListItemData> rows = serializer.loadLocalData(JobListData.class, "job"+catid).getList();
				if(rows != null && rows.size() > 0){
					if(mData != null){
						mData.clear();
						mData.addAll(rows);
					}else{
						mData= rows;
					}
					mCurrentPage = 1;
					mTotal = mData.size();
					onFinishRefresh();
				}
				
			}
		}
	};

	/**
	 * Raises both counters on every reply, whatever its status or contents, because getPage calls
	 * the listener whenever a reply arrives.
	 */
	CachedHttpDataProvider.OnFinishListener loadModeListener = new CachedHttpDataProvider.OnFinishListener() {

		@Override
		public void onFinish(Object data, ServiceErrorCode errorCode) {
			mCurrentPage++;
			cachePage++;
		}
	};

	public int getTotal() {
		return this.mTotal;
	}

	private void getPage(int page, final CachedHttpDataProvider.OnFinishListener listener) {
		// Without a network nothing is fetched and the listener is never called; the indicator is
		// closed and both tasks are stopped.
		if (!DeviceUtils.isNetworkAvailable(mContext)) {
			onRefreshComplete(null);
			isRefreshing = false;
			onCancelLoadNextPage();
			onCancelRefresh();
		} else {

			HashMap<String,Object> param = new HashMap<String,Object>();
			param.put("op", mContext.getResources().getString(R.string.inf_job_list));
			param.put("page", page);
			param.put("size", mContext.getResources().getInteger(R.integer.page_size));
			if(catid != 0){
				param.put("catid", catid);
			}
			
			httpHelper.setIsNeedUrlDec(true);
			httpHelper.setIsNeedHtmlDec(true);	
			httpHelper.post(param, JobListData.class, new TaoPengYouListener<JobListData>(){

				@Override
				public void onError(int requestId, int ajaxStatusCode, String error) {
					// A failed request resets the same state as the no-network case and skips the
					// listener.
					onRefreshComplete(null);
					isRefreshing = false;
					onCancelLoadNextPage();
					onCancelRefresh();
				}

				@Override
				public void onGetData(int dataId,final JobListData data) {
					runOnUIThread(new Runnable(){

						@Override
						public void run() {
							onRefreshComplete(null);
							isRefreshing = false;

							List<JobListItemData> list = null;
							if (data != null && data.getStatus()==1) {
								// Every status-1 reply is stored with the true flag. A second
								// write with the false flag follows unless this is page 1 with at
								// least one row.
								serializer.serializeData(data, "job"+catid, true);
								list = data.getList();
								if(!(page==1 && list != null && list.size()>0)){
									serializer.serializeData(data, "job"+catid, false);
								}
								
							}	
							
							// Error code 1 is passed whatever the status; the list is null when
							// the status is not 1.
							listener.onFinish(list, new ServiceErrorCode(1));
							
							// Load the next page automatically after a short delay while cachePage is below 2
							if(cachePage<2){
								// For example, the page-1 refresh reply leaves cachePage at 1, so
								// page 2 is scheduled. Its reply runs loadModeListener first,
								// which makes cachePage and mCurrentPage both 2, and the check
								// then stops further automatic loads.
								runOnUIThread(new EasyRunnable(){

									@Override
									protected void runBody(Object... params) {
										// Storing the task in loadMoreRunnable lets
										// onCancelLoadNextPage stop this automatic load too.
										loadMoreRunnable = new EasyRunnable() {
											@Override
											protected void runBody(Object... params) {
												getPage(mTotal==0?1:(mCurrentPage) + 1, loadModeListener);
											}
										};
										ThreadPoolManager.getInstance().execute(loadMoreRunnable);
									}

									
								},800);
							}
						}
						
					});					
				}
			});

		}
	}

	/**
	 * Besides stopping the task, this clears isRefreshing so the next onRefresh call is not
	 * ignored.
	 */
	@Override
	public void onCancelRefresh() {
		if (refreshRunnable != null) {
			refreshRunnable.stop();
			refreshRunnable = null;
		}

		isRefreshing = false;
	}

	@Override
	public void onCancelLoadNextPage() {
		if (loadMoreRunnable != null) {
			loadMoreRunnable.stop();
			loadMoreRunnable = null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item is read from mData, so position must follow that list's order.
		JobListItemData data = mData.get(position);
		int itemid = data.getItemid();
		
		mAdapter.addOnclickPosition(parent,view,position,itemid);
		
		DetailRecruitaDialogFragment jobsFragment = new DetailRecruitaDialogFragment();
		jobsFragment.setParams(itemid,user.getUserName(),((FragmentActivity)mContext).getSupportFragmentManager());
		jobsFragment.show(((FragmentActivity)mContext).getSupportFragmentManager(), "job");
		
		
		// For a marked item, the id is removed from the map, the list is redrawn, and the tag row
		// is deleted, so a controller built later for this category does not load that mark again.
		JpushListExtras extra = jobNewtags.get(itemid, null);
		if (extra != null) {
			jobNewtags.remove(itemid);
			mAdapter.notifyDataSetChanged();
			NewsTagDbHelper.getInstance().deleteData("newtag", "job", String.valueOf(catid), String.valueOf(itemid));
		}
	}

	/**
	 * Returns true, so the long press is consumed and no item click follows.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		GetTipsView getBaseTipsView = new GetTipsView(mContext);
		ResumeItem data = (ResumeItem) parent.getItemAtPosition(position);
		return true;
	}

}
