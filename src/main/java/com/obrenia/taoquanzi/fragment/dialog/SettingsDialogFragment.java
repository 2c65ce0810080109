/*
 * Shows the settings screen and turns each row tap into a call on a SettingController listener.
 * Rows that open another screen also pass the fragment manager. Logout first needs the network,
 * then a yes/no confirmation; only the positive button calls onClickLogout. While no listener is
 * set, every click is ignored, including back.
 */
package com.obrenia.taoquanzi.fragment.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.android.util.DeviceUtils;
import com.obrenia.common.ui.fragment.dialog.BaseDialogFragment;
import com.obrenia.taoquanzi.ContextUtils;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.controller.SettingController;
import com.obrenia.taoquanzi.widget.MyToast;

public class SettingsDialogFragment extends BaseDialogFragment implements View.OnClickListener {

	/**
	 * Checked once at the top of onClick, so it must be set before the user starts tapping.
	 */
	private SettingController.onClickSettingViewListener listener;

	public void setListener(SettingController.onClickSettingViewListener listener) {
		this.listener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(0, android.R.style.Theme_Light_NoTitleBar);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_fragment_setting, container, false);
		// Each clickable row is bound to this fragment, and onClick dispatches on the view id.
		Button logout = (Button) view.findViewById(R.id.exit_login);
		logout.setOnClickListener(this);
		RelativeLayout back = (RelativeLayout) view.findViewById(R.id.back);
		RelativeLayout aboutusBtn = (RelativeLayout) view.findViewById(R.id.aboutus_layout);
		RelativeLayout updataBtn = (RelativeLayout) view.findViewById(R.id.updata_layout);
		RelativeLayout notifyBtn = (RelativeLayout) view.findViewById(R.id.notify_layout);
		RelativeLayout safeBtn = (RelativeLayout) view.findViewById(R.id.safe_layout);
		RelativeLayout feedback = (RelativeLayout) view.findViewById(R.id.callback_layout);
		feedback.setOnClickListener(this);
		safeBtn.setOnClickListener(this);
		notifyBtn.setOnClickListener(this);
		aboutusBtn.setOnClickListener(this);
		updataBtn.setOnClickListener(this);
		back.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			switch (v.getId()) {
			case R.id.back:
				this.dismiss();
				break;
			case R.id.notify_layout:
				// Rows that open further screens get getFragmentManager so the listener can show
				// them on that manager. The update row takes no argument.
				listener.onClickNotify(getFragmentManager());
				break;
			case R.id.safe_layout:
				listener.onClickSafe(getFragmentManager());
				break;
			case R.id.aboutus_layout:
				listener.onClickAboutUs(getFragmentManager());
				break;
			case R.id.updata_layout:
				listener.onClickUpdata();
				break;
			case R.id.callback_layout:
				listener.onClickFeedback(getFragmentManager());
				break;
			case R.id.exit_login:
				// Checked before the confirmation is built, so an offline user never sees the
				// confirmation.
				if (!DeviceUtils.isNetworkAvailable(ContextUtils.getInstance().getContext())) {
					MyToast.makeText(getActivity(), 1, null, getString(R.string.bad_network), 0);
					MyToast.show();
					return;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
				builder.setMessage(R.string.are_you_sure_layout);
				// The listener field is read when the user confirms, not when the dialog is built.
				builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onClickLogout();
					}
				});
				// Passing a null listener makes "no" simply close the dialog.
				builder.setNegativeButton(R.string.no, null);
				AlertDialog adialog = builder.create();
				Window window = adialog.getWindow();
				// Touching outside the dialog closes it the same way "no" does.
				adialog.setCanceledOnTouchOutside(true);
				// The window's attributes are replaced with a freshly constructed default
				// LayoutParams before the dialog is shown.
				WindowManager.LayoutParams params = new WindowManager.LayoutParams();
				window.setAttributes(params);
				adialog.show();
				break;
			}
		}
	}

}
