/*
 * Same resume list controller as the all-list variant, with a local cache in front of the network.
 * Each successful response is written through Serializer under the key "resume" + childrenId.
 * refreshListener then rebuilds mData from that cache, not from the response it was passed, and
 * redraws through onFinishRefresh. The first refresh shows cached items at once before the request
 * goes out, and each load-more appends the cached list before fetching. After a response, one
 * extra page is prefetched 800 ms later, counted by cachePage.
 */
package com.obrenia.taoquanzi.controller;

import android.content.Context;
import android.content.Intent;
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
import com.obrenia.photo.ui.utils.Serializer;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.ThreadPoolManager;
import com.obrenia.taoquanzi.activity.ResumeDetailActivity;
import com.obrenia.taoquanzi.adapter.ResumeListAdapter;
import com.obrenia.taoquanzi.data.ResumeItem;
import com.obrenia.taoquanzi.data.ResumeList;
import com.obrenia.taoquanzi.http.TaoPengYouHttpHelper;
import com.obrenia.taoquanzi.http.TaoPengYouListener;
import com.obrenia.taoquanzi.utils.GetTipsView;

import java.util.HashMap;
import java.util.List;

public class ResumeListContorller extends
		FragmentPullToRefreshBaseController<ListView> implements
		AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {
	/********************
	 * 数据
	 *********************/
	private static long lastRefreshTiem = 0;
	private List<ResumeItem> mData;
	/** 每一页显示的条目数 */
	private int mPageSize = 15;
	/** 拉动刷新对象 */
	private FragmentPullToRefreshAdapterViewBase<ListView> mfPullToRefresh = null;
	/** 上下文引用 */
	private Context mContext = null;
	/** 列表总数 */
	private int mTotal = 0;
	/** 现在的列表页 */
	private int mCurrentPage = 1;
	/** 适配器对象 */
	private ResumeListAdapter mAdapter = null;
	/** 是否处于刷新的状态 */
	private boolean isRefreshing = false;
	/** 获取更多线程 */
	private EasyRunnable loadMoreRunnable = null;
	/** 刷新的线程 */
	private EasyRunnable refreshRunnable = null;

	private Serializer serializer;

	private int parentId;

	private int childrenId;

	/**
	 * True only until the first refresh that finds a non-empty cache; later refreshes skip the
	 * instant cache display and wait for the network.
	 */
	private boolean isLoadCache = true;

	private TaoPengYouHttpHelper httpHelper;

	/**
	 * Starts at 1 and is raised by every loadModeListener call; a next-page prefetch is scheduled
	 * only while it is below 2, so at most one prefetch follows the first response.
	 */
	private int cachePage = 1;

	private boolean isFirstIn = true;

	public ResumeListContorller(Context context, int parentId, int childrenId) {
		super();
		this.serializer = new Serializer(context);
		this.mContext = context;
		this.parentId = parentId;
		this.childrenId = childrenId;
		httpHelper = new TaoPengYouHttpHelper(context);
	}

	@Override
	public void bindFragmentPullToRefreshView(
			FragmentPullToRefreshBase<ListView> fPullToRefresh) {
		super.bindFragmentPullToRefreshView(fPullToRefresh);
		mfPullToRefresh = (FragmentPullToRefreshAdapterViewBase<ListView>) fPullToRefresh;
		mfPullToRefresh.setOnItemClickListener(this);
		mfPullToRefresh.setOnItemLongClickListener(this);
	}

	public void onRefreshComplete(final CharSequence message) {
		if (mfPullToRefresh != null) {
			mfPullToRefresh.post(new Runnable() {
				@Override
				public void run() {
					if (message != null) {
						mfPullToRefresh.onRefreshComplete(message);
					} else {
						mfPullToRefresh.onRefreshComplete();
					}
				}
			});
		}
	}

	/**
	 * 刷新完成
	 */
	protected void onFinishRefresh() {
		runOnUIThread(new Runnable() {
			@Override
			public void run() {
				if (mAdapter == null) {
					mAdapter = new ResumeListAdapter(mContext, mData);
					mfPullToRefresh.setAdapter(mAdapter);
				} else {
					mAdapter.notifyDataSetChanged();
				}
				mfPullToRefresh.onRefreshComplete();
				isRefreshing = false;
			}
		});
	}

	@Override
	public void onRefresh() {
		if (!isRefreshing) {
			isRefreshing = true;
			// 停止加载获取更多的线程
			cancelLoadNextPage();
			// 取消之前的线程
			if (refreshRunnable != null) {
				refreshRunnable.stop();
				refreshRunnable = null;
			}
			// The cache is shown before the network task is queued. On a first refresh the user
			// sees stored items while page 1 is being fetched.
			ResumeList cacheData2 = serializer.loadLocalData(
					ResumeList.class, "resume" + childrenId);
			if (cacheData2 != null && cacheData2.getList() != null
					&& cacheData2.getList().size() > 0 && isLoadCache) {
				if (mData != null) {
					mData.clear();
					mData.addAll(cacheData2.getList());
				} else {
					mData = cacheData2.getList();
				}
				onFinishRefresh();
				isLoadCache = false;
			}

			refreshRunnable = new EasyRunnable() {
				@Override
				protected void runBody(Object... args) {
					getPage(1, refreshListener);
				}
			};
			ThreadPoolManager.getInstance().execute(refreshRunnable);
		}
	}

	@Override
	public void onLoadNextPage() {
		onCancelRefresh();
		// 停止之前的线程
		if (loadMoreRunnable != null) {
			loadMoreRunnable.stop();
			loadMoreRunnable = null;
		}
		// The whole cached list is appended to the adapter before each next-page request, then the
		// network fetch runs after it.
		ResumeList cacheData2 = serializer.loadLocalData(
				ResumeList.class, "resume" + childrenId);
		if (cacheData2 != null && cacheData2.getList() != null
				&& cacheData2.getList().size() > 0) {
			List<ResumeItem> data = cacheData2.getList();
			mAdapter.addData(data);
		}
		loadMoreRunnable = new EasyRunnable() {
			@Override
			protected void runBody(Object... args) {
				// mTotal is 0 until a refresh has produced items. In that case page 1 is fetched;
				// otherwise the page after mCurrentPage.
				getPage(mTotal == 0 ? 1 : mCurrentPage + 1, loadModeListener);
			}
		};
		ThreadPoolManager.getInstance().execute(loadMoreRunnable);
	}

	/**
	 * 获取列表总数
	 */
	public int getTotal() {
		return mTotal;
	}

	CachedHttpDataProvider.OnFinishListener refreshListener = new CachedHttpDataProvider.OnFinishListener() {

		@Override
		public void onFinish(Object data, ServiceErrorCode errorCode) {
			ResumeList resumeList = null;
			if (errorCode.isDataSuccess() && data != null) {
				// The time of the last successful refresh is recorded here.
				lastRefreshTiem = System.currentTimeMillis();

				// 获取缓存数据
				resumeList = serializer.loadLocalData(
						ResumeList.class, "resume" + childrenId);

				// Clearing and refilling keeps the same list object that was given to the adapter,
				// so notifyDataSetChanged in onFinishRefresh can show the new contents.
				if (mData != null) {
					mData.clear();
					mData.addAll(resumeList.getList());
				} else {
					mData = resumeList.getList();
				}
				if (mData.size() > 0) {
					// 设置当前页面
					mCurrentPage = 1;
					// 设置浏览总量
					mTotal = mData.size();

					onFinishRefresh();
				}
			}
		}
	};

	CachedHttpDataProvider.OnFinishListener loadModeListener = new CachedHttpDataProvider.OnFinishListener() {

		@Override
		public void onFinish(Object data, ServiceErrorCode errorCode) {
			// Runs after every load-more response, success or not: the page number and cachePage
			// both advance without inspecting data.
			mCurrentPage++;
			cachePage++;
		}
	};

	private void getPage(final int page,
			final CachedHttpDataProvider.OnFinishListener onFinishListener) {
		if (!DeviceUtils.isNetworkAvailable(mContext)) {
			onRefreshComplete(null);
			isRefreshing = false;
			onCancelLoadNextPage();
			onCancelRefresh();
			return;
		} else {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("page", page);
			map.put("size", mPageSize);
			// Same resume_type and good_resume_type rules as the all-list controller: childrenId 0
			// falls back to parentId, and 999 gets no good_resume_type.
			if (childrenId == 0) {
				map.put("resume_type", parentId);
			} else {
				map.put("resume_type", childrenId);
			}
			map.put("op", mContext.getString(R.string.inf_resume_alllist));
			// 判断好简历类型
			if (childrenId != 0 && childrenId != 999) {
				map.put("good_resume_type", childrenId);
			}

			httpHelper.setIsNeedUrlDec(true);
			httpHelper.setIsNeedHtmlDec(true);
			httpHelper.post(map, ResumeList.class,
					new TaoPengYouListener<ResumeList>() {

						@Override
						public void onError(int requestCode,
								int ajaxStatusCode, String errorMsg) {
							onRefreshComplete(null);
							isRefreshing = false;
							onCancelLoadNextPage();
							onCancelRefresh();
							return;
						}

						@Override
						public void onGetData(int requestCode,
								final ResumeList data) {
							runOnUIThread(new Runnable() {
								@Override
								public void run() {
									onRefreshComplete(null);
									isRefreshing = false;
									List<ResumeItem> list = null;
									if (data != null && data.getStatus() == 1) {
										list = data.getList();
										// A non-empty page 1 passes true to serializeData and
										// every other successful page passes false, under the same
										// cache key.
										if (page == 1 && list != null
												&& list.size() > 0) {
											serializer.serializeData(data,
													"resume" + childrenId, true);
										} else {
											serializer.serializeData(data,
													"resume" + childrenId,
													false);
										}
									}
									onFinishListener.onFinish(list,
											new ServiceErrorCode(1));
									// Trace: the refresh response runs refreshListener with
									// cachePage 1 and schedules a prefetch. That prefetch's
									// response runs loadModeListener first, raising cachePage to
									// 2, so this check fails and no further prefetch is queued.
									if (cachePage < 2) {
										// 延迟后预加载下一页
										runOnUIThread(new EasyRunnable() {
											@Override
											protected void runBody(
													Object... args) {
												// The prefetch task is stored as loadMoreRunnable,
												// so onCancelLoadNextPage and the next
												// onLoadNextPage can stop it.
												loadMoreRunnable = new EasyRunnable() {
													@Override
													protected void runBody(
															Object... args) {
														getPage(
																mTotal == 0 ? 1
																		: mCurrentPage + 1,
																loadModeListener);
													}
												};
												ThreadPoolManager
														.getInstance()
														.execute(
																loadMoreRunnable);
											}
										}, 800L);
									}
								}
							});
						}

					});
		}
	}

	@Override
	public boolean onItemLongClick(final AdapterView<?> parent, final View v,
			int position, long id) {
		GetTipsView getTipsView = new GetTipsView(mContext);
		ResumeItem resume = (ResumeItem) parent.getItemAtPosition(position);
		return true;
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Looks the item up in mData, the list rebuilt from the cache, at the tapped position.
		ResumeItem item = mData.get(position);
		if (item != null) {
			int getId = item.getId();
			mAdapter.addOnclickPosition(parent, view, position, getId);
			Intent intent = new Intent();
			intent.setClass(mContext, ResumeDetailActivity.class);
			intent.putExtra("id", getId);
			// Headhunting detail is chosen by the controller's childrenId being 999, so every row
			// in such a list opens with the same tag.
			if (childrenId == 999) {
				intent.putExtra("tag_type", "tag_headhunting");
			} else {
				intent.putExtra("tag_type", "tag_usual");
			}
			mContext.startActivity(intent);
		}
	}

}
