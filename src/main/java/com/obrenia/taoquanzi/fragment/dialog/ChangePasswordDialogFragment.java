/*
 * Lets a signed-in user change the password from a dialog styled as a plain screen. onCreateView
 * wires the back and next buttons. onClick checks the three fields in a fixed order and calls
 * changePasswd only when every check passes. changePasswd shows a loading dialog, double-hashes
 * the new password and posts it with the user's name on the shared thread pool. Replies come back
 * through TaoPengYouListener and are handed over via post; status 1 goes to the listener from
 * setListener, and anything else shows the failure toast.
 */
package com.obrenia.taoquanzi.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.util.DeviceUtils;
import com.android.util.EncryptUtils;
import com.android.util.provider.data.Status;
import com.android.util.thread.EasyRunnable;
import com.obrenia.common.ui.fragment.dialog.BaseDialogFragment;
import com.obrenia.taoquanzi.ContextUtils;
import com.obrenia.taoquanzi.MyApplication;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.ThreadPoolManager;
import com.obrenia.taoquanzi.controller.SettingController;
import com.obrenia.taoquanzi.http.TaoPengYouHttpHelper;
import com.obrenia.taoquanzi.http.TaoPengYouListener;
import com.obrenia.taoquanzi.widget.MyProgressBuilder;
import com.obrenia.taoquanzi.widget.MyToast;

import java.util.HashMap;
import java.util.Locale;

public class ChangePasswordDialogFragment extends BaseDialogFragment implements View.OnClickListener{
	
	private EditText oldpw;
	private EditText newpw;
	private EditText repw;
	private SettingController.onClickAccountSafeListener listener;
	private TaoPengYouHttpHelper httpHelper;
	/**
	 * Loading dialog created anew by each changePasswd call; the response callbacks dismiss
	 * whichever instance the field holds when they run.
	 */
	public  Dialog mypd;
	private MyApplication application;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Style 0 is DialogFragment.STYLE_NORMAL; the light no-title theme is not a dialog theme,
		// so the fragment fills the window like a normal screen.
		setStyle(0, android.R.style.Theme_Light_NoTitleBar);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_fragment_change_passwd, container, false);
		// A new helper is built with the application context each time the view is created.
		httpHelper = new TaoPengYouHttpHelper(ContextUtils.getInstance().getContext());
		application = MyApplication.getInstance();
		
		RelativeLayout  back  = (RelativeLayout)view.findViewById(R.id.back);
		Button  next = (Button)view.findViewById(R.id.next);
		oldpw  = (EditText)view.findViewById(R.id.oldpw);
		newpw  = (EditText)view.findViewById(R.id.new_pw);
		repw  = (EditText)view.findViewById(R.id.repasswd);
		next.setOnClickListener(this);
		back.setOnClickListener(this);
		return view;
	}
	/**
	 * Receives the new password exactly as typed into newpw; all hashing happens here, so callers
	 * pass raw text.
	 */
	private void changePasswd(String encrypted){
		mypd  = MyProgressBuilder.createLoadingDialog(getActivity(), "正在修改");
		mypd.show();
		// new password is sent as lower-case MD5 of its lower-case MD5
		final  String firstMd5 = EncryptUtils.toMD5(encrypted).toLowerCase(Locale.getDefault());
		final  String encrypted2 = EncryptUtils.toMD5(firstMd5).toLowerCase(Locale.getDefault());
		// Both hashes are computed before the runnable is queued, so the pool thread only captures
		// final strings and never reads the EditTexts.
		ThreadPoolManager.getInstance().execute(new EasyRunnable() {
			
			@Override
			protected void runBody(Object... params) {
				HashMap<String,Object> param = new HashMap<String,Object>();
				// The account is identified by the current user's name; getUser_2() must be
				// non-null here, as onClick already relies on it.
				param.put("mobile",application.getUser_2().getUserName());
				param.put("newpass",encrypted2);
				param.put("op",getString(R.string.inf_chpass));
				httpHelper.post(param,Status.class,new TaoPengYouListener<Status>(){

					@Override
					public void onError(int requestId, int ajaxStatusCode, String error) {
						// Dialog and toast work is queued through post rather than done directly
						// inside the network callback.
						post(new Runnable(){

							@Override
							public void run() {
								mypd.dismiss();
								MyToast.makeText(getActivity(),1,null,getString(R.string.change_fail),Toast.LENGTH_SHORT);
								MyToast.show();
							}
							
						});
					}

					@Override
					public void onGetData(int requestId, final Status data) {
						post(new Runnable(){

							@Override
							public void run() {
								// Only status 1 counts as success and hands control to the
								// listener; any other code is treated the same as a transport
								// error.
								switch(data.getStatus()){
								case 1:
									listener.layoutSafe();
									break;
								default:
									mypd.dismiss();
									MyToast.makeText(getActivity(),1,null,getString(R.string.change_fail),Toast.LENGTH_SHORT);
									MyToast.show();
									break;
								
								}
							}
							
						});
					}});
				
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.back:
			dismiss();
			break;
		case R.id.next:
			if(TextUtils.isEmpty(oldpw.getText()) || TextUtils.isEmpty(newpw.getText()) 
					|| TextUtils.isEmpty(repw.getText())){
				MyToast.makeText(getActivity(),1,null,"密码不能为空",Toast.LENGTH_SHORT);
				MyToast.show();
			}else{
				// The old password goes through the same double lower-case MD5 as the new one, so
				// it can be compared locally with the stored hash before any network call.
				String hash = EncryptUtils.toMD5(oldpw.getText().toString()).toLowerCase(Locale.getDefault());
				hash = EncryptUtils.toMD5(hash).toLowerCase(Locale.getDefault());
				if(!application.getUser_2().getPasswd().equals(hash)){
					MyToast.makeText(getActivity(),1,null,"当前密码错误",Toast.LENGTH_SHORT);
					MyToast.show();
				}
				else{
					// Counts characters of the raw text: "abc12" (5) is rejected and "abc123" (6)
					// passes. No upper bound is checked.
					if(newpw.getText().toString().length() < 6) {
						MyToast.makeText(getActivity(),1,null,"请输入至少6位密码",Toast.LENGTH_SHORT);
						MyToast.show();
					}else{
						if (!newpw.getText().toString().equals(repw.getText().toString())) {
							MyToast.makeText(getActivity(),1,
									null,"新密码不一致",Toast.LENGTH_SHORT);
							MyToast.show();
						}else{
							// Network availability is checked last, only after all local checks
							// have passed.
							if (!DeviceUtils.isNetworkAvailable(ContextUtils.getInstance().getContext())) {
								MyToast.makeText(getActivity(),1,
										null, getString(R.string.bad_network),Toast.LENGTH_SHORT);
								MyToast.show();
							}else{
								changePasswd(newpw.getText().toString());
							}
						}
					}
				}
			}
			break;
		}
		
	}

	/**
	 * Must be set before a successful response arrives, because the status-1 branch calls it
	 * without a null check.
	 */
	public void setListener(SettingController.onClickAccountSafeListener listener) {
		this.listener = listener;
	}
	

}
