/*
 * Implements password recovery by phone. The user enters a mobile number and confirms in a dialog,
 * and getCodeNum then asks the server for a verification code. A successful reply opens
 * ForgerPasswordDialogFragment with the number and the returned code. When that fragment reports a
 * new password through onChange, the password is hashed and posted to the server. Both requests
 * run on the shared thread pool behind a loading dialog held in mpd; results reach the UI through
 * runOnUiThread or the fragment's post method.
 */
package com.obrenia.taoquanzi.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.util.CommonDataVerify;
import com.android.util.DeviceUtils;
import com.android.util.EncryptUtils;
import com.android.util.SystemUtils;
import com.android.util.provider.data.Status;
import com.android.util.thread.EasyRunnable;
import com.obrenia.common.ui.activity.BaseFragmentActivity;
import com.obrenia.taoquanzi.JpushHelper;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.ThreadPoolManager;
import com.obrenia.taoquanzi.data.CodeStatus;
import com.obrenia.taoquanzi.fragment.dialog.ForgerPasswordDialogFragment;
import com.obrenia.taoquanzi.http.TaoPengYouHttpHelper;
import com.obrenia.taoquanzi.http.TaoPengYouListener;
import com.obrenia.taoquanzi.widget.MyProgressBuilder;
import com.obrenia.taoquanzi.widget.MyToast;

import java.util.HashMap;
import java.util.Locale;

public class ActivityFindPasswd extends BaseFragmentActivity implements View.OnClickListener,TextWatcher,ForgerPasswordDialogFragment.onChangePasswdListener{

	private Button button;
	private EditText phonenum;

	private TaoPengYouHttpHelper httpHelper;
	/**
	 * This holds the most recent loading dialog. getCodeNum and onChange each replace it, so
	 * dismissMpd and the callbacks always act on the current one.
	 */
	private Dialog mpd;
	private Handler handle = new Handler();

