/*
 * Shows the user's collection as a pull-to-refresh list hosted in a fragment. The list's loading
 * is driven by MyCollectionController, which is bound to the fragment before a refresh is
 * requested. The fragment is then placed into the layout's search_content container. The back row
 * closes the screen.
 */
package com.obrenia.taoquanzi.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.obrenia.common.ui.activity.BaseFragmentActivity;
import com.obrenia.common.ui.fragment.FragmentPullToRefreshListView;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.controller.MyCollectionController;

public class MyCollectionActivity extends BaseFragmentActivity {
	private FragmentPullToRefreshListView myCollectlistView;
	private MyCollectionController controller;
	private FragmentManager fm;
	private FragmentTransaction ft;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_fragment_mycollect);
		RelativeLayout back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		myCollectlistView = new FragmentPullToRefreshListView();
		
		myCollectlistView.setDividerLineVisible(false);

		// BOTH lets the user pull from the top and from the bottom of the list.
		myCollectlistView.setMode(PullToRefreshBase.Mode.BOTH);

		controller = new MyCollectionController(this,getSupportFragmentManager(),
				15);

		// Binding comes before setRefreshing and before the fragment is committed.
		controller.bindFragmentPullToRefreshView(myCollectlistView);

		myCollectlistView.setRefreshing();

		fm = getSupportFragmentManager();

		ft = fm.beginTransaction();

		// replace removes any fragment already in search_content before adding this one.
		ft.replace(R.id.search_content, myCollectlistView);

		ft.commit();

	}
}
