/*
 * Dialog for binding a new phone number in two steps: first request an SMS code, then submit the
 * new number. The code button runs a 60-step countdown as soon as the view is built and again
 * after each request, and is re-enabled with the text "重新获取" when the countdown ends. Both sending
 * the code and changing the binding go through the listener from setListener, which must be set
 * before any click. setCode supplies the expected code that the typed one is compared against.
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

import com.android.util.CommonDataVerify;
import com.android.util.DeviceUtils;
import com.obrenia.common.ui.fragment.dialog.BaseDialogFragment;
import com.obrenia.taoquanzi.MyApplication;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.controller.SettingController;
import com.obrenia.taoquanzi.utils.CountDownButtonHelper;
import com.obrenia.taoquanzi.widget.MyProgressBuilder;
import com.obrenia.taoquanzi.widget.MyToast;

public class BindNewPhoneDialogFragment extends BaseDialogFragment implements View.OnClickListener {
	private EditText phonenum;
	private EditText auth;
	private Button Gcode;
	private Button finish;
	private MyApplication application;
	private SettingController.onClickAccountSafeListener listener;
	/**
	 * Expected code set through setCode, compared by exact string equality. While it is unset, the
	 * comparison fails for every input.
	 */
	private String code;
	/**
	 * Loading dialog shown while the binding change runs. It is not dismissed anywhere in this
	 * class.
	 */
	public Dialog mypd;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_fragment_change_bind, container, false);
		application = MyApplication.getInstance();
		RelativeLayout back = (RelativeLayout) view.findViewById(R.id.back);
		phonenum = (EditText) view.findViewById(R.id.phonenum);
		auth = (EditText) view.findViewById(R.id.auth);
		Gcode = (Button) view.findViewById(R.id.button1);
		Gcode.setOnClickListener(this);
		finish = (Button) view.findViewById(R.id.finish);
		finish.setOnClickListener(this);
		back.setOnClickListener(this);
		
		// Started as soon as the view is built, so the code button stays disabled until the first
		// countdown finishes.
		CountDownButtonHelper helper = new CountDownButtonHelper(Gcode, "重发",
				60, 1);
		helper.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {

			@Override
			public void finish() {
				Gcode.setEnabled(true);
				Gcode.setText("重新获取");
			}
		});
		helper.start();
		Gcode.setEnabled(false);
		
		return view;
	}
	
	public void setCode(String code){
		this.code=code;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			dismiss();
			break;
		case R.id.button1:
			// Without network, only a toast is shown: no code is requested and the countdown is
			// not restarted.
			if (!DeviceUtils.isNetworkAvailable(getActivity())) {
				MyToast.makeText(
						getActivity(),
						1,
						null,
						getActivity().getString(R.string.bad_network),
						Toast.LENGTH_SHORT);
				MyToast.show();
				break;
			}
			// The code is requested for the logged-in user's user name, not for the number typed
			// into phonenum.
			listener.getVerityCode(application.getUser_2().getUserName());
			CountDownButtonHelper helper = new CountDownButtonHelper(Gcode, "重发",
					60, 1);
			helper.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {

				@Override
				public void finish() {
					Gcode.setEnabled(true);
					Gcode.setText("重新获取");
				}
			});
			Gcode.setEnabled(false);
			helper.start();
			break;
		case R.id.finish:
			// The checks run in order: code present, code equal to the value from setCode, new
			// number a valid mobile number, network available. The first check that fails shows
			// its toast and stops.
			if (TextUtils.isEmpty(auth.getText().toString())){
				MyToast.makeText(
						getActivity(),
						1,
						null,
						"请输入手机验证码",
						Toast.LENGTH_SHORT);
				MyToast.show();
				break;
			}
			if(TextUtils.isEmpty(auth.getText().toString())||!auth.getText().toString().equals(code)){
				MyToast.makeText(
						getActivity(),
						1,
						null,
						"验证码错误",
						Toast.LENGTH_SHORT);
				MyToast.show();
				break;
			}
			
			if (TextUtils.isEmpty(phonenum.getText().toString())||!CommonDataVerify.isMobilePhoneNo(phonenum.getText().toString())){
				MyToast.makeText(
						getActivity(),
						1,
						null,
						"请输入正确的手机号",
						Toast.LENGTH_SHORT);
				MyToast.show();
				break;
			}
			
				if (!DeviceUtils.isNetworkAvailable(getActivity())) {
					MyToast.makeText(
							getActivity(),
							1,
							null,
							getActivity().getString(R.string.bad_network),
							Toast.LENGTH_SHORT);
					MyToast.show();
					break;
				}
				mypd = MyProgressBuilder.createLoadingDialog(getActivity(),
						"正在修改");
				mypd.show();
				// The change is sent with the current user name and the typed number, after the
				// loading dialog is already showing.
				listener.modifyBindNum(application.getUser_2().getUserName(), phonenum.getText().toString());
			break;
		default:
			break;
		}
	}
	
	public void setListener(SettingController.onClickAccountSafeListener listener) {
		this.listener = listener;
	}

}
