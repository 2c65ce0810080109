/*
 * Lists the current user's resumes and keeps the list in sync with add, view and delete actions.
 * onCreate registers a receiver for ACTION_RESUME and builds the list with a non-selectable "add
 * resume" footer. It then starts a refresh; onRefresh reloads the whole list through getListData,
 * and so does any ACTION_RESUME broadcast whose TAG_RETURN_STATUS extra is true. A long press
 * confirms and then deletes a resume on the server, and a tap opens it in AddMyResumeActivity. The
 * add-resume footer is shown only while fewer than three resumes are listed.
 */
package com.obrenia.taoquanzi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.android.util.provider.data.Status;
import com.android.util.thread.EasyRunnable;
import com.obrenia.common.ui.activity.BaseFragmentActivity;
import com.obrenia.common.ui.widget.GuideBar;
import com.obrenia.common.ui.xlistview.XListView;
import com.obrenia.taoquanzi.MyApplication;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.ThreadPoolManager;
import com.obrenia.taoquanzi.adapter.MyResumeItemAdapter;
import com.obrenia.taoquanzi.data.MyResumeList;
import com.obrenia.taoquanzi.data.User;
import com.obrenia.taoquanzi.http.TaoPengYouHttpHelper;
import com.obrenia.taoquanzi.http.TaoPengYouListener;
import com.obrenia.taoquanzi.utils.GetTipsView;
import com.obrenia.taoquanzi.widget.MyToast;

import java.util.HashMap;

