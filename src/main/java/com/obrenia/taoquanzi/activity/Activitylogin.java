/*
 * Drives the login screen. A tap on login checks the input and the network, hashes the password
 * twice and posts it. On success it starts a chain of background calls that ends by opening
 * ActivityHome. Each request runs on ThreadPoolManager and returns through runOnUiThread to touch
 * views, the application user or the shared myPd loading dialog, which every ending of the chain
 * dismisses. After the server login succeeds, getTCQ and getLastListMsg run alongside getSelfInfo.
 * getSelfInfo builds the User, getAllFriends then caches the contacts, and loginHx signs into the
 * chat service and may upload a new push ID before finishing.
 */
package com.obrenia.taoquanzi.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.util.DeviceUtils;
import com.android.util.EncryptUtils;
import com.android.util.SystemUtils;
import com.android.util.provider.data.Status;
import com.android.util.thread.EasyRunnable;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.obrenia.common.ui.activity.BaseFragmentActivity;
import com.obrenia.db.data.DbFriend;
import com.obrenia.taoquanzi.ChatHelper;
import com.obrenia.taoquanzi.JpushHelper;
import com.obrenia.taoquanzi.MyApplication;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.ThreadPoolManager;
import com.obrenia.taoquanzi.controller.FriendsManager;
import com.obrenia.taoquanzi.controller.RegisterController;
import com.obrenia.taoquanzi.data.FriendsList;
import com.obrenia.taoquanzi.data.LastNewsMsg;
import com.obrenia.taoquanzi.data.LoginData;
import com.obrenia.taoquanzi.data.StringData;
import com.obrenia.taoquanzi.data.User;
import com.obrenia.taoquanzi.data.UserStatus;
import com.obrenia.taoquanzi.http.LastColumnHttphelper;
import com.obrenia.taoquanzi.http.TaoPengYouHttpHelper;
import com.obrenia.taoquanzi.http.TaoPengYouListener;
import com.obrenia.taoquanzi.utils.CharacterParser;
import com.obrenia.taoquanzi.utils.SharePreferenceUtils;
import com.obrenia.taoquanzi.widget.MyProgressBuilder;
import com.obrenia.taoquanzi.widget.MyToast;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class Activitylogin extends BaseFragmentActivity implements View.OnClickListener,
		RegisterController.onRegisterLogineListener {
	private EditText accout;
	private EditText passwdEt;
	private MyApplication application;
	/**
	 * Account saved from the previous session and read once in onCreate. It pre-fills the account
	 * field, and LoginSever compares it with the typed name to decide whether to wipe stored data.
	 */
	private String oldAccount;
	/**
	 * Loading dialog created by each login tap in onClick; every ending of the login chain,
	 * success or failure, dismisses it.
	 */
	private Dialog myPd;
	/**
	 * Created while the activity is constructed on the main thread, and passed with runable to the
	 * posts of the login chain.
	 */
	private Handler handler = new Handler();
	private TaoPengYouHttpHelper httpHelper;
	private LastColumnHttphelper columnHttphelper;
	private TextView fengtip;

	/**
	 * Timeout callback handed to the http helper together with handler; when it runs it closes the
	 * loading dialog and shows a login-timeout toast.
	 */
	Runnable runable = new Runnable() {

		@Override
		public void run() {
			if (myPd != null)
				myPd.dismiss();
			MyToast.makeText(Activitylogin.this, 1, null, "登录超时", 0);
			MyToast.show();

		}
	};

	private RegisterController registerController;
	private CharacterParser characterParser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_login);
		// The controller reports a login completed from registration back through
		// onRegisterLoginSuccess, which closes this screen.
		registerController = new RegisterController(this, getSupportFragmentManager(), this);
		characterParser = CharacterParser.getInstance();
		application = MyApplication.getInstance();
		accout = (EditText) findViewById(R.id.account);
		passwdEt = (EditText) findViewById(R.id.passwd);
		TextView forgetPasswd = (TextView) findViewById(R.id.forget_password);
		TextView register = (TextView) findViewById(R.id.register_account);
		Button login = (Button) findViewById(R.id.login);
		// Pre-fill the account field with the last saved account; an empty value leaves the field
		// blank.
		oldAccount = SharePreferenceUtils.getInstance().getAccount();
		if (!TextUtils.isEmpty(oldAccount)) {
			accout.setText(oldAccount);
		}
		register.setOnClickListener(this);

		forgetPasswd.setOnClickListener(this);
		login.setOnClickListener(this);

		httpHelper = new TaoPengYouHttpHelper(this);
		columnHttphelper = new LastColumnHttphelper(this);

	}

	/**
	 * 登陆环信
	 */
	public void loginHx(final String hxid, final String password) {
		// Last step of the chain, called from getAllFriends with the password taken from the login
		// response rather than the typed one. The chat login runs on a pool thread, and its
		// callbacks switch to the UI thread because they update the application user and start
		// activities.
		ThreadPoolManager.getInstance().execute(new EasyRunnable() {

			@Override
			protected void runBody(Object... params) {
				ChatHelper.getInstance().login(hxid, password, new EMCallBack() {

					@Override
					public void onSuccess() {
						runOnUiThread(new Runnable() {

							public void run() {
								// On success the password is stored both on the in-memory user and
								// in preferences, and the hxid is set as the push alias.
								User u = application.getUser_2();
								u.setPasswd(password);
								application.setUser(u);
								// 保存密码到本地
								SharePreferenceUtils.getInstance().SavePasswd(password);
								JpushHelper.getInstance().setAlias(hxid, null);
								EMChatManager.getInstance().updateCurrentUserNick(u.getNick());
								// 添加默认消息
								EMConversation conversation = ChatHelper.getInstance().getConversation(
										application.getTcqhxid());
								// Both branches add one unread count and save an incoming text
								// from the id that getTCQ stored. An empty conversation gets the
								// server-provided welcome text, and a non-empty one gets a fixed
								// welcome-back text.
								if (conversation.getMsgCount() == 0) {
									// 更新角标
									SharePreferenceUtils.getInstance().saveMessageUnreadCount(true, 1);

									final EMMessage msg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
									msg.setChatType(EMMessage.ChatType.Chat);
									msg.setFrom(application.getTcqhxid());// 淘车圈
									msg.setTo(application.getUser_2().getHxid());// 我
									msg.setMsgId(UUID.randomUUID().toString());
									msg.addBody(new TextMessageBody(application.getWelcome()));
									EMChatManager.getInstance().saveMessage(msg);
								} else {
									SharePreferenceUtils.getInstance().saveMessageUnreadCount(true, 1);
									final EMMessage msg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
									msg.setChatType(EMMessage.ChatType.Chat);
									msg.setFrom(application.getTcqhxid());// 淘车圈
									msg.setTo(application.getUser_2().getHxid());// 我
									msg.setMsgId(UUID.randomUUID().toString());
									msg.addBody(new TextMessageBody("欢迎回来喔~"));
									EMChatManager.getInstance().saveMessage(msg);
								}
								// Compare the device's push registration ID with the one the login
								// response returned. If they match, or the device has none, go
								// straight to ActivityHome; otherwise refleshRegisterId uploads
								// the new ID and navigates itself.
								String regid = JpushHelper.getInstance().getRegisterID();
								if (!TextUtils.isEmpty(regid)) {
									if (regid.equals(application.getUser_2().getJpushid())) {
										myPd.dismiss();
										Intent i = new Intent();
										i.setClass(Activitylogin.this, ActivityHome.class);
										startActivity(i);
										finish();
									} else {
										refleshRegisterId(regid);
									}
								} else {
									myPd.dismiss();
									Intent i = new Intent();
									i.setClass(Activitylogin.this, ActivityHome.class);
									startActivity(i);
									finish();
								}
							}
						});

					}

					@Override
					public void onProgress(int progress, String status) {

					}

					@Override
					public void onError(int code, String message) {

						runOnUiThread(new Runnable() {

							public void run() {
								myPd.dismiss();
								MyToast.makeText(Activitylogin.this, 1, null, getString(R.string.login_faile), 0);
								MyToast.show();
							}
						});
					}
				});
			}
		});
	}

	/**
	 * 如果极光推送ID发生变化，重新上传
	 * 
	 * @param jpushid
	 */
	private void refleshRegisterId(final String jpushid) {
		// Sends the changed push ID for the current user; both the error and the data callback
		// close the dialog and open ActivityHome.
		ThreadPoolManager.getInstance().execute(new EasyRunnable() {

			@Override
			protected void runBody(Object... params) {
				HashMap<String, Object> param = new HashMap<String, Object>();
				param.put("username", application.getUser_2().getUserName());
				param.put("j_id", jpushid);
				param.put("op", getString(R.string.inf_change_info));
				httpHelper.post(param, Status.class, new TaoPengYouListener<Status>() {

					@Override
					public void onError(int requestId, int ajaxStatusCode, String error) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								myPd.dismiss();
								Intent i = new Intent();
								i.setClass(Activitylogin.this, ActivityHome.class);
								startActivity(i);
								finish();
							}
						});
					}

					@Override
					public void onGetData(int requestId, final Status data) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Only a status of 1 updates the cached user's jpushid, so after a
								// rejected upload the IDs still differ at the next login and the
								// upload is tried again.
								if (data.getStatus() == 1) {
									User user = application.getUser_2();
									user.setJpushid(jpushid);
									application.setUser(user);
								}
								myPd.dismiss();
								Intent i = new Intent();
								i.setClass(Activitylogin.this, ActivityHome.class);
								startActivity(i);
								finish();
							}
						});

					}
				});
			}
		});
	}

	/**
	 * 保存个人信息
	 */
	private void getSelfInfo(final String username, final String passwd, final String hxid, final String jpushid) {
		// Fetches the profile for username. hxid and passwd are not sent here but are carried
		// forward to getAllFriends, and jpushid is stored on the new User.
		ThreadPoolManager.getInstance().execute(new EasyRunnable() {

			@Override
			protected void runBody(Object... params) {
				HashMap<String, Object> param = new HashMap<String, Object>();
				param.put("op", getString(R.string.inf_get_user_info));
				param.put("username", username);
				// The ticket is the lowercase MD5 hex of a fixed prefix joined to the username, so
				// it depends on the username alone.
				param.put("ticket", EncryptUtils.toMD5("tqz" + username).toLowerCase(Locale.CHINA));
				// phonetype is the brand, plus an underscore and the model when a model is
				// present: brand B with model M gives B_M, and with no model just B.
				String deview = Build.BRAND;
				if (!TextUtils.isEmpty(Build.MODEL))
					deview += "_" + Build.MODEL;
				param.put("phonetype", deview);
				param.put("osver", Build.VERSION.RELEASE);
				// The version string is the app version name, a dot, then the batev resource text.
				param.put("tpyver", SystemUtils.getVersionName(Activitylogin.this) + "." + getString(R.string.batev));
				param.put("ostype", "android");
				httpHelper.post(param, UserStatus.class, new TaoPengYouListener<UserStatus>() {

					public void onError(int requestId, int error_code, String msg) {

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								myPd.dismiss();
								MyToast.makeText(Activitylogin.this, 1, null,
										getString(R.string.bad_server), 0);
								MyToast.show();
							}
						});

					};

					public void onGetData(int requestId, final UserStatus data) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Status 1 saves the hxid and account to preferences and replaces
								// the application user with a fresh User built from the response.
								// Only then does it continue to getAllFriends; every other status
								// ends the chain with its own toast.
								if (data.getStatus() == 1) {
									SharePreferenceUtils.getInstance().saveHxid(data.getHxid());
									SharePreferenceUtils.getInstance().saveAccount(username);
									// 更新user
									User user = new User();
									user.setUserName(data.getUsername());
									user.setNick(data.getNickname());
									user.setCompany(data.getCompany());
									user.setMobile(data.getMobile());
									// A vtruename of 0 means not verified; any other value,
									// including a negative one, counts as verified.
									user.setAuthenticated(data.getVtruename() == 0 ? false : true);
									user.setArea(data.getAddress());
									// userid is turned into a String by concatenation, so 42
									// becomes "42".
									user.setUserId(data.getUserid() + "");
									user.setTurename(data.getTruename());
									user.setIdentity(data.getIdentity());
									user.setHxid(data.getHxid());
									// A literal text "null" from the server becomes an empty
									// avatar; any other value, including an empty one, is stored
									// as received.
									if (!TextUtils.isEmpty(data.getAvatarpic()) && "null".equals(data.getAvatarpic())) {
										user.setAvatar("");
									} else
										user.setAvatar(data.getAvatarpic());
									// Both image caches are cleared before the new user is set, so
									// images loaded in an earlier session are fetched again.
									ImageLoader.getInstance().clearDiskCache();
									ImageLoader.getInstance().clearMemoryCache();
									user.setJpushid(jpushid);
									application.setUser(user);
									getAllFriends(hxid, passwd);

								} else if (data.getStatus() == -1) {
									myPd.dismiss();
									MyToast.makeText(Activitylogin.this, 1, null, "参数不完整", 0);
									MyToast.show();
								} else if (data.getStatus() == -2) {
									myPd.dismiss();
									MyToast.makeText(Activitylogin.this, 1, null, "用户ID不存在", 0);
									MyToast.show();
								} else if (data.getStatus() == -3) {
									myPd.dismiss();
									MyToast.makeText(Activitylogin.this, 1, null, "ticket错误", 0);
									MyToast.show();
								} else {
									myPd.dismiss();
									MyToast.makeText(Activitylogin.this, 1, null, "其他异常，请重试", 0);
									MyToast.show();
								}
							}
						});
					}
				}, handler, runable);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			// Login needs both fields non-empty and a network. The dialog is created only after
			// those checks, so a rejected tap shows a toast and no dialog.
			String username = accout.getText().toString();
			String password = passwdEt.getText().toString();
			if ((!TextUtils.isEmpty(username)) && (!TextUtils.isEmpty(password))) {
				if (!DeviceUtils.isNetworkAvailable(this)) {
					MyToast.makeText(this, 1, null, getString(R.string.bad_network), 0);
					MyToast.show();
					return;
				}
				myPd = MyProgressBuilder.createLoadingDialog(this, "正在登陆");
				myPd.show();
				// The lowercase MD5 hex of the typed text is hashed again and lowercased, and only
				// that second hash is sent to the server.
				String encryptedPasswd = EncryptUtils.toMD5(password).toLowerCase(Locale.getDefault());
				encryptedPasswd = EncryptUtils.toMD5(encryptedPasswd).toLowerCase(Locale.getDefault());
				LoginSever(username, encryptedPasswd);

			} else {
				MyToast.makeText(this, 1, null, getString(R.string.account_password_null), 0);
				MyToast.show();
			}

			break;
		case R.id.forget_password:
			Intent i = new Intent();
			i.setClass(this, ActivityFindPasswd.class);
			startActivity(i);
			break;

		case R.id.register_account:
			registerController.showRegisterFregment();
			break;
		default:
			break;
		}
	}

	private void LoginSever(final String username, final String passwd) {
		// Stored data is wiped when there is no previous account or a different one is typed;
		// logging in again as the same account keeps it.
		if (TextUtils.isEmpty(oldAccount) || !username.equals(oldAccount)) {
			SharePreferenceUtils.getInstance().ClearAllData();
		}
		ThreadPoolManager.getInstance().execute(new EasyRunnable() {

			@Override
			protected void runBody(Object... params) {
				HashMap<String, Object> param = new HashMap<String, Object>();
				param.put("username", username);
				param.put("password", passwd);
				param.put("op", getString(R.string.inf_login));
				httpHelper.post(param, LoginData.class, new TaoPengYouListener<LoginData>() {

					public void onError(int requestId, final int error_code, final String msg) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								myPd.dismiss();
								// Error code 2 shows the message the helper supplied; any other
								// error is shown as a network failure.
								if (error_code == 2) {
									MyToast.makeText(Activitylogin.this, 1, null, msg, 0);
									MyToast.show();
								} else {
									MyToast.makeText(Activitylogin.this, 1, null,
											getString(R.string.bad_network), 0);
									MyToast.show();

								}
							}
						});

					};

					@Override
					public void onGetData(int requestId, final LoginData data) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// On status 1 three requests start together. getTCQ and
								// getLastListMsg fill side data, while getSelfInfo continues the
								// chain with the hxid, password and j_id from this response.
								if (data.getStatus() == 1) {
									// 服务器登陆成功
									getTCQ();
									getSelfInfo(username, data.getPassword(), data.getHxid(), data.getJ_id());
									getLastListMsg();
								} else if (data.getStatus() == -2) {
									myPd.dismiss();
									MyToast.makeText(Activitylogin.this, 1, null, "账号不存在", 0);
									MyToast.show();

								} else if (data.getStatus() == -4) {
									// Status -4 shows a dialog whose single list item is the
									// fegntip text formatted with the telephone number from the
									// response.
									myPd.dismiss();
									String tip = getString(R.string.fegntip);
									String content = String.format(tip, data.getTelephone());
									String[] items = new String[] { content };
									new AlertDialog.Builder(Activitylogin.this, AlertDialog.THEME_HOLO_LIGHT)
											.setTitle("提示").setItems(items, null)
											.setNegativeButton("确定", null).show();

								} else {
									myPd.dismiss();
									// For any status not handled above, the password field is
									// cleared so it must be typed again.
									passwdEt.setText("");
									MyToast.makeText(Activitylogin.this, 1, null,
											getString(R.string.login_faile), 0);
									MyToast.show();
								}
							}
						});
					}
				}, handler, runable);

			}
		});
	}

	/**
	 * 获取好友列表
	 * 
	 * @param hxid
	 * @param password
	 */
	public void getAllFriends(final String hxid, final String password) {
		// Reads the username from the user that getSelfInfo has just set, so it runs only after
		// that call.
		ThreadPoolManager.getInstance().execute(new EasyRunnable() {

			@Override
			protected void runBody(Object... params) {
				HashMap<String, Object> param = new HashMap<String, Object>();
				param.put("username", application.getUser_2().getUserName());
				param.put("op", getString(R.string.inf_friends_list));
				httpHelper.post(param, FriendsList.class, new TaoPengYouListener<FriendsList>() {
					@Override
					public void onError(int requestId, final int error_code, final String msg) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								myPd.dismiss();
								// A friend-list failure ends the login with a toast, and the chat
								// login is not attempted.
								MyToast.makeText(Activitylogin.this, 1, "登录失败", "无法获取好友列表", 0);
								MyToast.show();
							}
						});

					};

					@Override
					public void onGetData(int requestId, final FriendsList data) {

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// 填充数据前清空缓存
								FriendsManager.getInstance().clearFriends();
								ArrayList<DbFriend> datas = new ArrayList<DbFriend>();
								DbFriend newFriends = new DbFriend();
								newFriends.setHxid("new_notification");
								newFriends.setNick("申请与通知");
								newFriends.setHeader("");
								datas.add(newFriends);
								DbFriend item_groups = new DbFriend();
								item_groups.setHxid("item_groups");
								item_groups.setNick("群组");
								item_groups.setHeader("");
								datas.add(item_groups);

								if (data != null && data.getDbFriendList() != null) {
									List<DbFriend> friends = data.getDbFriendList();
									for (int i = 0; i < friends.size(); i++) {
										DbFriend item = friends.get(i);
										// Each friend starts with no unread messages and type 0.
										item.setUnreadMsgCount(0);
										item.setType(0);
										// The index header is the first character of
										// characterParser.getSelling(nick), uppercased. A letter A
										// to Z is kept, and anything else, or an empty nick, gives
										// "#". If getSelling returns "zhang" the header is "Z"; if
										// it returns "8x" the header is "#".
										if (TextUtils.isEmpty(item.getNick())) {
											item.setHeader("#");
										} else {
											String sortString = characterParser.getSelling(item.getNick()).substring(0,
													1).toUpperCase(Locale.getDefault());
											if (sortString.matches("[A-Z]")) {
												item.setHeader(sortString.toUpperCase(Locale.getDefault()));
											} else {
												item.setHeader("#");
											}
										}
										datas.add(item);
									}
								}
								FriendsManager.getInstance().saveDatasReloadCache(datas);
								// The chat login starts only after the friends are saved.
								loginHx(hxid, password);
							}
						});

					}
				}, handler, runable);

			}
		});
	}

	/**
	 * Fetches the chat id and welcome text that loginHx later uses for its default message. Errors
	 * are ignored, and a null response leaves the previous values.
	 */
	private void getTCQ() {
		ThreadPoolManager.getInstance().execute(new EasyRunnable() {

			@Override
			protected void runBody(Object... params) {
				HashMap<String, Object> param = new HashMap<String, Object>();
				param.put("op", getString(R.string.inf_send_android));
				httpHelper.post(param, StringData.class, new TaoPengYouListener<StringData>() {

					@Override
					public void onError(int requestId, int error_code, String msg) {

					}

					@Override
					public void onGetData(int requestId, final StringData object) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (object != null) {
									application.setTcqhxid(object.getHxid());
									application.setWelcome(object.getString());
								}
							}
						});

					}
				});

			}
		});
	}

	/**
	 * Fetches the latest item of each listing column and stores it in preferences. It is outside
	 * the login chain, is posted without the timeout runnable and ignores errors.
	 */
	private void getLastListMsg() {
		ThreadPoolManager.getInstance().execute(new EasyRunnable() {

			@Override
			protected void runBody(Object... params) {
				HashMap<String, Object> mPrams = new HashMap<String, Object>();
				mPrams.put("op", getResources().getString(R.string.inf_index_list2));
				// The column helper is set to URL-decode and HTML-decode the response before it is
				// parsed.
				columnHttphelper.setIsNeedUrlDec(true);
				columnHttphelper.setIsNeedHtmlDec(true);
				columnHttphelper.post(mPrams, LastNewsMsg.class, new TaoPengYouListener<LastNewsMsg>() {

					@Override
					public void onError(int requestId, int error_code, String msg) {

					}

					@Override
					public void onGetData(int requestId, LastNewsMsg object) {
						// This callback writes preferences directly, without runOnUiThread. Each
						// column's title is saved only when non-empty, so an empty title keeps the
						// one stored earlier, while the thumbnail is always overwritten.
						if (object != null) {
							if (!TextUtils.isEmpty(object.getBuy().getTitle()))
								SharePreferenceUtils.getInstance().SaveListBuyMsg(object.getBuy().getTitle());
							SharePreferenceUtils.getInstance().SaveListBuyMsgIcon(object.getBuy().getThumb());

							if (!TextUtils.isEmpty(object.getBuy2().getTitle()))
								SharePreferenceUtils.getInstance().SaveListBuySeyou(object.getBuy2().getTitle());
							SharePreferenceUtils.getInstance().SaveListBuySeyouMsgIcon(object.getBuy2().getThumb());

							if (!TextUtils.isEmpty(object.getSell().getTitle()))
								SharePreferenceUtils.getInstance().SaveListSellMsg(object.getSell().getTitle());
							SharePreferenceUtils.getInstance().SaveListSellMsgIcon(object.getSell().getThumb());

							if (!TextUtils.isEmpty(object.getJob().getTitle()))
								SharePreferenceUtils.getInstance().SaveListJobMsg(object.getJob().getTitle());
							SharePreferenceUtils.getInstance().SaveListJobMsgIcon(object.getJob().getThumb());

							if (!TextUtils.isEmpty(object.getResume().getTitle()))
								SharePreferenceUtils.getInstance().SaveListResumeMsg(object.getResume().getTitle());
							SharePreferenceUtils.getInstance().SaveListResumeMsgIcon(object.getResume().getThumb());

							if (!TextUtils.isEmpty(object.getSell2().getTitle()))
								SharePreferenceUtils.getInstance().SaveListSeyouMsg(object.getSell2().getTitle());
							SharePreferenceUtils.getInstance().SaveListSeyouMsgIcon(object.getSell2().getThumb());

							if (!TextUtils.isEmpty(object.getTcb().getTitle()))
								SharePreferenceUtils.getInstance().SaveListPaperMsg(object.getTcb().getTitle());
							SharePreferenceUtils.getInstance().SaveListPaperMsgIcon(object.getTcb().getThumb());
						}
					}
				});
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The push helper is told about resume and pause so that its state follows this screen.
		JpushHelper.getInstance().onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JpushHelper.getInstance().onPause(this);
	}

	@Override
	public void onRegisterLoginSuccess() {
		finish();

	}
}
