/*
 * Drives the settings and account-safety dialogs. showSettings opens the settings dialog with a
 * listener whose callbacks open the version, about, notify, feedback and account-safety dialogs,
 * or log out. The account-safety, bind, rebind and change-password dialogs all share safeListener.
 * That listener sends verification-code and change-mobile requests through TaoPengYouHttpHelper on
 * the ThreadPoolManager pool and returns results to the screen through posted Runnables. The
 * FragmentManager and the dialog fragments are kept in fields, so showSettings must run before any
 * other dialog opens. A completed logout or mobile change starts Activitylogin and finishes the
 * activity hosting the settings dialog.
 */
package com.obrenia.taoquanzi.controller;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.android.util.provider.data.Status;
import com.android.util.thread.EasyRunnable;
import com.easemob.EMCallBack;
import com.obrenia.taoquanzi.MyApplication;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.ThreadPoolManager;
import com.obrenia.taoquanzi.activity.Activitylogin;
import com.obrenia.taoquanzi.data.CodeStatus;
import com.obrenia.taoquanzi.data.User;
import com.obrenia.taoquanzi.easemob.TaoPengYouHXSDKHelper;
import com.obrenia.taoquanzi.fragment.dialog.AboutUsDialogFragment;
import com.obrenia.taoquanzi.fragment.dialog.AccountSafeDialogFragment;
import com.obrenia.taoquanzi.fragment.dialog.BindNewPhoneDialogFragment;
import com.obrenia.taoquanzi.fragment.dialog.BindPhoneDialogFragment;
import com.obrenia.taoquanzi.fragment.dialog.ChangePasswordDialogFragment;
import com.obrenia.taoquanzi.fragment.dialog.FeedbackDialogFragment;
import com.obrenia.taoquanzi.fragment.dialog.NotifySettingsDialogFragment;
import com.obrenia.taoquanzi.fragment.dialog.SettingsDialogFragment;
import com.obrenia.taoquanzi.fragment.dialog.VersionDialogFragment;
import com.obrenia.taoquanzi.http.TaoPengYouHttpHelper;
import com.obrenia.taoquanzi.http.TaoPengYouListener;
import com.obrenia.taoquanzi.utils.SharePreferenceUtils;
import com.obrenia.taoquanzi.widget.MyProgressBuilder;
import com.obrenia.taoquanzi.widget.MyToast;

import java.util.HashMap;

public class SettingController {
	private Context mContext;
	private onClickSettingViewListener listener;
	/**
	 * The settings dialog; every logout path finishes its activity, so it must have been shown
	 * before any logout callback fires.
	 */
	private SettingsDialogFragment fragment;
	/**
	 * Set only by showSettings and reused by the version, change-password, bind and rebind
	 * dialogs, so those can open only after showSettings has run.
	 */
	private FragmentManager fm;
	private AccountSafeDialogFragment safefragment;
	private BindPhoneDialogFragment bindFragment;
	private BindNewPhoneDialogFragment changeBindFragment;
	private ChangePasswordDialogFragment changePwFragment;
	private MyApplication application;
	private TaoPengYouHttpHelper httpHelper;
	/**
	 * Loading dialog for the rebind code request, shared with the timeout runnable so either path
	 * can close it.
	 */
	private Dialog myPd;
	public SettingController(Context mContext) {
		this.mContext = mContext;
		this.listener = new onClickSettingViewListener() {

			@Override
			public void onClickUpdata() {
				// Uses the fm field stored by showSettings rather than a parameter, unlike the
				// other callbacks.
				new VersionDialogFragment().show(fm, "version");
			}

			@Override
			public void onClickAboutUs(FragmentManager fm) {
				new AboutUsDialogFragment().show(fm,"aboutus");
			}

			@Override
			public void onClickLogout() {
				final Dialog pd=MyProgressBuilder.createLoadingDialog(SettingController.this.mContext, "正在退出");
				pd.show();
				TaoPengYouHXSDKHelper.getInstance().logout(new EMCallBack() {

					@Override
					public void onSuccess() {
						// 后台线程
						pd.dismiss();
						// Opens login, then finishes the activity hosting the settings dialog so
						// it is removed from the back stack.
						SettingController.this.mContext.startActivity(new Intent(SettingController.this.mContext, Activitylogin.class));
						FragmentActivity activity = fragment.getActivity();
						activity.finish();
					}

					@Override
					public void onProgress(int arg0, String arg1) {

					}

					@Override
					public void onError(int arg0, String arg1) {

					}
				});

			}



			@Override
			public void onClickNotify(FragmentManager fragmentManager) {
				new NotifySettingsDialogFragment().show(fragmentManager,"notify");
			}

			@Override
			public void onClickSafe(FragmentManager fm) {
				showAcountSafe(fm);

			}

			@Override
			public void onClickFeedback(FragmentManager fm) {
				new FeedbackDialogFragment().show(fm,"feedback");

			}
		};
		application = MyApplication.getInstance();
		// One helper instance serves every request this controller sends.
		httpHelper = new TaoPengYouHttpHelper(mContext);
	}

