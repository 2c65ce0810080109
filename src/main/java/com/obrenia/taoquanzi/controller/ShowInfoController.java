/*
 * Shows a profile dialog for another user and carries out the actions its buttons trigger: follow,
 * unfollow, delete friend, open chat, view their releases, and send a friend request with a
 * reason. The profile comes either from a DbFriend passed in directly or from a server lookup by
 * user name or by chat id (hxid). Each server request runs on a ThreadPoolManager worker through
 * TaoPengYouHttpHelper.post. The result is then switched back to the UI thread, either through
 * ContextUtils.runOnUiThread or the dialog's post method, before any view or toast is touched. The
 * infoFragment and releaseManager fields are shared by every call, and each successful load
 * replaces releaseManager and reuses the same dialog instance.
 */
package com.obrenia.taoquanzi.controller;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.android.util.provider.data.Status;
import com.android.util.thread.EasyRunnable;
import com.easemob.EMCallBack;
import com.obrenia.db.data.DbFriend;
import com.obrenia.db.data.DbNotification;
import com.obrenia.db.helper.LocationDBManager;
import com.obrenia.taoquanzi.ChatHelper;
import com.obrenia.taoquanzi.ContextUtils;
import com.obrenia.taoquanzi.MyApplication;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.ThreadPoolManager;
import com.obrenia.taoquanzi.activity.ActivityChat;
import com.obrenia.taoquanzi.fragment.dialog.SetReasonDialogFragment;
import com.obrenia.taoquanzi.fragment.dialog.StrongerInfoDialogFragment;
import com.obrenia.taoquanzi.http.TaoPengYouHttpHelper;
import com.obrenia.taoquanzi.http.TaoPengYouListener;
import com.obrenia.taoquanzi.widget.MyProgressBuilder;
import com.obrenia.taoquanzi.widget.MyToast;

import java.util.HashMap;

/**
 * 显示好友或用户信息的帮助类
 * 
 * 用户需要提供Context和FragmentManager
 * 
 */
public class ShowInfoController {

	/**
	 * Created lazily on the first load and reused afterwards; if it is already added it is
	 * dismissed before being shown again under the "strongerinfo" tag.
	 */
	private StrongerInfoDialogFragment infoFragment;
	/**
	 * A new dialog is built on each showSetReason call; sendVerity posts its result onto this
	 * dialog, so the reason dialog must have been shown first.
	 */
	private SetReasonDialogFragment reasonDialog;
	private FragmentManager fm;
	/**
	 * Owner-supplied callback and list row index; both are set by setListener and used only when
	 * an unfollow or a delete succeeds.
	 */
	private MyAttentionController.onCallbackShowinfoListener oncallback;
	private int position;
	/**
	 * Built from the most recently loaded profile; onTaRelease does nothing until some profile has
	 * been loaded.
	 */
	private MyReleaseManager releaseManager;
	private TaoPengYouHttpHelper httpHelper;
	private MyApplication application;
	private Context mContext;
	
	/**
	 * The context supplies strings, toasts, activity starts and broadcasts; the manager hosts
	 * every dialog shown here.
	 */
	public ShowInfoController(Context context,FragmentManager manager) {
		mContext = context;
		fm = manager;
		application=MyApplication.getInstance();
		httpHelper=new TaoPengYouHttpHelper(context);
	}

