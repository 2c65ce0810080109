/*
 * Swipe-back gesture listener for a GestureDetector. A fast rightward fling that starts near the
 * left screen edge triggers back on the host activity, or removes the host dialog fragment with a
 * slide animation. Only onFling acts, and only while toGesture is true. Its thresholds are derived
 * from the screen width at construction.
 */
package com.obrenia.common.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.obrenia.common.ui.R;

public class SwipGestureListener implements GestureDetector.OnGestureListener {

	private Activity activity;
	private DialogFragment dialogFragment;
	private int horizontalMinDistance = 320;//甩动最小距离
	private int minVelocityX = 0;//甩动的最小速度
	private int minVelocity = 0;
	private int slidingActionX;
	public boolean toGesture = true;
	
	public SwipGestureListener(Activity activity){
		this.activity = activity;
		setThresholds(activity);
	}

	private void setThresholds(Activity activity){
		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		int screenWidth = outMetrics.widthPixels;
		// On a 1080 px wide screen the fling must travel more than 360 px. It must also start
		// within 100 px of the left edge and move sideways faster than 200 px per second.
		horizontalMinDistance = screenWidth / 3;
		slidingActionX = 100;
		minVelocityX = 200;
	}
	
	/**
	 * The dialog's activity gives the screen, so the thresholds are those of an activity. The
	 * dialog must be attached.
	 */
	public SwipGestureListener(DialogFragment dialogFragment){
		this.dialogFragment = dialogFragment;
		setThresholds(dialogFragment.getActivity());
	}
	
	/**
	 * Replaces the width-based minimum set at construction.
	 */
	public void setHorizontalMinDistance(int distance){
		this.horizontalMinDistance = distance;
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean isNext = false;
		// 从左边缘向右甩动时返回
		if (e1 != null && e2 != null
				&& toGesture) {
			// Example on a 1080 px screen: start x 50, end x 500, speed 800 gives 450 > 360, 50 <
			// 100 and 800 > 200, so back runs and true is returned.
			if (e2.getX() - e1.getX() > horizontalMinDistance
					&& e1.getX() < slidingActionX
					&& Math.abs(velocityX) > minVelocityX) {
				isNext = true;
				// 返回事件
				if(activity != null)
					activity.onBackPressed();
				else if(dialogFragment != null){
					dialogFragment.getFragmentManager().beginTransaction()
					.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out)
					.remove(dialogFragment)
					.commit();
				}
			}
		}
		// True only when the swipe acted; every other case returns false.
		return isNext;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	public void toDispatchGesture(boolean to){
		toGesture = to;
	}
	
	public boolean isDispatchGesture(){
		return toGesture;
	}
}
