/*
 * Base activity whose content is a single FragmentViewPagerTabFragment placed in
 * R.id.container_fragment. onCreate reads the subclass's configuration through overridable
 * getters: scrolling, tab fill mode, layout creator, adapter, backgrounds and initial page. It
 * hands this configuration to a new fragment and forwards the fragment's tab selection and click
 * events to the onSelectedTabChanged and onTabClick hooks.
 */
package com.obrenia.common.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.obrenia.common.ui.R;
import com.obrenia.common.ui.fragment.FragmentViewPagerTabFragment;
import com.obrenia.common.ui.fragment.TabFragmentAdapter;
import com.obrenia.common.ui.widget.TabListBar;

public abstract class BaseViewPagerTabFragmentActivity extends BaseFragmentActivity {
	
	private FragmentViewPagerTabFragment.ViewPagerTabFragmentLayoutCreator mLayoutCreator = null;
	private TabFragmentAdapter mAdapter = null;
	private FragmentManager fm = null;
	private FragmentViewPagerTabFragment f = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_tab_page);
		
		final boolean scrollable = getViewPagerScrollable();
		final TabListBar.FillTabsMode fill = getFillTabsMode();
		// The abstract getters run inside onCreate, so whatever they return must be ready before
		// any subclass code that follows super.onCreate.
		this.mLayoutCreator = getLayoutCreator();
		this.mAdapter = getTabFragmentAdapter();
		this.fm = getSupportFragmentManager();
		if(f == null){
			f = new FragmentViewPagerTabFragment();
			f.setViewPagerScrollable(scrollable);
			f.setFillTabsMode(fill);
			f.setLayoutCreator(mLayoutCreator);
			f.setTabsBackground(getTabsBackground());
			f.setViewPagerBackground(getViewPagerBackground());
			f.setTabFragmentAdapter(mAdapter);
			f.setOnSelectedTabChangedListener(new TabListBar.OnSelectedTabChangedListener() {
				
				@Override
				public void onSelectedTabChanged(int index) {
					// The listeners call the hooks through the outer instance, so subclass
					// overrides receive the events; both hooks do nothing by default.
					BaseViewPagerTabFragmentActivity.this.onSelectedTabChanged(index);
				}
			});
			f.setOnTabClickListener(new TabListBar.OnTabClickListener() {
				
				@Override
				public void onTabClick(View v, int index) {
					BaseViewPagerTabFragmentActivity.this.onTabClick(v, index);
				}
			});
			
			f.setCurrentPage(this.getInitPage());
		}
		// This replaces whatever container_fragment holds, including a fragment restored after
		// recreation, with the fragment built above.
		fm.beginTransaction().replace(R.id.container_fragment, f, "ViewPagerTabFragment").commit();
	}
	
	/**
	 * Defaults are scrolling on, MatchParent fill mode, backgrounds 0 and first page 0. Override
	 * any of them to change the fragment built in onCreate.
	 */
	protected boolean getViewPagerScrollable(){
		return true;
	}
	
	protected TabListBar.FillTabsMode getFillTabsMode(){
		return TabListBar.FillTabsMode.MatchParent;
	}
	
	protected int getTabsBackground(){
		return 0;
	}

	protected int getViewPagerBackground(){
		return 0;
	}
	
	protected int getInitPage(){
		return 0;
	}
	
	/**
	 * 获取页面布局样式接口,用在放置标签栏和选择的标签内容页的布局样式接口
	 * 
	 * @return
	 */
	protected abstract FragmentViewPagerTabFragment.ViewPagerTabFragmentLayoutCreator getLayoutCreator();

	/**
	 * 获取标签内容页
	 * 
	 * @return
	 */
	protected abstract TabFragmentAdapter getTabFragmentAdapter();
	
	protected void onTabClick(View v, int index){}
	
	protected void onSelectedTabChanged(int index){}
}
