/*
 * Drives a pull-to-refresh list of the user's collected items, with each page cached in
 * MyCollectionDbHelper. Refresh shows cached page 1 at once, then requests page 1; load-more
 * requests the page after mCurrentPage. On status 1, page 1 clears the cache and each page is
 * saved and read back. A non-1 status, an error or no network serves the cached page instead.
 * Results go to refreshListener or loadModeListener, which update mData, mCurrentPage, mTotal and
 * the adapter. Item clicks open a detail view chosen by category, and long clicks delete an item
 * on the server and then locally.
 */
package com.obrenia.taoquanzi.controller;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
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
import com.obrenia.db.helper.MyCollectionDbHelper;
import com.obrenia.taoquanzi.MyApplication;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.ThreadPoolManager;
import com.obrenia.taoquanzi.activity.ActivityDetailBuy;
import com.obrenia.taoquanzi.adapter.MyCollectionListAdapter;
import com.obrenia.taoquanzi.data.CollectData;
import com.obrenia.taoquanzi.data.CollectList;
import com.obrenia.taoquanzi.data.User;
import com.obrenia.taoquanzi.fragment.dialog.DetailRecruitaDialogFragment;
import com.obrenia.taoquanzi.fragment.dialog.DetailSupplyADialogFragment;
import com.obrenia.taoquanzi.http.MyCollectHttphelper;
import com.obrenia.taoquanzi.http.TaoPengYouHttpHelper;
import com.obrenia.taoquanzi.http.TaoPengYouListener;
import com.obrenia.taoquanzi.utils.GetTipsView;
import com.obrenia.taoquanzi.widget.MyProgressBuilder;
import com.obrenia.taoquanzi.widget.MyToast;

import java.util.HashMap;
import java.util.List;

