/*
 * Base activity that registers itself with ActivityManager from onCreate until onDestroy. It
 * reports resume, pause and an optional page tag to Umeng analytics, and feeds touch events to a
 * swipe-back gesture detector while that gesture is enabled. The static isStarted flag is also
 * read and set by the fragment-activity bases, so automatic duration tracking is switched off once
 * per process.
 */
package com.obrenia.common.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.umeng.analytics.MobclickAgent;

import org.apache.http.util.TextUtils;

public class BaseActivity extends Activity implements ActivityManager.ActivityManagerProxy{
	public static boolean isStarted = false;
	
	protected SwipGestureListener swipGestureListener;
	private GestureDetector mGestureDetector;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//保存未关闭Activity列表
		ActivityManager.getInstance().pushOneActivity(this);
		if(!isStarted){
			isStarted = true;
			MobclickAgent.openActivityDurationTrack(false);
		}
		// initGesture must run here, before any touch arrives, because dispatchTouchEvent and the
		// gesture toggles dereference swipGestureListener.
		initGesture();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(activityDurationTrackable()){
			MobclickAgent.onPause(this);
		}
		String tag = getTrackPageTag();
		// The default tag is null, which isEmpty treats as empty, so page tracking is skipped
		// unless a subclass returns a tag.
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
		if(swipGestureListener.isDispatchGesture()){
			mGestureDetector.onTouchEvent(ev);
		}
		// The event always goes on to normal dispatch; the detector only watches it, and its
		// result is ignored.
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