	public void showSettings(FragmentManager fm) {
		this.fm = fm;
		fragment = new SettingsDialogFragment();
		// Setting the listener before show is what lets the dialog's buttons reach the anonymous
		// callbacks above.
		fragment.setListener(listener);
		fragment.show(fm, "settings");
	}

	//进入账户安全
	private void showAcountSafe(FragmentManager fm) {
		safefragment = new AccountSafeDialogFragment();
		// Account safety and every dialog opened from it share safeListener, which is how their
		// actions return to this controller.
		safefragment.setListener(safeListener);
		safefragment.show(fm, "safe");
	}

	private void showChangePasswd() {
		changePwFragment = new ChangePasswordDialogFragment();
		changePwFragment.setListener(safeListener);
		changePwFragment.show(fm, "changewd");
	}

	private void showBindNum() {
		bindFragment = new BindPhoneDialogFragment();
		bindFragment.setListener(safeListener);
		bindFragment.show(fm, "bind");
	}

	private void showReBindNum(){
		//收到验证码，验证码要显示到下一页的输入验证码栏中
		myPd = MyProgressBuilder.createLoadingDialog(mContext, "正在发送");
		myPd.show();
		
		// The request is built and posted off the main thread, and every UI change is routed back
		// through handler.
		ThreadPoolManager.getInstance().execute(new EasyRunnable() {

			@Override
			protected void runBody(Object... params) {

				HashMap<String, Object> param = new HashMap<String, Object>();
				// The code goes to the mobile of the currently stored user, not to a number typed
				// in.
				param.put("mobile", application.getUser_2().getMobile());
				param.put("op", mContext.getString(R.string.inf_mobile_code));

				// handler and runnable are also passed to post; runnable is the path that reports
				// a network timeout.
				httpHelper.post(param, CodeStatus.class,
						new TaoPengYouListener<CodeStatus>() {

					@Override
							public void onError(int requestId,
									int ajaxStatusCode, String error) {
						handler.post(new Runnable() {
							@Override
									public void run() {// 主线程
										myPd.dismiss();
										Toast.makeText(mContext, R.string.bad_network, Toast.LENGTH_SHORT)
										.show();
									}
								});
					}

							@Override
							public void onGetData(int requestId,
									final CodeStatus Status) {
								handler.post(new Runnable() {
									@Override
									public void run() {// 主线程
										// Status 1 with a nonzero vcode counts as success: for
										// example, vcode 4821 opens the new-phone dialog prefilled
										// with "4821". Statuses -4, -1 and -2 each show their own
										// message, and any other status only closes the loading
										// dialog.
										myPd.dismiss();
										//状态为1且验证码不为0时表示发送成功
										if (Status.getStatus() == 1 && Status.getVcode()!=0) {
											MyToast.makeText(mContext, 1, null, "验证码已发送", 0);
											MyToast.show();
											setCodeByChangeBindNum(String.valueOf(Status.getVcode()));
										}else if(Status.getStatus() == -4){
											MyToast.makeText(mContext, 1, null, "验证码发送失败", 0);
											MyToast.show();
										}else if(Status.getStatus() == -1){
											MyToast.makeText(mContext, 1, null, "无数据", 0);
											MyToast.show();
										}else if(Status.getStatus() == -2){
											MyToast.makeText(mContext, 1, null, "不是11位手机号", 0);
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
	 * Built without a Looper argument, so it posts to the thread that constructed the controller;
	 * the main-thread remarks in the callbacks depend on that being the UI thread.
	 */
	private Handler handler = new Handler();

	/**
	 * Dismisses only when the dialog exists and is still showing, so a response that already
	 * closed it is not dismissed twice.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (myPd != null && myPd.isShowing()) {
				myPd.dismiss();
			}
			MyToast.makeText(mContext, 1, null, "网络超时", 0);
			MyToast.show();
		}
	};

	/**
	 * Each call creates a fresh dialog and replaces changeBindFragment, which later code-request
	 * and change-mobile results are posted through.
	 */
	private void setCodeByChangeBindNum(String code){
		changeBindFragment = new BindNewPhoneDialogFragment();
		changeBindFragment.setCode(code);
		changeBindFragment.setListener(safeListener);
		changeBindFragment.show(fm, "changebinded");
	}

	//账户安全界面的回调监听
	onClickAccountSafeListener safeListener = new onClickAccountSafeListener() {

		// Same logout flow as onClickLogout in the settings listener, started from the
		// account-safety dialog instead.
		@Override
		public void layout() {
			final Dialog pd=MyProgressBuilder.createLoadingDialog(mContext, "正在退出");
			pd.show();
			
			TaoPengYouHXSDKHelper.getInstance().logout(new EMCallBack() {

				@Override
				public void onSuccess() {
					// 后台线程
					pd.dismiss();
					mContext.startActivity(new Intent(mContext, Activitylogin.class));
					FragmentActivity activity = fragment.getActivity();
					activity.finish();
				}

				@Override
				public void onProgress(int arg0, String arg1) {

				}

				@Override
				public void onError(int arg0, String arg1) {

				}
			});
		}

		@Override
		public void showbindedNun() {
			showBindNum();

		}

		@Override
		public void getVerityCode(final String phone) {
			ThreadPoolManager.getInstance().execute(new EasyRunnable() {

				@Override
				protected void runBody(Object... params) {

					HashMap<String, Object> param = new HashMap<String, Object>();
					// Unlike showReBindNum, the number comes from the caller, so the new-phone
					// dialog can request a code for whatever number was entered.
					param.put("mobile", phone);
					param.put("op", mContext.getString(R.string.inf_mobile_code));

					httpHelper.post(param, CodeStatus.class,
							new TaoPengYouListener<CodeStatus>() {

						@Override
								public void onError(int requestId,
										int ajaxStatusCode, String error) {
							handler.post(new Runnable() {
								@Override
										public void run() {// 主线程
											MyToast.makeText(mContext, 1, null, mContext.getString(R.string.bad_network), 0);
											MyToast.show();
										}
									});
						}

								@Override
								public void onGetData(int requestId,
										final CodeStatus Status) {
									// Posted through changeBindFragment, so this requires
									// setCodeByChangeBindNum to have run first. A new vcode
									// replaces the one set when the dialog opened, and any result
									// other than status 1 with a nonzero vcode is reported as
									// failure.
									changeBindFragment.post(new Runnable() {
										@Override
										public void run() {// 主线程
											
											//状态为1且验证码不为0时表示发送成功
											if (Status.getStatus() == 1 && Status.getVcode()!=0) {
												MyToast.makeText(mContext, 1, null, "验证码已发送", 0);
												MyToast.show();
												changeBindFragment.setCode(String.valueOf(Status.getVcode()));
											}else{
												MyToast.makeText(mContext, 1, null, "验证码发送失败", 0);
												MyToast.show();
											}

										}
									});

								}
							});
				}
			});

		}

		@Override

		public void modifyBindNum(final String oldphone, final String newphone) {
			ThreadPoolManager.getInstance().execute(new EasyRunnable() {

				@Override
				protected void runBody(Object... params) {

					HashMap<String, Object> param = new HashMap<String, Object>();
					param.put("mobile", oldphone);
					param.put("newmobile", newphone);
					// Both the old and the new number are sent with the change-mobile operation.
					param.put("op", mContext.getString(R.string.inf_chmobile));

					httpHelper.post(param, Status.class,
							new TaoPengYouListener<Status>() {

						@Override

								public void onError(int requestId,
										int ajaxStatusCode, String error) {
							changeBindFragment.post(new Runnable() {
								@Override
										public void run() {// 主线程
											MyToast.makeText(mContext, 1, null, mContext.getString(R.string.bad_server), 0);
											MyToast.show();
										}
									});
						}

								@Override
								public void onGetData(int requestId, final Status data) {
									changeBindFragment.post(new Runnable() {
										@Override
										public void run() {// 主线程
											// On status 1, the stored user's name and mobile both
											// become the new number and the saved account is
											// updated. layoutSafe then logs out so the user signs
											// in again with that number.
											if (data.getStatus() == 1) {
												User u = application.getUser_2();
												u.setUserName(newphone);
												u.setMobile(newphone);
												application.setUser(u);
												SharePreferenceUtils.getInstance().saveAccount(newphone);
												layoutSafe();
											}else{
												MyToast.makeText(mContext, 1, null, mContext.getString(R.string.change_fail), 0);
												MyToast.show();
											}

										}
									});

								}
							});
				}
			});
		}

		@Override
		public void layoutSafe() {
			// Closes every account dialog opened at least once; a field is null only when its
			// dialog was never shown, and the checks skip those.
			TaoPengYouHXSDKHelper.getInstance().logout(new EMCallBack() {

				@Override
				public void onSuccess() {
					// 后台线程
					if (bindFragment != null) {
						bindFragment.dismiss();
					}
					if (safefragment != null) {
						safefragment.dismiss();
					}
					if (changePwFragment != null) {
						// These two go through the fragment's post rather than running directly in
						// this callback, so their mypd dismissal, toast and close are queued on
						// the fragment.
						changePwFragment.post(new Runnable() {
							@Override
							public void run() {
								changePwFragment.mypd.dismiss();
								MyToast.makeText(mContext, 1, null, "修改成功，请重新登录", 0);
								MyToast.show();
								changePwFragment.dismiss();
							}
						});
					}
					if (changeBindFragment != null) {
						changeBindFragment.post(new Runnable() {
							@Override
							public void run() {
								changeBindFragment.mypd.dismiss();
								MyToast.makeText(mContext, 1, null, "修改成功，请重新登录", 0);
								MyToast.show();
								changeBindFragment.dismiss();
							}
						});
					}
					// Login starts without waiting for the posted runnables above to run.
					mContext.startActivity(new Intent(mContext, Activitylogin.class));
					FragmentActivity activity = fragment.getActivity();
					activity.finish();
				}

				@Override
				public void onProgress(int arg0, String arg1) {

				}

				@Override
				public void onError(int arg0, String arg1) {

				}
			});

		}

		@Override
		public void changPasswd() {
			showChangePasswd();
		}

		@Override
		public void changebindedNun() {
			showReBindNum();
		}

	};


	/**
	 * Implemented once, in the constructor, and handed to SettingsDialogFragment; only
	 * onClickUpdata takes no FragmentManager.
	 */
	public static interface onClickSettingViewListener {
		void onClickUpdata();
		void onClickAboutUs(FragmentManager fm);
		void onClickLogout();
		void onClickNotify(FragmentManager fm);
		void onClickSafe(FragmentManager fm);
		void onClickFeedback(FragmentManager fm);
	}

	//账户安全界面监听
	public static interface onClickAccountSafeListener{
		/**
		 * layout and layoutSafe both log out; layoutSafe also closes the account dialogs and runs
		 * after a successful mobile change.
		 */
		void layout();
		void showbindedNun();
		/**
		 * getVerityCode and modifyBindNum need the new-phone dialog to exist, since their results
		 * are posted through it.
		 */
		void getVerityCode(String phone);
		void modifyBindNum(String oldphone,String newphone);
		void layoutSafe();
		void changPasswd();
		void changebindedNun();
	}
}
