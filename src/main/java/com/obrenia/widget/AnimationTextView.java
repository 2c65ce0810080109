/*
 * Shows a row of dots that grows by one every half second while the view is attached to a window,
 * and restarts at a single dot once the text reaches six characters.
 */
package com.obrenia.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

public class AnimationTextView extends TextView{
	private String msg = "";
	private Handler mHandler = new Handler();
	Runnable Timer = new Runnable() {
		public void run() {
			updateText();
			// Reposts itself, so the cycle keeps running until onDetachedFromWindow removes it.
			mHandler.postDelayed(Timer, 500);
		}
	};
	public AnimationTextView(Context context) {
		super(context);
	}
	public AnimationTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AnimationTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setAnimationText(String text){
		msg = text;
		updateText();
	}
	

	private void updateText() {
		// Text set through setAnimationText stays as a prefix until the length reaches six, then
		// it is replaced: "Load" becomes "Load·", then "Load··", then "·".
		if (msg.length() == 6) {
			msg = "·";
		} else {
			msg = msg + "·";
		}
		setText(msg);
	}
	  @Override
	  protected void onAttachedToWindow() {
		  super.onAttachedToWindow();
		  mHandler.post(Timer);
	  }
	  @Override
	  protected void onDetachedFromWindow() {
		  super.onDetachedFromWindow();
		  mHandler.removeCallbacks(Timer);
	
	  }
}
