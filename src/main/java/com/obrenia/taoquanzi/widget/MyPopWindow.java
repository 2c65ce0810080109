/*
 * PopupWindow that shows the alert_dialog layout, sized to its content; its textview1 runs the
 * caller's click listener. A transparent background is set, and any touch that reaches the root
 * view dismisses the window.
 */
package com.obrenia.taoquanzi.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obrenia.taoquanzi.R;

public class MyPopWindow extends PopupWindow {
	private View mMenuView;
	private TextView textview;

	public MyPopWindow(Context context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.alert_dialog, null);
		textview = (TextView) mMenuView.findViewById(R.id.textview1);
		textview.setOnClickListener(itemsOnClick);

		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可获取焦点
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听，触摸任意位置则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes the touch. The isShowing check avoids calling dismiss on
				// a window that is already closed.
				if (isShowing()) {
					dismiss();
				}
				return true;
			}
		});

	}
}
