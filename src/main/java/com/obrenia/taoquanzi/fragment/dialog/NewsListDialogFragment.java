/*
 * Shows a full-screen dialog that hosts a pull-to-refresh news list. onCreateView builds the list
 * fragment and binds it to a CategoryNewsListController, which feeds it data. The list is then
 * placed into fragment_container through the child fragment manager. The guide bar's left view
 * closes the dialog, and its right view opens an AddNewsTips dialog on that same manager.
 */
package com.obrenia.taoquanzi.fragment.dialog;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.obrenia.common.ui.fragment.FragmentPullToRefreshListView;
import com.obrenia.common.ui.fragment.dialog.BaseDialogFragment;
import com.obrenia.common.ui.widget.GuideBar;
import com.obrenia.taoquanzi.ContextUtils;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.controller.CategoryNewsListController;

public class NewsListDialogFragment extends BaseDialogFragment {

	private GuideBar bar = null;
	private FragmentPullToRefreshListView refreshListView = null;
	/**
	 * Set near the end of onCreateView; the right-button click runs later, when the view already
	 * exists, so fm is set by then.
	 */
	private FragmentManager fm = null;
	private FragmentTransaction ft = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(0,
				android.R.style.Theme_Light_NoTitleBar);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflated without a parent, so the root's layout parameters from XML are not applied.
		View convertView = inflater.inflate(R.layout.dialog_fragment_news, null) ;
		
		bar = (GuideBar) convertView.findViewById(R.id.guide_bar_news) ;
		bar.setOnLeftViewClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss() ;
			}
		});
		
		bar.setOnRightViewClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AddNewsTips tips = new AddNewsTips() ;
				tips.show(fm, "news_tips") ;
			}
		});
		
		refreshListView = new FragmentPullToRefreshListView() ;
		refreshListView.setDividerLineVisible(false) ;
		// BOTH lets the list refresh from a pull at the top and also from a pull at the bottom.
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH) ;
		CategoryNewsListController controller = new CategoryNewsListController(ContextUtils.getInstance().getContext(), 1, 12) ;
		controller.bindFragmentPullToRefreshView(refreshListView) ;
		refreshListView.setRefreshingDelayed() ;		
		
		// Using the child manager makes this dialog the owner of the list fragment, so the list
		// goes away with the dialog.
		fm = this.getChildFragmentManager() ;
		ft = fm.beginTransaction() ;
		ft.replace(R.id.fragment_container, refreshListView).commit() ;
		
		return convertView ;
	}
	
}
