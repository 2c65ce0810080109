/*
 * Hosts a tab bar and a view pager of child fragments, built once from a layout creator whose
 * layout holds both views. The TabFragmentAdapter feeds both of them: the tab indicator gets it
 * directly, and a pager adapter built over the child fragment manager asks it for pages and
 * counts. Scrollability, cache pages, backgrounds, fill mode and current page are kept in fields,
 * so setters work before onCreateView and are applied to the live views after it. Page, tab-click
 * and tab-change events are forwarded to listeners that can be replaced at any time.
 */
package com.obrenia.common.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrenia.common.ui.R;
import com.obrenia.common.ui.widget.ImprovedViewPager;
import com.obrenia.common.ui.widget.TabListBar;
import com.obrenia.common.ui.widget.viewpager.indicator.ComplexRadioButtonTabsIndicator;

public class FragmentViewPagerTabFragment extends BaseFragment {

	/**
	 * Null until it is set or resolved in onCreateView; a custom creator may not use the default
	 * layout.
	 */
	private ViewPagerTabFragmentLayoutCreator mLayoutCreator = null;
	
	private TabListBar.FillTabsMode mFillTabsMode = TabListBar.FillTabsMode.MatchParent;

	private TabFragmentAdapter mAdapter = null;

	private ComplexRadioButtonTabsIndicator mTabs = null;

	private int mresTabsBackground = 0;

	private int mresViewPagerBackground = 0;

	private TabListBar.OnSelectedTabChangedListener mlTabChanged = null;
	private TabListBar.OnTabClickListener mlTabClick = null;

	/**
	 * The last selected page, kept in step with the pager and applied again when the view is built
	 * or the adapter changes.
	 */
	private int mPageIndex = 0;

	// ImprovedViewPager
	private ImprovedViewPager mvpContainer = null;

	private ViewPager.OnPageChangeListener lPageChanged = null;

	private boolean mScrollable = true;

	private int pageCachePage = 1;

	private PagerAdapter mPageAdapter = null;

	private FragmentManager fm = null;

	private View contentView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Pages are child fragments of this fragment, so they live in its child fragment manager.
		this.fm = getChildFragmentManager();
		// The view is built only once and reused on later calls; onDestroyView detaches it from
		// its old parent so it can be returned again.
		if (contentView == null) {
			// 初始化Layout设置
			boolean defaultCreator = false;
			// Creator precedence is: one given to setLayoutCreator, then the getLayoutCreator
			// hook, then a built-in default that uses the library's tab page layout.
			if (mLayoutCreator == null) {
				mLayoutCreator = getLayoutCreator();
				if (mLayoutCreator == null) {
					defaultCreator = true;
					mLayoutCreator = new ViewPagerTabFragmentLayoutCreator() {
						@Override
						public int getTabListBarId() {
							return R.id.tab;
						}

						@Override
						public int getLayout() {
							return R.layout.fragment_tab_page;
						}

						@Override
						public int getViewPagerId() {
							return R.id.container_fragment;
						}
					};
				}
			}
			// A custom creator that points at the default layout is rejected; only the built-in
			// creator may use that layout.
			if (!defaultCreator && R.layout.fragment_tab_page == mLayoutCreator.getLayout()) {
				throw new RuntimeException("标签页异常：tab_page");
			}

			contentView = View.inflate(getActivity(),
					mLayoutCreator.getLayout(), null);

			mTabs = (ComplexRadioButtonTabsIndicator) contentView
					.findViewById(mLayoutCreator.getTabListBarId());
			mTabs.setFillTabsMode(mFillTabsMode);
			if (mresTabsBackground != 0) {
				mTabs.setBackgroundResource(mresTabsBackground);
			}

			mTabs.setAdapter(mAdapter);
			// The inner listeners read the listener fields when an event arrives, so listeners set
			// after the view is built still receive events.
			mTabs.setOnTabClickListener(new TabListBar.OnTabClickListener() {
				@Override
				public void onTabClick(View v, int index) {
					if (mlTabClick != null) {
						mlTabClick.onTabClick(v, index);
					}
				}
			});
			mTabs.setOnSelectedTabChangedListener(new TabListBar.OnSelectedTabChangedListener() {
				@Override
				public void onSelectedTabChanged(int selectedIndex) {
					if (mlTabChanged != null) {
						mlTabChanged.onSelectedTabChanged(selectedIndex);
					}
				}
			});

			mTabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					// The selection is recorded before it is forwarded, so notifyDataSetChanged
					// and setTabFragmentAdapter reselect the page the user last saw.
					mPageIndex = position;
					if (lPageChanged != null) {
						lPageChanged.onPageSelected(position);
					}
				}

				@Override
				public void onPageScrolled(int position,
						float positionOffset, int positionOffsetPixels) {
					if (lPageChanged != null) {
						lPageChanged.onPageScrolled(position, positionOffset,
								positionOffsetPixels);
					}
				}

