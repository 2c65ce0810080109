/*
 * Shares a ShareArticle, passed as the "shareFromTPY" extra, with one chat friend, or hands it on
 * to a group picker. The list holds friends from FriendsManager, minus two special keys and null
 * values, sorted by pinyin, with a "chooseGroup" pseudo-entry at the top. Tapping that entry opens
 * ShareGroupsActivity with the same article. Tapping a friend opens a ShareDetailDialog, and
 * confirming it sends a link message with a JSON payload, then the optional note. Every outcome
 * after sending ends in a toast and finish.
 */
package com.obrenia.taoquanzi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.obrenia.common.ui.activity.BaseFragmentActivity;
import com.obrenia.db.data.DbFriend;
import com.obrenia.taoquanzi.ChatHelper;
import com.obrenia.taoquanzi.JpushHelper;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.adapter.ShareFriendListAdapter;
import com.obrenia.taoquanzi.controller.FriendsManager;
import com.obrenia.taoquanzi.data.ShareArticle;
import com.obrenia.taoquanzi.utils.PinyinComparator;
import com.obrenia.taoquanzi.widget.MyToast;
import com.obrenia.taoquanzi.widget.ShareDetailDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityShare extends BaseFragmentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private RelativeLayout back;
	private ListView listView;
	private ShareArticle shareArticle;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		shareArticle = (ShareArticle) getIntent().getSerializableExtra(
				"shareFromTPY");
		if (shareArticle == null) {
			Toast.makeText(this, "分享拒绝", Toast.LENGTH_SHORT).show();
			finish();
		}
		back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(this);
		initData();
	}

	private void initData() {
		ArrayList<DbFriend> SourceDateList = new ArrayList<DbFriend>();
		Map<String, DbFriend> users = FriendsManager.getInstance()
				.getFriendsAuto();
		Iterator<Map.Entry<String, DbFriend>> iterator = users.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, DbFriend> entry = iterator.next();
			// These two keys hold non-friend entries in the friends map, so they, along with null
			// values, never reach the share list.
			if(!entry.getKey().equals("new_notification")&&!entry.getKey().equals("item_groups")&&entry.getValue()!=null){
				SourceDateList.add(entry.getValue());
			}
		}
		// 根据a-z进行排序源数据
		Collections.sort(SourceDateList, new PinyinComparator());
		// 添加一个群
		DbFriend group = new DbFriend();
		// onItemClick looks for this hxid to tell the pseudo-entry apart from a real friend.
		group.setHxid("chooseGroup");
		group.setNick("选择一个群");
		// Added after sorting so it stays the first row whatever the nick order.
		SourceDateList.add(0, group);
		listView.setAdapter(new ShareFriendListAdapter(this, SourceDateList));
	}

	@Override
	protected void onResume() {
		super.onResume();
		JpushHelper.getInstance().onResume(this);
	}

	protected void onPause() {
		super.onPause();
		JpushHelper.getInstance().onPause(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == back.getId()) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		final DbFriend friend = (DbFriend) parent.getItemAtPosition(position);
		if("chooseGroup".equals(friend.getHxid())){
			Intent i = new Intent();
			i.setClass(this, ShareGroupsActivity.class);
			i.putExtra("shareFromTPY", shareArticle);
			startActivity(i);
			finish();
		}else{
			ShareDetailDialog dialog = new ShareDetailDialog(this,
					R.style.loading_dialog);
			dialog.setParams(shareArticle.getShareTitle(),
					shareArticle.getThumbURLString(),
					shareArticle.getShareSummary(), new ShareDetailDialog.onShareClick() {

						@Override
						public void onShare(final String msg) {
							// Payload fields copied from the article and sent with the link
							// message as its JSON attributes. A JSONException leaves it null.
							JSONObject jsonObject=null;
							try {
								jsonObject = new JSONObject();
								jsonObject.put("itemID",shareArticle.getItemId());
								jsonObject.put("articleURL",shareArticle.getArticleURL());
								jsonObject.put("shareTitle",shareArticle.getShareTitle());
								jsonObject.put("thumbURLString",shareArticle.getThumbURLString());
								jsonObject.put("shareSummary",shareArticle.getShareSummary());
								jsonObject.put("shareContentType",shareArticle.getShareContentType());
							} catch (JSONException e) {
								jsonObject = null;
							}
							if(jsonObject==null){
								MyToast.makeText(ActivityShare.this, 1, null, "数据错误", Toast.LENGTH_SHORT);
								MyToast.show();
								finish();
							}
							// The first message is "[链接]" followed by the article title, carrying
							// the JSON. The user's note goes as a second message, and only after
							// this one succeeds.
							ChatHelper.getInstance().sendText(
									friend.getHxid(),
									"[链接]"
											+ shareArticle.getShareTitle(),
									jsonObject,new EMCallBack() {
										
										@Override
										public void onSuccess() {
											// An empty or null note skips the second send and goes
											// straight to the success path.
											if (!TextUtils.isEmpty(msg)) {
												ChatHelper.getInstance().sendText(
														friend.getHxid(), msg,new EMCallBack() {
															
															@Override
															public void onSuccess() {
																// EMCallBack UI work is posted through runOnUiThread
																// before touching toasts or finishing.
																runOnUiThread(new Runnable() {
																	
																	@Override
																	public void run() {
																		MyToast.makeText(ActivityShare.this, 1,
																				null, "发送成功", Toast.LENGTH_SHORT);
																		MyToast.show();
																		// Asks listeners of this action to refresh their
																		// history data after a completed share.
																		Intent i = new Intent(
																				"com.taoquanzi.HISTOTY_DATA_REFLESH_ACTION");
																		sendBroadcast(i);
																		finish();
																	}
																});
															}
															
															@Override
															public void onProgress(int arg0, String arg1) {
															}
															
															// A failed note send shows the same success toast
															// and broadcast as success. Only a failure of the
															// link message at 643 shows the failure toast.
															@Override
															public void onError(int arg0, String arg1) {
																runOnUiThread(new Runnable() {
																	
																	@Override
																	public void run() {
																		MyToast.makeText(ActivityShare.this, 1,
																				null, "发送成功", Toast.LENGTH_SHORT);
																		MyToast.show();
																		Intent i = new Intent(
																				"com.taoquanzi.HISTOTY_DATA_REFLESH_ACTION");
																		sendBroadcast(i);
																		finish();
																	}
																});
															}
														});
											}else{
												runOnUiThread(new Runnable() {
													
													@Override
													public void run() {
														MyToast.makeText(ActivityShare.this, 1, 
																null, "发送成功", Toast.LENGTH_SHORT);
														MyToast.show();
														Intent i = new Intent(
																"com.taoquanzi.HISTOTY_DATA_REFLESH_ACTION");
														sendBroadcast(i);
														finish();
													}
												});
											}
										}
										
										@Override
										public void onProgress(int arg0, String arg1) {
										}
										
										@Override
										public void onError(int arg0, String arg1) {
											runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													MyToast.makeText(ActivityShare.this, 1, null, "发送失败", Toast.LENGTH_SHORT);
													MyToast.show();
													finish();
												}
											});
										}
									});
						}
					});
			// Nothing is sent until the user confirms in the dialog, which triggers onShare with
			// the typed note.
			dialog.showView();
		}
	}
}
