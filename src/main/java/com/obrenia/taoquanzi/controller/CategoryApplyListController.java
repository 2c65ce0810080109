/*
 * Drives a pull-to-refresh ListView of buy-list entries. Refresh and next-page requests run as
 * EasyRunnables on ThreadPoolManager and call loadData, which posts a paged request, caches the
 * response through Serializer and passes the list to one of two finish listeners. Those listeners
 * replace or append adapter rows, then onFinishRefresh updates the view on the UI thread.
 * isRefreshing allows only one load at a time. The adapter and new-tag array come from
 * setmAdapter, and the listeners and click handlers dereference them. A long press offers to mark
 * an entry finished on the server.
 */
package com.obrenia.taoquanzi.controller;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.util.DeviceUtils;
import com.android.util.provider.CachedHttpDataProvider;
import com.android.util.provider.data.Status;
import com.android.util.service.ServiceErrorCode;
import com.android.util.thread.EasyRunnable;
import com.obrenia.common.ui.fragment.FragmentPullToRefreshAdapterViewBase;
import com.obrenia.common.ui.fragment.FragmentPullToRefreshBase;
import com.obrenia.common.ui.fragment.controller.FragmentPullToRefreshBaseController;
import com.obrenia.db.helper.NewsTagDbHelper;
import com.obrenia.photo.ui.utils.Serializer;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.ThreadPoolManager;
import com.obrenia.taoquanzi.activity.ActivityDetailBuy;
import com.obrenia.taoquanzi.adapter.ListItemApplyAdapter;
import com.obrenia.taoquanzi.data.BuyListData;
import com.obrenia.taoquanzi.data.BuyListItemData;
import com.obrenia.taoquanzi.data.JpushListExtras;
import com.obrenia.taoquanzi.http.TaoPengYouHttpHelper;
import com.obrenia.taoquanzi.http.TaoPengYouListener;
import com.obrenia.taoquanzi.utils.GetTipsView;
import com.obrenia.taoquanzi.widget.MyToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryApplyListController extends FragmentPullToRefreshBaseController<ListView>
	implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Passed both as the ServiceErrorCode handed to the finish listeners and as the second
	 * argument of every MyToast.makeText call.
	 */
	private final static int SUCCESS_CODE = 1;

	/**
	 * Page requested by a refresh; loadData also compares against it to choose the boolean passed
	 * to serializeData.
	 */
	private int startPage = 0;

	private CachedHttpDataProvider.OnFinishListener lRefreshApply = null;

	private CachedHttpDataProvider.OnFinishListener lLoadApplyNextPage = null;

	/**
	 * Reset to 0 by a refresh and incremented once per status-1 response, so the next page asked
	 * for is currentPage + 1. With startPage 1, a refresh leaves it at 1 and the next load
	 * requests page 2.
	 */
	private int currentPage = 0;

	private ListItemApplyAdapter mAdapter = null;

	private FragmentPullToRefreshAdapterViewBase<ListView> flv = null;

	/**
	 * Set by onRefresh or onLoadNextPage and cleared when a response arrives or onFinishRefresh
	 * runs; while set, both entry points return at once.
	 */
	private boolean isRefreshing = false;

	private EasyRunnable runRefresh = null;
	private EasyRunnable runLoadNextNewsPage = null;

	private int mPageSize = 0;

	private FragmentManager fm = null;

	private List<BuyListItemData> mData = null;

	private Context context;

	private boolean isLoadCache = true;

	private Serializer serializer;

	private int cachePage = 1;


	private boolean isFirstIn = true;

	private String server;

	private String setBuyList;

	private String setBuyListIsFinish;

	private TaoPengYouHttpHelper httpHelper;

	/**
	 * When tag equals this value, requests add buy_class=1 and responses are cached under
	 * "buy_seyou" instead of "buy".
	 */
	public static final String TAG_SEYOU = "buy2";
	public static final String TAG_DEFAULT = "buy";
	private String tag = null;
	public static final String TAG = "tag_buylist";
	private GetTipsView tipsView;


	private static long lastRefreshTiem = 0L;
	/**
	 * Item ids flagged as new; onItemClick removes an id here and in NewsTagDbHelper the first
	 * time that row is opened.
	 */
	private SparseArray<JpushListExtras> applyNewtags;
	private  View emptyView;

	public CategoryApplyListController(Context context,int startPage,
			int pageSize, FragmentManager fm,
			String tag) {

		this.context = context;
		this.startPage = startPage;
		this.mPageSize = pageSize;
		this.fm = fm;

		this.tag = tag;

		serializer = new Serializer(context);

		tipsView = new GetTipsView(context);
		server = context.getResources().getString(R.string.server);
		setBuyList = context.getResources().getString(
				R.string.inf_buy_list);

		setBuyListIsFinish = context.getResources().getString(R.string.inf_buy_update_isfinish);

		httpHelper = new TaoPengYouHttpHelper(context);

		// Replaces the adapter rows only for a non-empty list, so an empty page keeps the old
		// rows; onFinishRefresh runs either way.
		lRefreshApply = new CachedHttpDataProvider.OnFinishListener() {
			@Override
			public void onFinish(Object data, ServiceErrorCode code) {
				if (data != null && code.isDataSuccess()) {

					List<BuyListItemData> stc = (List<BuyListItemData>) data;
					if(stc!=null){
						if(stc.size()>0){
							mAdapter.setListData(stc);
						}
					}
				}
				onFinishRefresh();
			}
		};

		// Appends a non-empty page to the existing rows, then finishes through the same
		// onFinishRefresh path as a refresh.
		lLoadApplyNextPage = new CachedHttpDataProvider.OnFinishListener() {
			@Override
			public void onFinish(Object data, ServiceErrorCode code) {
				if (data != null && code.isDataSuccess()) {
					List<BuyListItemData> stc = (List<BuyListItemData>) data;
					if(stc!=null){
						if(stc.size()>0){
							mAdapter.addData(stc);
						}
					}
				}
				onFinishRefresh();

			}
		};
	}

	@Override
	public void bindFragmentPullToRefreshView(FragmentPullToRefreshBase<ListView> fv) {
		super.bindFragmentPullToRefreshView(fv);
		flv = (FragmentPullToRefreshAdapterViewBase<ListView>) fv;
		flv.setOnItemClickListener(this);
		flv.setOnItemLongClickListener(this);
	}

	/**
	 * Runs on the UI thread. It builds the adapter from mData and applyNewtags only when
	 * setmAdapter supplied none, otherwise it only notifies. It then closes the pull indicator and
	 * releases isRefreshing.
	 */
	protected void onFinishRefresh() {
		runOnUIThread(new Runnable() {
			@Override
			public void run() {
				if (mAdapter == null) {
					mAdapter = new ListItemApplyAdapter(context, mData,applyNewtags);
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
		// 取消原有下拉
		onRefreshComplete(null);
		// A second pull while a load is in flight is dropped. The indicator was already closed
		// above, so the gesture has no visible effect.
		if (!isRefreshing) {
			isRefreshing = true;
		}else {
			return;
		}
		// Stops the previous refresh task before replacing it. Because runBody checks isRunning, a
		// task stopped before the pool starts it skips its load.
		if (runRefresh != null) {
			runRefresh.stop();
			runRefresh = null;
		}
		runRefresh = new EasyRunnable() {
			@Override
			protected void runBody(Object... params) {
				if (isRunning()) {
					currentPage = 0;
					loadData(startPage, lRefreshApply);
				}
			}
		};
		ThreadPoolManager.getInstance().execute(runRefresh);
	}

	@Override
	public void onLoadNextPage() {
		// 所有的下拉取消
		onCancelRefresh();
		if (!isRefreshing) {
			isRefreshing = true;
		}else {
			return;
		}
		if (runLoadNextNewsPage != null) {
			runLoadNextNewsPage.stop();
			runLoadNextNewsPage = null;
		}
		runLoadNextNewsPage = new EasyRunnable() {
			@Override
			protected void runBody(Object... params) {
				loadData(currentPage + 1, lLoadApplyNextPage);
			}
		};
		ThreadPoolManager.getInstance().execute(runLoadNextNewsPage);
	}

	/**
	 * 刷新完成
	 *
	 * @param text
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

	private void loadData(final int page, final CachedHttpDataProvider.OnFinishListener l) {
		// The network check only shows a toast; the request below is still built and posted.
		if (!DeviceUtils.isNetworkAvailable(context)) {
			runOnUIThread(new Runnable() {
				@Override
				public void run() {
					MyToast.makeText(context,SUCCESS_CODE,null,
							"无网络,请连接网络",0);
					MyToast.show();
				}
			});

		}
		onRefreshComplete(null);
		Map<String, Object> mParms = new HashMap<String, Object>();
		mParms.put("page", page);
		mParms.put("size", mPageSize);
		// Only the TAG_SEYOU list sends buy_class; any other tag requests the default list.
		if (tag.equals(CategoryApplyListController.TAG_SEYOU)) {
			mParms.put("buy_class", 1);
		}
		mParms.put("op", setBuyList);
		httpHelper.setIsNeedHtmlDec(true);

		httpHelper.post(mParms, BuyListData.class, new TaoPengYouListener<BuyListData>() {
			@Override
			public void onError(int requestId, int ajaxStatusCode, String error) {
				// Errors go through onFinishRefresh so the indicator closes and isRefreshing is
				// released.
				onFinishRefresh();
			}

			@Override
			public void onGetData(int requestId, final BuyListData object) {


				runOnUIThread(new Runnable() {
					@Override
					public void run() {
						// Released for any response, whatever its status; for a status other than
						// 1 nothing else is done.
						isRefreshing = false;
						if (object != null && object.getStatus() == 1) {
						// Counts the page even if its list turns out empty, so paging keeps
						// advancing.
						currentPage++;
						List<BuyListItemData> buyList = object.getList();

							if (buyList != null) {
								// serializeData receives true only for the start page with at
								// least one row; later pages and empty first pages pass false.
								if (startPage == page && buyList.size() > 0) {

									if (tag.equals(TAG_SEYOU)) {
										serializer.serializeData(object, "buy_seyou", true);
									} else {
										serializer.serializeData(object, "buy", true);
									}
								} else {
									if (tag.equals(TAG_SEYOU)) {
										serializer.serializeData(object, "buy_seyou", false);
									} else {
										serializer.serializeData(object, "buy", false);
									}
								}
								// The listener updates the adapter and then calls onFinishRefresh.
								l.onFinish(buyList, new ServiceErrorCode(SUCCESS_CODE));
								onRefreshComplete(null);
							} else {
								// A status-1 response without a list stops both pending tasks
								// instead of calling the listener.
								onCancelLoadNextPage();
								onCancelRefresh();
							}
						}
					}
				});


			}
		});

	}

	@Override
	public void onCancelRefresh() {
		if (runRefresh != null) {
			runRefresh.stop();
		}
	}

	@Override
	public void onCancelLoadNextPage() {
		if (runLoadNextNewsPage != null) {
			runLoadNextNewsPage.stop();
		}
	}




	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Looks the row up by position in the adapter data and opens ActivityDetailBuy with its
		// itemid as the "itemid" extra.
		int itemid = mAdapter.getData().get(position).getItemid();
		mAdapter.addOnclickPosition(parent, view, position, itemid);
		Intent intent = new Intent(context, ActivityDetailBuy.class);
		intent.putExtra("itemid", itemid);
		context.startActivity(intent);

		// Clears the new marker only once: the in-memory entry, the "newtag" database row for this
		// tag, then a redraw.
		if ((applyNewtags.get(itemid,null))!=null) {
			applyNewtags.delete(itemid);
			NewsTagDbHelper.getInstance().deleteData("newtag", tag, null,
					String.valueOf(itemid));
			mAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
								   int position, long id) {
		// Captures the row's img_finish view so it can be revealed after the server confirms the
		// change.
		final BuyListItemData item = mAdapter.getData().get(position);
		final View finished = view.findViewById(R.id.img_finish);
		tipsView.showDialog(item.getTitle(), "标记为已完成", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setItemIsFinish(item.getItemid(), finished);
			}
		});
		// Returning true consumes the long press, so onItemClick does not also fire.
		return true;
	}

	/**
	 * Posts is_finish=1 for the item. Status 1 shows the given view on the UI thread and -1 shows
	 * a toast. The dialog is dismissed for any non-null response, while onError does nothing and
	 * leaves it open.
	 */
	public void setItemIsFinish(final int itemid, final View v) {
		Map<String, Object> mPrams = new HashMap<String, Object>();
		mPrams.put("itemid", itemid);
		mPrams.put("is_finish", 1);
		mPrams.put("op", setBuyListIsFinish);
		httpHelper.post(mPrams, Status.class, new TaoPengYouListener<Status>() {
			@Override
			public void onError(int requestId, int ajaxStatusCode, String error) {
			}

			@Override
			public void onGetData(int requestId, Status object) {
				if (object != null) {
					if (1 == object.getStatus()) {
						runOnUIThread(new Runnable() {
							@Override
							public void run() {
								v.setVisibility(View.VISIBLE);
							}
						});

					}else if (-1 == object.getStatus()) {
						MyToast.makeText(context,SUCCESS_CODE,null,
								"参数不完整",0);
						MyToast.show();
					}
					tipsView.dismissDialog();
				}

			}
		});
	}




	/**
	 * Supplies the adapter and the new-tag array that the listeners, onFinishRefresh and
	 * onItemClick use.
	 */
	public void setmAdapter(ListItemApplyAdapter mAdapter,SparseArray<JpushListExtras> applyNewtags) {
		this.applyNewtags =applyNewtags;
		this.mAdapter = mAdapter;
	}

	public void setCurrentPage(int i) {
		this.currentPage = i;
	}


}
