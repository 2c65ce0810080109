/*
 * GuideBar with a thin SmoothProgressBar pinned to its bottom edge that simulates loading
 * progress. Making it visible resets the bar to 0 and posts a runnable that adds 0 to 2 every 10
 * ms until it reaches 100, then switches the bar to indeterminate. Making it invisible ends
 * further ticks through the shared isVisible flag and parks the bar at 100. initProgressBar and
 * setProgress drive the bar directly instead.
 */
package com.obrenia.taoquanzi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.obrenia.common.ui.smoothprogressbar.SmoothProgressBar;
import com.obrenia.common.ui.widget.GuideBar;
import com.obrenia.taoquanzi.R;

import java.util.Random;

public class ProgressGuideBar extends GuideBar {

	SmoothProgressBar mProgressBar;
	private int mProgress = 0;
	private Random random = new Random();
	/**
	 * Each tick reads isVisible, so hiding the bar ends the loop at the next tick rather than
	 * removing the callback.
	 */
	private Runnable run = new Runnable() {

		@Override
		public void run() {
			if (isVisible) {
				// nextInt(3) yields 0, 1 or 2, so the average step is 1. Reaching 100 from 0 takes
				// about 100 ticks, roughly one second plus scheduling delay.
				mProgress = mProgress + random.nextInt(3);
				// Clamped so that a last step of 2 from 99 lands on 100, not 101.
				mProgress = mProgress > 100 ? 100 : mProgress;
				if (mProgress < 100) {
					mProgressBar.setProgress(mProgress);
					postDelayed(this, 10L);
				} else {
					mProgressBar.setProgress(mProgress);
					mProgressBar.setIndeterminate(true);
				}
			}

		}

	};

	/**
	 * Written by setProgressBarVisible and read by every runnable tick.
	 */
	private boolean isVisible = false;

	public ProgressGuideBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		initProgress(context);

	}

	public ProgressGuideBar(Context context, GuideBar.GuideBarLayoutCreator layoutCreator) {
		super(context, layoutCreator);
		initProgress(context);

	}

	public ProgressGuideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initProgress(context);

	}

	public void initProgress(Context context) {
		mProgressBar = (SmoothProgressBar) inflate(context, R.layout.progressbar_guide_smoothparogress, null);
		mProgressBar.setVisibility(View.GONE);
		mProgressBar.setMax(100);
		mProgressBar.setProgress(0);

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Bar height in pixels: 6 on displays at least 1920 tall, otherwise 4.
		int h = 4;
		if (wm.getDefaultDisplay().getHeight() >= 1920)
			h = 6;
		else
			h = 4;
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, h);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		addView(mProgressBar, layoutParams);

	}


	public void setProgressBarVisible(boolean isVisible) {
		this.isVisible = isVisible;
		if (mProgressBar != null) {
			if (isVisible) {
				mProgressBar.setProgress(0);
				mProgressBar.setVisibility(View.VISIBLE);
				// Starts the tick chain after 5 ms.
				postDelayed(run, 5);

			} else {
				mProgressBar.setProgress(100);
				mProgressBar.setVisibility(View.INVISIBLE);

			}
		}
	}

	/**
	 * Sets a custom maximum for manual setProgress calls. The runnable still clamps mProgress at
	 * 100 whatever this maximum is.
	 */
	public ProgressGuideBar initProgressBar(int maxProgress) {
		mProgressBar.setVisibility(View.VISIBLE);
		mProgressBar.setMax(maxProgress);
		mProgressBar.setProgress(0);
		return this;
	}

	public void setProgress(int progress) {
		mProgressBar.setProgress(progress);
	}

}
