/*
 * Shows toast-like text by adding the newtoast view, with its spinner hidden, straight to the
 * WindowManager. The view is removed after a delay on the UI handler, and the delay grows with
 * text length in four steps. Empty or null text shows nothing. show() does nothing, so display
 * happens entirely inside makeText, and the returned MyToast carries no state.
 */
package com.obrenia.taoquanzi.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrenia.taoquanzi.ContextUtils;
import com.obrenia.taoquanzi.MyApplication;
import com.obrenia.taoquanzi.R;

/**
 * 自定义Toast
 */
public class MyToast {
	/**
	 * Display times in milliseconds, picked by text length in makeText.
	 */
	public static int LENGTH_SHORT = 2000;
	public static int LENGTH_SHORT_ONES = 1000;
	public static int LENGTH_SHORT_ONESMOEW = 1200; 
	public static int LENGTH_SHORT_TWOS = 3000;

	public static void show() {
	}

	public static MyToast makeText(Context context, int type, String title, String text, final int duration) {
		// The passed context is replaced by the application context, so the inflater and window
		// manager come from the application.
		context = MyApplication.getInstance().getApplicationContext();

		MyToast myToast = new MyToast();
		if (!TextUtils.isEmpty(text)) {
			// For example, a 5-character text gets 1000 ms, 10 characters get 1200 ms, 15 get 2000
			// ms and 20 get 3000 ms.
			final int timers;

			if (text.length() < 9) {
				timers = LENGTH_SHORT_ONES;
			} else if (text.length() < 13) {
				timers = LENGTH_SHORT_ONESMOEW;
			} else if (text.length() < 19) {
				timers = LENGTH_SHORT;
			} else {
				timers = LENGTH_SHORT_TWOS;
			}

			final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

			final View view = LayoutInflater.from(context).inflate(R.layout.newtoast, null);
			ProgressBar load_pb = (ProgressBar) view.findViewById(R.id.iv_loading);
			load_pb.setVisibility(View.GONE);
			TextView tv_tip = (TextView) view.findViewById(R.id.tv_tip);
			tv_tip.setText(text);

			final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
			// A TYPE_TOAST window with the not-focusable and not-touchable flags never takes
			// input, so touches pass through to what lies beneath.
			layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
			layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			layoutParams.gravity = Gravity.TOP;
			// Same placement as the loading dialog: top gravity with y = display height * 2 / 3.
			layoutParams.y = wm.getDefaultDisplay().getHeight() * 2 / 3;
			layoutParams.format = PixelFormat.TRANSLUCENT;
			layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;


			if (Activity.class.isInstance(context) && (((Activity) context).getWindow() == null || ((Activity) context).getWindow().getDecorView() == null))
				return myToast;
			if (FragmentActivity.class.isInstance(context) && (((FragmentActivity) context).getWindow() == null || ((FragmentActivity) context).getWindow().getDecorView() == null))
				return myToast;

			wm.addView(view, layoutParams);

			// Removal runs after timers ms. The parent check skips a view that is already
			// detached, and any exception from removeView is caught and ignored.
			ContextUtils.getInstance().getUiHandler().postDelayed(new Runnable() {
				public void run() {
					try {
						if (view.getParent() != null) {
							wm.removeView(view);
						}
					} catch (Exception e) {
					}
				}
			}, timers);

		}
		return myToast;
	}
}
