/*
 * Loading dialog that shows a tip text beside a spinning progress view. The tip can be set as a
 * string or as a resource id, before or after the view exists. When the view is built, a nonzero
 * resource id takes precedence over the string.
 */
package com.obrenia.common.ui.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.obrenia.common.ui.R;

/**
 * 加载框
 */
public class FragmentDlgLoading extends BaseDialogFragment {

	private int mresTips = 0;
	private String mTips = "加载中...";
	private TextView mtvTips = null;
	private View mLoading = null;

	public static FragmentDlgLoading newInstance() {
		FragmentDlgLoading dialog = new FragmentDlgLoading();
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The frameless style is set before super.onCreate so that it is in place when the dialog
		// is created.
		setStyle(STYLE_NO_FRAME, R.style.CustomeDialogStyle);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 绑定布局文件
		View v = inflater.inflate(R.layout.fragment_dialog_progress, container, false);
		mtvTips = (TextView) v.findViewById(R.id.message);
		if (0 != mresTips) {
			mtvTips.setText(mresTips);
		} else {
			mtvTips.setText(mTips);
		}
		mLoading = v.findViewById(R.id.progress);
		Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.dialog_waiting_progress_anim);
		mLoading.startAnimation(animation);
		return v;
	}

	@Override
	public void dismiss() {
		// 取消动画
		if (null != mLoading) {
			// Stops the repeating animation started in onCreateView before the dialog goes away.
			mLoading.clearAnimation();
		}

		super.dismiss();
	}

	public void setText(String text) {
		// Resetting the resource id lets this string win when the view is built again.
		mresTips = 0;
		mTips = text;
		if (null != mtvTips)
			mtvTips.setText(text);
	}

	public void setText(int resText) {
		mresTips = resText;
		if (null != mtvTips)
			mtvTips.setText(resText);
	}
}
