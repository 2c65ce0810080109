/*
 * Base sliding-menu activity that registers with ActivityManager and reports to Umeng analytics
 * like the other base activities. In onCreate it builds a SlidingMenu whose mode, content
 * fragment, menu fragments and styling come from abstract methods. initMenu places the fragments
 * in one transaction under fixed tags, first removing any fragment already held under the same
 * tag, such as one the fragment manager restored after recreation. A subclass that returns no
 * style creator gets a default one.
 */
package com.obrenia.common.ui.activity;

import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.obrenia.common.ui.R;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.util.TextUtils;

public abstract class BaseSlidingFragmentActivity extends SlidingFragmentActivity implements ActivityManager.ActivityManagerProxy {
	private FragmentManager fm = null;
	private final static String TAG_LEFT_MENU = "left_fragment";
	private final static String TAG_RIGHT_MENU = "right_fragment";
	private final static String TAG_CONTENT = "content_fragment";
	public interface SlidingMenuStyleCreator {
		void initSlidingMenuStyle(SlidingMenu slidingMenu);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//保存未关闭Activity列表
		ActivityManager.getInstance().pushOneActivity(this);
		if(!BaseActivity.isStarted){
			BaseActivity.isStarted = true;
			MobclickAgent.openActivityDurationTrack(false);
		}

		setSlidingActionBarEnabled(false);

		// The content layout and fm must both be set before initMenu runs, because initMenu reads
		// fm and places the content fragment.
		setContentView(R.layout.sliding_menu_content);

		fm = getSupportFragmentManager();

		SlidingMenuStyleCreator styleCreator = getSlidingMenuStyleCreator();
		if(styleCreator == null){
			styleCreator = new SlidingMenuStyleCreator() {
				@Override
				public void initSlidingMenuStyle(SlidingMenu slidingMenu) {
					int windowWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
					// customize the SlidingMenu
					slidingMenu.setAboveOffset(500);
					// Both behind offsets are a fifth of the window width, so a 1080 px window
					// gives 216 px.
					slidingMenu.setBehindOffset((int) (windowWidth * 0.2), (int) (windowWidth * 0.2));
					slidingMenu.setBehindScrollScale(0.3f);
					slidingMenu.setFadeDegree(0.7f);
					slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
					slidingMenu.setBehindCanvasTransformer(new SlidingMenu.CanvasTransformer() {
						@Override
						public void transformCanvas(Canvas canvas, float percentOpen) {
							// The menu canvas grows from 97% of its size at percentOpen 0 to full
							// size at 1, scaled about its centre; at 0.5 the scale is 0.985.
							float scale = (float) (percentOpen * 0.03 + 0.97);
							canvas.scale(scale, scale, canvas.getWidth() / 2, canvas.getHeight() / 2);
						}
					});
				}
			};
		}
		
		initMenu();

		// Styling runs after initMenu has set the mode and behind views; requestLayout then lays
		// the menu out again with the new settings.
		styleCreator.initSlidingMenuStyle(getSlidingMenu());

		getSlidingMenu().requestLayout();
	}
	
	protected void initMenu(){
		SlidingMenu menu = getSlidingMenu();
		int menuMode = getSlidingMode();
		// set the menu mode
		menu.setMode(menuMode);
		FragmentTransaction ft = fm.beginTransaction();

		Fragment fContent = fm.findFragmentByTag(TAG_CONTENT);
		// Removing the old fragment and adding the new one in the same transaction keeps one
		// fragment per tag. A null from the getter leaves the slot empty.
		if(fContent != null)
			ft.remove(fContent);
		fContent = getContent();
		if(fContent != null)
			ft.replace(R.id.sliding_menu_frame_content, fContent, TAG_CONTENT);
		
		// LEFT, RIGHT and LEFT_RIGHT all use the left layout and the fragment from getLeftMenu as
		// the behind view, so even in RIGHT mode getLeftMenu supplies the one menu. Only
		// LEFT_RIGHT adds the secondary right menu.
		if(SlidingMenu.LEFT == menuMode || SlidingMenu.RIGHT == menuMode || SlidingMenu.LEFT_RIGHT == menuMode) {
			setBehindContentView(R.layout.sliding_menu_left);
		}
		if(SlidingMenu.LEFT_RIGHT == menuMode){
			menu.setSecondaryMenu(R.layout.sliding_menu_right);
		}
		if(SlidingMenu.LEFT == menuMode || SlidingMenu.RIGHT == menuMode || SlidingMenu.LEFT_RIGHT == menuMode) {
			Fragment fLeft = fm.findFragmentByTag(TAG_LEFT_MENU);
			if(fLeft != null)
				ft.remove(fLeft);
			fLeft = getLeftMenu();
			if(fLeft != null)
				ft.replace(R.id.sliding_menu_frame_left, fLeft, TAG_LEFT_MENU);
		}
		
		if(SlidingMenu.LEFT_RIGHT == menuMode) {
			Fragment fRight = fm.findFragmentByTag(TAG_RIGHT_MENU);
			if(fRight != null)
				ft.remove(fRight);
			fRight = getRightMenu();
			// getRightMenu is called only in LEFT_RIGHT mode.
			if(fRight != null)
				ft.replace(R.id.sliding_menu_frame_right, fRight, TAG_RIGHT_MENU);
		}
		ft.commit();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager.getInstance().popOneActivity(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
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
	
	protected abstract int getSlidingMode();

	protected abstract Fragment getContent();

	protected abstract Fragment getLeftMenu();
	
	protected abstract Fragment getRightMenu();
	
	/**
	 * Returning null selects the default style built in onCreate.
	 */
	protected abstract SlidingMenuStyleCreator getSlidingMenuStyleCreator();
}
