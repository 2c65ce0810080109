/*
 * Locks a button for a countdown, showing the text with the seconds left, then unlocks it. The
 * constructor builds a single CountDownTimer, start disables the button and runs it, and onFinish
 * restores the text, enables the button and calls the optional listener.
 */
package com.obrenia.taoquanzi.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 获取验证码按钮的倒计时：开始后按钮不可点，显示“文字(剩余秒数)”，到时恢复可点并通知监听者。
 */
public class CountDownButtonHelper {

	private TextView button;
	private CountDownTimer countDownTimer;
	private OnFinishListener listener;

	/**
	 * @param button the button that is locked while counting
	 * @param defaultString text shown before the seconds left, e.g. "重发" gives "重发(59)"
	 * @param max seconds to count down
	 * @param interval seconds between two updates
	 */
	public CountDownButtonHelper(final TextView button, final String defaultString, int max,
			int interval) {
		this.button = button;
		// A little over max seconds, so the first tick still shows max.
		countDownTimer = new CountDownTimer(max * 1000 + 50, interval * 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division truncates, so 59999 ms shows 59.
				button.setText(defaultString + "(" + (millisUntilFinished / 1000) + ")");
			}

			@Override
			public void onFinish() {
				button.setEnabled(true);
				button.setText(defaultString);
				// The listener may be set after construction, but if it is set only after the
				// timer has finished, nothing calls it.
				if (listener != null) {
					listener.finish();
				}
			}
		};
	}

	/**
	 * Calling start again restarts the same timer from the full count.
	 */
	public void start() {
		button.setEnabled(false);
		countDownTimer.start();
	}

	public void setOnFinishListener(OnFinishListener listener) {
		this.listener = listener;
	}

	public interface OnFinishListener {
		public void finish();
	}
}
