/*
 * Shows the currently bound mobile number. The bind button opens an AlertDialog asking whether to
 * send a code to that number. Choosing yes calls the listener's changebindedNun when the network
 * is available and shows a toast otherwise, while choosing no just closes the alert. setListener
 * must be called before the button is used.
 */
package com.obrenia.taoquanzi.fragment.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.util.DeviceUtils;
import com.obrenia.common.ui.fragment.dialog.BaseDialogFragment;
import com.obrenia.taoquanzi.ContextUtils;
import com.obrenia.taoquanzi.MyApplication;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.controller.SettingController;
import com.obrenia.taoquanzi.widget.MyToast;

public class BindPhoneDialogFragment extends BaseDialogFragment implements View.OnClickListener {
	private 	MyApplication application;
	private TextView bind_num;
	
	private SettingController.onClickAccountSafeListener listener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		application=MyApplication.getInstance();
		View view = inflater.inflate(R.layout.dialog_fragment_bind_phone, container, false);
		bind_num=(TextView) view.findViewById(R.id.bind_num);
		// Reads the mobile number from the application's current user, so getUser_2() must be
		// non-null when the dialog opens.
		bind_num.setText("绑定的手机号："+application.getUser_2().getMobile());
		RelativeLayout back = (RelativeLayout) view.findViewById(R.id.back);
		
		Button bind = (Button) view.findViewById(R.id.bind);
		bind.setOnClickListener(this);
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		return view;
	}
	
	@Override
	public void onClick(View view) {
		// Only the bind button uses this click handler, so no view id check is needed; back has
		// its own listener.
		AlertDialog.Builder delDialog = new AlertDialog.Builder(getActivity(), 3);
		delDialog.setMessage("是否发送验证码至"+application.getUser_2().getMobile());
		delDialog.setPositiveButton("是", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int wichbutton) {
				// The network check uses the context from ContextUtils, while the toast is shown
				// on the fragment's activity.
				if (DeviceUtils.isNetworkAvailable(ContextUtils.getInstance().getContext())) {
					listener.changebindedNun();
				} else {
					MyToast.makeText(
							getActivity(),
							1,
							null,
							ContextUtils.getInstance().getContext().getString(R.string.bad_network),
							Toast.LENGTH_SHORT);
					MyToast.show();
				}
			}
		});
		delDialog.setNegativeButton("否",null);
		delDialog.create().show();
	}
	
	public void setListener(SettingController.onClickAccountSafeListener listener) {
		this.listener = listener;
	}
}
