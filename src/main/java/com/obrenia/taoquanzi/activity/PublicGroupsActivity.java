/*
 * Shows the list of public groups as a pull-to-refresh fragment driven by
 * PublicGroupListController. The header comes from a shared layout: the "more" icon is hidden and
 * the title is set. The controller is bound to the fragment before a delayed refresh is requested,
 * and the fragment is then placed into listview_contenter. The back row is the only click this
 * activity handles; it closes the screen.
 */
package com.obrenia.taoquanzi.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.obrenia.common.ui.activity.BaseFragmentActivity;
import com.obrenia.common.ui.fragment.FragmentPullToRefreshListView;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.controller.PublicGroupListController;

/**
 * 公开的群聊列表
 *
 */
public class PublicGroupsActivity extends
		BaseFragmentActivity implements View.OnClickListener {
	private FragmentPullToRefreshListView mylistView;
	private EditText keyword;
	private ImageView clearV;
	private FragmentManager fm;
	private FragmentTransaction ft;
	private Dialog pd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_group);
		RelativeLayout back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(this);
        ((ImageView) findViewById(R.id.more)).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.chat_name)).setText("公开的群组");
		
		mylistView = new FragmentPullToRefreshListView();

		mylistView.setDividerLineVisible(false);

		// BOTH lets the user pull from either end of the list.
		mylistView.setMode(PullToRefreshBase.Mode.BOTH);
		
		PublicGroupListController controller = new PublicGroupListController(this,
				12);
		// Binding comes before the refresh request and before the fragment is committed.
		controller.bindFragmentPullToRefreshView(mylistView);
		mylistView.setRefreshingDelayed();
		fm = getSupportFragmentManager();
		ft = fm.beginTransaction();
		// replace removes any fragment already in listview_contenter before adding this one.
		ft.replace(R.id.listview_contenter, mylistView);
		ft.commit();
	}




	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}

}
