/*
 * Drives a pull-to-refresh list of job postings for one category by fetching pages from the server
 * on a pool thread and passing the rows to a recruit adapter. A refresh asks for page 1 and
 * replaces the adapter rows, and a load-more asks for the page after mCurrentPage and appends to
 * them. Both paths go through getPage, whose reply handler runs on the UI thread, advances the
 * page counter and then calls the listener the caller chose. The adapter and the new-tag map come
 * only from setmAdapter, and tapping a row opens its detail dialog and clears its new-tag mark.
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
import com.obrenia.taoquanzi.data.User;
import com.obrenia.taoquanzi.fragment.dialog.DetailRecruitaDialogFragment;
import com.obrenia.taoquanzi.http.TaoPengYouHttpHelper;
import com.obrenia.taoquanzi.http.TaoPengYouListener;

import java.util.HashMap;
import java.util.List;

public class JobAllListController extends FragmentPullToRefreshBaseController<ListView>
implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {

	private static long lastRefreshTiem = 0;

	private List<JobListItemData> mData;
	private int mPageSize = 15;
	private FragmentPullToRefreshAdapterViewBase<ListView> mfPullToRefresh = null;

	private Context mContext = null;
	private int mTotal = 0;
	/**
	 * Number of the last page loaded. It starts at 0, so a load-more with no refresh before it
	 * asks for page 1.
	 */
	private int mCurrentPage = 0;

	private ListItemRecruitAdapter mAdapter = null;
	private boolean isRefreshing = false;

	private EasyRunnable loadMoreRunnable = null;
	private EasyRunnable refreshRunnable = null;

	private boolean isLoadCache = true;
	private int cachePage = 1;

	private boolean isFirstIn = true;

	/**
	 * Category id for every request. A value of 0 leaves the catid parameter out.
	 */
	private int catid;
	private int parentId;

	private Serializer serializer;
	
	private TaoPengYouHttpHelper httpHelper;
	
	/**
	 * Item ids that still carry a new-tag mark. onFinishRefresh hands this same map to any adapter
	 * it creates.
	 */
	private SparseArray<JpushListExtras> jobNewtags;

	private User user;
	
	public JobAllListController(Context context, int childrenId) {
		serializer = new Serializer(context);
		this.mContext = context;
		this.catid = childrenId;
		this.httpHelper = new TaoPengYouHttpHelper(context);
		MyApplication ap = MyApplication.getInstance();
		// onItemClick reads this user's name, so a user must be set before any row is tapped.
		user = ap.getUser_2();
	}

	@Override
	public void bindFragmentPullToRefreshView(FragmentPullToRefreshBase<ListView> fragmentPullToRefreshView) {
		super.bindFragmentPullToRefreshView(fragmentPullToRefreshView);

		// The cast expects the bound view to be the adapter-view variant, which is what accepts
		// the item click and long-click handlers.
		mfPullToRefresh = (FragmentPullToRefreshAdapterViewBase<ListView>) fragmentPullToRefreshView;
		mfPullToRefresh.setOnItemClickListener(this);
		mfPullToRefresh.setOnItemLongClickListener(this);
	}

	public void onRefreshComplete(CharSequence lable) {
		if (mfPullToRefresh != null) {
			// Posting to the view resets the indicator on the view's thread, whichever thread
			// calls this. A null label uses the overload without a label, and nothing happens if
			// no view is bound yet.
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

				// The adapter is built only on first use, from mData and the tag map. After that,
				// only its rows are swapped.
				if (mAdapter == null) {
					mAdapter = new ListItemRecruitAdapter(mContext,mData,jobNewtags);
					mfPullToRefresh.setAdapter(mAdapter);
				} else {
					mAdapter.setListData(mData);
				}

				mfPullToRefresh.onRefreshComplete();

				// Clearing the flag lets the next onRefresh start.
				isRefreshing = false;
			}
		});
	}

	public void onRefresh() {
		// While a refresh is in flight, further calls do nothing. Completion, an error, no network
		// or onCancelRefresh clears the flag.
		if (!isRefreshing) {
			isRefreshing = true;

			cancelLoadNextPage();

			if (refreshRunnable != null) {
				refreshRunnable.stop();
				refreshRunnable = null;
			}

			refreshRunnable = new EasyRunnable() {
				@Override
				protected void runBody(Object... params) {
					// The counter is set once page 1 replaces the rows, so the next load asks
					// for page 2.
					getPage(1, refreshListener);
				}
			};
			ThreadPoolManager.getInstance().execute(refreshRunnable);
		}
	}

	public void onLoadNextPage() {
		// Cancelling the refresh also clears isRefreshing, so a pull can start a new refresh while
		// this load is pending.
		onCancelRefresh();

		if (loadMoreRunnable != null) {
			loadMoreRunnable.stop();
			loadMoreRunnable = null;
		}

		loadMoreRunnable = new EasyRunnable() {
			@Override
			protected void runBody(Object... params) {
				// For example, after a refresh mCurrentPage is 1, so this asks for page 2, and a
				// status-1 reply in getPage moves the counter to 2.
				getPage(mCurrentPage + 1, loadModeListener);
			}
		};
		ThreadPoolManager.getInstance().execute(loadMoreRunnable);

	}

	/**
	 * Replaces the adapter rows with page 1 and sets the counter back to 1, which overrides the
	 * increment getPage made. An empty or missing list leaves both the rows and the counter
	 * untouched.
	 */
	CachedHttpDataProvider.OnFinishListener refreshListener = new CachedHttpDataProvider.OnFinishListener() {

		@Override
		public void onFinish(Object data, ServiceErrorCode errorCode) {
			if (errorCode.isDataSuccess() && data != null) {
				@SuppressWarnings("unchecked")
				List<JobListItemData> list = (List<JobListItemData>) data;

				if(list != null && list.size() > 0){
					mAdapter.setListData(list);
					mCurrentPage = 1;
				}

			}
		}
	};

	/**
	 * Appends a page to the adapter rows, and an empty list appends nothing. getPage has already
	 * advanced the counter for any status-1 reply, even an empty one.
	 */
	CachedHttpDataProvider.OnFinishListener loadModeListener = new CachedHttpDataProvider.OnFinishListener() {

		@Override
		public void onFinish(Object data, ServiceErrorCode errorCode) {
			if (errorCode.isDataSuccess() && data != null) {
				@SuppressWarnings("unchecked")
				List<JobListItemData> list = (List<JobListItemData>) data;
				if(list != null && list.size() > 0){
					mAdapter.addData(list);
				}

			}
		}
	};

	public int getTotal() {
		return this.mTotal;
	}

	private void getPage(int page, final CachedHttpDataProvider.OnFinishListener listener) {
		// Without a network nothing is sent and the listener is never called. The indicator is
		// closed and both pending tasks are stopped instead.
		if (!DeviceUtils.isNetworkAvailable(mContext)) {
			onRefreshComplete(null);
			isRefreshing = false;
			onCancelLoadNextPage();
			onCancelRefresh();
		} else {

			HashMap<String,Object> param = new HashMap<String,Object>();
			param.put("op", mContext.getResources().getString(R.string.inf_job_list));
			param.put("page", page);
			// The page size comes from an integer resource, not from mPageSize.
			param.put("size", mContext.getResources().getInteger(R.integer.page_size));
			if(catid != 0){
				param.put("catid", catid);
			}
			
			httpHelper.setIsNeedUrlDec(true);
			httpHelper.setIsNeedHtmlDec(true);	
			httpHelper.post(param, JobListData.class, new TaoPengYouListener<JobListData>(){

				@Override
				public void onError(int requestId, int ajaxStatusCode, String error) {
					// A failed request resets the same state as the no-network case and does not
					// call the listener.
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
							// Only status 1 counts. Any other status, or a null reply, gives a
							// null list, and the listeners' data check then skips it.
							if (data != null && data.getStatus()==1) {
								mCurrentPage++;
								list = data.getList();
							}	
							
							listener.onFinish(list, new ServiceErrorCode(1));
						}
						
					});					
				}
			});

		}
	}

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
		// The item is read from the adapter's own list, so position indexes that list.
		JobListItemData data = mAdapter.getData().get(position);
		int itemid = data.getItemid();
		mAdapter.addOnclickPosition(parent,view,position,itemid);
		
		DetailRecruitaDialogFragment jobsFragment = new DetailRecruitaDialogFragment();
		// mContext must be a FragmentActivity, because the dialog is shown through its support
		// fragment manager.
		jobsFragment.setParams(itemid,user.getUserName(),((FragmentActivity)mContext).getSupportFragmentManager());
		jobsFragment.show(((FragmentActivity)mContext).getSupportFragmentManager(), "job");
		
		// For a marked item, the id is removed from the map, the list is redrawn, and the stored
		// tag for this category and item is deleted.
		JpushListExtras extra = jobNewtags.get(itemid, null);
		if (extra != null) {
			jobNewtags.remove(itemid);
			mAdapter.notifyDataSetChanged();
			NewsTagDbHelper.getInstance().deleteData("newtag", "job", String.valueOf(catid), String.valueOf(itemid));
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}


	public void setCurrentPage(int currentPage) {
		this.mCurrentPage = currentPage;
	}

	/**
	 * Supplies the adapter that both listeners write to and the tag map that onItemClick reads.
	 * Both are used without null checks, so this must run before a result arrives or a row is
	 * tapped.
	 */
	public void setmAdapter(ListItemRecruitAdapter mAdapter, SparseArray<JpushListExtras> jobNewtags) {
		this.mAdapter = mAdapter;
		this.jobNewtags = jobNewtags;
	}

}
