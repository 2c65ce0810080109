/*
 * The first registration step: the user types a phone number and taps next. The number is checked
 * for length and format. A confirmation dialog then asks whether to fetch an SMS code. Only a
 * positive answer with a network available calls onClickNext on the listener, which continues the
 * flow. The back area closes the dialog.
 */
package com.obrenia.taoquanzi.fragment.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.android.util.CommonDataVerify;
import com.android.util.DeviceUtils;
import com.android.util.SystemUtils;
import com.obrenia.common.ui.fragment.dialog.BaseDialogFragment;
import com.obrenia.taoquanzi.ContextUtils;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.controller.RegisterController;
import com.obrenia.taoquanzi.widget.MyToast;

public class RegisterDialogFragment extends BaseDialogFragment implements View.OnClickListener
{

	private EditText phonenum;
	private Button button;
	private RegisterController.onClickRegisterNextListener listener;
	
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
		View view = inflater.inflate(R.layout.dialog_fragment_register, container,false);
		
		RelativeLayout back = (RelativeLayout) view.findViewById(R.id.back);
		phonenum = (EditText) view.findViewById(R.id.phonenum);
		button = (Button) view.findViewById(R.id.next);
		button.setOnClickListener(this);
		back.setOnClickListener(this);
		return view;
	}

	@SuppressLint({ "NewApi", "InlinedApi" })
    @Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.back:
			dismiss();
			break;
		case R.id.next:
			final String phone = phonenum.getText().toString();
			// Empty input, or any length other than 11, is rejected before the format check. For
			// example, a 10-digit entry never reaches isMobilePhoneNo.
			if(TextUtils.isEmpty(phone) || (!TextUtils.isEmpty(phone) && phone.length() != 11)){
				MyToast.makeText(getActivity(), 1, null, "手机号有误", 0);
				MyToast.show();
			}else{
				if(!CommonDataVerify.isMobilePhoneNo(phone)){
					MyToast.makeText(getActivity(), 1, null, "请输入合法手机号", 0);
					MyToast.show();
				}else{
                    AlertDialog.Builder builder;
                    // This themed builder constructor is the call that the NewApi and InlinedApi
                    // suppressions above cover.
                    builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
					builder.setMessage("是否获取短信验证码？");
					builder.setPositiveButton("是", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// The network and the number are checked again when the user confirms.
							// A missing listener falls into the same 输入号码有误 toast as a bad number.
							if(DeviceUtils.isNetworkAvailable(ContextUtils.getInstance().getContext())){
								if(listener != null && CommonDataVerify.isMobilePhoneNo(phone)){
									listener.onClickNext(phone);
								}else{
									MyToast.makeText(getActivity(), 1, null, "输入号码有误", 0);
									MyToast.show();
								}
							}else{
								MyToast.makeText(getActivity(), 1, null, ContextUtils.getInstance().getContext().getString(R.string.bad_network), 0);
								MyToast.show();
							}
						}
					});
					builder.setNegativeButton("否", null);
					builder.create().show();
					// The keyboard is hidden right after the dialog is shown, using the
					// application context.
					SystemUtils.hideKeybord(ContextUtils.getInstance().getContext());
				}
			}
			break;
		}
	}
	
}
