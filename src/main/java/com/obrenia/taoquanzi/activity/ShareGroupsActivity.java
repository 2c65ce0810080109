/*
 * Shares the article passed as Serializable "shareFromTPY" into one of the user's groups. The list
 * shows the joined groups from EMGroupManager. Tapping a group opens ShareDetailDialog, and
 * confirming builds a JSON object of the article's fields and sends a "[链接]" text message carrying
 * it. Only after that succeeds is the optional comment sent. showResult then toasts, broadcasts a
 * conversation refresh if the share counts as sent, and finishes.
 */
package com.obrenia.taoquanzi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.obrenia.common.ui.activity.BaseFragmentActivity;
import com.obrenia.taoquanzi.ChatHelper;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.adapter.GroupAdapter;
import com.obrenia.taoquanzi.data.RecommendGroups;
import com.obrenia.taoquanzi.data.ShareArticle;
import com.obrenia.taoquanzi.widget.MyToast;
import com.obrenia.taoquanzi.widget.ShareDetailDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 把 ActivityShare 交来的文章（"shareFromTPY"）分享到我的一个群：先发链接卡片，再发可选的留言。
 */
public class ShareGroupsActivity extends BaseFragmentActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private ShareArticle shareArticle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_groups);
		shareArticle = (ShareArticle) getIntent().getSerializableExtra("shareFromTPY");
		// Without an article the screen closes before any view is wired.
		if (shareArticle == null) {
			Toast.makeText(this, "分享拒绝", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		findViewById(R.id.back).setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.listview);
		// Both recommendation lists are empty, so the list holds only the groups already joined.
		listView.setAdapter(new GroupAdapter(this, EMGroupManager.getInstance().getAllGroups(),
				new ArrayList<RecommendGroups>(), new ArrayList<RecommendGroups>(), null));
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		// Only rows whose item is an EMGroup start a share; any other row is ignored.
		if (!(item instanceof EMGroup)) {
			return;
		}
		final String groupId = ((EMGroup) item).getGroupId();
		ShareDetailDialog dialog = new ShareDetailDialog(this, R.style.loading_dialog);
		dialog.setParams(shareArticle.getShareTitle(), shareArticle.getThumbURLString(),
				shareArticle.getShareSummary(), new ShareDetailDialog.onShareClick() {

					@Override
					public void onShare(final String msg) {
						JSONObject json = new JSONObject();
						// These keys form the JSON attached to the link message, so renaming one
						// changes what the receiving side gets.
						try {
							json.put("itemID", shareArticle.getItemId());
							json.put("articleURL", shareArticle.getArticleURL());
							json.put("shareTitle", shareArticle.getShareTitle());
							json.put("thumbURLString", shareArticle.getThumbURLString());
							json.put("shareSummary", shareArticle.getShareSummary());
							json.put("shareContentType", shareArticle.getShareContentType());
						} catch (JSONException e) {
							// A JSON failure aborts before anything is sent and still closes the
							// screen.
							showResult("数据错误", false);
							return;
						}
						// 链接发出后再发留言；留言失败也算分享成功
						ChatHelper.getInstance().sendTextForGroup(groupId, "[链接]" + shareArticle.getShareTitle(), json,
								new EMCallBack() {

									@Override
									public void onSuccess() {
										// With no comment typed, the link alone completes the
										// share.
										if (TextUtils.isEmpty(msg)) {
											showResult("发送成功", true);
										} else {
											ChatHelper.getInstance().sendTextForGroup(groupId, msg, new EMCallBack() {

												@Override
												public void onSuccess() {
													showResult("发送成功", true);
												}

												@Override
												public void onError(int code, String error) {
													// A failed comment still reports success and
													// triggers the refresh, because the link is already
													// in the group.
													showResult("发送成功", true);
												}

												@Override
												public void onProgress(int progress, String status) {
												}
											});
										}
									}

									@Override
									public void onError(int code, String error) {
										// If the link fails, the comment is never sent.
										showResult("发送失败", false);
									}

									@Override
									public void onProgress(int progress, String status) {
									}
								});
					}
				});
		dialog.showView();
	}

	private void showResult(final String text, final boolean sent) {
		// Toast, broadcast and finish are posted to the UI thread, whichever thread the send
		// callbacks run on.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MyToast.makeText(ShareGroupsActivity.this, 1, null, text, Toast.LENGTH_SHORT);
				MyToast.show();
				if (sent) {
					// ActivityHome handles this action with reloadConverson, so the group's
					// conversation shows the new messages.
					sendBroadcast(new Intent("com.taoquanzi.HISTOTY_DATA_REFLESH_ACTION"));
				}
				// The screen closes after success and after failure alike.
				finish();
			}
		});
	}
}
