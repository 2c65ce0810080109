/*
 * Drives the multi-step phone registration and first login. A shared listener receives taps from a
 * chain of dialog fragments and moves the user forward. Mobile code, verification, profile
 * details, fetching the created user, uploading a card photo, a login prompt, and finally
 * friend-list sync and the chat login. Each network step runs on the thread pool, and its callback
 * hands UI work back through the current fragment's post. All steps share one progress dialog
 * field (myPd) and one timeout runnable. The chat password is a double MD5 of what the user typed.
 * It travels from the profile step through every later dialog until login stores it.
 */
package com.obrenia.taoquanzi.controller;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.util.DeviceUtils;
import com.android.util.EncryptUtils;
import com.android.util.SystemUtils;
import com.android.util.provider.data.Status;
import com.android.util.thread.EasyRunnable;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.obrenia.db.data.DbFriend;
import com.obrenia.taoquanzi.ChatHelper;
import com.obrenia.taoquanzi.JpushHelper;
import com.obrenia.taoquanzi.MyApplication;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.ThreadPoolManager;
import com.obrenia.taoquanzi.activity.ActivityHome;
import com.obrenia.taoquanzi.activity.ActivitySetAvatar;
import com.obrenia.taoquanzi.activity.ActivitySetAvatar.OnGetPhotoFinishListener;
import com.obrenia.taoquanzi.data.AvatarStatus;
import com.obrenia.taoquanzi.data.CodeStatus;
import com.obrenia.taoquanzi.data.FriendsList;
import com.obrenia.taoquanzi.data.LastNewsMsg;
import com.obrenia.taoquanzi.data.User;
import com.obrenia.taoquanzi.data.UserStatus;
import com.obrenia.taoquanzi.data.UseridStatus;
import com.obrenia.taoquanzi.fragment.dialog.CompleteUserInfoDialogFragment;
import com.obrenia.taoquanzi.fragment.dialog.LoginPromitDialogFragment;
import com.obrenia.taoquanzi.fragment.dialog.RegisterAccountDialogFragment;
import com.obrenia.taoquanzi.fragment.dialog.RegisterDialogFragment;
import com.obrenia.taoquanzi.fragment.dialog.UploadCardDialogFragment;
import com.obrenia.taoquanzi.http.LastColumnHttphelper;
import com.obrenia.taoquanzi.http.TaoPengYouHttpHelper;
import com.obrenia.taoquanzi.http.TaoPengYouListener;
import com.obrenia.taoquanzi.http.TaoPengYouPictureHttpHelper;
import com.obrenia.taoquanzi.utils.CharacterParser;
import com.obrenia.taoquanzi.utils.SharePreferenceUtils;
import com.obrenia.taoquanzi.widget.MyProgressBuilder;
import com.obrenia.taoquanzi.widget.MyToast;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Owns the registration dialogs and the network helpers, and reports a finished login to the
 * caller through onRegisterLogineListener.
 */
public class RegisterController {
	private Context context;
	/**
	 * May be null; loginHx checks for null before calling it.
	 */
	private onRegisterLogineListener onLogineListener;

	/**
	 * Notified once, after the chat login succeeds and the registration dialogs are dismissed.
	 */
	public interface onRegisterLogineListener {
		void onRegisterLoginSuccess();
	}

	/**
	 * Every registration fragment receives the same instance of this interface (the listener
	 * field), so each method is the entry point for one button in one dialog.
	 */
	public interface onClickRegisterNextListener {
		void addCard();

		/**
		 * Uploads the chosen card image for username, then opens the login prompt with passwd.
		 */
		void goNext(String username, File file, String passwd);

		/**
		 * passwd is the double-hashed value, not the typed password.
		 */
		void login(String passwd);

		/**
		 * Called from the profile form. passwd is still the raw typed password here and is hashed
		 * in FinishRegisterRunnable.
		 */
		void onClickInfoNext(String userid, String nickname, String truename, String company, String areaid,
				String passwd, String identity, String mobile);

		/**
		 * Requests a verification code for mobile, then opens the account dialog.
		 */
		void onClickNext(String mobile);

		/**
		 * Requests a new code without changing dialogs and pushes it into register2Fragment.
		 */
		void onReSendCode(String mobile);

		/**
		 * Checks mobile with the server and, on success, opens the profile form.
		 */
		void onRegister(String mobile);

		void setUserAvatar(String username);

		void showProtrol();

		/**
		 * Goes straight to the login prompt with passwd, without uploading a card.
		 */
		void skip(String passwd);
	}

