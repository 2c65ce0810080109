/*
 * Shows the details of a pending friend request or group-join request held in a DbNotification,
 * and lets the user refuse or accept it. setUser must be called before the view is built, because
 * onCreateView reads the notification straight away. Each button first checks the network, shows a
 * loading dialog, and runs the chat-server call on the shared thread pool. The result then goes
 * through EasyRunnable's post to a Runnable that closes the dialog. On success it stores the new
 * status through LocationDBManager, disables both buttons, and calls the listener so the caller
 * can reload its list.
 */
package com.obrenia.taoquanzi.fragment.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.util.DeviceUtils;
import com.android.util.provider.data.Status;
import com.android.util.thread.EasyRunnable;
import com.androidquery.AQuery;
import com.easemob.EMCallBack;
import com.obrenia.common.ui.fragment.dialog.BaseDialogFragment;
import com.obrenia.db.data.DbNotification;
import com.obrenia.db.data.DbNotification.NotificationStatus;
import com.obrenia.db.helper.LocationDBManager;
import com.obrenia.taoquanzi.ChatHelper;
import com.obrenia.taoquanzi.ContextUtils;
import com.obrenia.taoquanzi.MyApplication;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.ThreadPoolManager;
import com.obrenia.taoquanzi.http.TaoPengYouHttpHelper;
import com.obrenia.taoquanzi.http.TaoPengYouListener;
import com.obrenia.taoquanzi.widget.MyProgressBuilder;
import com.obrenia.taoquanzi.widget.MyToast;

import java.util.HashMap;

/**
 * 好友或入群申请详情
 */
public class ApplyInfoDialogFragment extends BaseDialogFragment implements View.OnClickListener {

	private Button deny;
	private Button agree;
	/**
	 * The application being shown; its status picks the group or the friend branch in both
	 * handlers and is rewritten once a handler succeeds.
	 */
	private DbNotification message;
	private MyApplication application;
	private TaoPengYouHttpHelper httpHelper;
	/**
	 * Optional; every use is null-checked, so a caller that does not need list refreshes can leave
	 * it unset.
	 */
	private onClickAgreeorDenyListener listener;

	public void setUser(DbNotification message) {
		this.message = message;
	}

