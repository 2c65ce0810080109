/*
 * Drives a pull-to-refresh list of public chat groups, fetched from the EaseMob server one cursor
 * page at a time and shown in a ListView. onRefresh and onLoadNextPage schedule a thread-pool task
 * that calls getPage with a listener. getPage makes the blocking server call, wraps each group
 * with a one-letter header, advances the cursor and page count, then merges the results into mData
 * on the UI thread and hands them to the listener, which installs or notifies the adapter. The
 * isRefreshing flag blocks overlapping requests. A 10-second timeout runnable ends the spinner if
 * the server never answers. Tapping an item opens the group's detail screen, at most once per
 * delaytime.
 */
package com.obrenia.taoquanzi.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.util.DeviceUtils;
import com.android.util.provider.CachedHttpDataProvider;
import com.android.util.service.ServiceErrorCode;
import com.android.util.thread.EasyRunnable;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMCursorResult;
import com.easemob.chat.EMGroupInfo;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.obrenia.common.ui.fragment.FragmentPullToRefreshAdapterViewBase;
import com.obrenia.common.ui.fragment.FragmentPullToRefreshBase;
import com.obrenia.common.ui.fragment.controller.FragmentPullToRefreshBaseController;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.ThreadPoolManager;
import com.obrenia.taoquanzi.activity.GroupSimpleDetailActivity;
import com.obrenia.taoquanzi.adapter.SimpleGroupAdapter;
import com.obrenia.taoquanzi.data.SimpleEMGroupInfo;
import com.obrenia.taoquanzi.utils.CharacterParser;
import com.obrenia.taoquanzi.utils.GroupSimplePinyinComparator;
import com.obrenia.taoquanzi.widget.MyToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PublicGroupListController extends
		FragmentPullToRefreshBaseController<ListView> implements
		AdapterView.OnItemClickListener {

	/**
	 * Shared list behind the adapter; getPage appends to it on the UI thread and passes this same
	 * list back to the listeners.
	 */
	private List<SimpleEMGroupInfo> mData;
	/**
	 * Number of pages fetched since the last refresh; 0 makes getPage send a null cursor and
	 * replace the list.
	 */
	private int mPage = 0;
	/**
	 * Cursor returned with the last page; if it is null while mPage is not 0, getPage reports no
	 * more data without calling the server.
	 */
	private String cursors = null;
	/**
	 * Page size sent to the server; the constructor always overwrites the default of 12.
	 */
	private int pageNum = 12;
	private FragmentPullToRefreshAdapterViewBase<ListView> mfPullToRefresh = null;
	private Context mContext = null;
	private SimpleGroupAdapter mAdapter = null;
	/**
	 * Set by onRefresh and onLoadNextPage and cleared by every completion path of getPage and by
	 * onCancelRefresh, so only one request runs at a time.
	 */
	private boolean isRefreshing = false;

	private EasyRunnable loadMoreRunnable = null;
	private EasyRunnable refreshRunnable = null;
	/**
	 * lasttime and delaytime debounce item clicks: a tap within 1000 ms of the last accepted one
	 * is ignored.
	 */
	private long lasttime = 0;
	private long delaytime = 1000;
	
	/**
	 * Created with no Looper argument, so it binds to the constructing thread; it only posts and
	 * removes the timeout runnable.
	 */
	private Handler mHandler = new Handler();
	
	// Timeout fallback: ends the refresh if the server does not answer in time
	Runnable runable = new Runnable() {

		@Override
		public void run() {
			 // getPage posts this 10 s before its server call, and the success, null-result and
			 // exception paths remove it, so it only fires if the call hangs.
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
	
	private CharacterParser characterParser;
	private GroupSimplePinyinComparator pinyinComparator;

	public PublicGroupListController(Context mContext, int pageNum) {
		this.mContext = mContext;
		this.pageNum = pageNum;
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new GroupSimplePinyinComparator();
		mData = new ArrayList<SimpleEMGroupInfo>();
	}

	@Override
	public void bindFragmentPullToRefreshView(
			FragmentPullToRefreshBase<ListView> f) {
		mfPullToRefresh = (FragmentPullToRefreshAdapterViewBase<ListView>) f;
		mfPullToRefresh.setOnItemClickListener(this);
		super.bindFragmentPullToRefreshView(f);
	}

	/**
	 * Posts to the view so the widget is updated on its own thread; a non-null s is passed on as
	 * the completion label.
	 */
	public void onRefreshComplete(final CharSequence s) {
		if (mfPullToRefresh != null) {
			mfPullToRefresh.post(new Runnable() {

				@Override
				public void run() {
					if (s != null)
						mfPullToRefresh.onRefreshComplete(s);
					else
						mfPullToRefresh.onRefreshComplete();
				}
			});
		}
	}

	/**
	 * Runs after getPage has merged a page into mData, and rebuilds the adapter only when the list
	 * is non-empty.
	 */
	CachedHttpDataProvider.OnFinishListener refreshListener = new CachedHttpDataProvider.OnFinishListener() {

		@Override
		public void onFinish(Object data, ServiceErrorCode ec) {
			if (ec.isDataSuccess() && data != null) {
				mData = (List<SimpleEMGroupInfo>) data;
				if (mData.size() > 0)
					onFinishRefresh();
			}
		}
	};

	/**
	 * Builds a new adapter on every call. isRefreshing is cleared at once, before the posted
	 * adapter swap has run.
	 */
	protected void onFinishRefresh() {
		runOnUIThread(new Runnable() {

			@Override
			public void run() {
				mAdapter = new SimpleGroupAdapter(mContext, mData);
				mfPullToRefresh.setAdapter(mAdapter);
			}
		});
		isRefreshing = false;
	}

	/**
	 * Stops any pending next-page load and the previous refresh task. The new pool task is created
	 * only when the callback below runs, so refreshRunnable stays null until then.
	 */
	@Override
	public void onRefresh() {
		if (!isRefreshing) {
			isRefreshing = true;
			cancelLoadNextPage();
			if (refreshRunnable != null) {
				refreshRunnable.stop();
				refreshRunnable = null;
			}
			runOnUIThread(new EasyRunnable() {

				@Override
				protected void runBody(Object... params) {
					refreshRunnable = new EasyRunnable() {

						@Override
						protected void runBody(Object... params) {
							// Resetting the page here makes getPage send a null cursor and refill
							// mData from empty.
							mPage = 0;
							getPage(mPage, refreshListener);
						}
					};
					ThreadPoolManager.getInstance().execute(refreshRunnable);
				}
			}, 1500);
		}

	}

	/**
	 * The first non-empty page with no adapter installs one through onFinishRefresh; later pages
	 * only notify the existing adapter.
	 */
	CachedHttpDataProvider.OnFinishListener loadModeListener = new CachedHttpDataProvider.OnFinishListener() {

		@Override
		public void onFinish(Object data, ServiceErrorCode ec) {
			if (ec.isDataSuccess() && data != null) {
				mData = (List<SimpleEMGroupInfo>) data;
				if (mData.size() > 0) {
					if (mAdapter == null) {
						onFinishRefresh();
					} else {
						runOnUIThread(new Runnable() {

							@Override
							public void run() {
								mAdapter.notifyDataSetChanged();
							}
						});
					}
				}
			}
		}
	};

	/**
	 * Leaves mPage and cursors untouched, so getPage continues from the stored cursor instead of
	 * restarting.
	 */
	@Override
	public void onLoadNextPage() {
		if (!isRefreshing) {
			isRefreshing = true;
			if (refreshRunnable != null) {
				refreshRunnable.stop();
				refreshRunnable = null;
			}

			if (loadMoreRunnable != null) {
				loadMoreRunnable.stop();
				loadMoreRunnable = null;
			}
			runOnUIThread(new EasyRunnable() {

				@Override
				protected void runBody(Object... params) {
					loadMoreRunnable = new EasyRunnable() {

						@Override
						protected void runBody(Object... params) {
							getPage(mPage, loadModeListener);
						}
					};
					ThreadPoolManager.getInstance()
							.execute(loadMoreRunnable);
				}
			}, 1500);
		}
	}

	/**
	 * Runs on a pool thread. For example, with a page size of 12, a refresh sends a null cursor,
	 * gets 12 groups and cursor C, and sets mPage to 1. The next load sends C, and if the server
	 * then returns a null cursor, the following load stops in the no-more-data branch.
	 */
	private void getPage(int page, final CachedHttpDataProvider.OnFinishListener l) {
		if (!EMChatManager.getInstance().isConnected()) {
			runOnUIThread(new Runnable() {

				@Override
				public void run() {
					onRefreshComplete(null);
					isRefreshing = false;
					MyToast.makeText(mContext, 1, null, "获取群列表失败，请检查网络。", 0);
					MyToast.show();
				}
			});

		} else if(page != 0 && cursors == null){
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
		}else {
			// Scheduled before the blocking call, so a hang still ends the spinner through
			// runable.
			mHandler.postDelayed(runable, 10 * 1000);
			try {
				EMCursorResult<EMGroupInfo> temp = EMGroupManager.getInstance()
						.getPublicGroupsFromServer(pageNum, page == 0 ? null : cursors);
				if(temp != null && temp.getData()!= null){
					List<EMGroupInfo> glist = temp.getData();
					final List<SimpleEMGroupInfo> fetched = new ArrayList<SimpleEMGroupInfo>();
					// Captured before mPage++, so the UI callback knows whether this page replaces
					// the list.
					final boolean firstPage = page == 0;
					// Stored even when the page is empty, so a null cursor here ends paging.
					cursors = temp.getCursor();
					for (EMGroupInfo item : glist) {
						SimpleEMGroupInfo data = new SimpleEMGroupInfo();
						data.setEmGroupInfo(item);
						// An empty name gets "#". Otherwise the first character of getSelling is
						// uppercased and kept only if it is a letter A–Z, so a spelling starting
						// with "b" gives "B" and one starting with a digit gives "#".
						if (TextUtils.isEmpty(item.getGroupName())) {
							data.setHeader("#");
						} else {
							String sortString = characterParser
									.getSelling(item.getGroupName()).substring(0, 1)
									.toUpperCase(Locale.getDefault());
							if (sortString.matches("[A-Z]")) {
								data.setHeader(sortString.toUpperCase(Locale.getDefault()));
							} else {
								data.setHeader("#");
							}
						}
						fetched.add(data);

					}
					mPage++;
					runOnUIThread(new Runnable() {
						
						@Override
						public void run() {
							onRefreshComplete(null);
							isRefreshing = false;
							mHandler.removeCallbacks(runable);
							// Clears the list only when a first page returned groups, so an empty
							// refresh keeps the old rows.
							if (firstPage && fetched.size() > 0)
								mData.clear();
							mData.addAll(fetched);
							// The listener receives the whole merged mData, not just this page.
							l.onFinish(mData, new ServiceErrorCode(1));
						}
					});
					
				}else{
					runOnUIThread(new Runnable() {
						
						@Override
						public void run() {
							mHandler.removeCallbacks(runable);
							onRefreshComplete(null);
							isRefreshing = false;
							MyToast.makeText(mContext, 1, null, "获取群列表失败", 0);
							MyToast.show();
						}
					});							
				}
			} catch (EaseMobException e) {
				e.printStackTrace();
				runOnUIThread(new Runnable() {
					
					@Override
					public void run() {
						onRefreshComplete(null);
						isRefreshing = false;
						onCancelLoadNextPage();
						onCancelRefresh();
						mHandler.removeCallbacks(runable);
						if (!DeviceUtils.isNetworkAvailable(mContext)) {
							MyToast.makeText(mContext, 1, null, "请检查网络", 0);
							MyToast.show();
						}
					}
				});
				
			}
		}
	}

	/**
	 * Unlike onCancelLoadNextPage, this also clears isRefreshing.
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

	/**
	 * position indexes mData directly. The network is checked first and the chat connection
	 * second, and only then is the detail screen opened with the group in the "groupinfo" extra.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (System.currentTimeMillis() - lasttime >= delaytime) {
			lasttime = System.currentTimeMillis();
			SimpleEMGroupInfo item = mData.get(position);
			if (item != null) {
				if (!DeviceUtils.isNetworkAvailable(mContext)) {
					MyToast.makeText(mContext, 1, null,
							mContext.getString(R.string.bad_network), 0);
					MyToast.show();
				} else if (!EMChatManager.getInstance().isConnected()) {
					MyToast.makeText(mContext, 1, null,
							mContext.getString(R.string.bad_server), 0);
					MyToast.show();
				} else {
					Intent i = new Intent();
					i.setClass(mContext, GroupSimpleDetailActivity.class);
					i.putExtra("groupinfo", item.getEmGroupInfo());
					mContext.startActivity(i);
				}
			}
		}

	}

}