	private MyApplication application;
	private CharacterParser characterParser;
	private FragmentManager fm;
	private RegisterDialogFragment registerFragment;
	private RegisterAccountDialogFragment register2Fragment;
	private CompleteUserInfoDialogFragment userInfoDialogFragment;
	private UploadCardDialogFragment loadCardDialogFragment;
	private LoginPromitDialogFragment promitDialogFragment;
	/**
	 * Single progress dialog shared by every step; each step replaces it, and callbacks dismiss
	 * whichever one is current at that moment.
	 */
	private Dialog myPd;
	private TaoPengYouHttpHelper httpHelper;
	private TaoPengYouPictureHttpHelper picHttpHelper;
	private LastColumnHttphelper columnHttphelper;
	/**
	 * Created on the thread that builds the controller. The timeout runnable is posted to it and
	 * removed from it.
	 */
	private Handler handler = new Handler();
	/**
	 * Timeout action handed to the HTTP helpers and posted directly by goNext. It dismisses the
	 * current progress dialog if it is showing and toasts a network-timeout message.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// The null and isShowing checks let this run after a response has already dismissed
			// the dialog.
			if (myPd != null && myPd.isShowing()) {
				myPd.dismiss();
			}
			MyToast.makeText(context, 1, null, "网络超时", 0);
			MyToast.show();
		}
	};

	/**
	 * The fragment manager hosts every dialog shown here; the three helpers are built once and
	 * reused by all requests.
	 */
	public RegisterController(Context context, FragmentManager fm, onRegisterLogineListener listener) {
		this.context = context;
		onLogineListener = listener;
		application = MyApplication.getInstance();
		characterParser = CharacterParser.getInstance();
		this.fm = fm;
		httpHelper = new TaoPengYouHttpHelper(context);
		picHttpHelper = new TaoPengYouPictureHttpHelper(context);
		columnHttphelper = new LastColumnHttphelper(context);
	}

	/**
	 * First dialog of the flow. Its Next button leads to onClickNext.
	 */
	public void showRegisterFregment() {
		registerFragment = new RegisterDialogFragment();
		registerFragment.setListener(listener);
		registerFragment.show(fm, "register");
	}

	/**
	 * munber and authnum come from the send-code response. Clearing all stored preferences first
	 * means a new registration starts with no leftover account data.
	 */
	public void showRegister2Fregment(String munber, String authnum) {
		SharePreferenceUtils.getInstance().ClearAllData();
		register2Fragment = new RegisterAccountDialogFragment();
		register2Fragment.setListener(listener);
		register2Fragment.setNumber(munber, authnum);
		register2Fragment.show(fm, "register2");
	}

	/**
	 * username is the mobile number; userid is the id returned by the verify step.
	 */
	public void showCompleteUserInfo(String username, String userid) {
		userInfoDialogFragment = new CompleteUserInfoDialogFragment();
		userInfoDialogFragment.setListener(listener);
		userInfoDialogFragment.setUserid(userid);
		userInfoDialogFragment.setUsername(username);
		userInfoDialogFragment.show(fm, "completeuserinfo");

	}

	/**
	 * passwd is the double-hashed password from getUserinfo.
	 */
	public void showUploadCard(String username, String passwd) {
		loadCardDialogFragment = new UploadCardDialogFragment();
		loadCardDialogFragment.setListener(listener);
		loadCardDialogFragment.setUsername(username);
		loadCardDialogFragment.setPasswd(passwd);
		loadCardDialogFragment.show(fm, "loadCard");
		// After the card dialog is shown, the earlier registration dialogs are closed. The null
		// checks cover dialogs that were never opened in this run.
		if (registerFragment != null) {
			registerFragment.dismiss();
		}
		if (register2Fragment != null) {
			register2Fragment.dismiss();
		}
		if (userInfoDialogFragment != null) {
			userInfoDialogFragment.dismiss();
		}
	}

	/**
	 * Final prompt before login. Its listener calls skip or login with the same passwd.
	 */
	private void showLoginPromit(String passwd) {
		promitDialogFragment = new LoginPromitDialogFragment();
		promitDialogFragment.setListener(listener);
		promitDialogFragment.setPasswd(passwd);
		promitDialogFragment.show(fm, "loginpromit");
	}

