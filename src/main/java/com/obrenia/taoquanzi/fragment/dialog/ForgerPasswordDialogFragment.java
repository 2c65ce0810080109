/*
 * Second step of a password reset: the user types the SMS code and a new password. The code is
 * compared with the one given through setparams, and a valid pair goes to the listener together
 * with the phone number. The fragment sends nothing itself, and the dialog stays open after the
 * listener is called.
 */
package com.obrenia.taoquanzi.fragment.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.android.util.DeviceUtils;
import com.obrenia.common.ui.fragment.dialog.BaseDialogFragment;
import com.obrenia.taoquanzi.ContextUtils;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.utils.DataVerifyUtils;
import com.obrenia.taoquanzi.widget.MyToast;

public class ForgerPasswordDialogFragment extends BaseDialogFragment implements View.OnClickListener {
	
	
	private EditText passwd,auth;
	/**
	 * The phone number and expected code from setparams. They must be set before next is tapped,
	 * or a null code makes every entry fail the comparison.
	 */
	private String number,code;
	private onChangePasswdListener listener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(BaseDialogFragment.STYLE_NORMAL,android.R.style.Theme_Light_NoTitleBar);;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.dialog_fragment_forget_passwd, container,false);
		RelativeLayout back=(RelativeLayout) view.findViewById(R.id.back);
		auth=(EditText) view.findViewById(R.id.authcode);
		passwd=(EditText) view.findViewById(R.id.passwd);
		
		Button next=(Button) view.findViewById(R.id.next);
		
		next.setOnClickListener(this);
		back.setOnClickListener(this);
		
		return view;
		
	}
	
	@Override
	public void onClick(View v) {
		// One handler serves both the back and next buttons, chosen by view id.
		switch (v.getId()) {
		case R.id.back:
			ForgerPasswordDialogFragment.this.dismiss();
			break;
		case R.id.next:
			if (TextUtils.isEmpty(auth.getText().toString())) {
				MyToast.makeText(getActivity(), 1, null, "请输入手机验证码", 0);
				MyToast.show();
			}else if (!auth.getText().toString().equals(code)) {
				MyToast.makeText(getActivity(), 1, null, "验证码错误", 0);
				MyToast.show();
			}else if (!DataVerifyUtils.isDataVeriify(passwd.getText().toString(), 6, 20, false, true, true, true, false)) {
				MyToast.makeText(getActivity(), 1, null, "请输入6-20位字母或数字新密码", 0);
				MyToast.show();
			}else if(DeviceUtils.isNetworkAvailable(ContextUtils.getInstance().getContext())){
				if (listener!=null) {
					// Only the number and the new password go to the listener, because the code
					// was already checked here.
					listener.onChange(number, passwd.getText().toString());
				}
			}else{
				MyToast.makeText(getActivity(), 1, null,ContextUtils.getInstance().getContext().getString(R.string.bad_network), 0);
				MyToast.show();
			}
			break;
		default:
			break;
		}
	}
	
	public void setListener(onChangePasswdListener listener) {
		this.listener = listener;
	}
	
	public void setparams(String number,String code) {
		this.number = number;
		this.code = code;
	}
	
	/**
	 * Receives the phone number and the new password once all checks pass.
	 */
	public interface onChangePasswdListener{
		
		public void onChange(String number, String passwd);
		
	}
	
	

}
