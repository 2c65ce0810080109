/*
 * Fragment-activity counterpart of BaseActivity with the same lifecycle: it registers with
 * ActivityManager between onCreate and onDestroy, reports to Umeng analytics in onResume and
 * onPause, and drives the same swipe-back detector. It uses BaseActivity's static isStarted flag
 * rather than its own, so whichever base activity is created first disables automatic duration
 * tracking for the process.
 */
package com.obrenia.common.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.umeng.analytics.MobclickAgent;

import org.apache.http.util.TextUtils;

public class BaseFragmentActivity extends FragmentActivity implements ActivityManager.ActivityManagerProxy{
	
	protected SwipGestureListener swipGestureListener;
	private GestureDetector mGestureDetector;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//保存未关闭Activity列表
		ActivityManager.getInstance().pushOneActivity(this);
		if(!BaseActivity.isStarted){
			BaseActivity.isStarted = true;
			MobclickAgent.openActivityDurationTrack(false);
		}
		initGesture();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Override activityDurationTrackable to return false to keep this activity out of the
		// resume/pause session reports while still allowing page tags.
		if(activityDurationTrackable()){
			MobclickAgent.onPause(this);
		}
		String tag = getTrackPageTag();
		if(!TextUtils.isEmpty(tag)){
			MobclickAgent.onPageEnd(tag);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		String tag = getTrackPageTag();
		if(!TextUtils.isEmpty(tag)){
			MobclickAgent.onPageStart(tag);
		}
		// Page start is sent before onResume here, and page end after onPause, so the two pairs of
		// calls nest the same way on both sides.
		if(activityDurationTrackable()){
			MobclickAgent.onResume(this);
		}
	}
	
	/**
	 * 设置是否为此Activity启用Activity的统计
	 * @return
	 */
	protected boolean activityDurationTrackable(){
		return true;
	}
	
	protected String getTrackPageTag(){
		return null;
	}
	
	public void initGesture(){
		swipGestureListener = new SwipGestureListener(this);
		mGestureDetector = new GestureDetector(this, swipGestureListener);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When the gesture is switched off through toDispatchGesture, events skip the detector
		// entirely.
		if(swipGestureListener.isDispatchGesture()){
			mGestureDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager.getInstance().popOneActivity(this);
	}
	
	public void toDispatchGesture(boolean to){
		swipGestureListener.toDispatchGesture(to);
	}
	
	public boolean isDispatchGesture(){
		return swipGestureListener.isDispatchGesture();
	}
}