public class MyResumeListActivity extends BaseFragmentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private GuideBar bar;
	private XListView xlistview;
	private TaoPengYouHttpHelper httpHelper;
	private MyResumeItemAdapter mAdapter;
	private MyResumeList mData;
	private RelativeLayout item_addresume;
	/**
	 * Taken from MyApplication in onCreate; its user name is sent as "uid" when the list loads.
	 */
	private User user;
	private ResumeListRefresh mReceiver;
	/**
	 * Action this screen listens for. The sender must also set TAG_RETURN_STATUS to true, or no
	 * reload happens.
	 */
	public static final String ACTION_RESUME = "action_resume";
	public static final String TAG_RETURN_STATUS = "add_resume_status";
	private GetTipsView dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver is registered for the activity's whole life and unregistered in onDestroy.
		registerMessageReceiver();
		setContentView(R.layout.activity_resume_list);
		httpHelper = new TaoPengYouHttpHelper(this);
		MyApplication ap = MyApplication.getInstance();
		user = ap.getUser_2();
		init();

	}

	private void init() {
		bar = (GuideBar) findViewById(R.id.bar);
		bar.setOnLeftViewClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		bar.setCenterText(R.string.resume_myresumelist);
		bar.setRightViewVisible(false);
		xlistview = (XListView) findViewById(R.id.xlistview);
		xlistview.setDivider(getResources().getDrawable(R.drawable.job_divide));
		View footview = View.inflate(this, R.layout.footerview_addresume, null);
		item_addresume = (RelativeLayout) footview
				.findViewById(R.id.item_addresume);
		item_addresume.setOnClickListener(this);
		// Passing false for isSelectable keeps footer taps out of onItemClick; the footer's own
		// click listener handles them instead.
		xlistview.addFooterView(footview, null, false);
		// init runs before any load, so mData is still null here and the footer starts out
		// visible.
		if (mData == null) {
			item_addresume.setVisibility(View.VISIBLE);
		} else {
			if (mData.getList().size() < 3) {
				item_addresume.setVisibility(View.VISIBLE);
			}
		}

		xlistview.setPullLoadEnable(false);
		xlistview.setPullRefreshEnable(true);
		xlistview.setOnItemClickListener(this);
		xlistview.setXListViewListener(this);
		xlistview
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, final long id) {
						dialog = new GetTipsView(MyResumeListActivity.this);
						// The row id, not the position, is used as the index into mData's list.
						// This relies on the adapter's item ids matching list indices.
						String title = mData.getList().get((int) id)
								.getResume_type();
						final int resumeId = mData.getList().get((int) id)
								.getId();
						// The dialog's confirm action deletes by server id and then removes the
						// local row at the same index.
						dialog.showDialog("删除简历", "删除" + title,
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										deleteResume(resumeId, (int) id);
									}
								});
						return true;
					}
				});
		xlistview.autoRefresh();

	}

	// 删除简历
	private void deleteResume(final int id, final int position) {
		// Posts a delete request off the UI thread. A null response only dismisses the dialog.
		// Status 1 removes the row locally and re-evaluates the footer; any other status shows a
		// failure toast.
		ThreadPoolManager.getInstance().execute(new EasyRunnable() {

			@Override
			protected void runBody(Object... params) {
				HashMap<String, Object> mParms = new HashMap<String, Object>();
				mParms.put("op",
						getResources().getString(R.string.inf_resume_delone));
				mParms.put("id", id);
				httpHelper.setIsNeedUrlDec(true);
				httpHelper.post(mParms, Status.class,
						new TaoPengYouListener<Status>() {

							@Override
							public void onError(int requestId,
									int ajaxStatusCode, String error) {

							}

							@Override
							public void onGetData(int requestId, Status object) {
								dialog.dismissDialog();
								if (object != null) {
									if (1 == object.getStatus()) {
										MyToast.makeText(MyResumeListActivity.this,
												1, null, "删除成功", 0);
										MyToast.show();
										mData.getList().remove(position);
										mAdapter.notifyDataSetChanged();
										// Example: with 3 resumes, deleting one leaves 2, so the
										// add row becomes visible again.
										if (mData.getList().size() < 3) {
											item_addresume
													.setVisibility(View.VISIBLE);
										} else {
											item_addresume
													.setVisibility(View.GONE);
										}
									} else {
										MyToast.makeText(MyResumeListActivity.this,
												1, null, "删除失败", 0);
										MyToast.show();
									}
								}
							}

						});

			}

		});
	}

	private void getListData() {
		ThreadPoolManager.getInstance().execute(new EasyRunnable() {

			@Override
			protected void runBody(Object... params) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				// Only "op" and the user's name are sent; this request has no paging parameters.
				map.put("op", "resume_mylist");
				map.put("uid", user.getUserName());
				httpHelper.setIsNeedUrlDec(true);
				httpHelper.post(map, MyResumeList.class,
						new TaoPengYouListener<MyResumeList>() {

							@Override
							public void onError(int requestId,
									int ajaxStatusCode, String error) {
								// Both outcomes stop the refresh animation after 2000 ms.
								xlistview.postDelayed(new Runnable() {

									@Override
									public void run() {
										xlistview.stopRefresh();
									}
								}, 2000);
							}

							@Override
							public void onGetData(int requestId,
									MyResumeList object) {
								xlistview.postDelayed(new Runnable() {

									@Override
									public void run() {
										xlistview.stopRefresh();
									}
								}, 2000);
								if (object != null) {
									// The first load, or a load after mData's list is null,
									// replaces mData and creates a new adapter. Otherwise the
									// existing list is cleared and refilled, because the adapter
									// holds a reference to that list. Each load is a full reload,
									// not an append.
									if (mData == null||mData.getList()==null) {
										mData = object;
										mAdapter = new MyResumeItemAdapter(
												MyResumeListActivity.this,
												mData.getList());
										xlistview.setAdapter(mAdapter);
									} else {
										if(mData.getList().size()>0){
											mData.getList().clear();
										}
										mData.getList().addAll(object.getList());
										mAdapter.notifyDataSetChanged();
									}
								}
								// Example: 2 resumes shows the add row; 3 or more makes it
								// INVISIBLE, so it keeps its space in the footer.
								if (mData != null) {
									if (mData.getList().size() < 3) {
										item_addresume
												.setVisibility(View.VISIBLE);
									} else {
										item_addresume
												.setVisibility(View.INVISIBLE);
									}
								} else {
									item_addresume.setVisibility(View.VISIBLE);
								}
							}

						});

			}

		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterMessageReceiver();
	}

	private void registerMessageReceiver() {
		mReceiver = new ResumeListRefresh();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(ACTION_RESUME);
		registerReceiver(mReceiver, filter);
	}

	private void unRegisterMessageReceiver() {
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
	}

	private class ResumeListRefresh extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// If the extra is missing it defaults to false, and the list is not reloaded.
			boolean isSuccess = intent
					.getBooleanExtra(TAG_RETURN_STATUS, false);
			if (isSuccess) {
				getListData();
			}

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_addresume:
			Intent intent = new Intent();
			intent.setClass(this, AddMyResumeActivity.class);
			// The same target activity is opened with type "add_resume" here and "check_resume"
			// from a row tap.
			intent.putExtra("type", "add_resume");
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		intent.setClass(this, AddMyResumeActivity.class);
		intent.putExtra("type", "check_resume");
		// The id is again used as a list index. A resume id of -1 sends no "id" extra.
		int currentid = mData.getList().get((int) id).getId();
		if (currentid != -1) {
			intent.putExtra("id", currentid);
		}
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		getListData();

	}

	/**
	 * Pull-to-load is disabled in init, so this callback is left empty.
	 */
	@Override
	public void onLoadMore() {

	}
}
