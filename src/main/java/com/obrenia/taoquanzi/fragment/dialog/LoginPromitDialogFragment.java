/*
 * Shows a full-screen dialog where the user must tick a consent checkbox before logging in. The
 * host supplies the listener and the password through the two setters before the login button is
 * pressed. A click on login is checked first against the checkbox and then against network
 * availability, and only then is the stored password handed to the listener. The back area simply
 * dismisses the dialog.
 */
package com.obrenia.taoquanzi.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.android.util.DeviceUtils;
import com.obrenia.common.ui.fragment.dialog.BaseDialogFragment;
import com.obrenia.taoquanzi.ContextUtils;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.controller.RegisterController;
import com.obrenia.taoquanzi.widget.MyToast;

public class LoginPromitDialogFragment extends BaseDialogFragment implements View.OnClickListener{

	private RegisterController.onClickRegisterNextListener listener;
	private String  passwd;
	private CheckBox checkBox;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Style 0 is STYLE_NORMAL, and the light no-title theme makes the dialog look like a plain
		// screen.
		setStyle(0,
				android.R.style.Theme_Light_NoTitleBar);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.dialog_fragment_login_authority, container,
				false);
		
		checkBox = (CheckBox) view.findViewById(R.id.checkbox_read);
		Button next = (Button) view.findViewById(R.id.login);
		next.setOnClickListener(this);
		
		RelativeLayout back = (RelativeLayout) view.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LoginPromitDialogFragment.this.dismiss();
			}
		});
		
		return view;
	}
	@Override
	public void onClick(View v) {
		
		// Consent is checked before connectivity, so an unticked box always shows its toast, even
		// when offline.
		if(!checkBox.isChecked()){
			MyToast.makeText(getActivity(), 1, null, "请公开信息权限", 0);
			MyToast.show();
			
		}else{
			if(DeviceUtils.isNetworkAvailable(ContextUtils.getInstance().getContext())){			
				// With no listener set, a valid click does nothing and shows no message.
				if(listener!=null){
					// The password is whatever setPasswd last stored, or null if it was never
					// called.
					listener.login(passwd);
				}
			}else{
				MyToast.makeText(getActivity(), 1, null, ContextUtils.getInstance().getContext().getString(R.string.bad_network), 0);
				MyToast.show();
			}
		}
	
	}
	public void setListener(RegisterController.onClickRegisterNextListener listener) {
		this.listener = listener;
	}
	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}
	
	
}
