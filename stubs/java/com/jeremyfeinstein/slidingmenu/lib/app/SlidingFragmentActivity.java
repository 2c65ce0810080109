/*
 * Stand-in for the SlidingMenu library's activity (com.jeremyfeinstein.slidingmenu.lib.app): a
 * FragmentActivity whose window holds a SlidingMenu. setContentView fills the menu's content
 * layer, setBehindContentView its (first) menu.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu mSlidingMenu = null;
	private boolean mSlidingActionBarEnabled = true;

	/**
	 * The library throws in onPostCreate when no behind view was set; this stub has no such check.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
		super.setContentView(mSlidingMenu);
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, mSlidingMenu.getContent(), false));
	}

	@Override
	public void setContentView(View v) {
		mSlidingMenu.getContent().removeAllViews();
		mSlidingMenu.getContent().addView(v);
	}

	public void setBehindContentView(int layoutResID) {
		mSlidingMenu.setMenu(layoutResID);
	}

	/** 这里没有标题栏, 只记下设置 */
	public void setSlidingActionBarEnabled(boolean enabled) {
		mSlidingActionBarEnabled = enabled;
	}
}
