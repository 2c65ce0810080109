/*
 * Builds, but does not show, a loading dialog from the newtoast layout with its spinner visible
 * and a tip text. The dialog sits at the top with a y offset of two thirds of the display height,
 * and the back key or an outside tap cancels it. The caller shows and dismisses the returned
 * Dialog.
 */
package com.obrenia.taoquanzi.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrenia.taoquanzi.R;

public class MyProgressBuilder {
	static TextView title;

	public static Dialog createLoadingDialog(Context context, String msg) {

		LayoutInflater.from(context);
		View v = LayoutInflater.from(context).inflate(R.layout.newtoast, null);// 得到加载view
		ProgressBar load_pb = (ProgressBar) v.findViewById(R.id.iv_loading);
		load_pb.setVisibility(View.VISIBLE);
		TextView tv_tip = (TextView) v.findViewById(R.id.tv_tip);

		// A null or empty msg falls back to a fixed default tip.
		if (TextUtils.isEmpty(msg))
			tv_tip.setText("正在提交");
		else
			tv_tip.setText(msg);

		RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.layout1);
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
		Window dialogWindow = loadingDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.TOP);
		// For example, a display 1920 pixels tall gives lp.y = 1920 * 2 / 3 = 1280 from the top.
		lp.y = dialogWindow.getWindowManager().getDefaultDisplay().getHeight() * 2 / 3;
		loadingDialog.setCancelable(true);// 是否可以按“返回键”消失
		loadingDialog.setCanceledOnTouchOutside(true); // 是否点击空白区域消失
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT));// 设置布局

		return loadingDialog;
	}

}
