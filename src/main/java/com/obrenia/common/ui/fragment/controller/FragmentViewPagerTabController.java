package com.obrenia.common.ui.fragment.controller;

import com.obrenia.common.ui.fragment.FragmentViewPagerTabFragment;
import com.obrenia.common.ui.fragment.TabFragmentAdapter;
import com.obrenia.common.ui.widget.TabListBar;

/**
 * <p>
 * {@link FragmentViewPagerTabFragment} 控制器
 * <p>
 * 绑定一个 {@link FragmentViewPagerTabFragment}， 并提供默认
 * {@link TabListBar.OnSelectedTabChangedListener} 以及 {@link TabListBar.OnTabClickListener}
 * 
 * @see FragmentViewPagerTabFragment
 * @see TabFragmentAdapter
 */
public abstract class FragmentViewPagerTabController implements TabListBar.OnSelectedTabChangedListener,
		TabListBar.OnTabClickListener {

	private FragmentViewPagerTabFragment f = null;

	/**
	 * <p>
	 * 绑定一个 {@link FragmentViewPagerTabFragment}
	 * 
	 * @param f
	 */
	public void bindFragment(FragmentViewPagerTabFragment f) {
		// 设置相关属性
		this.f = f;
		// The adapter, listeners and scroll flag are set before initFragmentViewPagerTab, so the
		// subclass configures an already wired fragment. f must not be null.
		this.f.setTabFragmentAdapter(getTabFragmentAdapter());
		this.f.setOnSelectedTabChangedListener(this);
		this.f.setOnTabClickListener(this);
		this.f.setViewPagerScrollable(canScrollable());

		// 分页控件配置
		initFragmentViewPagerTab(f);
	}

	public void unbindFragment() {
		this.f.setTabFragmentAdapter(null);
		this.f.setOnSelectedTabChangedListener(null);
		this.f.setOnTabClickListener(null);
		this.f = null;
	}

	/**
	 * <p>
	 * 获取分页的 {@link TabFragmentAdapter}
	 * 
	 * @return
	 */
	public abstract TabFragmentAdapter getTabFragmentAdapter();

	/**
	 * <p>
	 * 初始化分页控件
	 */
	protected abstract void initFragmentViewPagerTab(FragmentViewPagerTabFragment f);

	/**
	 * <p>
	 * 是否支持手势滚动分页
	 */
	public abstract boolean canScrollable();

	/**
	 * <p>
	 * 设置当前显示页
	 */
	public void setCurrentPage(int posion) {
		// setCurrentPage and notifyDataSetChanged are valid only between bindFragment and
		// unbindFragment. Outside that span, f is null.
		f.setCurrentPage(posion);
	}

	/**
	 * <p>
	 * 刷新分页数据
	 */
	protected void notifyDataSetChanged() {
		f.notifyDataSetChanged();
	}
}
