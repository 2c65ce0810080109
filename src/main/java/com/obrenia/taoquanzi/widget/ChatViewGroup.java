/*
 * RelativeLayout that reports each size change to an optional listener and classifies it by height
 * alone. A shrinking height gives TO_ACTIVE, a growing one gives TO_UNACTIVE, and an unchanged one
 * gives UNACTIVE. Width changes never affect the state.
 */
package com.obrenia.taoquanzi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ChatViewGroup extends RelativeLayout {
	
	OnSizeChangeListener mOnSizeChangeListener;

	public ChatViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mOnSizeChangeListener != null) {
			// -1 is only a default, because the three branches cover every sign of oldh - h. For
			// example, oldh 1200 and h 700 give 500 > 0, which is TO_ACTIVE. ACTIVE is never
			// passed from here.
			int state = -1;
			if (oldh - h > 0) {
				state = OnSizeChangeListener.TO_ACTIVE;
			} else if (oldh - h < 0) {
				state = OnSizeChangeListener.TO_UNACTIVE;
			} else if (oldh - h == 0) {
				state = OnSizeChangeListener.UNACTIVE;
			}
			mOnSizeChangeListener.onInputMethodChange(w, h, oldw, oldh, state);
		}
	}
	
	public void setOnSizeChangeListener(OnSizeChangeListener listener) {
		mOnSizeChangeListener = listener;
	}
	
	public interface OnSizeChangeListener {
		static final int ACTIVE = 0;
		static final int UNACTIVE = 1;
		static final int TO_ACTIVE = 2;
		static final int TO_UNACTIVE = 3;

		public void onInputMethodChange(int w, int h, int oldw, int oldh, int state);
	}

}
