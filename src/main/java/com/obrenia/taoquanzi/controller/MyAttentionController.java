/*
 * Shows a dialog listing the users the current account follows and lets the user search it and
 * open a followed user's profile. showMyattention must run first, because it creates the fragment,
 * list and adapter that every callback uses. It then starts getDatas, which fetches the follow
 * list on the thread pool. A successful response replaces the local attentioner table and is shown
 * by reading that table back; a failed request shows the table unchanged. Tapping an entry fetches
 * that user's profile and hands it to ShowInfoController, whose unfollow callback removes the row.
 */
package com.obrenia.taoquanzi.controller;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.android.util.thread.EasyRunnable;
import com.obrenia.db.data.DbAttentioner;
import com.obrenia.db.data.DbFriend;
import com.obrenia.db.helper.LocationDBManager;
import com.obrenia.taoquanzi.MyApplication;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.ThreadPoolManager;
import com.obrenia.taoquanzi.adapter.MyAttentionListAdapter;
import com.obrenia.taoquanzi.data.MyAttentionerList;
import com.obrenia.taoquanzi.fragment.dialog.MyAttentionDialogFragment;
import com.obrenia.taoquanzi.http.TaoPengYouHttpHelper;
import com.obrenia.taoquanzi.http.TaoPengYouListener;
import com.obrenia.taoquanzi.utils.CharacterParser;
import com.obrenia.taoquanzi.widget.MyToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyAttentionController {

	private ShowInfoController showInfoController;
	private MyAttentionListAdapter adapter;
	private TaoPengYouHttpHelper httpHelper;
	private onClickMyAttentionViewListener listener;
	/**
	 * Full backing list for the adapter; each load replaces it with a fresh read from the local
	 * table, and searches filter against it.
	 */
	private ArrayList<DbAttentioner> SourceDateList;
	private CharacterParser characterParser;
	private Context context;
	private MyApplication application;
	private Activity activity;
	private FragmentManager fm;
	/**
	 * Replaced on every showMyattention call; its post is how profile-request results reach the UI
	 * thread.
	 */
	private MyAttentionDialogFragment fragment;

	public MyAttentionController(Context context,FragmentManager fm) {
		super();
		// Created before the other fields are assigned; its callbacks only read those fields when
		// invoked, after construction and showMyattention.
		this.listener=new onClickMyAttentionViewListener() {
			
			@Override
			public void onClickSeach(String key) {
				List<DbAttentioner> filterDateList = new ArrayList<DbAttentioner>();
				// An empty key restores the whole list by passing SourceDateList itself, not a
				// copy.
				if (TextUtils.isEmpty(key)) {
					filterDateList = SourceDateList;
				} else {
					filterDateList.clear();
					for (int i = 0; i < SourceDateList.size(); i++) {
						String name = SourceDateList.get(i).getNickname();
						// An entry matches if the key occurs anywhere in the nickname, or if
						// CharacterParser.getSelling of the nickname starts with the key; for
						// example, key "ab" matches nickname "xabc" through the first test.
						if (name.indexOf(key.toString()) != -1
								|| characterParser.getSelling(name).startsWith(
										key.toString())) {
							filterDateList.add(SourceDateList.get(i));
						}
					}
				}
				adapter.updateListView(filterDateList);
			}

			@Override
			public void onShowAttentionerInfo(final DbAttentioner data,
					final int position) {
				// The profile request runs off the UI thread and keeps the tapped position so a
				// later unfollow can remove the right row.
				ThreadPoolManager.getInstance().execute(new EasyRunnable() {

					@Override
					protected void runBody(Object... params) {
						HashMap<String, Object> param = new HashMap<String, Object>();
						param.put("username", application.getUser_2().getUserName());
						param.put("peoplename", data.getHxid());
						param.put("op", context.getString(R.string.inf_get_people_infohxid));
						httpHelper.post(param, DbFriend.class,
								new TaoPengYouListener<DbFriend>() {

									@Override
									public void onError(int requestId,
											int ajaxStatusCode, String error) {
										fragment.post(new Runnable() {
											
											@Override
											public void run() {
												MyToast.makeText(context,
														1, null,
														context.getString(R.string.bad_server),
														0);
												MyToast.show();
											}
										});
										
									}

									@Override
									public void onGetData(int requestId,
											final DbFriend data) {
										fragment.post(new Runnable() {
											
											@Override
											public void run() {
												// Status 1 opens the info dialog, -1 and -2 show a
												// toast, and any other status does nothing.
												switch (data.getStatus()) {
												case 1:
													showShowAttentionerInfo(data,position);
													break;
												case -1:
													MyToast.makeText(context,
															1, null,
															"参数不完整",
															0);
													MyToast.show();
													break;
												case -2:
													MyToast.makeText(context,
															1, null,
															"用户" + data.getMobile() + "不存在",
															0);
													MyToast.show();
													break;
												}
											}
										});
									}
								});
					}
				});
			}
		};
		this.context = context;
		// The cast requires an Activity; any other Context throws ClassCastException here.
		this.activity = (Activity) context;
		this.fm=fm;
		httpHelper = new TaoPengYouHttpHelper(activity);
		application = MyApplication.getInstance();
		characterParser = CharacterParser.getInstance();
		showInfoController=new ShowInfoController(context,fm);
	}


	public void showMyattention() {
		// getDatas starts before the adapter is built, so its callbacks check the adapter for null
		// before refreshing the list.
		fragment=new MyAttentionDialogFragment();
		SourceDateList = new ArrayList<DbAttentioner>();
		getDatas();
		adapter = new MyAttentionListAdapter(context, SourceDateList);
		fragment.setListener(listener);
		fragment.setAdapter(adapter);
		fragment.show(fm, "myattention");
	}
	private void showShowAttentionerInfo(final DbFriend data, final int position){
		showInfoController.showInfoDialogFragment(data, null, null);
		// Registers the unfollow callback together with the row position it should remove.
		showInfoController.setListener(callbackListener,position);
	}

	private void getDatas() {
		SourceDateList.clear();
		ThreadPoolManager.getInstance().execute(new EasyRunnable() {

			@Override
			protected void runBody(Object... params) {
				HashMap<String, Object> param = new HashMap<String, Object>();
				param.put("username", application.getUser_2().getUserName());
				param.put("op", context.getString(R.string.inf_follow_list));
				httpHelper.post(param, MyAttentionerList.class,
						new TaoPengYouListener<MyAttentionerList>() {

							@Override
							public void onError(int requestId, int ajaxStatusCode,
									String error) {
								activity.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										if (adapter != null) {
											// On a failed request the list falls back to whatever
											// the local table already holds.
											SourceDateList=LocationDBManager.getInstance().getAttentionerDbHelper().getFriendsList(null);
											adapter.updateListView(SourceDateList);
										}
										
									}
								});
							}

							@Override
							public void onGetData(int requestId,
									final MyAttentionerList data) {
								activity.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										List<DbAttentioner> datas = data
												.getList();
										// Delete-then-save makes the local table mirror the server
										// list, and the reread below shows exactly what was
										// stored.
										LocationDBManager
												.getInstance()
												.getAttentionerDbHelper()
												.deleteAllAttentioner();
										LocationDBManager
												.getInstance()
												.getAttentionerDbHelper()
												.saveFriend(null, datas);
										if (adapter != null) {
											SourceDateList=LocationDBManager.getInstance().getAttentionerDbHelper().getFriendsList(null);
											adapter.updateListView(SourceDateList);
										}
									}
								});
							}
						});
			}
		});

	}

	public interface onClickMyAttentionViewListener {

		public void onClickSeach(String key);

		public void onShowAttentionerInfo(DbAttentioner data, int position);
	}
	/**
	 * Removes the row from the adapter by position, then from SourceDateList by object, so the
	 * full list stays in step even when indexes differ.
	 */
	onCallbackShowinfoListener callbackListener=new onCallbackShowinfoListener() {
		
		@Override
		public void unAttention(final int posiont) {
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					DbAttentioner gone = adapter.getItem(posiont);
					adapter.removeData(posiont);
					SourceDateList.remove(gone);
					adapter.notifyDataSetChanged();
				}
			});
		}
	};
	
	public interface onCallbackShowinfoListener {
		public void unAttention(int posiont);
	}
}