	public void setListener(onClickAgreeorDenyListener listener) {
		this.listener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Style 0 is DialogFragment's normal style; the theme makes the dialog a full untitled
		// light screen.
		setStyle(0, android.R.style.Theme_Light_NoTitleBar);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_fragment_apply_info, container, false);
		application = MyApplication.getInstance();
		// Only the friend-accept path uses this helper, for the extra server request after the
		// chat-level accept.
		httpHelper = new TaoPengYouHttpHelper(ContextUtils.getInstance().getContext());
		deny = (Button) view.findViewById(R.id.button1);
		agree = (Button) view.findViewById(R.id.button2);
		deny.setOnClickListener(this);
		agree.setOnClickListener(this);
		LinearLayout tipLayout = (LinearLayout) view.findViewById(R.id.tip);
		TextView tipname = (TextView) view.findViewById(R.id.username);
		TextView tipreason = (TextView) view.findViewById(R.id.reason);
		RelativeLayout back = (RelativeLayout) view.findViewById(R.id.back);
		TextView autherize = (TextView) view.findViewById(R.id.autherized);
		TextView userName = (TextView) view.findViewById(R.id.user_name);
		ImageView userAvatar = (ImageView) view.findViewById(R.id.user_avatar);
		ImageView VGrade = (ImageView) view.findViewById(R.id.V_grade);
		TextView area = (TextView) view.findViewById(R.id.area_value);
		RelativeLayout myReleaseBtn = (RelativeLayout) view.findViewById(R.id.release_layout);
		myReleaseBtn.setOnClickListener(this);
		back.setOnClickListener(this);
		AQuery aq = new AQuery(view);
		userName.setText(message.getNick());
		area.setText(message.getAddress());
		// A vtruename of exactly 1 counts as verified; any other value shows the unverified text
		// and the vn badge.
		autherize.setText(message.getVtruename() == 1 ? getResources().getText(R.string.autherized) : getResources()
				.getText(R.string.unautherized));
		VGrade.setImageResource(message.getVtruename() == 1 ? R.drawable.vp : R.drawable.vn);
		// While the avatar URL loads, or if it fails, default_avator is shown; the two false flags
		// turn off AQuery's memory and file caching for this image.
		aq.id(userAvatar).image(message.getAvatarpic(), false, false, 0, R.drawable.default_avator);
		// The reason block appears only for a non-empty reason; INVISIBLE rather than GONE keeps
		// its space in the layout.
		if (message != null && !TextUtils.isEmpty(message.getReason())) {
			tipLayout.setVisibility(View.VISIBLE);
			tipname.setText(message.getNick() + ":");
			tipreason.setText(message.getReason());

		} else {
			tipLayout.setVisibility(View.INVISIBLE);
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		// Dispatch is on view id, so button1 is the refuse button and button2 the accept button,
		// as bound in onCreateView.
		switch (v.getId()) {
		case R.id.back:
			dismiss();
			break;
		case R.id.button1:
			// Without a network no dialog or thread work starts; only the bad_network toast is
			// shown.
			if (DeviceUtils.isNetworkAvailable(ContextUtils.getInstance().getContext())) {
				final Dialog pd = MyProgressBuilder.createLoadingDialog(getActivity(), "正在拒绝");
				pd.show();
				ThreadPoolManager.getInstance().execute(new EasyRunnable() {
					@Override
					protected void runBody(Object... params) {
						// BEAPPLYED marks a request to join one of the user's groups; any other
						// status takes the friend-request branch.
						if (message.getStatus() == NotificationStatus.BEAPPLYED) {  //拒绝申请
							// The third argument is the refusal text sent to the applicant, built
							// from the group name.
							final int groupResult = ChatHelper.getInstance().refuseUsernameJoinGroup(
									message.getUserId(), message.getGroupId(), "拒绝了你加入" + message.getGroupName() + "的请求");
							// The result is kept in a final local so the posted Runnable can read
							// it; 0 means success and any other value leaves the notification
							// unchanged.
							post(new Runnable() {
								@Override
								public void run() {
									pd.dismiss();
									if (groupResult == 0) {
										message.setStatus(NotificationStatus.REFUSED);
										LocationDBManager.getInstance().getNotificationHelper().updateNotification(message);
										deny.setEnabled(false);
										deny.setText("已拒绝");
										agree.setEnabled(false);
										MyToast.makeText(getActivity(), 1, null, "成功拒绝", Toast.LENGTH_SHORT);
										MyToast.show();
										if (listener != null) {
											listener.onRefleshApplyList();
										}
									} else {
										MyToast.makeText(getActivity(), 1, null, "拒绝失败请重试",
												Toast.LENGTH_SHORT);
										MyToast.show();
									}
								}
							});
						} else {
							// The friend branch mirrors the group branch above, using
							// refuseFriend's return code in the same way.
							final int friendResult = ChatHelper.getInstance().refuseFriend(message.getUserId());
							post(new Runnable() {
								@Override
								public void run() {
									pd.dismiss();
									if (friendResult == 0) {
										message.setStatus(NotificationStatus.REFUSED);
										LocationDBManager.getInstance().getNotificationHelper().updateNotification(message);
										deny.setEnabled(false);
										deny.setText("已拒绝");
										agree.setEnabled(false);
										// A cmd_rejustfriend command tells the applicant about the
										// refusal; its outcome is not checked, because every
										// callback body is empty.
										ChatHelper.getInstance().sendCMD(message.getUserId(), null, "cmd_rejustfriend", new EMCallBack() {

											@Override
											public void onSuccess() {

											}

											@Override
											public void onProgress(int progress, String status) {

											}

											@Override
											public void onError(int code, String message) {

											}
										});
										MyToast.makeText(getActivity(), 1, null, "成功拒绝", Toast.LENGTH_SHORT);
										MyToast.show();
										if (listener != null) {
											listener.onRefleshApplyList();
										}
									} else {
										MyToast.makeText(getActivity(), 1, null, "拒绝失败请重试",
												Toast.LENGTH_SHORT);
										MyToast.show();
									}
								}
							});
						}
					}
				});
			} else {
				MyToast.makeText(getActivity(), 1, null, getString(R.string.bad_network), Toast.LENGTH_SHORT);
				MyToast.show();
			}
			break;
		case R.id.button2:
			if (DeviceUtils.isNetworkAvailable(ContextUtils.getInstance().getContext())) {
				final Dialog pd = MyProgressBuilder.createLoadingDialog(getActivity(), "正在同意");
				pd.show();
				ThreadPoolManager.getInstance().execute(new EasyRunnable() {
					@Override
					protected void runBody(Object... params) {
						// One return code covers both request kinds, so the success check below is
						// shared.
						int stat;
						if (message.getStatus() == NotificationStatus.BEAPPLYED) {
							stat = ChatHelper.getInstance().agreeUsernamejoinGroup(message.getUserId(), message.getGroupId());
						} else {
							stat = ChatHelper.getInstance().acceptFriend(message.getUserId());
						}
						// Group requests are done once the chat call succeeds. Friend requests
						// still need the server request below before the status becomes AGREED. If
						// that request fails, the chat-level accept has already happened, but the
						// stored notification keeps its old status.
						if (stat == 0) {
							if (message.getStatus() == NotificationStatus.BEAPPLYED) {
								post(new Runnable() {
									@Override
									public void run() {
										pd.dismiss();
										message.setStatus(NotificationStatus.AGREED);
										LocationDBManager.getInstance().getNotificationHelper().updateNotification(message);
										agree.setEnabled(false);
										agree.setText("已同意");
										deny.setEnabled(false);
										MyToast.makeText(getActivity(), 1, null, "同意成功",
												Toast.LENGTH_SHORT);
										MyToast.show();
										if (listener != null) {
											listener.onRefleshApplyList();
										}
									}
								});
							} else {
								// username is the signed-in user from MyApplication, peoplename is
								// the applicant's id, and op is a string resource that names the
								// server operation.
								final HashMap<String, Object> param = new HashMap<String, Object>();
								param.put("username", application.getUser_2().getUserName());
								param.put("peoplename", message.getUserId());
								param.put("op", ContextUtils.getInstance().getContext().getString(R.string.inf_add_friendshxid));
								// Both callbacks post their UI work and close the loading dialog,
								// so it is dismissed whichever way the request ends.
								httpHelper.post(param, Status.class, new TaoPengYouListener<Status>() {
									@Override
									public void onError(int requestId, int ajaxStatusCode, String error) {
										post(new Runnable() {
											@Override
											public void run() {
												pd.dismiss();
												MyToast.makeText(getActivity(), 1, null,
														"同意失败，请重试", Toast.LENGTH_SHORT);
												MyToast.show();
											}
										});
									}

									@Override
									public void onGetData(int requestId, final Status result) {
										post(new Runnable() {
											@Override
											public void run() {
												pd.dismiss();
												// A failure status in the reply is told as a server
												// error is, and the notification keeps its status.
												if (result.getStatus() != 1) {
													MyToast.makeText(getActivity(), 1, null,
															"同意失败，请重试", Toast.LENGTH_SHORT);
													MyToast.show();
													return;
												}
												// The status is saved before the buttons change, so
												// a list reloaded through the listener already sees
												// AGREED.
												message.setStatus(NotificationStatus.AGREED);
												LocationDBManager.getInstance().getNotificationHelper().updateNotification(message);
												agree.setEnabled(false);
												agree.setText("已同意");
												deny.setEnabled(false);
												MyToast.makeText(getActivity(), 1, null, "同意成功",
														Toast.LENGTH_SHORT);
												MyToast.show();

												// A cmd_addfriend command tells the applicant about
												// the acceptance; as with refusal, its result is
												// ignored.
												ChatHelper.getInstance().sendCMD(message.getUserId(), null, "cmd_addfriend", new EMCallBack() {

													@Override
													public void onSuccess() {

													}

													@Override
													public void onProgress(int progress, String status) {

													}

													@Override
													public void onError(int code, String message) {

													}
												});
												if (listener != null) {
													listener.onRefleshApplyList();
												}
												// Any receiver registered for this action gets the
												// new friend's id in the hxid extra.
												Intent i = new Intent("com.taoquanzi.add_friend");
												i.putExtra("hxid", message.getUserId());
												ContextUtils.getInstance().getContext().sendBroadcast(i);
											}
										});
									}
								});
							}
						} else {
							// A nonzero code from either chat call ends here, and nothing is
							// written to the database.
							post(new Runnable() {
								@Override
								public void run() {
									pd.dismiss();
									MyToast.makeText(getActivity(), 1, null, "同意失败，请重试",
											Toast.LENGTH_SHORT);
									MyToast.show();
								}
							});
						}
					}
				});
			} else {
				MyToast.makeText(getActivity(), 1, null, getString(R.string.bad_network), Toast.LENGTH_SHORT);
				MyToast.show();
			}
			break;
		}
	}

	/**
	 * The single callback is invoked after any successful refusal or acceptance, and never after a
	 * failure.
	 */
	public interface onClickAgreeorDenyListener {
		void onRefleshApplyList();
	}

}
