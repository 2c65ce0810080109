/*
 * Builds Toasts whose view is inflated from a layout the caller passes in, with the message placed
 * in one TextView found inside it. Overloads that take a string resource id resolve it and hand
 * off to the String versions. The overloads without a gravity argument anchor the toast to the
 * bottom, using a vertical offset computed once from the screen height and cached in a static
 * field.
 */
package com.obrenia.common.ui.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtils {

	private static final float OFFSET_PERCENT = 0.2f;
	/**
	 * -1 means not yet computed; the first context passed to init fixes the value for every later
	 * toast.
	 */
	private static int yOffset = -1;

	private static void init(Context context) {
		if (-1 == yOffset) {
			// E.g. a screen 1920 px tall gives (int)(1920 * 0.2) = 384, which is then passed on as
			// -384.
			yOffset = (int) (DeviceUtil.getScreenPixelHeightByContext(context) * OFFSET_PERCENT);
		}
	}

	public static Toast makeText(Context context, int layout, int resTextId, int resText, int duration) {
		String text = context.getResources().getString(resText);
		return makeText(context, layout, resTextId, text, duration);
	}

	/**
	 * <pre>
	 * 设置自定义样式 ToastUtil,并设置toast显示的位置为：底部
	 * </pre>
	 */
	public static Toast makeText(Context context, int layout, int resTextId, String text, int duration) {
		init(context);
		return makeText(context, layout, resTextId, text, duration, Gravity.BOTTOM, 0, -yOffset);
	}

	public static Toast makeText(Context context, int layout, int resTextId, int resText, int duration, int gravity,
			int xOffset, int yOffset) {
		String text = context.getResources().getString(resText);
		return makeText(context, layout, resTextId, text, duration, gravity, xOffset, yOffset);
	}

	/**
	 * <pre>
	 * 设置自定义样式 ToastUtil
	 * </pre>
	 */
	public static Toast makeText(Context context, int layout, int resTextId, String text, int duration, int gravity,
			int xOffset, int yOffset) {
		View v = View.inflate(context, layout, null);
		TextView tv = (TextView) v.findViewById(resTextId);
		tv.setText(text);

		Toast toast = new Toast(context);
		toast.setDuration(duration);
		toast.setView(v);
		toast.setGravity(gravity, xOffset, yOffset);

		return toast;
	}

}
