/*
 * Presents a full-screen account-safety page that passes its change-password and change-phone taps
 * to a SettingController.onClickAccountSafeListener. onClick calls that listener without a null
 * check, so setListener must run before the user can tap either row. The bound number is read from
 * the application's current user once, when the view is created.
 */
package com.obrenia.taoquanzi.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrenia.common.ui.fragment.dialog.BaseDialogFragment;
import com.obrenia.taoquanzi.MyApplication;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.controller.SettingController;

/**
 * Full-screen account-safety page. It shows the bound mobile number and handles back,
 * change-password and change-phone taps.
 */
public class AccountSafeDialogFragment extends BaseDialogFragment implements View.OnClickListener{

	private TextView textView;  //扼要显示绑定的号码
	private MyApplication application;
	private SettingController.onClickAccountSafeListener listener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Style 0 with a light theme that has no title bar fills the screen instead of showing a
		// floating dialog.
		setStyle(0, android.R.style.Theme_Light_NoTitleBar);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_fragment_account_safe, container, false);
		application = MyApplication.getInstance();
		 textView = (TextView) view.findViewById(R.id.bind_num);
		// Read only here, so a number changed elsewhere shows up only after the view is recreated.
		textView.setText(application.getUser_2().getMobile());
		RelativeLayout back = (RelativeLayout) view.findViewById(R.id.back);
		back.setOnClickListener(this);
		RelativeLayout changepw = (RelativeLayout) view.findViewById(R.id.changepw);
		changepw.setOnClickListener(this);
		RelativeLayout chanephone = (RelativeLayout) view.findViewById(R.id.change_account);
		chanephone.setOnClickListener(this);

		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			dismiss();
			break;
			
		case R.id.changepw:   //修改密码
			listener.changPasswd();
			break;

		case R.id.change_account:   //更换绑定手机
			listener.showbindedNun();
			break;

		default:
			break;
		}
		
	}
   /**
    * 账号安全操作回调
    * @param listener
    */
	public void setListener(SettingController.onClickAccountSafeListener listener) {
		this.listener = listener;
	}
}
