/*
 * Shows the About Us screen full-screen without a title bar. The screen shows the app name
 * followed by a space and the installed version name, and the back view dismisses it.
 */
package com.obrenia.taoquanzi.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.util.SystemUtils;
import com.obrenia.common.ui.fragment.dialog.BaseDialogFragment;
import com.obrenia.taoquanzi.R;

/**
 * 设置 → 关于我们：应用名和版本。
 */
public class AboutUsDialogFragment extends BaseDialogFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The light no-title theme makes the dialog cover the whole screen like a page.
		setStyle(BaseDialogFragment.STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_fragment_about_us, container, false);
		view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		TextView version = (TextView) view.findViewById(R.id.tv_version);
		version.setText(getString(R.string.app_name) + " " + SystemUtils.getVersionName(getActivity()));
		return view;
	}
}
