/*
 * Shows a group picked from the recommendation list and lets the current user join it or apply to
 * join. onCreate reads the group id and name from the launching Intent. loadGroupInfo then fetches
 * the full group from the chat server on a pool thread and stores it in the shared group field,
 * which the click handler and addToGroup read later. Clicking the add button checks capacity and
 * connectivity. getGroupOwnInfo then fetches the owner's profile into manager and opens the reason
 * dialog. The dialog answers through sendVerity, which calls addToGroup. On success the
 * RecommendGroups item is returned to the caller with the success result code.
 */
package com.obrenia.taoquanzi.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.util.DeviceUtils;
import com.android.util.thread.EasyRunnable;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupInfo;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.obrenia.common.ui.activity.BaseFragmentActivity;
import com.obrenia.db.data.DbFriend;
import com.obrenia.db.data.DbNotification;
import com.obrenia.db.helper.LocationDBManager;
import com.obrenia.taoquanzi.MyApplication;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.ThreadPoolManager;
import com.obrenia.taoquanzi.controller.ShowInfoController;
import com.obrenia.taoquanzi.data.RecommendGroups;
import com.obrenia.taoquanzi.fragment.dialog.SetReasonDialogFragment;
import com.obrenia.taoquanzi.http.TaoPengYouHttpHelper;
import com.obrenia.taoquanzi.http.TaoPengYouListener;
import com.obrenia.taoquanzi.widget.MyProgressBuilder;
import com.obrenia.taoquanzi.widget.MyToast;

import java.util.HashMap;

public class GroupSimpleDetailActivity extends BaseFragmentActivity implements View.OnClickListener, ShowInfoController.onClickSendVerity{

	/**
	 * Filled by loadGroupInfo from the server and null until that background fetch succeeds;
	 * onClick and addToGroup both read it.
	 */
	private EMGroup group;
	private String groupname;
	private String groupid;
	private Button btn_add_group;
	private TextView tv_name;
	private TextView tv_introduction;
	private ProgressBar progressBar;
	/**
	 * The recommendation item passed in by the caller, sent back unchanged in the success result
	 * Intent.
	 */
	private RecommendGroups recommendGroups;
	MyApplication application;
	private TaoPengYouHttpHelper httpHelper;
	/**
	 * Group owner's profile, set by getGroupOwnInfo when the server answers with status 1;
	 * addToGroup copies its nick, ids and avatar into the saved notification.
	 */
	private DbFriend manager;
	
