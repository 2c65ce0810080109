/*
 * Shows one chat group's details and lets the current user manage it: add or remove members,
 * rename, mute, disable notifications, clear history, leave or dissolve. onCreate reads the group
 * id from the intent, loads the EMGroup from the local group manager and compares its owner with
 * the current chat user. That choice decides whether the rename row and dissolve button or the
 * exit button and mute row appear. updateGroup then fetches the group from the server, stores it
 * locally and hands the members to defaultaddGroup, which asks the app server for their profiles
 * and saves them into a per-group table named "z" plus the group id. Every network or SDK call
 * runs on ThreadPoolManager and posts its result back with runOnUiThread to refresh the title,
 * grid and buttons.
 */
package com.obrenia.taoquanzi.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.util.DeviceUtils;
import com.android.util.thread.EasyRunnable;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.google.gson.Gson;
import com.kyleduo.switchbutton.SwitchButton;
import com.obrenia.common.ui.activity.BaseFragmentActivity;
import com.obrenia.db.data.DbFriend;
import com.obrenia.db.helper.GroupsDbHelper;
import com.obrenia.taoquanzi.ChatHelper;
import com.obrenia.taoquanzi.MyApplication;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.ThreadPoolManager;
import com.obrenia.taoquanzi.adapter.GridNumAdapter;
import com.obrenia.taoquanzi.controller.FriendsManager;
import com.obrenia.taoquanzi.controller.ShowInfoController;
import com.obrenia.taoquanzi.data.FriendsList;
import com.obrenia.taoquanzi.data.NotePeople;
import com.obrenia.taoquanzi.easemob.TaoPengYouHXSDKHelper;
import com.obrenia.taoquanzi.easemob.TaoPengYouHXSDKModel;
import com.obrenia.taoquanzi.fragment.dialog.ChangeGroupNameDialogFragment;
import com.obrenia.taoquanzi.http.TaoPengYouHttpHelper;
import com.obrenia.taoquanzi.http.TaoPengYouListener;
import com.obrenia.taoquanzi.utils.CharacterParser;
import com.obrenia.taoquanzi.widget.ExpandGridView;
import com.obrenia.taoquanzi.widget.MyProgressBuilder;
import com.obrenia.taoquanzi.widget.MyToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class GroupDetailsActivity extends BaseFragmentActivity implements
		AdapterView.OnItemClickListener, View.OnTouchListener, View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, GridNumAdapter.addNumberListener {

	/**
	 * Passed to startActivityForResult in onClickAddNumbers and matched again in onActivityResult.
	 */
	private static final int REQUEST_CODE_ADD_USER = 0;
	/**
	 * Public static handle to the live screen, set in onCreate and set back to null in onDestroy.
	 */
	public static GroupDetailsActivity instance;
	private ShowInfoController infoController;
	private TextView title;
	private GridNumAdapter adapter;
	/**
	 * Taken from the "groupId" intent extra; also used to build the local member table name "z" +
	 * groupId.
	 */
	public String groupId;
	private EMGroup group;
	private ExpandGridView userGridview;
	private Button exitBtn;
	private Button deleteBtn;
	private RelativeLayout bother_layout;
	private RelativeLayout changeGroupNameLayout;
	private RelativeLayout clearAllHistory;
	private RelativeLayout dissable_layout;
	/**
	 * True when the current chat user equals the group owner; decided once in onCreate.
	 */
	public boolean isOwner = false;
	/**
	 * Shared by add, exit and dissolve, so each of those calls replaces the previous dialog;
	 * member removal uses its own local dialog instead.
	 */
	private Dialog progressDialog;
	private SwitchButton bother_msg;
	private SwitchButton dissable_msg;
	/**
	 * Holds the list of groups with disabled notifications, read in onCreate and edited in
	 * onCheckedChanged.
	 */
	private TaoPengYouHXSDKModel hxsdkModel;
	private TaoPengYouHttpHelper httHelper;
	private CharacterParser characterParser;
	private MyApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_group_details);
		instance = this;
		application = MyApplication.getInstance();
		httHelper = new TaoPengYouHttpHelper(GroupDetailsActivity.this);
		characterParser = CharacterParser.getInstance();
		RelativeLayout back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(this);
		title = (TextView) findViewById(R.id.group_name);
		clearAllHistory = (RelativeLayout) findViewById(R.id.clear_all_history);
		bother_layout = (RelativeLayout) findViewById(R.id.bother_layout);
		dissable_layout = (RelativeLayout) findViewById(R.id.dissable_layout);
		userGridview = (ExpandGridView) findViewById(R.id.gridview);
		exitBtn = (Button) findViewById(R.id.btn_exit_grp);
		deleteBtn = (Button) findViewById(R.id.btn_exitdel_grp);
		changeGroupNameLayout = (RelativeLayout) findViewById(R.id.change_group_name);
		bother_msg = (SwitchButton) findViewById(R.id.message_no_bother);
		dissable_msg = (SwitchButton) findViewById(R.id.message_no_dissable);

		Intent intent = getIntent();
		groupId = intent.getStringExtra("groupId");
		// The code below calls group.getOwner() with no null check, so the group must already be
		// known to the local group manager when this screen opens.
		group = EMGroupManager.getInstance().getGroup(groupId);
		infoController = new ShowInfoController(this,
				getSupportFragmentManager());
		// Owner sees rename and dissolve; any other member sees exit and the mute switch, seeded
		// from isMsgBlocked.
		if (EMChatManager.getInstance().getCurrentUser()
				.equals(group.getOwner())) {
			isOwner = true;
			exitBtn.setVisibility(View.GONE);
			changeGroupNameLayout.setVisibility(View.VISIBLE);
			bother_layout.setVisibility(View.GONE);
			deleteBtn.setVisibility(View.VISIBLE);
		} else {
			isOwner = false;
			changeGroupNameLayout.setVisibility(View.GONE);
			exitBtn.setVisibility(View.VISIBLE);
			deleteBtn.setVisibility(View.GONE);
			bother_layout.setVisibility(View.VISIBLE);
			if (group.isMsgBlocked()) {
				bother_msg.setChecked(true);
			} else {
				bother_msg.setChecked(false);
			}
		}
		// The notification-disable row is shown to owners and members alike.
		dissable_layout.setVisibility(View.VISIBLE);

		hxsdkModel = (TaoPengYouHXSDKModel) TaoPengYouHXSDKHelper.getInstance()
				.getModel();
		// A null list counts as "not disabled", so the switch starts unchecked.
		List<String> dgroup = hxsdkModel.getDisabledGroups();
		if (dgroup != null && dgroup.contains(groupId)) {
			dissable_msg.setChecked(true);
		} else {
			dissable_msg.setChecked(false);
		}
		// A count of -1 shows the bare name; otherwise the member count is appended, e.g. name
		// "Team" with count 5 gives "Team(5人)".
		if (group.getAffiliationsCount() == -1) {
			title.setText(group.getGroupName());
		} else {
			title.setText(group.getGroupName() + "("
					+ group.getAffiliationsCount() + "人)");
		}

		// The adapter gets the member list and this activity as its add/delete listener, so grid
		// buttons call onClickAddNumbers and onClickDelNumbers.
		adapter = new GridNumAdapter(this, groupId, group,
				group.getMembers(), this);
		userGridview.setAdapter(adapter);
		// Starts the server refresh right after the grid is bound, so the grid first shows the
		// local member list and is redrawn when the refresh completes.
		updateGroup();
		userGridview.setOnTouchListener(this);
		userGridview.setOnItemClickListener(this);
		clearAllHistory.setOnClickListener(this);
		changeGroupNameLayout.setOnClickListener(this);
		// Listeners are attached only after both switches were given their starting state, so
		// those setChecked calls do not trigger block or disable actions.
		bother_msg.setOnCheckedChangeListener(this);
		dissable_msg.setOnCheckedChangeListener(this);
		exitBtn.setOnClickListener(this);
		deleteBtn.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled; in that case data is read without a null check, so the picker
		// must return an intent.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_ADD_USER:
				// Usernames chosen in GroupPickContactsActivity.
				final String newmembers[] = data
						.getStringArrayExtra("newmembers");
				addMembersToGroup(newmembers);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The owner adds users directly; anyone else sends an invitation with a null reason. Any
	 * exception from the SDK call or the local saves ends in the failure toast.
	 */
	private void addMembersToGroup(final String newmembers[]) {
		progressDialog = MyProgressBuilder.createLoadingDialog(
				GroupDetailsActivity.this, "正在邀请");

		progressDialog.show();
		ThreadPoolManager.getInstance().execute(new EasyRunnable() {

			@Override
			protected void runBody(Object... params) {
				try {
					if (EMChatManager.getInstance().getCurrentUser()
							.equals(group.getOwner())) {
						// 创建者调用add方法
						EMGroupManager.getInstance().addUsersToGroup(groupId,
								newmembers);
					} else {
						EMGroupManager.getInstance().inviteUser(groupId,
								newmembers, null);
					}

					// Each new member's record is looked up in FriendsManager.friendsCache by
					// username and saved into the group's local table.
					for (int i = 0; i < newmembers.length; i++) {
						GroupsDbHelper.getInstance()
								.saveGroupNumber(
										"z" + groupId,
										FriendsManager.friendsCache
												.get(newmembers[i]));
					}
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							progressDialog.dismiss();
							adapter.notifyDataSetChanged();
							MyToast.makeText(GroupDetailsActivity.this, 1,
									null, "添加群成员成功", 0);
							MyToast.show();
							// The count is read from the same EMGroup object, so it reflects
							// whatever the SDK has updated on it.
							title.setText(group.getGroupName() + "("
									+ group.getAffiliationsCount() + "人)");
						}
					});
				} catch (Exception e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
							MyToast.makeText(GroupDetailsActivity.this, 1,
									null, "添加群成员失败", 0);
							MyToast.show();
						}
					});
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Rename, exit and dissolve all check device network first and then the chat server
		// connection; either failure shows a toast and stops before any dialog opens.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.clear_all_history:
			clearGroupHistory();
			break;
		case R.id.change_group_name:
			if (!DeviceUtils.isNetworkAvailable(this)) {
				MyToast.makeText(GroupDetailsActivity.this, 1, null,
						getString(R.string.bad_network), 0);
				MyToast.show();
				break;
			}
			if (!EMChatManager.getInstance().isConnected()) {
				MyToast.makeText(GroupDetailsActivity.this, 1, null,
						getString(R.string.bad_server), 0);
				MyToast.show();
				break;
			}
			ChangeGroupNameDialogFragment fragment = new ChangeGroupNameDialogFragment();
			// The callback only rewrites the title from the shared group object once the dialog
			// reports a rename.
			fragment.setParams(groupId, group.getGroupName(),
					new onChangeGroupNameListener() {

						@Override
						public void changeGroupName() {
							title.setText(group.getGroupName() + "("
									+ group.getAffiliationsCount() + "人)");
						}
					});
			fragment.show(getSupportFragmentManager(), "changegname");
			break;
		case R.id.btn_exit_grp:
			if (!DeviceUtils.isNetworkAvailable(this)) {
				MyToast.makeText(GroupDetailsActivity.this, 1, null,
						getString(R.string.bad_network), 0);
				MyToast.show();
				break;
			}
			if (!EMChatManager.getInstance().isConnected()) {
				MyToast.makeText(GroupDetailsActivity.this, 1, null,
						getString(R.string.bad_server), 0);
				MyToast.show();
				break;
			}
			// "Yes" calls exitGrop; "No" only closes the dialog; touching outside also cancels it.
			AlertDialog.Builder builder = new AlertDialog.Builder(this,
					AlertDialog.THEME_HOLO_LIGHT);
			builder.setMessage("是否退出群组？");
			builder.setPositiveButton(R.string.yes,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							exitGrop();
						}
					});

			builder.setNegativeButton(R.string.no, null);
			AlertDialog adialog = builder.create();
			Window window = adialog.getWindow();
			adialog.setCanceledOnTouchOutside(true);
			// A fresh default LayoutParams replaces the dialog window's attributes before it is
			// shown.
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			window.setAttributes(params);
			adialog.show();
			break;
		case R.id.btn_exitdel_grp:
			if (!DeviceUtils.isNetworkAvailable(this)) {
				MyToast.makeText(GroupDetailsActivity.this, 1, null,
						getString(R.string.bad_network), 0);
				MyToast.show();
				break;
			}
			if (!EMChatManager.getInstance().isConnected()) {
				MyToast.makeText(GroupDetailsActivity.this, 1, null,
						getString(R.string.bad_server), 0);
				MyToast.show();
				break;
			}
			// Same confirmation pattern as exit, but "Yes" calls releaseGroup.
			AlertDialog.Builder builder3 = new AlertDialog.Builder(this,
					AlertDialog.THEME_HOLO_LIGHT);
			builder3.setMessage("是否解散群组？");
			builder3.setPositiveButton(R.string.yes,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							releaseGroup();
						}
					});

			builder3.setNegativeButton(R.string.no, null);
			AlertDialog adialog3 = builder3.create();
			Window window3 = adialog3.getWindow();
			adialog3.setCanceledOnTouchOutside(true);
			WindowManager.LayoutParams params3 = new WindowManager.LayoutParams();
			window3.setAttributes(params3);
			adialog3.show();
			break;
		default:
			break;
		}
	}

	/**
	 * Clearing runs synchronously on the UI thread when confirmed. On success it also calls
	 * onClear on ActivityGroupChat.Instance, so the chat screen must still be open at that point.
	 */
	@SuppressLint({ "NewApi", "InlinedApi" })
	public void clearGroupHistory() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_DARK);
		builder.setMessage(R.string.are_you_sure_clear_records);
		builder.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						boolean change = EMChatManager.getInstance()
								.clearConversation(group.getGroupId());
						if (change) {
							MyToast.makeText(GroupDetailsActivity.this, 1,
									null, "清除成功", 0);
							MyToast.show();
							ActivityGroupChat.Instance.onClear();
						} else {
							MyToast.makeText(GroupDetailsActivity.this, 1,
									null, "清除失败，请重试", 0);
							MyToast.show();
						}
					}
				});

		builder.setNegativeButton(R.string.no, null);
		AlertDialog adialog = builder.create();
		Window window = adialog.getWindow();
		adialog.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.x = 0;
		// Unlike the exit and dissolve dialogs, this one passes explicit offsets, x 0 and y -150,
		// through the new window attributes.
		params.y = -150;
		window.setAttributes(params);
		adialog.show();
	}

	/**
	 * A status of 0 from exitFromGroup means success. The conversation is then deleted, the local
	 * member table dropped, a refresh broadcast sent, and both this screen and the chat screen
	 * finished. Any other status leaves everything in place and shows a retry toast.
	 */
	private void exitGrop() {
		progressDialog = MyProgressBuilder.createLoadingDialog(
				GroupDetailsActivity.this, "正在退出");
		progressDialog.show();
		ThreadPoolManager.getInstance().execute(new EasyRunnable() {

			@Override
			protected void runBody(Object... params) {
				final int status = ChatHelper.getInstance().exitFromGroup(
						groupId);

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						progressDialog.dismiss();
						if (status == 0) {

							ChatHelper.getInstance().deleteConversation(groupId);
	
							GroupsDbHelper.getInstance().DestroyGroupTable(
									"z" + groupId);
							MyToast.makeText(GroupDetailsActivity.this, 1,
									null, "退出成功", 0);
							MyToast.show();
							// Broadcast with this action string so any registered receiver can
							// reload conversation history after the group is gone.
							Intent reflesh = new Intent(
									"com.taoquanzi.HISTOTY_DATA_REFLESH_ACTION");
							sendBroadcast(reflesh);

							finish();
							// Closes the chat screen through its static Instance, which must be
							// non-null here.
							ActivityGroupChat.Instance.finish();
						} else {
							MyToast.makeText(GroupDetailsActivity.this, 1,
									null, "退出失败，请重试", 0);
							MyToast.show();
						}
					}
				});

			}

		});
	}

	/**
	 * Same flow as exitGrop but calls exitAndDeleteFromGroup, and only the owner can reach it
	 * because the dissolve button is hidden for others.
	 */
	private void releaseGroup() {
		progressDialog = MyProgressBuilder.createLoadingDialog(
				GroupDetailsActivity.this, "正在解散");
		progressDialog.show();
		ThreadPoolManager.getInstance().execute(new EasyRunnable() {

			@Override
			protected void runBody(Object... params) {
				final int status = ChatHelper.getInstance()
						.exitAndDeleteFromGroup(groupId);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						progressDialog.dismiss();
						if (status == 0) {
							
							ChatHelper.getInstance().deleteConversation(groupId);
						
							GroupsDbHelper.getInstance().DestroyGroupTable(
									"z" + groupId);
							MyToast.makeText(GroupDetailsActivity.this, 1,
									null, "解散成功", 0);
							MyToast.show();
							Intent reflesh = new Intent(
									"com.taoquanzi.HISTOTY_DATA_REFLESH_ACTION");
							sendBroadcast(reflesh);
							finish();
							ActivityGroupChat.Instance.finish();
						} else {
							MyToast.makeText(GroupDetailsActivity.this, 1,
									null, "解散失败，请重试", 0);
							MyToast.show();
						}
					}
				});
			}
		});

	}

	/**
	 * Any exception from the server fetch or local update is swallowed, so the screen keeps
	 * showing the local data and defaultaddGroup is not called.
	 */
	protected void updateGroup() {
		ThreadPoolManager.getInstance().execute(new EasyRunnable() {

			@Override
			protected void runBody(Object... params) {
				try {
					final EMGroup returnGroup = EMGroupManager.getInstance()
							.getGroupFromServer(groupId);

					// 更新本地数据
					EMGroupManager.getInstance().createOrUpdateLocalGroup(
							returnGroup);
					// Passes the server's member list on to be resolved into profiles.
					defaultaddGroup(groupId, returnGroup.getMembers());
				} catch (Exception e) {
				}

			}
		});

	}

	/**
	 * Builds a request holding the current user's name and the member usernames and posts it to
	 * the app server. Both the error and success paths end by refreshing the title, grid and
	 * exit/dissolve buttons on the UI thread.
	 */
	private void defaultaddGroup(final String groupid,List<String> grouopnum) {
		NotePeople data = new NotePeople();
		data.setUsername(application.getUser_2().getUserName());
		data.setPeoplename(grouopnum);
		// Final copy so the anonymous runnable can capture it.
		final NotePeople note = data;
		ThreadPoolManager.getInstance().execute(new EasyRunnable() {

			@Override
			protected void runBody(Object... params) {

				Gson gson = new Gson();// 请求我的好友群组好友
				HashMap<String, Object> param = new HashMap<String, Object>();
				// Serialised with Gson under the "friends" key; the operation name comes from a
				// string resource.
				param.put("friends", gson.toJson(note));
				param.put("op", getString(R.string.inf_note_friendshxid));
				httHelper.post(param, FriendsList.class,
						new TaoPengYouListener<FriendsList>() {
							@Override
							public void onError(final int requestId,
									final int ajaxStatusCode, final String error) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										title.setText(group.getGroupName()
												+ "("
												+ group.getAffiliationsCount()
												+ "人)");
										adapter.notifyDataSetChanged();
										if (EMChatManager.getInstance()
												.getCurrentUser()
												.equals(group.getOwner())) {
											exitBtn.setVisibility(View.GONE);
											deleteBtn.setVisibility(View.VISIBLE);
										} else {
											exitBtn.setVisibility(View.VISIBLE);
											deleteBtn.setVisibility(View.GONE);
										}
									}
								});

							}

							@Override
							public void onGetData(final int requestId,
									final FriendsList data) {
								// Profiles are saved only when the response is non-null and
								// reports status 1; any other response still reaches the UI
								// refresh below.
								if (data != null && data.getStatus() == 1) {
									if (data.getDbFriendList() != null) {
										List<DbFriend> friends = data
												.getDbFriendList();
										for (DbFriend item : friends) {
											// Unread count is zeroed before saving each profile.
											item.setUnreadMsgCount(0);
										
											// Header letter: empty nick gives "#"; otherwise the
											// first pinyin character is upper-cased and kept only
											// if it is A–Z, e.g. pinyin "wang" gives "W" and
											// pinyin "1a" gives "#".
											if (TextUtils.isEmpty(item.getNick())) {
												item.setHeader("#");
											} else {
												String pinyin = characterParser
														.getSelling(item
																.getNick());
												// substring(0, 1) needs getSelling to return at
												// least one character for a non-empty nick.
												String sortString = pinyin
														.substring(0, 1)
														.toUpperCase(
																Locale.getDefault());

												// 正则表达式，判断首字母是否是英文字母
												if (sortString
														.matches("[A-Z]")) {
													item.setHeader(sortString
															.toUpperCase(Locale
																	.getDefault()));
												} else {
													item.setHeader("#");
												}
											}
											// Each profile is written into the group's table "z" +
											// groupid, matching the name used by add, remove, exit
											// and dissolve.
											GroupsDbHelper
													.getInstance()
													.saveGroupNumber(
															"z" + groupid, item);

										}
									}
								}
								// Runs whether or not any profiles were saved.
								runOnUiThread(new Runnable() {

									@Override
									public void run() {

										title.setText(group.getGroupName()
												+ "("
												+ group.getAffiliationsCount()
												+ "人)");

										adapter.notifyDataSetChanged();
										// Owner status is checked again here against the current
										// chat user instead of reusing isOwner.
										if (EMChatManager.getInstance()
												.getCurrentUser()
												.equals(group.getOwner())) {
											exitBtn.setVisibility(View.GONE);
											deleteBtn.setVisibility(View.VISIBLE);
										} else {
											exitBtn.setVisibility(View.VISIBLE);
											deleteBtn.setVisibility(View.GONE);
										}

									}
								});
							}
						});

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared so the static field does not keep a destroyed activity.
		instance = null;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A touch-down while the adapter is in delete mode leaves delete mode, redraws the grid
		// and returns true to consume the touch. In every other case it returns false so the grid
		// handles the touch normally.
		boolean flag = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (adapter.isInDeleteMode) {
				adapter.isInDeleteMode = false;
				adapter.notifyDataSetChanged();
				flag = true;
			}
			break;
		}
		return flag;
	}

	@Override
	public void onClickAddNumbers() {
		startActivityForResult(
				(new Intent(this, GroupPickContactsActivity.class)).putExtra(
						"groupId", groupId), REQUEST_CODE_ADD_USER);
	}

	@Override
	public void onClickDelNumbers(final String username) {
		// Uses a local dialog, so it does not replace the shared progressDialog.
		final Dialog deleteDialog = MyProgressBuilder.createLoadingDialog(
				GroupDetailsActivity.this, "正在移除");
		deleteDialog.show();
		ThreadPoolManager.getInstance().execute(new EasyRunnable() {

			@Override
			protected void runBody(Object... params) {
				// Status 0 means removed. The adapter then leaves delete mode, the row is deleted
				// from the local table and the grid and member count are redrawn.
				final int status = ChatHelper.getInstance()
						.removeUserFromGroup(groupId, username);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						deleteDialog.dismiss();
						if (status == 0) {
							adapter.isInDeleteMode = false;
							GroupsDbHelper.getInstance().deleteGroupNumber(
									"z" + groupId, username);
							MyToast.makeText(GroupDetailsActivity.this, 1,
									null, "移除成功", 0);
							MyToast.show();
							adapter.notifyDataSetChanged();
							title.setText(group.getGroupName() + "("
									+ group.getAffiliationsCount() + "人)");
						} else {
							MyToast.makeText(GroupDetailsActivity.this, 1,
									null, "移除失败,请重试", 0);
							MyToast.show();
						}
					}
				});

			}
		});

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView,
			final boolean isChecked) {
		// Mute is sent to the chat server on a pool thread; an EaseMobException only shows the
		// bad_server toast.
		if (buttonView.getId() == bother_msg.getId()) {
			ThreadPoolManager.getInstance().execute(new EasyRunnable() {

				@Override
				protected void runBody(Object... params) {
					try {
						if (isChecked) {
							EMGroupManager.getInstance().blockGroupMessage(
									groupId);
						} else {
							EMGroupManager.getInstance().unblockGroupMessage(
									groupId);
						}
					} catch (EaseMobException e) {
						runOnUiThread(new Runnable() {
							public void run() {
								MyToast.makeText(
										GroupDetailsActivity.this,
										1,
										null,
										GroupDetailsActivity.this
												.getString(R.string.bad_server),
										0);
								MyToast.show();
							}
						});
					}
				}
			});
		} else if (buttonView.getId() == dissable_msg.getId()) {
			// 保存增加的黑名单群组
			List<String> slientGroups = hxsdkModel.getDisabledGroups();
			if (isChecked) {
				if (slientGroups == null || !slientGroups.contains(groupId)) {
					if (slientGroups == null) {
						slientGroups = new ArrayList<String>();
					}
					slientGroups.add(groupId);
					hxsdkModel.setDisabledGroups(slientGroups);
				}
			} else { // 从黑名单中移除
				if (slientGroups != null && slientGroups.contains(groupId)) {
					slientGroups.remove(groupId);
					hxsdkModel.setDisabledGroups(slientGroups);
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Grid items are usernames; a null or empty item is skipped, otherwise the info dialog
		// opens with only the username argument set.
		String item = (String) parent.getItemAtPosition(position);
		if (!TextUtils.isEmpty(item)) {
			infoController.showInfoDialogFragment(null, null, item);
		}
	}

	/**
	 * Callback that ChangeGroupNameDialogFragment receives through setParams; onClick uses it to
	 * refresh the title after a rename.
	 */
	public interface onChangeGroupNameListener {
		void changeGroupName();
	}
}