	/**
	 * This is handed to the HTTP helper together with handle in getCodeNum. When run, it switches
	 * to the UI thread and dismisses the loading dialog only if it exists and is still showing, so
	 * dismissing twice does no harm.
	 */
	Runnable dismissMpd = new Runnable() {
		@Override
		public void run() {
			ActivityFindPasswd.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(mpd!=null&&mpd.isShowing() )
					{
						mpd.dismiss();
					}
				}
			});
		}
	};
	private ForgerPasswordDialogFragment forgetpasswdfragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_fragment_findpasswd);
		httpHelper = new TaoPengYouHttpHelper(this);
		RelativeLayout back =(RelativeLayout)findViewById(R.id.back);
		phonenum = (EditText)findViewById(R.id.phonenum);
		button = (Button)findViewById(R.id.next);
		phonenum.addTextChangedListener(this);
		button.setOnClickListener(this);
		back.setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Resume is forwarded to JpushHelper here and pause in onPause, so the two calls stay
		// paired across the lifecycle.
		JpushHelper.getInstance().onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		JpushHelper.getInstance().onPause(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.next:
			final String phone =phonenum.getText().toString();
			if (TextUtils.isEmpty(phone)) {
				MyToast.makeText(this,1,null,"手机号为空",Toast.LENGTH_SHORT);
				MyToast.show();
				return;
			}
			// Rejects any number that is not exactly 11 characters or that fails
			// CommonDataVerify.isMobilePhoneNo. For example, a 10-digit entry stops here with a
			// toast.
			if (phone.length()!=11||!CommonDataVerify.isMobilePhoneNo(phone)) {
				MyToast.makeText(this,1,null,"请输入合法手机号",Toast.LENGTH_SHORT);
				MyToast.show();
				return;
			}
			// The network check comes before the confirmation dialog, so no dialog appears while
			// offline.
			if(DeviceUtils.isNetworkAvailable(this))
			{
				if(CommonDataVerify.isMobilePhoneNo(phone))
				{
					SystemUtils.hideKeybord(this);
					AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
					builder.setMessage("是否获取短信验证码？");
					builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Nothing is sent unless the user confirms; choosing 否 just closes the
							// dialog.
							getCodeNum(phone);
						}
					});
					builder.setNegativeButton("否", null);
					AlertDialog phoneDialog = builder.create();
					phoneDialog.show();
				}else{
					MyToast.makeText(this,1,null,"输入号码有误",Toast.LENGTH_SHORT);
					MyToast.show();
				}
			}else{
				MyToast.makeText(this,1,null,getString(R.string.bad_network),Toast.LENGTH_SHORT);
				MyToast.show();
			}
			break;

		default:
			break;
		}

	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {


	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {


	}
	@Override
	public void afterTextChanged(Editable s) {


	}



	/**
	 * 从服务器请求验证码
	 */
	private void getCodeNum(final String number)
	{
		// The loading dialog is shown on the UI thread before the request is queued, and every
		// reply path dismisses it again.
		mpd= MyProgressBuilder.createLoadingDialog(this,"正在发送");
		mpd.show();
		ThreadPoolManager.getInstance().execute(new EasyRunnable() {
			@Override
			protected void runBody(Object... params) {

				HashMap<String, Object> param = new HashMap<String, Object>();
				param.put("mobile", number);
				param.put("op",ActivityFindPasswd.this.getString(R.string.inf_mobile_code));
				httpHelper.post(param, CodeStatus.class,new TaoPengYouListener<CodeStatus>() {
					@Override
					public void onError(int errorCode, int ajaxStatusCode, String errorMsg) {
						ActivityFindPasswd.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mpd.dismiss();
								MyToast.makeText(ActivityFindPasswd.this,1,null,ActivityFindPasswd.this.getString(R.string.bad_network),Toast.LENGTH_SHORT);
								MyToast.show();

							}
						});
					}

					@Override
					public void onGetData(int what, final CodeStatus Status) {
						ActivityFindPasswd.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mpd.dismiss();
								// Success needs status 1 and a non-zero vcode; status 1 with vcode
								// 0 matches no branch and only closes the loading dialog. Statuses
								// -4, -1 and -2 map to send-failed, no-data and not-11-digits
								// toasts, and any other status shows nothing.
								if(Status.getStatus() == 1&&Status.getVcode()!=0)
								{
									MyToast.makeText(ActivityFindPasswd.this,1,null,"验证码已发送",Toast.LENGTH_SHORT);
									MyToast.show();
									// The code from the reply is turned into a string and handed
									// to the password fragment along with the number.
									showChangePasswd(number,String.valueOf(Status.getVcode()));
								}
								else if(Status.getStatus() == -4)//验证码发送失败
								{
									MyToast.makeText(ActivityFindPasswd.this,1,null,"验证码发送失败",Toast.LENGTH_SHORT);
									MyToast.show();
								}else if(Status.getStatus() == -1)
								{
									MyToast.makeText(ActivityFindPasswd.this,1,null,"无数据",Toast.LENGTH_SHORT);
									MyToast.show();
								}else if(Status.getStatus() == -2){
									MyToast.makeText(ActivityFindPasswd.this,1,null,"不是11位手机号",Toast.LENGTH_SHORT);
									MyToast.show();
								}
								
							}
						});
					}
				}, handle,dismissMpd);
			}
		});
	}
	/**
	 * Creates a fresh fragment on each call, registers this activity as its onChangePasswdListener
	 * and shows it under the tag changeps.
	 */
	public void showChangePasswd(String number,String code) {
		forgetpasswdfragment = new ForgerPasswordDialogFragment();
		forgetpasswdfragment.setListener(this);
		forgetpasswdfragment.setparams(number,code);
		forgetpasswdfragment.show(getSupportFragmentManager(), "changeps");
	}
	@Override
	public void onChange(final String number,String newpasswd) {
		// The password is hashed twice. First comes the MD5 of the plain text, lower-cased, then
		// the MD5 of that lower-case hex string, lower-cased again. Only this final value is sent
		// as newpass.
		String temp = EncryptUtils.toMD5(newpasswd).toLowerCase(Locale.getDefault());
		final String md5Passwd = EncryptUtils.toMD5(temp).toLowerCase(Locale.getDefault());
		mpd =MyProgressBuilder.createLoadingDialog(this,"正在修改");
		mpd.show();
		ThreadPoolManager.getInstance().execute(new EasyRunnable() {
			@Override
			protected void runBody(Object... params) {
				
				HashMap<String, Object> param = new HashMap<String, Object>();
				param.put("mobile", number);
				param.put("newpass", md5Passwd);
				param.put("op", ActivityFindPasswd.this.getString(R.string.inf_chpass));
				httpHelper.post(param, Status.class, new TaoPengYouListener<Status>() {
					
					@Override
					public void onGetData(int what, final Status data) {
						// Results go through the fragment's post rather than runOnUiThread, so
						// forgetpasswdfragment must already be set by showChangePasswd when this
						// reply arrives.
						forgetpasswdfragment.post(new Runnable() {
							
							@Override
							public void run() {
								mpd.dismiss();
								switch (data.getStatus()) {
								case 1://修改成功
									MyToast.makeText(ActivityFindPasswd.this,1,null,"密码修改成功，请重新登录",Toast.LENGTH_SHORT);
									MyToast.show();
									// On success the activity finishes and then dismisses the
									// fragment, which returns the user to the previous screen to
									// log in again.
									ActivityFindPasswd.this.finish();
									forgetpasswdfragment.dismiss();
									
									break;
								case -1://参数错误

									MyToast.makeText(ActivityFindPasswd.this,1,null,"参数不完整",Toast.LENGTH_SHORT);
									MyToast.show();
									break;
								case -2:

									MyToast.makeText(ActivityFindPasswd.this,1,null,"用户不存在",Toast.LENGTH_SHORT);
									MyToast.show();
									break;
								// Any other status only closes the loading dialog and leaves the
								// password fragment open for another attempt.
								default:
									break;
								}
							}
						});
						
					}
					
					@Override
					public void onError(int errorCode, int ajaxStatusCode, String errorMsg) {
						forgetpasswdfragment.post(new Runnable() {
							
							@Override
							public void run() {
								mpd.dismiss();
								MyToast.makeText(ActivityFindPasswd.this,1,null,ActivityFindPasswd.this.getString(R.string.bad_network),Toast.LENGTH_SHORT);
								MyToast.show();
							}
						});
					}
				});
			}
		});
	}
}
