/*
 * Runs a pull-to-refresh list of supply items. Refresh and next-page requests run as EasyRunnables
 * on the thread pool, and both call loadData. On success, loadData posts a page request and passes
 * the item list to one of two finish listeners: the refresh listener replaces the adapter rows and
 * the page listener appends to them. A shared isRefreshing flag keeps a refresh and a page load
 * from overlapping, and currentPage counts the pages received since the last refresh. Clicking an
 * item clears its new-tag mark and opens a detail dialog, using the adapter and tag array passed
 * in through setmAdapter.
 */
package com.obrenia.taoquanzi.controller;

import android.content.Context;
import android.support.v4.app.FragmentManager;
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
import com.obrenia.taoquanzi.adapter.ListItemSupplyAdapter;
import com.obrenia.taoquanzi.data.BuyListData;
import com.obrenia.taoquanzi.data.BuyListItemData;
import com.obrenia.taoquanzi.data.JpushListExtras;
import com.obrenia.taoquanzi.data.User;
import com.obrenia.taoquanzi.fragment.dialog.DetailSupplyADialogFragment;
import com.obrenia.taoquanzi.http.TaoPengYouHttpHelper;
import com.obrenia.taoquanzi.http.TaoPengYouListener;
import com.obrenia.taoquanzi.widget.MyToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategorySupplyListController extends FragmentPullToRefreshBaseController<ListView>
		implements AdapterView.OnItemClickListener {
	/**
	 * Status value in a response that marks success; it is also passed as the error code that the
	 * finish listeners receive.
	 */
	private static final int SUCCESS_CODE = 1;
	/**
	 * Page sent on refresh; when a refresh of this page returns items, the response is serialized
	 * under "supply" with the true flag.
	 */
	private int startPage = 0;

	private CachedHttpDataProvider.OnFinishListener lRefreshApply = null;
	private CachedHttpDataProvider.OnFinishListener lLoadApplyNextPage = null;

	/**
	 * Pages received since the last refresh; a next-page load asks for currentPage + 1. Example:
	 * with startPage 1, a refresh fetches page 1 and moves this to 1, so the next load asks for
	 * page 2.
	 */
	private int currentPage = 0;
	private ListItemSupplyAdapter mAdapter = null;
	private FragmentPullToRefreshAdapterViewBase<ListView> flv = null;
	private List<BuyListItemData> mData;
	/**
	 * Shared guard for refresh and next-page loads; set on the caller's thread and cleared in
	 * loadData's callbacks or in onFinishRefresh.
	 */
	private boolean isRefreshing = false;
	private EasyRunnable runRefresh = null;
	private EasyRunnable runLoadNextNewsPage = null;
	private int mPageSize = 0;
	private Serializer serializer;
	private boolean isLoadCache = true;
	private int cachePage = 1;// 加载的是第几页的缓存
	private Context context;
	private FragmentManager fm;
	private TaoPengYouHttpHelper httpHelper;
	private User user;
	private static long lastRefreshTiem = 0;
	private SparseArray<JpushListExtras> supplyNewtags;
	private String server;
	private String setSellList;
	private String setSellDetial;

	public CategorySupplyListController(final Context context, int startPage,
			int size, FragmentManager fm) {
		this.serializer = new Serializer(context);
		this.context = context;
		this.startPage = startPage;
		this.mPageSize = size;
		this.fm = fm;
		this.httpHelper = new TaoPengYouHttpHelper(context);
		server = context.getResources().getString(R.string.server);
		setSellList = context.getResources().getString(R.string.inf_sell_list);
		setSellDetial = context.getResources().getString(
				R.string.inf_sell_detail);
		MyApplication ap = MyApplication.getInstance();
		user = ap.getUser_2();
		// Replaces the adapter rows only when a non-empty list arrives, so an empty result keeps
		// the old rows; onFinishRefresh then ends the pull and clears the flag.
		lRefreshApply = new CachedHttpDataProvider.OnFinishListener() {
			@Override
			public void onFinish(Object data, ServiceErrorCode serviceErrorCode) {
				if (data != null && serviceErrorCode.isDataSuccess()) {
					@SuppressWarnings("unchecked")
					List<BuyListItemData> datas = (List<BuyListItemData>) data;
					if (datas != null && datas.size() > 0) {
						mAdapter.setListData(datas);
					}
				}

				onFinishRefresh();

			}
		};
		// The cache counter advances whenever this is called, even when the page holds no items.
		lLoadApplyNextPage = new CachedHttpDataProvider.OnFinishListener() {

			// Appends a non-empty page; it does not end the pull itself, because loadData has
			// already called onRefreshComplete before this runs.
			@Override
			public void onFinish(Object data, ServiceErrorCode serviceErrorCode) {
				cachePage++;
				if (data != null && serviceErrorCode.isDataSuccess()) {
					@SuppressWarnings("unchecked")
					List<BuyListItemData> datas = (List<BuyListItemData>) data;
					if (datas != null && datas.size() > 0) {
						mAdapter.addData(datas);
					}
				}
			}

		};
	}

	@Override
	public void bindFragmentPullToRefreshView(
			FragmentPullToRefreshBase<ListView> fv) {
		super.bindFragmentPullToRefreshView(fv);
		// The cast requires an adapter-view pull-to-refresh fragment; item clicks then come to
		// onItemClick.
		flv = (FragmentPullToRefreshAdapterViewBase<ListView>) fv;
		flv.setOnItemClickListener(this);
	}

	private boolean isFirstIn = true;

	/**
	 * Runs on the UI thread; if no adapter was supplied, it creates one and attaches it, otherwise
	 * it only redraws the rows.
	 */
	protected void onFinishRefresh() {
		runOnUIThread(new Runnable() {
			@Override
			public void run() {
				if (mAdapter == null) {
					mAdapter = new ListItemSupplyAdapter(context, mData,supplyNewtags);
					flv.setAdapter(mAdapter);
				} else {
					mAdapter.notifyDataSetChanged();
				}
				flv.onRefreshComplete();
				isRefreshing = false;
			}
		});
	}

	@Override
	public void onRefresh() {
		// Pulls made while a request is in flight are ignored until the flag is cleared.
		if (!isRefreshing) {
			// 加载数据前，标志着正在刷新，不能再次调用刷新方法
			isRefreshing = true;
			// Stops any earlier refresh runnable so that only the newest one can send a request.
			if (runRefresh != null) {
				runRefresh.stop();
				runRefresh = null;
			}
			runRefresh = new EasyRunnable() {
				@Override
				public void run() {
					super.run();
					// A runnable stopped before it ran sends no request, so it frees the next pull.
					if (!isRunning()) {
						isRefreshing = false;
					}
				}

				@Override
				protected void runBody(Object... args) {
					// A refresh stopped after it was queued sends nothing.
					if (isRunning()) {
						// 刷新时重置当前页，并从起始页加载
						currentPage = 0;
						loadData(startPage, lRefreshApply);
					}
				}
			};
			// 提交执行线程
			ThreadPoolManager.getInstance().execute(runRefresh);
		}
	}

	@Override
	public void onLoadNextPage() {
		// Stopping the refresh runnable first keeps a queued refresh from sending a request; if a
		// refresh already holds isRefreshing, this page load is still skipped.
		onCancelRefresh();

		if (!isRefreshing) {
			// 加载数据前，标志着正在加载下一页，不能再次调用加载下一页的方法
			isRefreshing = true;
			if (runLoadNextNewsPage != null) {
				runLoadNextNewsPage.stop();
				runLoadNextNewsPage = null;
			}

			runLoadNextNewsPage = new EasyRunnable() {
				@Override
				protected void runBody(Object... args) {
					// Asks for the page after the last one received.
					loadData(currentPage + 1, lLoadApplyNextPage);
				}
			};

			// 提交执行线程
			ThreadPoolManager.getInstance().execute(runLoadNextNewsPage);
		}
	}

	/**
	 * Posts to the view's thread; a null label ends the pull with the default completion.
	 */
	public void onRefreshComplete(final CharSequence label) {
		if (flv != null) {
			flv.post(new Runnable() {
				@Override
				public void run() {
					if (label != null) {
						flv.onRefreshComplete(label);
					} else {
						flv.onRefreshComplete();
					}
				}
			});
		}
	}

	/**
	 * Called on a pool thread. When offline, it shows a toast, ends the pull, stops both runnables
	 * and clears the flag, and the listener is never called. When online, it posts page, size and
	 * op.
	 */
	private void loadData(final int page, final CachedHttpDataProvider.OnFinishListener listener) {
		if (!DeviceUtils.isNetworkAvailable(context)) {
			runOnUIThread(new Runnable() {
				@Override
				public void run() {
					MyToast.makeText(context, 1, null,
							"无网络,请连接网络", 0);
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
			mParms.put("op", setSellList);
			httpHelper.setIsNeedHtmlDec(true);
			httpHelper.post(mParms, BuyListData.class,
					new TaoPengYouListener<BuyListData>() {
						@Override
						public void onError(int storeId, int statusCode,
								String errorMsg) {
							// Same cleanup as the offline case; the listener is not called, so a
							// refresh keeps its old rows.
							onRefreshComplete(null);
							onCancelLoadNextPage();
							onCancelRefresh();
							isRefreshing = false;
						}

						@Override
						public void onGetData(int storeId, final BuyListData object) {
							// Cleanup runs before the status is checked, so a non-success status
							// or a null list leaves the adapter unchanged and the listener
							// uncalled.
							onRefreshComplete(null);
							onCancelLoadNextPage();
							onCancelRefresh();
							isRefreshing = false;
							if (object.getStatus() == SUCCESS_CODE) {
								// Counts any success status, even when the list turns out to be
								// null.
								currentPage++;// 成功获得数据后页数加一
								if (object.getList() != null) {
									// The flag is true only for a non-empty start page; other
									// pages, and an empty start page, are saved with false.
									if (startPage == page
											&& object.getList().size() > 0) {
										serializer.serializeData(object,
												"supply", true);
									} else {
										serializer.serializeData(object,
												"supply", false);
									}
									listener.onFinish(object.getList(),
											new ServiceErrorCode(
													SUCCESS_CODE));
								}
							}
						}
					});
		}

	}

	/** 取消刷新 */
	@Override
	public void onCancelRefresh() {
		// Only stops the runnable; the reference is kept until the next refresh replaces it.
		if (runRefresh != null) {
			// 结束线程
			runRefresh.stop();
		}
	}

	/** 取消加载下一页数据 */
	@Override
	public void onCancelLoadNextPage() {
		if (runLoadNextNewsPage != null) {
			// 结束线程
			runLoadNextNewsPage.stop();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item id is taken from the adapter's list at the clicked position, and the adapter
		// records the click under "gongying".
		int itemid = mAdapter.getData().get(position)
				.getItemid();
		mAdapter.addOnclickPosition(parent, view, position, itemid,
				"gongying");
		goDetail(itemid);
	}
	/**
	 * If the item has a new-tag entry, removes it from the shared array and deletes its database
	 * row keyed by "newtag", "sell" and the item id, then redraws. It then opens the detail dialog
	 * with the id and user name under tag "5".
	 */
	public void goDetail(int itemid){
		JpushListExtras getbuysupplynewtag = supplyNewtags.get(itemid,
				null);
		if (getbuysupplynewtag != null) {
			supplyNewtags.delete(itemid);
			NewsTagDbHelper.getInstance().deleteData(
					"newtag",
					"sell", null,
					String.valueOf(itemid));
			mAdapter.notifyDataSetChanged();
		}
		DetailSupplyADialogFragment f = new DetailSupplyADialogFragment();
		f.setParams(itemid, user.getUserName(), fm);
		f.show(fm, "5");
	}

	/**
	 * The adapter and tag array are shared with the caller; onFinishRefresh builds its own adapter
	 * only when none was set here.
	 */
	public void setmAdapter(ListItemSupplyAdapter mAdapter,SparseArray<JpushListExtras>supplyNewtags) {
		this.mAdapter = mAdapter;
		this.supplyNewtags=supplyNewtags;
	}

	/**
	 * The next page load requests this value + 1.
	 */
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	
}
