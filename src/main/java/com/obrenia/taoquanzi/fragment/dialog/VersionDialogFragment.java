/*
 * Shows the installed version and offers to install an already downloaded update. The version
 * number from settings picks the package file. The install button is shown only when that number
 * is above the installed version code and the file exists; otherwise the screen says the app is up
 * to date.
 */
package com.obrenia.taoquanzi.fragment.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.util.SystemUtils;
import com.obrenia.common.ui.fragment.dialog.BaseDialogFragment;
import com.obrenia.taoquanzi.Constant;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.utils.SharePreferenceUtils;

import java.io.File;

/**
 * 设置 → 版本更新：显示当前版本。ActivityStart 在 Wi-Fi 下预先下载好的新版本（版本号记在
 * newsversion，安装包为 Constant.Path.apkFilePath + 版本号 + ".tpy"）在这里显示更新说明并可安装。
 */
public class VersionDialogFragment extends BaseDialogFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(BaseDialogFragment.STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_fragment_version, container, false);
		view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		TextView version = (TextView) view.findViewById(R.id.tv_version);
		TextView message = (TextView) view.findViewById(R.id.tv_message);
		Button install = (Button) view.findViewById(R.id.btn_install);
		version.setText("当前版本：" + SystemUtils.getVersionName(getActivity()));

		// For example, newsversion 12 with an installed version code of 11 looks for apkFilePath +
		// "12.tpy"; the button shows only if that file is there.
		int newVersion = SharePreferenceUtils.getInstance().getNewsVersion();
		final File apk = new File(Constant.Path.apkFilePath + newVersion + ".tpy");
		// Both conditions are needed. An older stored number never offers a downgrade, and a
		// number without its file, as when a download never finished, offers nothing to install.
		if (newVersion > SystemUtils.getVersionCode(getActivity()) && apk.exists()) {
			String text = SharePreferenceUtils.getInstance().getUpdataMessage();
			// When no update text is stored, a generic "有新版本" is shown instead.
			message.setText(TextUtils.isEmpty(text) ? "有新版本" : text);
			install.setVisibility(View.VISIBLE);
			install.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
					// The flag lets the installer start in its own task.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			});
		} else {
			message.setText("已是最新版本");
			install.setVisibility(View.GONE);
		}
		return view;
	}
}