	/**
	 * The three sources are independent: a non-null data is shown at once, and each non-empty
	 * username or hxid starts its own request, so passing several can show the dialog several
	 * times, each later show replacing the earlier one.
	 */
	public void showInfoDialogFragment(final DbFriend data, final String username, final String hxid) {

		if (data!=null) {
			releaseManager=new MyReleaseManager(mContext, data);
			if (infoFragment == null) {
				infoFragment = new StrongerInfoDialogFragment();
			}
			if (infoFragment.isAdded()) {
				infoFragment.dismiss();
			}
				infoFragment.setStronger(data);
				infoFragment.setListener(onStrongListener);
				infoFragment.show(fm, "strongerinfo");
		}
		
		if (!TextUtils.isEmpty(username)) {
			// The request runs off the UI thread; it sends the logged-in user's name, the target
			// name and the op string for lookup by user name.
			ThreadPoolManager.getInstance().execute(new EasyRunnable() {
				
				@Override
				protected void runBody(Object... params) {
					final HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("username", application.getUser_2().getUserName());
					map.put("peoplename", username);
					map.put("op", mContext.getString(R.string.inf_get_people_info));
					httpHelper.post(map, DbFriend.class, new TaoPengYouListener<DbFriend>() {
						
						@Override
						public void onGetData(int requestId, DbFriend data) {
							
							
							// Dialog and toast work is switched back to the UI thread here.
							ContextUtils.getInstance().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									/**
									 * '1':查询成功 '-1':参数不完整 '-2':用户不存在
									 */
									switch (data.getStatus()) {
									// Success follows the same steps as the direct-data path but
									// uses the server's record, which also replaces
									// releaseManager.
									case 1:
										releaseManager=new MyReleaseManager(mContext, data);
										if (infoFragment == null) {
											infoFragment = new StrongerInfoDialogFragment();
										}
										if (infoFragment.isAdded()) {
											infoFragment.dismiss();
										}
										infoFragment.setStronger(data);
										infoFragment.setListener(onStrongListener);
										infoFragment.show(fm, "strongerinfo");
										break;
									case -1:
										MyToast.makeText(mContext, 1, null,
												"参数不完整", 0);
										MyToast.show();
										break;
									case -2:
										MyToast.makeText(mContext, 1, null,
												"用户" + username + "不存在", 0);
										MyToast.show();
										break;
									// Any other status is ignored without feedback.
									default:
										break;
									}
									
								}
							});
						}
						
						@Override
						public void onError(int requestId, int ajaxStatusCode, String error) {
							ContextUtils.getInstance().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									MyToast.makeText(mContext, 1, null,
											mContext.getString(R.string.bad_server),
											0);
									MyToast.show();
								}
							});
						}
					});
				}
			});
		}
		
		// The same lookup keyed by chat id, using the hxid-specific op string.
		if (!TextUtils.isEmpty(hxid)) {
			ThreadPoolManager.getInstance().execute(new EasyRunnable() {
				
				@Override
				protected void runBody(Object... params) {
					final HashMap<String, Object> map = new HashMap<>();
					map.put("username", application.getUser_2().getUserName());
					map.put("peoplename", hxid);
					map.put("op", mContext.getString(R.string.inf_get_people_infohxid));
					httpHelper.post(map, DbFriend.class, new TaoPengYouListener<DbFriend>() {
						@Override
						public void onGetData(int requestId, DbFriend data) {
							ContextUtils.getInstance().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									switch (data.getStatus()) {
									case 1:
										releaseManager=new MyReleaseManager(mContext, data);
										if (infoFragment == null) {
											infoFragment = new StrongerInfoDialogFragment();
										}
										if (infoFragment.isAdded()) {
											infoFragment.dismiss();
										}
										infoFragment.setStronger(data);
										infoFragment.setListener(onStrongListener);
										infoFragment.show(fm, "strongerinfo");
										break;
									case -1:
										MyToast.makeText(mContext, 1, null,
												"参数不完整", 0);
										MyToast.show();
										break;
									case -2:
										MyToast.makeText(mContext, 1, null,
												"用户" + username + "不存在", 0);
										MyToast.show();
										break;
									default:
										break;
									}
								}
							});
						}
						@Override
						public void onError(int requestId, int ajaxStatusCode, String error) {
							ContextUtils.getInstance().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									MyToast.makeText(mContext, 1, null,
											mContext.getString(R.string.bad_server),
											0);
									MyToast.show();
								}
							});
						}
					});
				}
			});
		}
		
	}
	
	/**
	 * False before the first show; afterwards true only while the dialog is attached.
	 */
	public boolean isDialogShowing() {
		return infoFragment == null ? false : infoFragment.isAdded();
	}
	
	/**
	 * The reason dialog is wired to sendVerityListener, so the text entered there becomes the
	 * reason in the friend request sent below.
	 */
	private void showSetReason(DbFriend stronger) {
		reasonDialog = new SetReasonDialogFragment();
		reasonDialog.setListener(sendVerityListener);
		reasonDialog.setInfo(stronger, null);
		reasonDialog.show(fm, "reason");
		
	}

	/**
	 * Handles the profile dialog's buttons; each server action posts on a worker thread, then
	 * switches on the returned status once back on the UI thread.
	 */
	onClickStrongerViewListener onStrongListener = new onClickStrongerViewListener() {

		@Override
		public void chatFriend(DbFriend friend) {
			// The chat screen gets the cached friend record looked up by hxid rather than the
			// passed object; the profile dialog then closes.
			Intent i = new Intent();
			i.setClass(mContext, ActivityChat.class);
			i.putExtra("friend",
					FriendsManager.getInstance().getFriend(
							friend.getHxid()));
			mContext.startActivity(i);
			infoFragment.dismiss();
		}

		@Override
		public void onTaRelease(DbFriend stronger) {
			if (releaseManager!=null) {
				releaseManager.showMyRelease(fm);
			}
		}

		@Override
		public void attention(final DbFriend stronger) {
			// Following yourself is blocked by comparing hxids before any request is sent.
			if (application.getUser_2().getHxid().equals(stronger.getHxid())) {
				MyToast.makeText(mContext, 1, null,
						"不能关注自己", 0);
				MyToast.show();
				return;
			}
			ThreadPoolManager.getInstance().execute(new EasyRunnable() {
				
				@Override
				protected void runBody(Object... params) {
					final HashMap<String, Object> map = new HashMap<>();
					map.put("username", application.getUser_2().getUserName());
					map.put("peoplename", stronger.getUserName());
					map.put("op", mContext.getString(R.string.inf_add_follow));
					httpHelper.post(map, Status.class, new TaoPengYouListener<Status>() {
						@Override
						public void onGetData(int requestId, Status data) {
							// The dialog's post puts the status handling back on the UI thread.
							infoFragment.post(new Runnable() {
								
								@Override
								public void run() {
									/**
									 * '1':添加关注成功
									 * '-1':参数不完整
									 * '-2':关注失败
									 */
									switch (data.getStatus()) {
									case 1:
										MyToast.makeText(mContext, 1, null,
												"添加关注成功", 0);
										MyToast.show();
										// On success the dialog shows the followed state, the user
										// is saved to the local attention table, and if the user
										// is also a cached friend, isfollow becomes 1, is
										// persisted, and a refresh broadcast goes out.
										infoFragment.refleshAttention(1);
										LocationDBManager.getInstance().getAttentionerDbHelper().saveFriend(null, stronger);
										if (FriendsManager.friendsCache.containsKey(stronger.getHxid())) {
											DbFriend item=FriendsManager.friendsCache.get(stronger.getHxid());
											item.setIsfollow(1);
											FriendsManager.getInstance().updataData(item);
											Intent reflesh = new Intent(
													"com.taoquanzi.BOOK_REFLESH_ACTION");
											mContext.sendBroadcast(reflesh);
										}
										break;
									case -1:
										MyToast.makeText(mContext, 1, null,
												"参数不完整", 0);
										MyToast.show();
										break;
									case -2:
										MyToast.makeText(mContext, 1, null,
												"关注失败，请重试", 0);
										MyToast.show();
										break;
									default:
										break;
									}
								}
							});
						}
						@Override
						public void onError(int requestId, int ajaxStatusCode, String error) {
							
							infoFragment.post(new Runnable() {
								
								@Override
								public void run() {
									MyToast.makeText(mContext, 1, null,
											mContext.getString(R.string.bad_server),
											0);
									MyToast.show();
								}
							});
							
							
						}
						
					});
				}
			});
			
			
		}

		@Override
		public void unattention(final DbFriend stronger) {
			
			// Unfollow takes the same request path as follow but uses the delete-follow op; unlike
			// follow, it has no self check.
			ThreadPoolManager.getInstance().execute(new EasyRunnable() {
				
				@Override
				protected void runBody(Object... params) {
					final HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("username", application.getUser_2().getUserName());
					map.put("peoplename", stronger.getUserName());
					map.put("op", mContext.getString(R.string.inf_del_follow));
					httpHelper.post(map, Status.class, new TaoPengYouListener<Status>() {
						@Override
						public void onGetData(int requestId, Status data) {
							infoFragment.post(new Runnable() {
								
								@Override
								public void run() {
									/**
									 * '1':取消关注成功
									 * '-1':参数不完整
									 * '-2':取消关注失败
									 */
									switch (data.getStatus()) {
									case 1:
										MyToast.makeText(mContext, 1, null,
												"取消关注成功", 0);
										MyToast.show();
										// Mirror of the follow success path with state 0: the
										// local attention row is removed and the owner is told to
										// drop the row at position.
										infoFragment.refleshAttention(0);
										LocationDBManager.getInstance().getAttentionerDbHelper().deleteAttentioner(stronger.getHxid());
										if (oncallback != null) {
											oncallback.unAttention(position);
										}
										if (FriendsManager.friendsCache.containsKey(stronger.getHxid())) {
											DbFriend item=FriendsManager.friendsCache.get(stronger.getHxid());
											item.setIsfollow(0);
											FriendsManager.getInstance().updataData(item);
											Intent reflesh = new Intent(
													"com.taoquanzi.BOOK_REFLESH_ACTION");
											mContext.sendBroadcast(reflesh);
										}
										
										break;
									case -1:
										MyToast.makeText(mContext, 1, null,
												"参数不完整", 0);
										MyToast.show();
										break;
									case -2:
										MyToast.makeText(mContext, 1, null,
												"取消关注失败，请重试", 0);
										MyToast.show();
										break;
									default:
										break;
									}
									
								}
							});
						}
						@Override
						public void onError(int requestId, int ajaxStatusCode, String error) {
							
							infoFragment.post(new Runnable() {
								
								@Override
								public void run() {
									MyToast.makeText(mContext, 1, null,
											mContext.getString(R.string.bad_server),
											0);
									MyToast.show();
								}
							});
						}
					});
				}
			});
			
			
		}

		@Override
		public void deleteFriend(final DbFriend friend) {
			// The loading dialog is shown before the request and dismissed in both the success and
			// the error branch.
			final Dialog pd = MyProgressBuilder.createLoadingDialog(mContext, "正在删除");
			pd.show();
			ThreadPoolManager.getInstance().execute(new EasyRunnable() {
				
				@Override
				protected void runBody(Object... params) {
					final HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("username", application.getUser_2().getUserName());
					// The friend is identified by hxid with the hxid-specific delete op, whereas
					// follow and unfollow send the user name.
					map.put("peoplename", friend.getHxid());
					map.put("op", mContext.getString(R.string.inf_del_friendshxid));
					httpHelper.post(map, Status.class, new TaoPengYouListener<Status>() {
						@Override
						public void onGetData(int requestId,
								final Status data) {
							infoFragment.post(new Runnable() {
								
								@Override
								public void run() {
									pd.dismiss();
									/**
									 * '1':删除成功，其他为删除失败
									 */
									if (data.getStatus() == 1) {
										// After the server confirms, the contact is removed on the
										// chat side; only when that returns 0 is a "cmd_delfriend"
										// command sent to the other user, and its outcome is
										// ignored.
										int status=ChatHelper.getInstance().deleteFriend(friend.getHxid());
										if (status==0) {
											ChatHelper.getInstance().sendCMD(friend.getHxid(), null, "cmd_delfriend", new EMCallBack() {
												@Override
												public void onSuccess() {
												}
												@Override
												public void onProgress(int arg0, String arg1) {
												}
												@Override
												public void onError(int arg0, String arg1) {
												}
											});
										}
										if (oncallback != null) {
											oncallback.unAttention(position);
										}
										MyToast.makeText(mContext, 1, null,
												"删除成功", 0);
										MyToast.show();
										// The local friend cache is cleaned, refresh broadcasts go
										// out for both the contact book and history, and the
										// profile dialog closes.
										FriendsManager.getInstance().deleteDatas(friend.getHxid());
										Intent reflesh = new Intent(
												"com.taoquanzi.BOOK_REFLESH_ACTION");
										mContext.sendBroadcast(reflesh);
										Intent refleshHistory = new Intent(
												"com.taoquanzi.HISTOTY_DATA_REFLESH_ACTION");
										mContext.sendBroadcast(refleshHistory);
										infoFragment.dismiss();
									} else {
										// Any status other than 1 counts as failure, and the
										// profile dialog stays open.
										MyToast.makeText(mContext, 1, null,
												"删除失败", 0);
										MyToast.show();
									}
									
								}
							});
						}
						
						@Override
						public void onError(int requestId, int ajaxStatusCode, String error) {
							infoFragment.post(new Runnable() {
								
								@Override
								public void run() {
									pd.dismiss();
									MyToast.makeText(mContext, 1, null,
											"删除失败，请检查网络", 0);
									MyToast.show();
								}
							});
						}
					});
				}
			});
			
		}

		@Override
		public void showReason(DbFriend stronger) {
			showSetReason(stronger);
		}
	};
	
	/**
	 * Sends the friend request using the reason from the reason dialog; onSendVerityListener hears
	 * 0 before sending and then 1 or 0 for the outcome.
	 */
	onClickSendVerity sendVerityListener=new onClickSendVerity() {
		
		@Override
		public void sendVerity(final DbFriend stronger, final String reason) {
			final Dialog pd = MyProgressBuilder.createLoadingDialog(mContext, "正在发送");
			if (onSendVerityListener != null) {
				onSendVerityListener.sendVerity(stronger, 0);
			}
			pd.show();
			ThreadPoolManager.getInstance().execute(new EasyRunnable() {
				
				@Override
				protected void runBody(Object... params) {
					// The chat-side add runs on the worker thread; 0 is the only result that
					// records a notification and sends the command.
					final int error= ChatHelper.getInstance().addFriend(stronger.getHxid(), reason);
					if (error==0) {
						// Stored locally with the INVITEING status and the current time so that
						// the outgoing request shows among notifications.
						DbNotification message=new DbNotification();
						message.setNick(stronger.getNick());
						message.setStatus(DbNotification.NotificationStatus.INVITEING);
						message.setUserId(stronger.getHxid());
						message.setTime(System.currentTimeMillis());
						message.setAddress(stronger.getAddress());
						message.setAvatarpic(stronger.getAvatarpic());
						message.setVtruename(stronger.getVtruename());
						message.setReason(reason);
						LocationDBManager.getInstance().getNotificationHelper().saveNotification(message);
						
						// The reason also travels in the "cmd_applyfriend" command's attribute
						// map.
						HashMap<String, String> map=new HashMap<String, String>();
						map.put("reason", reason);
						ChatHelper.getInstance().sendCMD(stronger.getHxid(),map, "cmd_applyfriend", new EMCallBack() {
							@Override
							public void onSuccess() {
							}
							@Override
							public void onProgress(int arg0, String arg1) {
							}
							@Override
							public void onError(int arg0, String arg1) {
							}
						});
					}
					
					// Back on the UI thread via the reason dialog: success closes that dialog, and
					// failure keeps it open and shows the numeric error code in the toast.
					reasonDialog.post(new Runnable() {
						
						@Override
						public void run() {
							pd.dismiss();
							if (error==0) {
								if (onSendVerityListener != null) {
									onSendVerityListener.sendVerity(stronger, 1);
								}
								MyToast.makeText(mContext, 1, null,
										"发送请求成功，等待对方验证", 0);
								MyToast.show();
								reasonDialog.dismiss();
							} else {
								if (onSendVerityListener != null) {
									onSendVerityListener.sendVerity(stronger, 0);
								}
								MyToast.makeText(mContext, 1, null,
										"请求添加好友失败："+error, 0);
								MyToast.show();
							}
							
						}
					});
				}
			});
			
		}
	};

	/**
	 * Stores the callback and row index that the unfollow and delete success paths report back
	 * through.
	 */
	public void setListener(
			MyAttentionController.onCallbackShowinfoListener callbackListener,
			int position) {
		oncallback = callbackListener;
		this.position = position;
	}

	/**
	 * Optional listener: it receives 0 when sending starts or fails and 1 on success; a null value
	 * skips these notifications.
	 */
	private OnSendVerityListener onSendVerityListener;

	public OnSendVerityListener getOnSendVerityListener() {
		return onSendVerityListener;
	}

	public void setOnSendVerityListener(OnSendVerityListener onSendVerityListener) {
		this.onSendVerityListener = onSendVerityListener;
	}


	/**
	 * Implemented by sendVerityListener and invoked by the reason dialog with the chosen user and
	 * the typed reason.
	 */
	public interface onClickSendVerity {
		public void sendVerity(DbFriend stronger,String reason);
	}

	/**
	 * currentStatus is 0 while sending or after a failure, and 1 after a successful send.
	 */
	public interface OnSendVerityListener{
		public void sendVerity(DbFriend stronger,int currentStatus);
	}

	
	/**
	 * Callbacks the profile dialog invokes for its buttons; onStrongListener implements all of
	 * them.
	 */
	public interface onClickStrongerViewListener {
		/**
		 * 添加关注
		 * 
		 * @param stronger
		 */
		void attention(DbFriend stronger);

		/**
		 * 取消关注
		 * 
		 * @param stronger
		 */
		void unattention(DbFriend stronger);

		/**
		 * 他的发布
		 * 
		 * @param stronger
		 */
		void onTaRelease(DbFriend stronger);

		/**
		 * 与他聊天
		 * 
		 * @param stronger
		 */
		void chatFriend(DbFriend stronger);

		/**
		 * 删除好友
		 * 
		 * @param stronger
		 */
		void deleteFriend(DbFriend stronger);

		/**
		 * 显示设置理由
		 * 
		 * @param stronger
		 */
		void showReason(DbFriend stronger);
	}

}