public class MyCollectionController extends
		FragmentPullToRefreshBaseController<ListView> implements
		AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {
	private List<CollectData> mData;// 网络获取数据集
	private int mPageSize = 0;// 获取页大小
	private FragmentPullToRefreshAdapterViewBase<ListView> mfPullToRefresh = null;// 绑定的
																					// 列表
	private Context mContext = null;
	/**
	 * Running count of loaded items; zero means nothing has loaded yet, which makes load-more ask
	 * for page 1.
	 */
	private int mTotal = 0;// 当前共加载总数
	private int mCurrentPage = 1;// 当前页
	private MyCollectionListAdapter mAdapter = null;
	/**
	 * Guards onRefresh against overlapping refreshes; every path that ends a load clears it.
	 */
	private boolean isRefreshing = false;
	private EasyRunnable loadMoreRunnable = null;
	private EasyRunnable refreshRunnable = null;
	private Dialog pd;
	private FragmentManager fm;
	/**
	 * lasttime and delaytime debounce item clicks: a tap less than 1000 ms after the last accepted
	 * one is ignored.
	 */
	private long lasttime = 0;
	private long delaytime = 1000;
	private MyApplication application;
	private MyCollectHttphelper httpHelper;
	private User user;
	private TaoPengYouHttpHelper mhttHelper;
	private Handler mHandler = new Handler();
	/**
	 * Handed to post with mHandler in getPage. When run, it ends the pull-to-refresh state, clears
	 * isRefreshing, stops both load tasks and shows a toast.
	 */
	Runnable runable = new Runnable() {
		
		@Override
		public void run() {
			runOnUIThread(new Runnable() {
				
				@Override
				public void run() {
					onRefreshComplete(null);
					isRefreshing = false;
					onCancelLoadNextPage();
					onCancelRefresh();
					MyToast.makeText(mContext, 1, null, "无更多数据", 0);
					MyToast.show();
				}
			});
		}
	};
	/**
	 * Handed to post with mHandler for the delete request. It reaches the progress dialog through
	 * the pd field, which is why the long-click handler stores it there.
	 */
	Runnable runablea=new Runnable() {
		
		@Override
		public void run() {
			runOnUIThread(new Runnable() {
				
				@Override
				public void run() {
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					MyToast.makeText(mContext, 1, null, "网络超时", 0);
					MyToast.show();
				}
			});
		}
	};
	/**
	 * pageSize is sent as the "size" parameter on every page request; the user is captured once
	 * here and used for job detail dialogs.
	 */
	public MyCollectionController(Context context, FragmentManager fm,
			int pageSize) {
		this.mContext = context;
		this.fm = fm;
		this.mPageSize = pageSize;
		application = MyApplication.getInstance();
		httpHelper = new MyCollectHttphelper(context);
		mhttHelper = new TaoPengYouHttpHelper(context);
		user = application.getUser_2();
	}

	public MyCollectionListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void bindFragmentPullToRefreshView(
			FragmentPullToRefreshBase<ListView> fPullToRefresh) {
		super.bindFragmentPullToRefreshView(fPullToRefresh);
		// The cast requires the bound view to be an adapter-view variant, which item click and
		// long-click registration rely on.
		mfPullToRefresh = (FragmentPullToRefreshAdapterViewBase<ListView>) fPullToRefresh;
		mfPullToRefresh.setOnItemClickListener(this);
		mfPullToRefresh.setOnItemLongClickListener(this);
	}

	/**
	 * 刷新结束
	 * 
	 * @param s
	 * 
	 */
	public void onRefreshComplete(final CharSequence s) {
		if (null != mfPullToRefresh) {
			// Completion is posted to the list view; a null label uses the overload without text.
			mfPullToRefresh.post(new Runnable() {
				@Override
				public void run() {
					if (null != s) {
						mfPullToRefresh.onRefreshComplete(s);
					} else {
						mfPullToRefresh.onRefreshComplete();
					}

				}
			});
		}
	}

	/**
	 * Each call wraps the current mData in a new adapter, replacing whatever the list showed.
	 * isRefreshing is cleared at once, not after the posted runnable.
	 */
	protected void onFinishRefresh() {
		runOnUIThread(new Runnable() {
			@Override
			public void run() {
				mAdapter = new MyCollectionListAdapter(mContext, mData);
				if (null != mfPullToRefresh) {
					mfPullToRefresh.setAdapter(mAdapter);
				}
			}
		});
		isRefreshing = false;
	}

	@Override
	public void onRefresh() {
		// 刷新
		if (!isRefreshing) {
			// A new refresh stops any pending load-more and any earlier refresh task before
			// starting.
			isRefreshing = true;
			cancelLoadNextPage();
			if (refreshRunnable != null) {
				refreshRunnable.stop();
				refreshRunnable = null;
			}
			// Cached page 1 is shown right away, then replaced when the network result arrives.
			if (MyCollectionDbHelper.getInstance(mContext).isExistData(1)) {
				mData = MyCollectionDbHelper.getInstance(mContext).getCollection(1);
				onFinishRefresh();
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

	@Override
	public void onLoadNextPage() {
		onCancelRefresh();
		if (loadMoreRunnable != null) {
			loadMoreRunnable.stop();
			loadMoreRunnable = null;
		}
		loadMoreRunnable = new EasyRunnable() {

			@Override
			protected void runBody(Object... params) {
				// 加载更多数据
				getPage((mTotal == 0) ? 1 : mCurrentPage + 1, loadModeListener);
			}
		};
		ThreadPoolManager.getInstance().execute(loadMoreRunnable);
	}

	public int getTotal() {
		return mTotal;
	}

	/**
	 * 获取网络数据
	 * 
	 * @param page
	 *            页号
	 * @param l
	 *            回调
	 */

	private void getPage(final int page, final CachedHttpDataProvider.OnFinishListener l) {
		// Offline, the UI state is reset and the listener is called only if this page is cached;
		// otherwise nothing is delivered.
		if (!DeviceUtils.isNetworkAvailable(mContext)) {
			onRefreshComplete(null);
			isRefreshing = false;
			onCancelLoadNextPage();
			onCancelRefresh();
			if (MyCollectionDbHelper.getInstance(mContext).isExistData(page)) {
				List<CollectData> list = MyCollectionDbHelper.getInstance(mContext).getCollection(page);
				 // Every path reports ServiceErrorCode(1), so the listeners accept cached and
				 // fresh data alike.
				 l.onFinish(list, new ServiceErrorCode(1));
			}
		}else{
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("page", page);
			param.put("size", mPageSize);
			param.put("username",application.getUser_2().getUserName());
			param.put("op", mContext.getString(R.string.inf_collect_list));
			// Decoding flags are set on the shared helper before each list request.
			httpHelper.setIsNeedUrlDec(true);
			httpHelper.setIsNeedHtmlDec(true);
			httpHelper.post(param, CollectList.class, new TaoPengYouListener<CollectList>() {
					
					@Override
					public void onError(int requestId, int ajaxStatusCode, String error) {
					     onRefreshComplete(null);
					     isRefreshing = false;
					     // A failed request delivers the cached page through the same listener as
					     // a success.
					     List<CollectData> list = MyCollectionDbHelper.getInstance(mContext).getCollection(page);
					     l.onFinish(list, new ServiceErrorCode(1));
					     onCancelLoadNextPage();
					     onCancelRefresh();
					}
					
					@Override
					public void onGetData(int requestId, final CollectList data) {
						runOnUIThread(new Runnable() {
							
							@Override
							public void run() {
								onRefreshComplete(null);
							    isRefreshing = false;
							    List<CollectData> list;
							     if (data.getStatus()==1) {
							    	 // Only a successful page 1 wipes the whole cache, so later
							    	 // pages are rebuilt from page 1 onward.
							    	 if (page==1) {
							    		MyCollectionDbHelper.getInstance(mContext).deleteALLCollection();
									}
							    	 MyCollectionDbHelper.getInstance(mContext).saveCollection(page, data.getList());
							    	 // Reading back from the cache means the list shows the stored
							    	 // form of the data.
							    	 list = MyCollectionDbHelper.getInstance(mContext).getCollection(page);
								}else{
									list = MyCollectionDbHelper.getInstance(mContext).getCollection(page);
								}
							    l.onFinish(list, new ServiceErrorCode(1));
							}
						});
						
					}
				}, mHandler, runable);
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

	/**
	 * 刷新监听
	 */
	CachedHttpDataProvider.OnFinishListener refreshListener = new CachedHttpDataProvider.OnFinishListener() {
		@Override
		public void onFinish(Object data, ServiceErrorCode code) {
			if (code.isDataSuccess() && data != null) {
				// An empty page leaves counters and adapter untouched; otherwise paging restarts,
				// e.g. 20 items give mCurrentPage 1 and mTotal 20.
				mData = (List<CollectData>) data;
				if (mData.size() > 0) {
					mCurrentPage = 1;
					mTotal = mData.size();
					onFinishRefresh();
				}
			}
		}
	};

	CachedHttpDataProvider.OnFinishListener loadModeListener = new CachedHttpDataProvider.OnFinishListener() {
		@Override
		public void onFinish(Object data, ServiceErrorCode code) {
			if (code.isDataSuccess() && data != null) {
				// A non-empty page advances the counters, e.g. mTotal 20 plus 15 items gives 35
				// and mCurrentPage 2.
				mData = (List<CollectData>) data;
				if (mData.size() > 0) {
					mCurrentPage++;
					mTotal += mData.size();
					// Without an adapter yet, a new one is built holding only this page; otherwise
					// the page is appended.
					if (null == mAdapter) {
						onFinishRefresh();
					} else {
						runOnUIThread(new Runnable() {

							@Override
							public void run() {
								mAdapter.addDatas(mData);
								mAdapter.notifyDataSetChanged();
							}
						});
					}
				}
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if ((System.currentTimeMillis() - lasttime) >= delaytime) {
			lasttime = System.currentTimeMillis();
			// The item is read at position+1 from the parent; its category picks an activity for
			// "buy", a supply dialog for "sell", a recruit dialog for "job", and nothing
			// otherwise.
			CollectData data1 = (CollectData) parent.getItemAtPosition(position+1);
			if (data1 != null) {
				if ("buy".equals(data1.getCate())) {
					Intent it = new Intent(mContext,
							ActivityDetailBuy.class);
					it.putExtra("itemid", data1.getItem_id());
					mContext.startActivity(it);
				} else if ("sell".equals(data1.getCate())) {
					DetailSupplyADialogFragment dialogFragment = new DetailSupplyADialogFragment();
					// position-1 is the index errorlistener later removes from the adapter if the
					// detail turns out to be deleted.
					dialogFragment.setErrorListener(position-1, errorlistener);;
					dialogFragment.setParams(data1.getItem_id(),
							data1.getPublicname(), fm);
					dialogFragment
							.show(fm, "5");
				} else if ("job".equals(data1.getCate())) {
					DetailRecruitaDialogFragment dialogFragment = new DetailRecruitaDialogFragment();
					dialogFragment.setParams(data1.getItem_id(),
							user.getUserName(), fm);
					dialogFragment.setErrorListener(position-1, errorlistener);
					dialogFragment.show(fm, "job");
				}
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		final GetTipsView tipsview=new GetTipsView(mContext);
		// The long-pressed item is looked up with the same +1 offset as a click, and returning
		// true consumes the long press.
		final CollectData item = (CollectData) parent.getItemAtPosition(position+1);
		tipsview.showDialog("我的收藏", "删除", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tipsview.dismissDialog();
				// Without a network the delete stops with a toast before any dialog or request.
				if (!DeviceUtils.isNetworkAvailable(mContext)) {
					MyToast.makeText(mContext, 1, null,
							mContext.getString(R.string.bad_network), 0);
					MyToast.show();
					return;
				}else{
					final Dialog pd = MyProgressBuilder.createLoadingDialog(mContext,
							"正在删除");
					// kept so the timeout callback can dismiss it
					MyCollectionController.this.pd = pd;
					pd.show();
					ThreadPoolManager.getInstance().execute(new EasyRunnable() {

						@Override
						protected void runBody(Object... params) {
							HashMap<String, Object> param = new HashMap<String, Object>();
							param.put("itemid", item.getItemid());
							param.put("username", application.getUser_2().getUserName());
							param.put("op",mContext.getString(R.string.inf_del_mycollect));
								mhttHelper.post(param, Status.class,new TaoPengYouListener<Status>() {

											@Override
											public void onError(int requestId,
													int ajaxStatusCode,
													String error) {
												runOnUIThread(new Runnable() {
													
													@Override
													public void run() {
														pd.dismiss();
														MyToast.makeText(mContext, 1, null, "删除失败，请重试", 0);
														MyToast.show();
													}
												});
											}

											@Override
											public void onGetData(
													int requestId,
													final Status status) {
												runOnUIThread(new Runnable() {

													@Override
													public void run() {
														pd.dismiss();
														// Only server status 1 removes the item, from the
														// adapter first and then from the local cache.
														if (status.getStatus() == 1) {
															MyToast.makeText(mContext, 1, null, "删除成功", 0);
															MyToast.show();
															mAdapter.remove(item);
															MyCollectionDbHelper.getInstance(mContext).deleteCollection(item);
														    mAdapter.notifyDataSetChanged();
														}else{
															MyToast.makeText(mContext, 1, null, "删除失败，请重试", 0);
															MyToast.show();
														}
													}
												});
											}
										},mHandler,runablea);
						}
					});
				}
			}
		});
		return true;
	}

	/**
	 * Called by a detail dialog when its item no longer exists. It shows a toast and removes the
	 * adapter item at the given position, skipping when there is no adapter or it is empty.
	 */
	DisscoverController.onErrorInfoListener errorlistener = new DisscoverController.onErrorInfoListener() {

		@Override
		public void onError(final int positon) {
			runOnUIThread(new Runnable() {

				@Override
				public void run() {
					MyToast.makeText(mContext, 1, null, "该信息已删除", 0);
					MyToast.show();
					if (mAdapter != null && mAdapter.getCount() > 0) {
						final CollectData item = mAdapter.getItem(positon);
						mAdapter.delData(item);
						mAdapter.notifyDataSetChanged();
					}
				}
			});

		}
	};
}
