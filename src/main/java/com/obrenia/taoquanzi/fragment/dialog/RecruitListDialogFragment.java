/*
 * A full-screen dialog showing a pull-to-refresh list of recruitment posts, with a search box and
 * a button that opens the publish-recruit screen. onCreateView puts the list in a child fragment
 * bound to CategoryRecruitListController. Search is driven from outside: a TextWatcher set
 * beforehand is attached to the search field. The caller then uses setContainerFragment and
 * setContainerGone to show or hide a second list in a separate search container.
 */
package com.obrenia.taoquanzi.fragment.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.obrenia.common.ui.fragment.FragmentPullToRefreshListView;
import com.obrenia.common.ui.fragment.dialog.BaseDialogFragment;
import com.obrenia.common.ui.widget.GuideBar;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.activity.ActivityPublishRecruit;
import com.obrenia.taoquanzi.controller.CategoryRecruitListController;
import com.obrenia.taoquanzi.controller.SearchListController;

public class RecruitListDialogFragment extends BaseDialogFragment
{

	FrameLayout containerList;
	FrameLayout containerSearch;
	/**
	 * Set this through setSearchChangeWatch before onCreateView. It is attached to the search
	 * field only once, when the view is built.
	 */
	TextWatcher textWatcher;
	private GuideBar bar = null;
	private FragmentPullToRefreshListView refreshListView = null;
	private FragmentManager fm = null;
	private FragmentTransaction ft = null;
	View convertView;
	TextView publish;
	EditText search;
	ImageView search_back;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		convertView = inflater.inflate(R.layout.dialog_fragment_recruit, null);
		bar = (GuideBar) convertView.findViewById(R.id.guide_bar_recruit);
		search = (EditText)convertView.findViewById(R.id.search);
		search_back = (ImageView)convertView.findViewById(R.id.search_back);
		search.addTextChangedListener(textWatcher);
		search_back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				// Clearing the text also fires the attached TextWatcher, so the caller's search
				// logic sees an empty query.
				search.setText("");
				search.clearFocus();
			}});
		containerList = (FrameLayout) convertView.findViewById(R.id.fragment_container);
		if(containerSearch != null){
			containerSearch = (FrameLayout) convertView.findViewById(R.id.search_container_job);
		}
		bar.setOnLeftViewClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				dismiss();
			}
		});
		bar.setOnRightViewClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getActivity(), ActivityPublishRecruit.class);
				startActivity(intent);
			}
		});
		refreshListView = new FragmentPullToRefreshListView();
		refreshListView.setDividerLineVisible(false);
		// Mode BOTH enables both pulling down to refresh and pulling up for more.
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		fm = getChildFragmentManager();
		ft = fm.beginTransaction();
		// The controller receives the activity, the values 1 and 12 as written, and the child
		// fragment manager. It drives the list fragment it is bound to on the next line.
		CategoryRecruitListController controller = new CategoryRecruitListController(getActivity(), 1, 12, fm);
		controller.bindFragmentPullToRefreshView(refreshListView);
		// The refresh is requested on the fragment before the commit below attaches it.
		refreshListView.setRefreshingDelayed();
		// The child fragment manager ties the list fragment's lifetime to this dialog.
		ft.replace(R.id.fragment_container, refreshListView).commit();
		return convertView;
	}
	
	public void setSearchChangeWatch(TextWatcher watcher){
		this.textWatcher = watcher;
	}
	
	/**
	 * This returns the main list container, not a ListView. It is null before onCreateView.
	 */
	public FrameLayout getListView(){
		return containerList;
	}

	public ImageView getClearView(){
		return search_back;
	}
	
	/**
	 * The view must already exist, because convertView is used to look up the search container on
	 * the first call. Each call binds the given fragment to the controller, then replaces whatever
	 * fragment the search container held.
	 */
	public void setContainerFragment(FragmentPullToRefreshListView fragment, SearchListController controller){
		if(containerSearch == null){
			containerSearch = (FrameLayout) convertView.findViewById(R.id.search_container_job);
		}
		containerSearch.setVisibility(View.VISIBLE);
		controller.bindFragmentPullToRefreshView(fragment);
		fragment.setRefreshingDelayed();
		getChildFragmentManager().beginTransaction().replace(R.id.search_container_job, fragment).commit();
	}
	
	/**
	 * This hides the search results but leaves the fragment in place. It does nothing if the
	 * container was never looked up.
	 */
	public void setContainerGone(){
		if(containerSearch != null){
			containerSearch.setVisibility(View.GONE);
		}
	}
}
