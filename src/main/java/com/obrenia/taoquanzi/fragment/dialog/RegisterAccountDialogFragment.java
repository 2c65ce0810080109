/*
 * The second registration step: the user enters the SMS code sent to a phone number, accepts the
 * agreement and finishes. The caller supplies the number and the expected code through setNumber,
 * and setcode can replace the code after a resend. The typed code is compared locally against the
 * expected one. Results go back through the RegisterController listener as onReSendCode,
 * showProtrol and onRegister. A countdown on the resend button starts as soon as the view is
 * built.
 */
package com.obrenia.taoquanzi.fragment.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.util.DeviceUtils;
import com.obrenia.common.ui.fragment.dialog.BaseDialogFragment;
import com.obrenia.taoquanzi.ContextUtils;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.controller.RegisterController;
import com.obrenia.taoquanzi.utils.CountDownButtonHelper;
import com.obrenia.taoquanzi.widget.MyToast;

public class RegisterAccountDialogFragment extends BaseDialogFragment implements View.OnClickListener
{

	private EditText authNum;
	private Button recode;
	private CheckBox checkBox;
	private RegisterController.onClickRegisterNextListener listener;
	private String number;
	/**
	 * This is the expected code, which finish compares with equals. If it is null, every entry is
	 * rejected as wrong.
	 */
	private String authnum;

	public void setNumber(String number,String authnum)
	{
		this.number = number;
		this.authnum = authnum;
	}
	
	public void setListener(RegisterController.onClickRegisterNextListener listener)
	{
		this.listener = listener;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.dialog_fragment_register_account, container,false);		
		authNum = (EditText) view.findViewById(R.id.auth);
		Button button = (Button)view.findViewById(R.id.finish);
		recode = (Button) view.findViewById(R.id.button1);
		TextView protocol = (TextView) view.findViewById(R.id.protocol);
		checkBox = (CheckBox) view.findViewById(R.id.checkbox_read); 
		// The countdown for the code already sent starts immediately. When it ends, the button
		// text becomes 重新获取.
		final CountDownButtonHelper helper1 =new CountDownButtonHelper(recode, "重发", 60, 1);
		recode.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				// Without a network, the resend is refused and no new countdown starts.
				if(!DeviceUtils.isNetworkAvailable(ContextUtils.getInstance().getContext()))
				{
					MyToast.makeText(getActivity(), 1, null, getString(R.string.bad_network), 0);
					MyToast.show();
					return;
				}
				
				if(listener != null)
				{
					listener.onReSendCode(number);
				}
				
				// Each resend creates a new helper with the same settings, which restarts the
				// countdown on the same button.
				CountDownButtonHelper helper =new CountDownButtonHelper(recode, "重发", 60, 1);
				helper.setOnFinishListener(new CountDownButtonHelper.OnFinishListener()
				{
					@Override
					public void finish()
					{
						recode.setText("重新获取");
						
					}
				});
				helper.start();					
			}
			});
		helper1.setOnFinishListener(new CountDownButtonHelper.OnFinishListener()
		{
			@Override
			public void finish()
			{
				recode.setText("重新获取");
			}
		});
		helper1.start();
		protocol.setOnClickListener(this);
		button.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.protocol:
			if(listener != null){
				listener.showProtrol();
			}
			break;
		case R.id.finish:
			// An empty field shows one toast. A matching code then needs the agreement box ticked
			// and a network before it registers. Any other input is reported as a wrong code.
			if(TextUtils.isEmpty(authNum.getText().toString())){
				MyToast.makeText(getActivity(), 1, null, "请输入手机验证码", 0);
				MyToast.show();
			}else if(!TextUtils.isEmpty(authNum.getText().toString()) && authNum.getText().toString().equals(authnum)){
				if(!checkBox.isChecked()){
					MyToast.makeText(getActivity(), 1, null, "请勾选协议", 0);
					MyToast.show();
					return;
				}
				if(!DeviceUtils.isNetworkAvailable(ContextUtils.getInstance().getContext())){
					MyToast.makeText(getActivity(), 1, null, ContextUtils.getInstance().getContext().getString(R.string.bad_network), 0);
					MyToast.show();
					return;
				}
				// onRegister is skipped without any message when no listener or number was given.
				if(listener != null && !TextUtils.isEmpty(number)){
					listener.onRegister(number);
				}
			}else{
				MyToast.makeText(getActivity(), 1, null, "验证码错误", 0);
				MyToast.show();
			}
			break;
		}
	}

	/**
	 * After a resend, this replaces the code that finish compares against.
	 */
	public void setcode(String vcode)
	{
		this.authnum = vcode;
		
	}

}
