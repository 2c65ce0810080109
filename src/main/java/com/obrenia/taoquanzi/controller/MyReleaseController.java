/*
 * Drives a pull-to-refresh list of one user's published posts. Refresh and load-more each run
 * getPage on a pooled worker; getPage posts a request carrying a time cursor and page size, then
 * passes the parsed list to refreshListener or loadModeListener on the UI thread. The first
 * non-empty result builds the header and adapter through onFinishRefresh, and later results
 * replace or append adapter data. The shared isRefreshing flag stops a refresh and a load-more
 * from starting together, and the time field carries the server's cursor from one page request to
 * the next.
 */
package com.obrenia.taoquanzi.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.util.DeviceUtils;
import com.android.util.MLog;
import com.android.util.provider.CachedHttpDataProvider;
import com.android.util.provider.data.Status;
import com.android.util.service.ServiceErrorCode;
import com.android.util.thread.EasyRunnable;
import com.androidquery.AQuery;
import com.obrenia.common.ui.fragment.FragmentPullToRefreshBase;
import com.obrenia.common.ui.fragment.FragmentPullToRefreshListView;
import com.obrenia.common.ui.fragment.controller.FragmentPullToRefreshBaseController;
import com.obrenia.db.data.DbFriend;
import com.obrenia.db.helper.LocationDBManager;
import com.obrenia.taoquanzi.MyApplication;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.ThreadPoolManager;
import com.obrenia.taoquanzi.activity.ActivityDetailBuy;
import com.obrenia.taoquanzi.adapter.MyReleaseListAdapter;
import com.obrenia.taoquanzi.data.CollectData;
import com.obrenia.taoquanzi.data.MyReleaseList;
import com.obrenia.taoquanzi.data.User;
import com.obrenia.taoquanzi.fragment.dialog.DetailRecruitaDialogFragment;
import com.obrenia.taoquanzi.fragment.dialog.DetailSupplyADialogFragment;
import com.obrenia.taoquanzi.http.MyReleaseHttphelper;
import com.obrenia.taoquanzi.http.TaoPengYouHttpHelper;
import com.obrenia.taoquanzi.http.TaoPengYouListener;
import com.obrenia.taoquanzi.utils.GetTipsView;
import com.obrenia.taoquanzi.widget.MyToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyReleaseController extends
		FragmentPullToRefreshBaseController<ListView> implements
		View.OnClickListener, MyReleaseListAdapter.onClickMyReleaseItemListener {
	/**
	 * Sent as the "day" parameter of every page request.
	 */
	private int mPageSize = 0;
	private FragmentPullToRefreshListView mfPullToRefresh = null;

	private Context mContext = null;

	/**
	 * Row count: set to the size of a non-empty refresh page, and grown by each non-empty
	 * load-more page.
	 */
	private int mTotal = 0;

	private MyReleaseListAdapter mAdapter = null;

	/**
	 * Set when a refresh or load-more starts, and cleared on completion, error, the runable
	 * callback or onCancelRefresh; while it is true, new refresh and load-more requests are
	 * ignored.
	 */
	private boolean isRefreshing = false;
	private EasyRunnable loadMoreRunnable = null;

	private EasyRunnable refreshRunnable = null;
	/**
	 * Holds the most recent page received, not the full list; onFinishRefresh builds the adapter
	 * from it.
	 */
	private List<CollectData> mData;
	/**
	 * Owner of the listed posts: supplies the username for page and delete requests and the nick
	 * and avatar for the header.
	 */
	private DbFriend user;
	/**
	 * Tap debounce state: lasttime is the last accepted tap in milliseconds, and delaytime is the
	 * minimum gap between accepted taps.
	 */
	private long lasttime = 0;
	private long delaytime = 1000;

	private MyReleaseHttphelper httpHelper;
	private TaoPengYouHttpHelper taoPengYouHttpHelper;

	/**
	 * mHandler and runable are passed to every httpHelper.post call; runable ends the refresh
	 * indicator and clears the same state as the error path.
	 */
	private Handler mHandler = new Handler();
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
				}
			});
		}
	};
	/**
	 * Page cursor: 0 asks for the first page, and each successful page response sets it to the
	 * time the server returned.
	 */
	private int time;
	private FragmentManager fm;

	private AQuery aq;

	/**
	 * users comes from the application instance and is separate from the listed user; the supply
	 * dialogs take their user name from it.
	 */
	public MyReleaseController(Context context, FragmentManager fm,
			int pageSize, DbFriend user) {
		super();
		this.mContext = context;
		this.mPageSize = pageSize;
		this.user = user;
		this.fm = fm;
		aq = new AQuery(mContext);

		httpHelper = new MyReleaseHttphelper(context);
		taoPengYouHttpHelper = new TaoPengYouHttpHelper(context);

		MyApplication ap = MyApplication.getInstance();
		users = ap.getUser_2();

	}

	@Override
	public void bindFragmentPullToRefreshView(
			FragmentPullToRefreshBase<ListView> view) {
		super.bindFragmentPullToRefreshView(view);
		// The bound view must be a FragmentPullToRefreshListView, or this cast throws
		// ClassCastException.
		this.mfPullToRefresh = (FragmentPullToRefreshListView) view;
	}

	/**
	 * Does nothing until a view is bound; otherwise posts the stop to the view, using the labelled
	 * variant only when label is non-null.
	 */
	public void onRefreshComplete(final CharSequence label) {
		if (null == mfPullToRefresh)
			return;
		mfPullToRefresh.post(new Runnable() {
			@Override
			public void run() {
				if (null != label) {
					mfPullToRefresh.onRefreshComplete(label);
				} else
					mfPullToRefresh.onRefreshComplete();

			}
		});

	}

	/**
	 * Builds the list header from the user's nick and avatar, with default_avator as the fallback
	 * image, then installs a new adapter over mData. isRefreshing is cleared at once, before the
	 * posted UI work has run.
	 */
	protected void onFinishRefresh() {
		runOnUIThread(new Runnable() {

			@Override
			public void run() {

				View headView = LayoutInflater.from(mContext).inflate(
						R.layout.item_discord_myrelease_head, null);
				ImageView userAvatar = (ImageView) headView
						.findViewById(R.id.user_avatar);
				// The avatar gets no click handler here; only the skin image is routed to this
				// controller.
				userAvatar.setOnClickListener(null);
				TextView userName = (TextView) headView
						.findViewById(R.id.user_name);
				userName.setText(user.getNick());
				aq.id(userAvatar).image(user.getAvatarpic(), false, true, 0,
						R.drawable.default_avator);
				ImageView headSkin = (ImageView) headView
						.findViewById(R.id.head_skin);
				headSkin.setOnClickListener(MyReleaseController.this);
				MLog.d("MyReleaseController",
						"mfPullToRefresh="
								+ (mfPullToRefresh == null ? "null"
										: mfPullToRefresh));
				MLog.d("MyReleaseController", "headView="
						+ (headView == null ? "null" : headView));
				// Requires bindFragmentPullToRefreshView to have been called before the first
				// non-empty result arrives.
				mfPullToRefresh.setHeadView(headView);
				mAdapter = new MyReleaseListAdapter(mContext, mData, user);
				mAdapter.setListener(MyReleaseController.this);
				mfPullToRefresh.setAdapter(mAdapter);

			}
		});
		isRefreshing = false;

	}

	/**
	 * Ignored while a request is running. Otherwise cancels any load-more, stops the old refresh
	 * worker and starts a new one, which resets the cursor.
	 */
	@Override
	public void onRefresh() {

		if (!isRefreshing) {
			isRefreshing = true;

			cancelLoadNextPage();
			if (null != refreshRunnable) {
				refreshRunnable.stop();
				refreshRunnable = null;
			}
			refreshRunnable = new EasyRunnable() {

				@Override
				protected void runBody(Object... arguments) {

					// With time at 0, getPage sends an empty string for "time", which requests the
					// first page.
					time = 0;
					getPage(time, refreshListener);
				}

			};
			ThreadPoolManager.getInstance().execute(refreshRunnable);

		}
	}

	/**
	 * Keeps the current cursor, so each load-more asks for the page after the last one received.
	 * Any pending refresh or load-more worker is stopped first.
	 */
	@Override
	public void onLoadNextPage() {

		if (!isRefreshing) {
			isRefreshing = true;

			if (null != refreshRunnable) {
				refreshRunnable.stop();
				refreshRunnable = null;
			}
			if (null != loadMoreRunnable) {
				loadMoreRunnable.stop();
				loadMoreRunnable = null;
			}
			loadMoreRunnable = new EasyRunnable() {

				@Override
				protected void runBody(Object... arguments) {

					getPage(time, loadModeListener);
				}

			};
			ThreadPoolManager.getInstance().execute(loadMoreRunnable);
		}

	}

	public int getTotal() {

		return mTotal;
	}

	/**
	 * Builds the request from the cursor, page size, username and the inf_my_public operation,
	 * with HTML and URL decoding switched off. Both callbacks switch to the UI thread and clear
	 * the busy state and workers before they do anything else. Only onGetData calls l; onError
	 * leaves the list as it was.
	 */
	private void getPage(final int t, final CachedHttpDataProvider.OnFinishListener l) {
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("time", t == 0 ? "" : t);
		param.put("day", mPageSize);
		param.put("username", user.getUserName());
		param.put("op", mContext.getString(R.string.inf_my_public));
		httpHelper.setIsNeedHtmlDec(false);
		httpHelper.setIsNeedUrlDec(false);
		httpHelper.post(param, MyReleaseList.class,
				new TaoPengYouListener<MyReleaseList>() {

					@Override
					public void onError(int statusCode, int errorCode,
							String st) {
						runOnUIThread(new Runnable() {

							@Override
							public void run() {
								onRefreshComplete(null);
								isRefreshing = false;
								onCancelLoadNextPage();
								onCancelRefresh();
							}
						});

					}

					@Override
					public void onGetData(int statusCode, final MyReleaseList data) {
						runOnUIThread(new Runnable() {

							@Override
							public void run() {
								onRefreshComplete(null);
								isRefreshing = false;
								onCancelLoadNextPage();
								onCancelRefresh();
								List<CollectData> list = null;
								// When the status is not 1 or data is missing, list stays null and
								// both listeners skip it; the cursor is also left unchanged.
								if (data != null && data.getStatus() == 1) {

									list = data.getList();
									// the returned time is the cursor for the next page
									time = data.getTime();
								}

								// A ServiceErrorCode of 1 is always passed; list is null when the
								// status was not 1.
								l.onFinish(list,
										new ServiceErrorCode(1));

							}
						});

					}
				}, mHandler, runable);
	}

	/**
	 * Replaces the adapter's data with the refresh page. An empty or null page leaves the adapter
	 * and mTotal untouched. For example, a refresh returning 10 rows sets mTotal to 10.
	 */
	CachedHttpDataProvider.OnFinishListener refreshListener = new CachedHttpDataProvider.OnFinishListener() {

		@Override
		public void onFinish(Object obj, ServiceErrorCode errorCode) {
			if (errorCode.isDataSuccess() && obj != null) {
				// Unchecked cast: getPage only ever passes the CollectData list from
				// MyReleaseList, or null.
				mData = (List<CollectData>) obj;
				if (mData.size() > 0) {
					mTotal = mData.size();
					if (mAdapter == null) {
						onFinishRefresh();
					} else {
						mAdapter.setData(mData);
						mAdapter.notifyDataSetChanged();
					}
				}

			}
		}
	};

	/**
	 * Appends a load-more page. For example, mTotal 10 plus a page of 8 rows gives 18. If no
	 * adapter exists yet, because no earlier refresh returned rows, onFinishRefresh builds one
	 * from this page alone.
	 */
	CachedHttpDataProvider.OnFinishListener loadModeListener = new CachedHttpDataProvider.OnFinishListener() {

		@Override
		public void onFinish(Object obj, ServiceErrorCode errorCode) {
			if (errorCode.isDataSuccess() && obj != null) {
				mData = (List<CollectData>) obj;
				if (mData.size() > 0) {
					mTotal = mTotal + mData.size();
					if (mAdapter == null) {
						onFinishRefresh();
					} else {
						runOnUIThread(new Runnable() {

							@Override
							public void run() {

								// mData points at the new page here, so only those rows are
								// appended.
								mAdapter.addDatas(mData);
								mAdapter.notifyDataSetChanged();

							}
						});
					}
				}
			}
		}
	};

	/**
	 * Clears isRefreshing, unlike onCancelLoadNextPage, which only stops its worker.
	 */
	@Override
	public void onCancelRefresh() {

		if (null != refreshRunnable) {
			refreshRunnable.stop();
			refreshRunnable = null;
		}
		isRefreshing = false;
	}

	@Override
	public void onCancelLoadNextPage() {
		if (null != loadMoreRunnable) {
			loadMoreRunnable.stop();
			loadMoreRunnable = null;
		}
	}

	@Override
	public void onClick(View arg0) {

	}

	private User users;

	/**
	 * Accepts a tap only if at least delaytime has passed since the last accepted tap. For
	 * example, with lasttime at 1000 ms, a tap at 1500 ms is dropped (gap 500) and a tap at 2000
	 * ms is accepted. Categories "6" and "cbuy" open ActivityDetailBuy, "5" and "csell" open the
	 * supply dialog tagged "5", and "job" and "cjob" open the recruit dialog tagged "job". Any
	 * other category does nothing.
	 */
	@Override
	public void onClick(final CollectData data) {
		// ignore clicks that come within delaytime of the previous one
		if (System.currentTimeMillis() - lasttime >= delaytime) {
			lasttime = System.currentTimeMillis();

		} else {
			return;
		}
		runOnUIThread(new Runnable() {

			@Override
			public void run() {
				if (data.getCateid().equals("6")) {
					Intent it = new Intent(mContext, ActivityDetailBuy.class);
					it.putExtra("itemid", data.getItemid());
					mContext.startActivity(it);

				} else if (data.getCateid().equals("5")) {
					DetailSupplyADialogFragment supplyADialog = new DetailSupplyADialogFragment();
					// Supply dialogs take the name from users, while the recruit dialogs below
					// take it from user.
					supplyADialog.setParams(data.getItemid(), users.getUserName(), fm);
					supplyADialog.show(fm, "5");

				} else if (data.getCateid().equals("job")) {
					DetailRecruitaDialogFragment fragment = new DetailRecruitaDialogFragment();
					fragment.setParams(data.getItemid(), user.getUserName(), fm);
					fragment.show(fm, "job");
				} else if (data.getCateid().equals("cbuy")) {
					Intent it = new Intent(mContext, ActivityDetailBuy.class);
					it.putExtra("itemid", data.getItemid());
					mContext.startActivity(it);

				} else if (data.getCateid().equals("csell")) {
					DetailSupplyADialogFragment supplyADialog = new DetailSupplyADialogFragment();
					supplyADialog.setParams(data.getItemid(), users.getUserName(), fm);
					supplyADialog.show(fm, "5");

				} else if (data.getCateid().equals("cjob")) {
					DetailRecruitaDialogFragment fragment = new DetailRecruitaDialogFragment();
					fragment.setParams(data.getItemid(), user.getUserName(), fm);
					fragment.show(fm, "job");
				}
			}
		});

	}

	/**
	 * Category "6" gets a two-button dialog (toggle finished, delete); every other category gets
	 * only a delete button. Each action checks the network first and shows the bad_network toast
	 * when it is offline.
	 */
	@Override
	public void onlongClick(final CollectData item, String topic,
			final int position) {

		if (item.getCateid().equals("6")) {

			final GetTipsView tipsView = new GetTipsView(mContext);
			List<String> btnNames = new ArrayList<String>();
			// The first button's label depends on the current flag: 0 offers to mark the post
			// finished, and any other value offers to undo that.
			if (item.getIs_finish() == 0) {

				btnNames.add("标记完成");

			} else {
				btnNames.add("取消完成");
			}
			btnNames.add("删除发布");
			// Listeners must be added in the same order as btnNames: index 0 toggles finished,
			// index 1 deletes.
			List<View.OnClickListener> onclicks = new ArrayList<View.OnClickListener>();
			onclicks.add(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					tipsView.dismissDialog();
					if (!DeviceUtils.isNetworkAvailable(mContext)) {
						MyToast.makeText(mContext, Toast.LENGTH_LONG, null,
								mContext.getString(R.string.bad_network),
								Toast.LENGTH_SHORT);
						MyToast.show();

					} else {
						ThreadPoolManager.getInstance().execute(
								new EasyRunnable() {

									@Override
									protected void runBody(Object... arguments) {

										HashMap<String, Object> param = new HashMap<String, Object>();
										param.put("itemid", item.getItemid());
										// Sends the inverse of the current flag: 0 becomes 1, and
										// any other value becomes 0.
										param.put("is_finish",
												item.getIs_finish() == 0 ? 1
														: 0);
										param.put(
												"op",
												mContext.getString(R.string.inf_buy_update));

										taoPengYouHttpHelper.post(param,
												Status.class,
												new TaoPengYouListener<Status>() {

													@Override
													public void onError(
															int statusCode,
															int errorCode,
															String st) {

													}

													@Override
													public void onGetData(
															int statusCode,
															final Status object) {
														// The row at position is flipped only when the server
														// returned status 1.
														runOnUIThread(new Runnable() {

															@Override
															public void run() {
																if (object == null || object.getStatus() != 1)
																	return;
																// Runs only when the server returned status 1. It
																// writes the same inverted value that was sent into
																// the adapter row at position.
																mAdapter.getItem(
																		position)
																		.setIs_finish(
																				item.getIs_finish() == 0 ? 1
																						: 0);
																mAdapter.notifyDataSetChanged();
															}
														});
													}
												});

									}
								});
					}
				}
			});
			onclicks.add(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					tipsView.dismissDialog();
					if (!DeviceUtils.isNetworkAvailable(mContext)) {
						MyToast.makeText(mContext, Toast.LENGTH_LONG, null,
								mContext.getString(R.string.bad_network),
								Toast.LENGTH_SHORT);
						MyToast.show();

					} else {
						ThreadPoolManager.getInstance().execute(
								new EasyRunnable() {

									@Override
									protected void runBody(Object... arguments) {

										HashMap<String, Object> param = new HashMap<String, Object>();
										param.put("itemid", item.getItemid());
										param.put("username",
												user.getUserName());
										param.put("cateid", item.getCateid());
										param.put(
												"op",
												mContext.getString(R.string.inf_del_mypublic));

										taoPengYouHttpHelper.post(param,
												Status.class,
												new TaoPengYouListener<Status>() {

													@Override
													public void onError(
															int statusCode,
															int errorCode,
															String st) {
														runOnUIThread(new Runnable() {

															@Override
															public void run() {
																MyToast.makeText(
																		mContext,
																		Toast.LENGTH_LONG,
																		null,
																		"删除失败，请重试",
																		Toast.LENGTH_SHORT);
																MyToast.show();
															}
														});

													}

													@Override
													public void onGetData(
															int statusCode,
															final Status s) {
														runOnUIThread(new Runnable() {

															@Override
															public void run() {
																// On status 1, the controller shows the success
																// toast, notifies the discover list if needed, and
																// drops the row. Any other status only shows the
																// failure toast.
																if (s.getStatus() == 1) {
																	MyToast.makeText(
																			mContext,
																			Toast.LENGTH_LONG,
																			null,
																			"删除成功",
																			Toast.LENGTH_SHORT);
																	MyToast.show();
																	// map the category to its shared counterpart
																	String shareid = "";
																	// Categories other than "6", "5" and "job" leave
																	// shareid as the empty string.
																	switch (item.getCateid()) {
																	case "6":
																		shareid = "cbuy";
																		break;
																	case "5":
																		shareid = "csell";
																		break;
																	case "job":
																		shareid = "cjob";
																		break;
																	}

																	// The discover database helper is queried with the
																	// item id under both its own category and the mapped
																	// one; only when it reports true is the refresh
																	// broadcast sent with the itemid and cateid extras.
																	if (LocationDBManager
																			.getInstance()
																			.getDiscoverDbHelper()
																			.isExistItemID(
																					item.getItemid(),
																					item.getCateid(),
																					item.getItemid(),
																					shareid)) {
																		Intent i = new Intent(
																				"com.taoquanzi.reflesh_disscover");

																		i.putExtra(
																				"itemid",
																				item.getItemid());
																		i.putExtra(
																				"cateid",
																				item.getCateid());
																		mContext.sendBroadcast(i);
																	}
																	// The row is removed locally only after the server
																	// has confirmed the delete.
																	mAdapter.remove(item);
																	mAdapter.notifyDataSetChanged();
																} else {
																	MyToast.makeText(
																			mContext,
																			Toast.LENGTH_LONG,
																			null,
																			"删除失败，请重试",
																			Toast.LENGTH_SHORT);
																	MyToast.show();
																}

															}
														});
													}
												});

									}
								});
					}

				}
			});
			// Labels and listeners are matched by index in the dialog.
			tipsView.showDialog(2, topic, btnNames, onclicks);
		} else {
			// Same delete request as the category "6" path, but the success toast comes after the
			// broadcast instead of before it.
			final GetTipsView tipsView = new GetTipsView(mContext);

			tipsView.showDialog(topic, "删除发布", new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					tipsView.dismissDialog();
					if (!DeviceUtils.isNetworkAvailable(mContext)) {
						MyToast.makeText(mContext, Toast.LENGTH_LONG, null,
								mContext.getString(R.string.bad_network),
								Toast.LENGTH_SHORT);
						MyToast.show();

					} else {
						ThreadPoolManager.getInstance().execute(
								new EasyRunnable() {

									@Override
									protected void runBody(Object... arguments) {

										HashMap<String, Object> param = new HashMap<String, Object>();
										param.put("itemid", item.getItemid());
										param.put("username",
												user.getUserName());
										param.put("cateid", item.getCateid());
										param.put(
												"op",
												mContext.getString(R.string.inf_del_mypublic));

										taoPengYouHttpHelper.post(param,
												Status.class,
												new TaoPengYouListener<Status>() {

													@Override
													public void onError(
															int statusCode,
															int errorCode,
															String st) {
														runOnUIThread(new Runnable() {

															@Override
															public void run() {
																MyToast.makeText(
																		mContext,
																		Toast.LENGTH_LONG,
																		null,
																		"删除失败，请重试",
																		Toast.LENGTH_SHORT);
																MyToast.show();
															}
														});

													}

													@Override
													public void onGetData(
															int statusCode,
															final Status s) {
														runOnUIThread(new Runnable() {

															@Override
															public void run() {
																if (s.getStatus() == 1) {

																	// Same category mapping as in the category "6"
																	// delete path.
																	String shareid = "";
																	switch (item.getCateid()) {
																	case "6":
																		shareid = "cbuy";
																		break;
																	case "5":
																		shareid = "csell";
																		break;
																	case "job":
																		shareid = "cjob";
																		break;
																	}

																	if (LocationDBManager
																			.getInstance()
																			.getDiscoverDbHelper()
																			.isExistItemID(
																					item.getItemid(),
																					item.getCateid(),
																					item.getItemid(),
																					shareid)) {
																		Intent i = new Intent();
																		i.setAction("com.taoquanzi.reflesh_disscover");

																		i.putExtra(
																				"cateid",
																				item.getCateid());
																		i.putExtra(
																				"itemid",
																				item.getItemid());
																		mContext.sendBroadcast(i);
																	}
																	MyToast.makeText(
																			mContext,
																			Toast.LENGTH_LONG,
																			null,
																			"删除成功",
																			Toast.LENGTH_SHORT);
																	MyToast.show();

																	mAdapter.remove(item);
																	mAdapter.notifyDataSetChanged();
																} else {
																	MyToast.makeText(
																			mContext,
																			Toast.LENGTH_LONG,
																			null,
																			"删除失败，请重试",
																			Toast.LENGTH_SHORT);
																	MyToast.show();
																}
															}
														});
													}
												});

									}
								});
					}
				}
			});

		}

	}

}