	/**
	 * Kept so the success path of addToGroup can close the dialog once the request has gone
	 * through.
	 */
	private SetReasonDialogFragment reasonDialog;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_simle_details);
		RelativeLayout back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(this);
		application = MyApplication.getInstance();
		httpHelper = new TaoPengYouHttpHelper(this);
		tv_name = (TextView) findViewById(R.id.name);
		btn_add_group = (Button) findViewById(R.id.btn_add_to_group);
		btn_add_group.setOnClickListener(this);
		tv_introduction = (TextView) findViewById(R.id.tv_introduction);
		progressBar = (ProgressBar) findViewById(R.id.loading);

		// Both extras come from the caller; groupinfo supplies the id used for every server call,
		// and its name is shown at once before the full group loads.
		EMGroupInfo groupInfo = (EMGroupInfo) getIntent().getSerializableExtra("groupinfo");
		recommendGroups = (RecommendGroups) getIntent().getParcelableExtra("recommendGroups");
		groupname = groupInfo.getGroupName();
		groupid = groupInfo.getGroupId();
		tv_name.setText(groupname);
		loadGroupInfo();
	}

	private void loadGroupInfo() {
		ThreadPoolManager.getInstance().execute(new EasyRunnable() {
			
			@Override
			protected void runBody(Object... params) {
				try {
					// Blocking network call, so it runs off the main thread and all view updates
					// are posted back with runOnUiThread.
					group = EMGroupManager.getInstance().getGroupFromServer(groupid);
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							progressBar.setVisibility(View.INVISIBLE);
							// The join button is enabled here only when the current chat user is
							// not already among the members.
							if(!group.getMembers().contains(EMChatManager.getInstance().getCurrentUser())){
								btn_add_group.setEnabled(true);
								btn_add_group.setText("加入群组");
							}else{
								btn_add_group.setText("已加入");
							}
							
							// Shows the name with member count and limit; for example, a group of
							// 12 members capped at 200 reads "name (12/200)".
							tv_name.setText(group.getGroupName()+" ("+group.getAffiliationsCount()+"/"+group.getMaxUsers()+")");
							tv_introduction.setText(group.getDescription());
						}
					});

				} catch (EaseMobException e) {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							progressBar.setVisibility(View.INVISIBLE);
							MyToast.makeText(GroupSimpleDetailActivity.this, 1, null, "获取群组信息失败", 0);
							MyToast.show();
						}
					});
				}
			}
		});
	}

	/**
	 * Called from sendVerity with the text typed in the reason dialog. Members-only groups get an
	 * application that carries the reason and must wait for approval. Open groups are joined
	 * directly, and the reason is not sent.
	 */
	public void addToGroup(final String reason) {
		// 调用sdk加group方法
		// 如果是membersOnly的群，需审批，否则不需审批
	if (group.getAffiliationsCount() != group.getMaxUsers()&&group.getAffiliationsCount()<=group.getMaxUsers()) {
        final Dialog pd = MyProgressBuilder.createLoadingDialog(this, "正在发送");
		pd.show();
		ThreadPoolManager.getInstance().execute(new EasyRunnable() {
			
			@Override
			protected void runBody(Object... params) {
				try {
					if (group.isMembersOnly()) {
                        EMGroupManager.getInstance().applyJoinToGroup(groupid, reason);

					} else {
						EMGroupManager.getInstance().joinGroup(groupid);
					}
					runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
                            reasonDialog.dismiss();
							// 提示用户申请已发送，等待群主同意
							if (group.isMembersOnly()) {
								DbNotification message = new DbNotification();
								
								message.setNick(manager.getNick());
								message.setStatus(DbNotification.NotificationStatus.INVITEING);
								message.setUserId(manager.getHxid());
								message.setTime(System.currentTimeMillis());
								message.setAddress(manager.getAddress());
								message.setAvatarpic(manager.getAvatarpic());
								message.setVtruename(manager.getVtruename());
								message.setReason(reason);
								message.setGroupId(groupid);
								message.setGroupName(groupname);

								// 保存到本地通知
								LocationDBManager.getInstance().getNotificationHelper().saveNotification(message);

								MyToast.makeText(GroupSimpleDetailActivity.this, 1, null,
										"发送请求成功，等待验证", 0);
								MyToast.show();
								btn_add_group.setText("等待验证");

							}else{
								MyToast.makeText(GroupSimpleDetailActivity.this, 1, null,
										"加入群组成功", 0);
								MyToast.show();
								btn_add_group.setText("加入成功");
							}
							// Disabled on both success paths so the same request cannot be sent
							// twice.
							btn_add_group.setEnabled(false);
							// 通知上一页刷新群列表
							Intent intent=new Intent();
							intent.putExtra("recommendGroups", recommendGroups);
							// The success result carries the recommendation item back, and
							// GroupsActivity matches it by group id.
							setResult(GroupsActivity.RESULT_CODE_ADDGROUP_SUCCESS, intent);
						}
					});
				} catch (final EaseMobException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							MyToast.makeText(GroupSimpleDetailActivity.this, 1, null,
									"加入群聊失败", 0);
							MyToast.show();
							// On failure the reason dialog is not dismissed here, unlike the
							// success path.
							setResult(GroupsActivity.RESULT_CODE_ADDGROUP_FAULE);
						}
					});

				}
			}
		});
	}else{
		MyToast.makeText(GroupSimpleDetailActivity.this, 1, null, "该群组成员已满", 0);
		MyToast.show();
		setResult(GroupsActivity.RESULT_CODE_ADDGROUP_FAULE);
	}
	}

	/**
	 * Opens the reason dialog with this activity as listener. It runs only after manager is set,
	 * because the dialog's callback leads to addToGroup, which reads manager.
	 */
	public void showReason() {
		reasonDialog = new SetReasonDialogFragment();
		reasonDialog.setListener(this);
		reasonDialog.setInfo(null, groupname);
		reasonDialog.show(getSupportFragmentManager(), "reason");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		case R.id.btn_add_to_group:
			// Capacity is checked before any network call, using the member count loaded by
			// loadGroupInfo.
			if (group.getAffiliationsCount() != group.getMaxUsers()&&group.getAffiliationsCount()<=group.getMaxUsers()) {
				// Requires both device network and a live chat connection, since the next steps
				// call the app server and then the chat SDK.
				if (DeviceUtils.isNetworkAvailable(this) && EMChatManager.getInstance().isConnected()) {
					getGroupOwnInfo();
				} else {
					MyToast.makeText(GroupSimpleDetailActivity.this, 1, null, getString(R.string.bad_server), 0);
					MyToast.show();
				}
			}else{
				MyToast.makeText(GroupSimpleDetailActivity.this, 1, null, "该群组成员已满", 0);
				MyToast.show();
			}
			
			break;

		default:
			break;
		}
	}

	private void getGroupOwnInfo() {
		ThreadPoolManager.getInstance().execute(new EasyRunnable() {
			
			@Override
			protected void runBody(Object... params) {
				// Asks the app server for the owner's profile by the owner's chat id, sent as
				// peoplename together with the current user's name.
				HashMap<String, Object> param = new HashMap<String, Object>();
				param.put("username", application.getUser_2().getUserName());
				param.put("peoplename", group.getOwner());
				param.put("op", getString(R.string.inf_get_people_infohxid));
				httpHelper.post(param, DbFriend.class, new TaoPengYouListener<DbFriend>() {
					@Override
					public void onError(int requestId, int ajaxStatusCode, String error) {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								MyToast.makeText(GroupSimpleDetailActivity.this, 1, null, getString(R.string.bad_server), 0);
								MyToast.show();
							}
						});
					}

					@Override
					public void onGetData(int requestId, final DbFriend data) {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// Status -1 and -2 show error toasts, and only 1 stores the
								// profile and opens the reason dialog; any other code does
								// nothing.
								switch (data.getStatus()) {
								case -1:
									MyToast.makeText(GroupSimpleDetailActivity.this, 1, null, "参数不完整", 0);
									MyToast.show();
									break;
								case -2:
									MyToast.makeText(GroupSimpleDetailActivity.this, 1, null, "用户"+group.getOwner()+"不存在", 0);
									MyToast.show();
									break;
								case 1:
									manager = data;
									showReason();
									break;
								default:
									break;
								}
							}
						});
					}
				});
			}
		});
	}

	@Override
	public void sendVerity(DbFriend stronger, String reason) {
		addToGroup(reason);
	}

}