				@Override
				public void onPageScrollStateChanged(int state) {
					if (lPageChanged != null) {
						lPageChanged.onPageScrollStateChanged(state);
					}
				}
			});

			mvpContainer = (ImprovedViewPager) contentView
					.findViewById(mLayoutCreator.getViewPagerId());
			mvpContainer.setScrollable(mScrollable);
			mvpContainer.setCachePage(pageCachePage);
			if (mresViewPagerBackground != 0) {
				mvpContainer.setBackgroundResource(mresViewPagerBackground);
			}

			// The pager adapter is created once and kept, like the view itself.
			if (mPageAdapter == null) {
				mPageAdapter = getFragmentPagerAdapter();
			}
			mvpContainer.setAdapter(mPageAdapter);
			// The tab bar is wired to the pager after both adapters are set, and then the saved
			// page is selected; a value of -1 skips that selection.
			mTabs.setViewPager(mvpContainer);
			if (-1 != mPageIndex) {
				mTabs.setCurrentItem(mPageIndex);
			}

		}
		return contentView;
	}

	protected ViewPagerTabFragmentLayoutCreator getLayoutCreator() {
		return null;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private PagerAdapter getFragmentPagerAdapter() {
		PagerAdapter adapter = null;
		// When keepStatePage is true (the default), FragmentPagerAdapter keeps the page fragments
		// in the manager. Otherwise FragmentStatePagerAdapter saves and drops them, and
		// POSITION_NONE makes every notifyDataSetChanged recreate all pages, so a changed tab
		// adapter shows fresh fragments.
		if (this.keepStatePage()) {
			adapter = new FragmentPagerAdapter(fm) {
				@Override
				public Fragment getItem(int index) {
					Fragment f = mAdapter.getFragmentPage(index);
					return f;
				}

				@Override
				public int getCount() {
					// With no tab adapter the count is 0, so the pager requests no pages.
					return mAdapter == null ? 0 : mAdapter.getCount();
				}
			};

		} else {
			adapter = new FragmentStatePagerAdapter(fm) {
				@Override
				public int getItemPosition(Object object) {
					return POSITION_NONE;
				}

				@Override
				public Fragment getItem(int index) {
					Fragment f = mAdapter.getFragmentPage(index);
					return f;
				}

				@Override
				public int getCount() {
					return mAdapter == null ? 0 : mAdapter.getCount();
				}
			};
		}
		return adapter;
	}

	protected boolean keepStatePage() {
		return true;
	}

	public void notifyDataSetChanged() {
		if (mAdapter != null) {
			// The tab adapter is told the current page before it refreshes, so the selection
			// survives the data change.
			mAdapter.select(mPageIndex);
			mAdapter.notifyDataSetChanged();
		}
		if (mPageAdapter != null) {
			mPageAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The cached view is removed from its container so that the next onCreateView can return
		// it without it already having a parent.
		ViewGroup parent = (ViewGroup) contentView.getParent();
		if(parent != null){
			parent.removeView(contentView);
		}
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener l) {
		lPageChanged = l;
	}

	public void setViewPagerScrollable(boolean scrollable) {
		mScrollable = scrollable;
		if (mvpContainer != null) {
			mvpContainer.setScrollable(scrollable);
		}
	}

	public void setViewPagerCachePage(int x) {
		pageCachePage = x;
		if (mvpContainer != null) {
			mvpContainer.setCachePage(x);
		}
	}
	
	public void setFillTabsMode(final TabListBar.FillTabsMode fillTabsMode){
		mFillTabsMode = fillTabsMode;
		if (mTabs != null) {
			mTabs.setFillTabsMode(mFillTabsMode);
		}
	}

	/**
	 * Throws at once if the creator uses the default layout. It takes effect only if called before
	 * the view is first built, since onCreateView reads the creator once.
	 */
	public void setLayoutCreator(final ViewPagerTabFragmentLayoutCreator creator) {
		mLayoutCreator = creator;
		if (R.layout.fragment_tab_page == mLayoutCreator.getLayout()) {
			throw new RuntimeException("设置标签页：setLayoutCreator");
		}
	}

	public void setTabsBackground(int res) {
		mresTabsBackground = res;
		if ((mTabs != null) && (mresTabsBackground != 0)) {
			mTabs.setBackgroundResource(mresTabsBackground);
		}
	}

	public void setViewPagerBackground(int res) {
		mresViewPagerBackground = res;
		if ((mvpContainer != null) && (mresViewPagerBackground != 0)) {
			mvpContainer.setBackgroundResource(mresViewPagerBackground);
		}
	}

	/**
	 * Replacing the adapter reapplies the saved page on the tabs and refreshes the pager, so the
	 * pager asks the new adapter for its count and pages.
	 */
	public void setTabFragmentAdapter(TabFragmentAdapter adapter) {
		mAdapter = adapter;
		if (mTabs != null) {
			mTabs.setAdapter(mAdapter);
			if (mAdapter != null) {
				mTabs.setCurrentItem(mPageIndex);
			}
		}
		if (mPageAdapter != null) {
			mPageAdapter.notifyDataSetChanged();
		}
	}

	public void setOnSelectedTabChangedListener(TabListBar.OnSelectedTabChangedListener l) {
		mlTabChanged = l;
	}
	
	public void setOnTabClickListener(TabListBar.OnTabClickListener l) {
		mlTabClick = l;
	}

	/**
	 * Stored for the next build when the tabs do not exist yet.
	 */
	public void setCurrentPage(int pageIndex) {
		mPageIndex = pageIndex;
		if (mTabs != null) {
			mTabs.setCurrentItem(mPageIndex);
		}
	}

	/**
	 * Gives a layout resource plus the ids of the tab indicator and the view pager inside it.
	 * onCreateView casts these views to ComplexRadioButtonTabsIndicator and ImprovedViewPager, so
	 * they must be of those types.
	 */
	public interface ViewPagerTabFragmentLayoutCreator {
		public int getLayout();

		public int getTabListBarId();

		public int getViewPagerId();
	}
}