	/**
	 * Shared callback object given to every fragment. Its nested runnables post each request and
	 * then route replies back through the fragment that started them.
	 */
	onClickRegisterNextListener listener = new onClickRegisterNextListener() {

		@Override
		public void showProtrol() {
		}

		// Opens ActivitySetAvatar in mode 0 and installs a callback. That callback uploads the
		// chosen photo as the avatar and refreshes the profile dialog on success. Because
		// userInfoDialogFragment is used for every UI update here, this path needs the profile
		// form to be open.
		@Override
		public void setUserAvatar(final String username) {
			OnGetPhotoFinishListener photoFinishListener = new OnGetPhotoFinishListener() {

				@Override
				public void OnGetPhotoFinish(final File photo) {
					// With no network, no upload is attempted and only a toast is shown.
					if (!DeviceUtils.isNetworkAvailable(context)) {
						userInfoDialogFragment.post(new Runnable() {

							@Override
							public void run() {
								MyToast.makeText(context, 1, null,
										context.getResources().getString(R.string.bad_network), 0);
								MyToast.show();
							}
						});
					} else {
						ThreadPoolManager.getInstance().execute(new EasyRunnable() {

							@Override
							protected void runBody(Object... params) {
								HashMap<String, Object> param = new HashMap<String, Object>();
								param.put("username", username);
								param.put("op", context.getString(R.string.inf_set_avatar));
								HashMap<String, Object> imgparam = new HashMap<String, Object>();
								imgparam.put("avatar", photo);
								// Multipart post: text fields go in param, and the image file is
								// sent under the avatar key.
								picHttpHelper.post(param, imgparam, AvatarStatus.class,
										new TaoPengYouListener<AvatarStatus>() {

											@Override
											public void onError(int requestId, int ajaxStatusCode, String error) {
												userInfoDialogFragment.post(new Runnable() {

													@Override
													public void run() {
														MyToast.makeText(context, 1, null,
																context.getString(R.string.bad_network), 0);
														MyToast.show();
													}
												});
											}

											@Override
											public void onGetData(int requestId, final AvatarStatus status) {
												userInfoDialogFragment.post(new Runnable() {

													@Override
													public void run() {
														// Only status 1 updates the dialog, passing both the
														// server URL and the local file. Codes -1, -2 and -4
														// to -7 each give their own toast; any other code
														// shows nothing.
														if (status.getStatus() == 1) {
															MyToast.makeText(context, 1, null, "编辑头像成功", 0);
															MyToast.show();
															userInfoDialogFragment.refleshAvatar(status.getAvatarpic(),
																	photo);
														} else if (status.getStatus() == -2) {
															MyToast.makeText(context, 1, null, "用户id不存在", 0);
															MyToast.show();
														} else if (status.getStatus() == -4) {
															MyToast.makeText(context, 1, null, "编辑头像错误", 0);
															MyToast.show();
														} else if (status.getStatus() == -5) {
															MyToast.makeText(context, 1, null, "图片格式错误", 0);
															MyToast.show();
														} else if (status.getStatus() == -6) {
															MyToast.makeText(context, 1, null, "图片高宽不一样", 0);
															MyToast.show();
														} else if (status.getStatus() == -7) {
															MyToast.makeText(context, 1, null, "图片像素不够", 0);
															MyToast.show();
														} else if (status.getStatus() == -1) {
															MyToast.makeText(context, 1, null, "参数不完整", 0);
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
			};
			// The photo activity reports back through this static field, so a later call to
			// setUserAvatar or addCard replaces the earlier callback.
			ActivitySetAvatar.l = photoFinishListener;
			Intent intent = new Intent();
			intent.setClass(context, ActivitySetAvatar.class);
			// size 0 selects the avatar mode; addCard passes 1 for the card.
			intent.putExtra("size", 0);
			context.startActivity(intent);
		}

		@Override
		public void onRegister(String moblie) {
			// The dialog is shown before the worker starts, so every reply path below must dismiss
			// it.
			myPd = MyProgressBuilder.createLoadingDialog(context, "正在提交");
			myPd.show();
			ThreadPoolManager.getInstance().execute(new VerifyMoblieRunnable(moblie));

		}

		// Sends the mobile number with the verify op. The replies are shown through
		// register2Fragment, so the account dialog must already be open.
		class VerifyMoblieRunnable extends EasyRunnable {
			String moblie;

			public VerifyMoblieRunnable(String moblie) {
				super();
				this.moblie = moblie;
			}

			@Override
			protected void runBody(Object... params) {
				HashMap<String, Object> param = new HashMap<String, Object>();
				param.put("mobile", moblie);
				param.put("op", context.getString(R.string.inf_mobile_verify));
				TaoPengYouHttpHelper helper = httpHelper;
				TaoPengYouListener callback = new TaoPengYouListener<UseridStatus>() {

					@Override
					public void onError(int requestId, int ajaxStatusCode, String error) {
						register2Fragment.post(new Runnable() {

							@Override
							public void run() {
								myPd.dismiss();
								MyToast.makeText(context, 1, null, context.getString(R.string.bad_server), 0);
								MyToast.show();
							}
						});

					}

					@Override
					public void onGetData(int requestId, final UseridStatus Status) {
						register2Fragment.post(new Runnable() {

							@Override
							public void run() {
								myPd.dismiss();
								// Success needs both status 1 and a non-zero user id. A status of
								// 1 with id 0 falls through every branch and only closes the
								// dialog.
								if (Status.getStatus() == 1 && Status.getUserid() != 0) {
									showCompleteUserInfo(moblie, String.valueOf(Status.getUserid()));
								} else if (Status.getStatus() == -3) {
									MyToast.makeText(context, 1, null, "手机号已注册", 0);
									MyToast.show();
								} else if (Status.getStatus() == -4) {
									MyToast.makeText(context, 1, null, "验证失败", 0);
									MyToast.show();
								}
							}
						});

					}
				};
				Handler handler = RegisterController.this.handler;
				// The shared handler and timeout runnable go to the helper along with the request.
				helper.post(param, UseridStatus.class, callback, handler, runnable);

			}

		}

		// Starts the send-code request from the first dialog; replies are shown through
		// registerFragment.
		@Override
		public void onClickNext(String moblie) {
			myPd = MyProgressBuilder.createLoadingDialog(context, "正在发送");
			myPd.show();
			ThreadPoolManager.getInstance().execute(new SendCodeRunnable(moblie));

		}

		// Requests a verification code. On success it moves on to the account dialog and hands it
		// the number and the code the server returned.
		class SendCodeRunnable extends EasyRunnable {
			String moblie;

			public SendCodeRunnable(String moblie) {
				super();
				this.moblie = moblie;
			}

			@Override
			protected void runBody(Object... params) {
				HashMap<String, Object> param = new HashMap<String, Object>();
				param.put("mobile", moblie);
				param.put("op", context.getString(R.string.inf_mobile_code));
				TaoPengYouHttpHelper helper = httpHelper;
				TaoPengYouListener callback = new TaoPengYouListener<CodeStatus>() {

					@Override
					public void onError(int requestId, int ajaxStatusCode, String error) {
						registerFragment.post(new Runnable() {

							@Override
							public void run() {
								myPd.dismiss();
								Toast.makeText(context, R.string.bad_network, Toast.LENGTH_SHORT).show();
							}
						});
					}

					@Override
					public void onGetData(int requestId, final CodeStatus Status) {
						registerFragment.post(new Runnable() {

							@Override
							public void run() {
								myPd.dismiss();
								// Stored preferences are cleared on every reply, before the status
								// is checked, so even a failed attempt drops saved data.
								SharePreferenceUtils.getInstance().ClearAllData();
								// A code is accepted only when status is 1 and vcode is non-zero.
								// For example, status 1 with vcode 4821 shows the account dialog
								// with authnum "4821", while status 1 with vcode 0 matches no
								// branch.
								if (Status.getStatus() == 1 && Status.getVcode() != 0) {
									MyToast.makeText(context, 1, null, "验证码已发送", 0);
									MyToast.show();
									showRegister2Fregment(moblie, String.valueOf(Status.getVcode()));
								} else if (Status.getStatus() == -4) {
									MyToast.makeText(context, 1, null, "验证码发送失败", 0);
									MyToast.show();
								} else if (Status.getStatus() == -1) {
									MyToast.makeText(context, 1, null, "无数据", 0);
									MyToast.show();
								} else if (Status.getStatus() == -2) {
									MyToast.makeText(context, 1, null, "不是11位手机号", 0);
									MyToast.show();
								}
							}
						});

					}
				};
				Handler handler = RegisterController.this.handler;
				helper.post(param, CodeStatus.class, callback, handler, runnable);
			}
		}

		// Submits the profile form. The reply is shown through userInfoDialogFragment.
		@Override
		public void onClickInfoNext(String userid, String nickname, String truename, String company, String areaid,
				String passwd, String identity, String mobile) {
			myPd = MyProgressBuilder.createLoadingDialog(context, "正在注册");
			myPd.show();
			ThreadPoolManager.getInstance().execute(
					new FinishRegisterRunnable(userid, nickname, truename, company, areaid, passwd, identity, mobile));

		}

		// Holds the form values until the worker runs. On success it hands off to getUserinfo
		// instead of dismissing the progress dialog.
		class FinishRegisterRunnable extends EasyRunnable {
			String userid, nickname, truename, company, areaid, passwd, identity, mobile;

			public FinishRegisterRunnable(String userid, String nickname, String truename, String company,
					String areaid, String passwd, String identity, String mobile) {
				super();
				this.userid = userid;
				this.nickname = nickname;
				this.truename = truename;
				this.company = company;
				this.areaid = areaid;
				this.passwd = passwd;
				this.identity = identity;
				this.mobile = mobile;
			}

			@Override
			protected void runBody(Object... params) {
				HashMap<String, Object> param = new HashMap<String, Object>();
				param.put("userid", userid);
				param.put("truename", truename);
				// The push registration id is sent with the profile so the server can link this
				// device.
				param.put("jid", JpushHelper.getInstance().getRegisterID());
				// The password is hashed twice: MD5 of the typed text, lowercased, then MD5 of
				// that hex, lowercased again. The final value is both the value sent and the value
				// used later as the chat password.
				String passwd2 = EncryptUtils.toMD5(passwd);
				passwd2 = passwd2.toLowerCase(Locale.getDefault());
				final String temp = EncryptUtils.toMD5(passwd2).toLowerCase(Locale.getDefault());
				param.put("password", temp);
				param.put("aid", areaid);
				param.put("identity", identity);
				param.put("nickname", nickname);
				// company is optional and left out of the request when null or empty; the other
				// fields are always sent, even when null.
				if (!TextUtils.isEmpty(company)) {
					param.put("company", company);
				}

				param.put("op", context.getString(R.string.inf_update_info));
				TaoPengYouHttpHelper helper = httpHelper;
				TaoPengYouListener callback = new TaoPengYouListener<Status>() {

					@Override
					public void onError(int requestId, int ajaxStatusCode, String error) {
						userInfoDialogFragment.post(new Runnable() {

							@Override
							public void run() {
								myPd.dismiss();
								MyToast.makeText(context, 1, null, context.getString(R.string.bad_network), 0);
								MyToast.show();
							}
						});

					}

					@Override
					public void onGetData(int requestId, final Status Status) {
						userInfoDialogFragment.post(new Runnable() {

							@Override
							public void run() {
								// This op reports success as 200, not the 1 used by the other
								// calls here. On 200 the progress dialog stays open while
								// getUserinfo runs; every other status dismisses it.
								if (Status.getStatus() == 200) {
									getUserinfo(mobile, temp);

								} else if (Status.getStatus() == -1) {
									myPd.dismiss();
									MyToast.makeText(context, 1, null, "参数不完整", 0);
									MyToast.show();
								} else if (Status.getStatus() == -2) {
									myPd.dismiss();
									MyToast.makeText(context, 1, null, "用户id不存在", 0);
									MyToast.show();
								} else if (Status.getStatus() == -4) {
									myPd.dismiss();
									MyToast.makeText(context, 1, null, "昵称重复", 0);
									MyToast.show();
								} else {
									myPd.dismiss();
									MyToast.makeText(context, 1, null, "其他异常", 0);
									MyToast.show();
								}

							}
						});

					}
				};
				Handler handler = RegisterController.this.handler;
				helper.post(param, Status.class, callback, handler, runnable);
			}

		}

		// Skipping the card upload leads to the same login prompt as a successful upload.
		@Override
		public void skip(String passwd) {
			showLoginPromit(passwd);
		}

		// Opens ActivitySetAvatar in card mode and shows the chosen photo in the card dialog.
		// Nothing is uploaded until goNext.
		@Override
		public void addCard() {
			OnGetPhotoFinishListener photoFinishListener = new OnGetPhotoFinishListener() {

				@Override
				public void OnGetPhotoFinish(final File photo) {
					loadCardDialogFragment.post(new Runnable() {

						@Override
						public void run() {
							loadCardDialogFragment.reflesh(photo);
						}
					});

				}
			};
			ActivitySetAvatar.l = photoFinishListener;
			Intent intent = new Intent();
			intent.setClass(context, ActivitySetAvatar.class);
			intent.putExtra("size", 1);
			context.startActivity(intent);

		}

		// Uploads the card image under the thumb key. Besides whatever the helper does, this step
		// posts its own 15-second timeout and removes it on either reply.
		@Override
		public void goNext(final String username, final File file, final String passwd) {
			myPd = MyProgressBuilder.createLoadingDialog(context, "正在上传");
			myPd.show();
			// 15000 ms. If neither reply arrives by then, the timeout runnable closes the dialog
			// and toasts.
			handler.postDelayed(runnable, 15000);
			ThreadPoolManager.getInstance().execute(new EasyRunnable() {

				@Override
				protected void runBody(Object... params) {
					HashMap<String, Object> param = new HashMap<String, Object>();
					param.put("username", username);
					param.put("op", context.getString(R.string.inf_upload_info));
					HashMap<String, Object> imgparam = new HashMap<String, Object>();
					imgparam.put("thumb", file);
					picHttpHelper.post(param, imgparam, Status.class, new TaoPengYouListener<Status>() {

						@Override
						public void onError(int requestId, int ajaxStatusCode, String error) {
							loadCardDialogFragment.post(new Runnable() {

								@Override
								public void run() {
									myPd.dismiss();
									// Removing the timeout here stops it firing after the reply
									// has already been handled.
									handler.removeCallbacks(runnable);
									MyToast.makeText(context, 1, null, context.getString(R.string.bad_network), 0);
									MyToast.show();
								}
							});
						}

						@Override
						public void onGetData(int requestId, final Status status) {
							loadCardDialogFragment.post(new Runnable() {

								@Override
								public void run() {
									myPd.dismiss();
									handler.removeCallbacks(runnable);
									// Only status 1 moves on to the login prompt. -1, -2 and -3
									// toast and leave the card dialog open for another try.
									if (status.getStatus() == 1) {
										MyToast.makeText(context, 1, null, "上传名片成功", 0);
										MyToast.show();
										showLoginPromit(passwd);
									} else if (status.getStatus() == -1) {
										MyToast.makeText(context, 1, null, "上传失败，请重试", 0);
										MyToast.show();
									} else if (status.getStatus() == -2) {
										MyToast.makeText(context, 1, null, "用户不存在", 0);
										MyToast.show();
									} else if (status.getStatus() == -3) {
										MyToast.makeText(context, 1, null, "未上传图片，请重试", 0);
										MyToast.show();
									}
								}
							});
						}
					});

				}
			});
		}

		// Login starts with the friend list. The progress dialog stays up through getAllFriends
		// and loginHx until the chat login reports back.
		@Override
		public void login(String passwd) {
			myPd = MyProgressBuilder.createLoadingDialog(context, "正在登陆");
			myPd.show();
			getAllFriends(passwd);

		}

		// Same request as SendCodeRunnable, but it keeps the current dialog and does not clear
		// stored preferences.
		@Override
		public void onReSendCode(String moblie) {
			myPd = MyProgressBuilder.createLoadingDialog(context, "正在发送");
			myPd.show();
			ThreadPoolManager.getInstance().execute(new ReSendCodeRunnable(moblie));
		}

		class ReSendCodeRunnable extends EasyRunnable {
			String moblie;

			public ReSendCodeRunnable(String moblie) {
				super();
				this.moblie = moblie;
			}

			@Override
			protected void runBody(Object... params) {
				HashMap<String, Object> param = new HashMap<String, Object>();
				param.put("mobile", moblie);
				param.put("op", context.getString(R.string.inf_mobile_code));
				TaoPengYouHttpHelper helper = httpHelper;
				TaoPengYouListener callback = new TaoPengYouListener<CodeStatus>() {

					@Override
					public void onError(int requestId, int ajaxStatusCode, String error) {
						register2Fragment.post(new Runnable() {

							@Override
							public void run() {
								myPd.dismiss();
								MyToast.makeText(context, 1, null, context.getString(R.string.bad_network), 0);
								MyToast.show();
							}
						});
					}

					@Override
					public void onGetData(int requestId, final CodeStatus Status) {
						register2Fragment.post(new Runnable() {

							@Override
							public void run() {
								myPd.dismiss();
								// On success the new code replaces the one held by the account
								// dialog.
								if (Status.getStatus() == 1 && Status.getVcode() != 0) {
									MyToast.makeText(context, 1, null, "验证码已发送", 0);
									MyToast.show();
									register2Fragment.setcode(String.valueOf(Status.getVcode()));
								} else if (Status.getStatus() == -4) {
									MyToast.makeText(context, 1, null, "验证码发送失败", 0);
									MyToast.show();
								} else if (Status.getStatus() == -1) {
									MyToast.makeText(context, 1, null, "无数据", 0);
									MyToast.show();
								} else if (Status.getStatus() == -2) {
									MyToast.makeText(context, 1, null, "不是11位手机号", 0);
									MyToast.show();
								}
							}
						});

					}
				};
				Handler handler = RegisterController.this.handler;
				helper.post(param, CodeStatus.class, callback, handler, runnable);
			}
		}

	};

	/**
	 * Fetches the newly created account by username (the mobile number). On status 1 it stores it
	 * as the current user, then opens the card-upload dialog with the hashed password. Replies go
	 * through userInfoDialogFragment, which is still open from the profile step.
	 */
	private void getUserinfo(final String username, final String passwd) {
		ThreadPoolManager.getInstance().execute(new EasyRunnable() {

			@Override
			protected void runBody(Object... params) {
				HashMap<String, Object> param = new HashMap<String, Object>();
				param.put("username", username);
				// The ticket value is the lowercase MD5 hex of the text tqz followed by the
				// username.
				String ticket = EncryptUtils.toMD5("tqz" + username);
				ticket = ticket.toLowerCase(Locale.CHINA);
				param.put("ticket", ticket);
				param.put("op", context.getString(R.string.inf_get_user_info));
				// Device string is the brand, plus "_" and the model when the model is non-empty.
				// For example, brand google and model Pixel give google_Pixel; an empty model
				// gives just google.
				String deview = Build.BRAND;
				if (!TextUtils.isEmpty(Build.MODEL)) {
					deview = deview + "_" + Build.MODEL;
				}
				param.put("phonetype", deview);
				param.put("osver", Build.VERSION.RELEASE);
				// App version plus the batev resource. For a version name of 1.2 and a batev of 3,
				// this sends 1.2.3.
				param.put("tpyver", SystemUtils.getVersionName(context) + "." + context.getString(R.string.batev));
				param.put("ostype", "android");
				httpHelper.post(param, UserStatus.class, new TaoPengYouListener<UserStatus>() {

					@Override
					public void onError(int requestId, int ajaxStatusCode, String error) {
						userInfoDialogFragment.post(new Runnable() {

							@Override
							public void run() {
								myPd.dismiss();
								MyToast.makeText(context, 1, null, context.getString(R.string.bad_network), 0);
								MyToast.show();
							}
						});
					}

					@Override
					public void onGetData(int requestId, final UserStatus data) {
						userInfoDialogFragment.post(new Runnable() {

							@Override
							public void run() {
								myPd.dismiss();
								if (data.getStatus() == 1) {
									MyToast.makeText(context, 1, null, "注册成功", 0);
									MyToast.show();
									// The chat id and account are saved before the User object is
									// built, so they are stored even if later steps fail.
									SharePreferenceUtils.getInstance().saveHxid(data.getHxid());
									SharePreferenceUtils.getInstance().saveAccount(username);
									User user = new User();
									user.setUserName(data.getUsername());
									user.setNick(data.getNickname());
									user.setCompany(data.getCompany());
									user.setMobile(data.getMobile());
									// Any non-zero vtruename counts as authenticated.
									user.setAuthenticated(data.getVtruename() != 0 ? true : false);
									user.setArea(data.getAddress());
									user.setUserId(String.valueOf(data.getUserid()));
									user.setTurename(data.getTruename());
									user.setIdentity(data.getIdentity());
									user.setJpushid(JpushHelper.getInstance().getRegisterID());
									user.setAvatar(data.getAvatarpic());
									user.setHxid(data.getHxid());
									// Later steps read this user back through getUser_2, so
									// getAllFriends and loginHx rely on this having run first.
									application.setUser(user);
									showUploadCard(data.getUsername(), passwd);
								} else if (data.getStatus() == -1) {
									MyToast.makeText(context, 1, null, "参数不 完整", 0);
									MyToast.show();
								} else if (data.getStatus() == -2) {
									MyToast.makeText(context, 1, null, "用户id不存在", 0);
									MyToast.show();
								} else if (data.getStatus() == -3) {
									MyToast.makeText(context, 1, null, "注ticket成功", 0);
									MyToast.show();
								}

							}
						});
					}
				});

			}
		});

	}

	/**
	 * Fire-and-forget request that asks the server to message the given chat id. Both callbacks
	 * ignore the result.
	 */
	private void sendWelcome(final String hxid) {
		ThreadPoolManager.getInstance().execute(new EasyRunnable() {

			@Override
			protected void runBody(Object... params) {
				HashMap<String, Object> param = new HashMap<String, Object>();
				param.put("op", "send_m");
				param.put("hxid", hxid);
				param.put("msg", "测试，通过环信发信息给hxid");
				httpHelper.post(param, Status.class, new TaoPengYouListener<Status>() {

					@Override
					public void onError(int requestId, int ajaxStatusCode, String error) {
					}

					@Override
					public void onGetData(int requestId, final Status object) {
					}
				});
			}
		});
	}

	/**
	 * Loads the current user's friends, gives each a section header, adds two fixed entries, and
	 * caches the list. It then starts the news fetch and the chat login. Replies go through
	 * promitDialogFragment, so the login prompt must be open.
	 */
	private void getAllFriends(final String password) {
		ThreadPoolManager.getInstance().execute(new EasyRunnable() {

			@Override
			protected void runBody(Object... params) {
				HashMap<String, Object> param = new HashMap<String, Object>();
				// Requires application.setUser to have run, as getUserinfo does on status 1.
				param.put("username", application.getUser_2().getUserName());
				param.put("op", context.getString(R.string.inf_friends_list));
				httpHelper.post(param, FriendsList.class, new TaoPengYouListener<FriendsList>() {

					@Override
					public void onError(int requestId, int ajaxStatusCode, String error) {
						promitDialogFragment.post(new Runnable() {

							@Override
							public void run() {
								myPd.dismiss();
								MyToast.makeText(context, 1, "登录失败", "无法获取好友列表", 0);
								MyToast.show();
							}
						});
					}

					@Override
					public void onGetData(int requestId, final FriendsList data) {
						promitDialogFragment.post(new Runnable() {

							@Override
							public void run() {
								// A null response or null list counts as a failed login, and the
								// dialog is dismissed.
								if (data != null && data.getDbFriendList() != null) {
									List<DbFriend> friends = data.getDbFriendList();
									for (DbFriend item : friends) {
										// Unread counts start at zero for every friend.
										item.setUnreadMsgCount(0);
										if (TextUtils.isEmpty(item.getNick())) {
											item.setHeader("#");
										} else {
											// The header is the first letter of the nickname's
											// spelling, uppercased. For example, a spelling of
											// zhangsan gives Z, while one starting with a digit
											// such as 3d fails the A–Z match and gives #. An empty
											// nickname gets # directly.
											String pinyin = characterParser.getSelling(item.getNick());
											String sortString = pinyin.substring(0, 1).toUpperCase(Locale.getDefault());
											if (sortString.matches("[A-Z]")) {
												item.setHeader(sortString.toUpperCase(Locale.getDefault()));
											} else {
												item.setHeader("#");
											}
										}
									}
									// Two fixed rows are appended after the headers are assigned,
									// each with an empty header and a fixed hxid instead of a real
									// friend.
									DbFriend newFriends = new DbFriend();
									newFriends.setHxid("new_notification");
									newFriends.setNick("申请与通知");
									newFriends.setHeader("");
									friends.add(newFriends);

									DbFriend newFriends1 = new DbFriend();
									newFriends1.setHxid("item_groups");
									newFriends1.setNick("群组");
									newFriends1.setHeader("");
									friends.add(newFriends1);
									// The list is saved before the news fetch and chat login
									// start; neither waits for the other.
									FriendsManager.getInstance().saveDatasReloadCache(friends);
									getLastListMsg();
									loginHx(password);
								} else {
									myPd.dismiss();
									MyToast.makeText(context, 1, "登录失败", "无法获取好友列表.", 0);
									MyToast.show();

								}

							}
						});
					}
				}, handler, runnable);
			}
		});
	}

	/**
	 * 登陆环信
	 */
	private void loginHx(final String passwd) {
		// The chat account id comes from the stored user, and passwd is the double-hashed value
		// that came through the dialogs. Only its success path closes the remaining dialogs.
		ThreadPoolManager.getInstance().execute(new EasyRunnable() {

			@Override
			protected void runBody(Object... params) {
				ChatHelper.getInstance().login(application.getUser_2().getHxid(), passwd, new EMCallBack() {

					@Override
					public void onSuccess() {
						promitDialogFragment.post(new Runnable() {

							@Override
							public void run() {
								// The password and a first-time flag of 0 are saved on the user
								// object and in preferences before the home screen opens.
								User u = application.getUser_2();
								u.setPasswd(passwd);
								u.setFirsttime("0");
								application.setUser(u);
								SharePreferenceUtils.getInstance().SavePasswd(passwd);
								myPd.dismiss();
								// The push alias is set to the chat id, so pushes go to this
								// account.
								JpushHelper.getInstance().setAlias(application.getUser_2().getHxid(), null);
								EMChatManager.getInstance().updateCurrentUserNick(application.getUser_2().getNick()); // 修改昵称
								sendWelcome(application.getUser_2().getHxid());
								Intent i = new Intent();
								i.setClass(context, ActivityHome.class);
								context.startActivity(i);
								// Both remaining dialogs are dismissed here, so
								// loadCardDialogFragment must have been created even when the card
								// upload was skipped.
								loadCardDialogFragment.dismiss();
								promitDialogFragment.dismiss();
								if (onLogineListener != null) {
									onLogineListener.onRegisterLoginSuccess();
								}
							}
						});
					}

					@Override
					public void onProgress(int arg0, String arg1) {
					}

					@Override
					public void onError(int arg0, String arg1) {
						promitDialogFragment.post(new Runnable() {

							@Override
							public void run() {
								myPd.dismiss();
								MyToast.makeText(context, 1, null, context.getString(R.string.login_faile), 0);
								MyToast.show();
							}
						});
					}
				});

			}
		});
	}

	/**
	 * 得到列表页新消息
	 */
	private void getLastListMsg() {
		// Fetches the latest item for each list section and caches it in preferences. Failures and
		// null responses are ignored.
		ThreadPoolManager.getInstance().execute(new EasyRunnable() {

			@Override
			protected void runBody(Object... params) {
				HashMap<String, Object> mPrams = new HashMap<String, Object>();
				mPrams.put("op", context.getResources().getString(R.string.inf_index_list2));
				// This helper is set to URL-decode and HTML-decode the response before parsing.
				columnHttphelper.setIsNeedUrlDec(true);
				columnHttphelper.setIsNeedHtmlDec(true);
				columnHttphelper.post(mPrams, LastNewsMsg.class, new TaoPengYouListener<LastNewsMsg>() {

					@Override
					public void onError(int requestId, int ajaxStatusCode, String error) {
					}

					@Override
					public void onGetData(int requestId, LastNewsMsg object) {

						if (object != null) {
							// For each of the six sections, the title is saved only when non-empty
							// so an older title is kept, while the icon is always overwritten.
							// Each section object is assumed to be present whenever the response
							// is.
							if (!TextUtils.isEmpty(object.getBuy().getTitle()))
								SharePreferenceUtils.getInstance().SaveListBuyMsg(object.getBuy().getTitle());
							SharePreferenceUtils.getInstance().SaveListBuyMsgIcon(object.getBuy().getThumb());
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

}
