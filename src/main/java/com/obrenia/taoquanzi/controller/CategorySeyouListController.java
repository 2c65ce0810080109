/*
 * Drives a pull-to-refresh list of sell postings whose adapter and new-item tags are supplied from
 * outside through setmAdapter. onRefresh and onLoadNextPage each start a ThreadPoolManager task
 * that calls loadData, which posts page, size, sell_class and the sell-list op. On status 1 it
 * raises currentPage, saves the answer through Serializer under "seyou", and hands the list to the
 * refresh listener (setListData) or the next-page listener (addData). Both paths share the
 * isRefreshing flag. A tap removes the row's new-item tag, both from memory and from
 * NewsTagDbHelper, and opens a detail dialog.
 */
package com.obrenia.taoquanzi.controller;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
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

/**
 * 
 * 卖供给页面
 * 
 */
public class CategorySeyouListController extends
		FragmentPullToRefreshBaseController<ListView> implements
		OnItemClickListener {

	/** 分页 第一页请求数据 */
	private int startPage = 0;

	private static final int SUCCESS_CODE = 1;

	private OnFinishListener lRefreshApply = null;

	private OnFinishListener lLoadApplyNextPage = null;

	/**
	 * Not read directly by the listeners; rows are read back through mAdapter.getData().
	 */
	private List<BuyListItemData> mData;

	/**
	 * Reset to 0 by each refresh and raised by one on every status-1 answer. With startPage 1, a
	 * refresh loads page 1 and leaves it at 1, so the next page asks for 2.
	 */
	private int currentPage = 0;

	private ListItemSupplyAdapter mAdapter = null;

	private FragmentPullToRefreshAdapterViewBase<ListView> flv = null;

	/**
	 * Shared by refresh and next-page loading, so neither starts while the other is marked in
	 * progress.
	 */
	private boolean isRefreshing = false;

	private EasyRunnable runRefresh = null;

	private EasyRunnable runLoadNextNewsPage = null;

	/** 每页的item数目 */
	private int mPageSize = 0;

	private boolean isLoadCache = true;

	private int cachePage = 1;

	private Context context;
	private TaoPengYouHttpHelper httpHelper;
	private String server;
	private String setSellList;
	private String setSellDetial;
	private FragmentManager fm;
	private User user;
	/**
	 * New-item tags keyed by item id, supplied with the adapter; goDetail reads and removes
	 * entries.
	 */
	private SparseArray<JpushListExtras> applyNewtags;
	private boolean isFirstIn=true;
	private Serializer serializer;
	private static long lastRefreshTiem=0;

	/**
	 * Unlike the recruit controller, no adapter is built here. The refresh listener calls
	 * mAdapter.setListData, so setmAdapter must run before the first refresh answer arrives.
	 */
	@SuppressWarnings("unchecked")
	public CategorySeyouListController(Context res, int startPage,int pageSize,FragmentManager fm) {
		super();
		if (isFirstIn) {
			onFinishRefresh();
			isFirstIn=false;
		}
		serializer=new Serializer(res);
		context = res;
		this.startPage = startPage;
		mPageSize = pageSize;
		this.fm=fm;
		httpHelper = new TaoPengYouHttpHelper(context);
		server = context.getResources().getString(R.string.server);
		setSellList = context.getResources().getString(R.string.inf_sell_list);
		setSellDetial = context.getResources().getString(
				R.string.inf_sell_detail);
		MyApplication myApplication = MyApplication.getInstance();
		user = myApplication.getUser_2();
		// An empty or failed refresh leaves the adapter's current rows in place; onFinishRefresh
		// still closes the header.
		lRefreshApply = new OnFinishListener() {
			
			@Override
			public void onFinish(Object data, ServiceErrorCode errorCode) {
				if (data != null && errorCode.isDataSuccess()) {
					List<BuyListItemData> stc = (List<BuyListItemData>) data;
					if (stc != null && stc.size() > 0) {
							mAdapter.setListData(stc);
					}
				}
				onFinishRefresh();
			}
		};
		// Appends a non-empty page to the adapter. It does not close the header; loadData has
		// already done that.
		lLoadApplyNextPage = new OnFinishListener() {

			@Override
			public void onFinish(Object data, ServiceErrorCode errorCode) {
				if (data != null && errorCode.isDataSuccess()) {
					List<BuyListItemData> stc = (List<BuyListItemData>) data;
					if (stc != null && stc.size() > 0) {
						mAdapter.addData(stc);
					}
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
	 * Creates the adapter only when none was supplied. Otherwise it just notifies the existing
	 * one.
	 */
	protected void onFinishRefresh() {
		runOnUIThread(new Runnable() {

			@Override
			public void run() {
				if (mAdapter==null) {
					mAdapter = new ListItemSupplyAdapter(context, mData,applyNewtags);
					flv.setAdapter(mAdapter);
				}else {
					mAdapter.notifyDataSetChanged();
				}
				// 完成刷新
				flv.onRefreshComplete();
				isRefreshing = false;
			}
		});

	}

	/**
	 * Runs without a delay. currentPage is reset on the pool thread just before the request, and
	 * only while the task has not been stopped.
	 */
	@Override
	public void onRefresh() {
		if (!isRefreshing) {
			isRefreshing = true;
			if (runRefresh != null) {
				runRefresh.stop();
				runRefresh = null;
			}
			runRefresh = new EasyRunnable() {

				@Override
				protected void runBody(Object... args) {
					if (isRunning()) {
						currentPage=0;
						loadData(startPage, lRefreshApply);
					}
				}
			};
			ThreadPoolManager.getInstance().execute(runRefresh);
		}
	}

	@Override
	public void onLoadNextPage() {
		// 取消下拉更新
		onCancelRefresh();
		// 加载下一页数据
		if (!isRefreshing) {
			isRefreshing = true;
			if (runLoadNextNewsPage != null) {
				runLoadNextNewsPage.stop();
				runLoadNextNewsPage = null;
			}
			runLoadNextNewsPage = new EasyRunnable() {

				@Override
				protected void runBody(Object... args) {
					loadData(currentPage + 1,
							lLoadApplyNextPage);
				}
			};
			ThreadPoolManager.getInstance().execute(runLoadNextNewsPage);
		}


	}

	/**
	 * 停止刷新
	 */
	public void onRefreshComplete(final CharSequence text) {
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
	 * With no network it shows a toast and resets both paths. onError only resets them, with no
	 * toast. Statuses other than 1 are ignored after the reset.
	 */
	private void loadData(final int page,
			final OnFinishListener listener) {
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
			mParms.put("sell_class", 1);
			mParms.put("op", setSellList);
			httpHelper.setIsNeedHtmlDec(true);
			httpHelper.post(mParms, BuyListData.class,
					new TaoPengYouListener<BuyListData>() {
						@Override
						public void onError(int requestId, int ajaxStatusCode,
								String content) {
							onRefreshComplete(null);
							onCancelLoadNextPage();
							onCancelRefresh();
							isRefreshing = false;
						}

						@Override
						public void onGetData(int requestId, BuyListData object) {
							onRefreshComplete(null);
							onCancelLoadNextPage();
							onCancelRefresh();
							isRefreshing = false;
							if (object.getStatus() == 1) {
								currentPage++;
								if (object.getList() != null) {
									// The flag is true only for a non-empty first page; every
									// other status-1 answer is saved with false.
									if (startPage == page && object.getList().size()>0) {
										serializer.serializeData(object,"seyou",true);
									}
									else {
										serializer.serializeData(object,"seyou",false);
									}
									listener.onFinish(object.getList(),
											new ServiceErrorCode(SUCCESS_CODE));
								}
							}
						}
					});
		}
	}

	/**
	 * Stops the refresh task but, unlike the recruit controller, leaves isRefreshing unchanged.
	 */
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
	/**
	 * The row is read from the adapter's own data, so positions follow whatever setListData and
	 * addData have built.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int itemid = mAdapter.getData().get(position).getItemid();
		mAdapter.addOnclickPosition(parent, view, position, itemid, "seyou");
		goDetail(itemid);
	}

	public void goDetail(int itemid) {
		// A tag exists only for items still marked new. It is removed from the array and from the
		// "newtag" table under "sell2" before the list redraws.
		JpushListExtras tempData = applyNewtags.get(itemid, null);
		// 删除相关提示
		if (tempData != null) {
			applyNewtags.delete(itemid);
			NewsTagDbHelper.getInstance().deleteData(
					"newtag", "sell2",
					null, String.valueOf(itemid));
			mAdapter.notifyDataSetChanged();
		}
		// Type 1 and the tag "5" identify the dialog to the fragment manager; the user name comes
		// from MyApplication at construction.
		DetailSupplyADialogFragment fragment = new DetailSupplyADialogFragment();
		fragment.setType(1);
		fragment.setParams(itemid, user.getUserName(), fm);
		fragment.show(fm, "5");
	}

	public void setmAdapter(ListItemSupplyAdapter mAdapter,
			SparseArray<JpushListExtras> applyNewtags) {
		this.mAdapter = mAdapter;
		this.applyNewtags = applyNewtags;
	}
	
	/**
	 * Lets the caller set the page counter, for example after filling the list from saved data, so
	 * the next page asks for page + 1.
	 */
	public void setCurrentPage(int page){
		currentPage=page;
	}

}
