/*
 * Lists the posts released by the user passed in the intent under "user". The title depends on
 * whether that user is the viewer. onCreate builds a pull-to-refresh list fragment, hands it to
 * MyReleaseController with the user, starts a refresh and then places the fragment in the layout.
 */
package com.obrenia.taoquanzi.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.obrenia.common.ui.activity.BaseFragmentActivity;
import com.obrenia.common.ui.fragment.FragmentPullToRefreshListView;
import com.obrenia.db.data.DbFriend;
import com.obrenia.taoquanzi.ContextUtils;
import com.obrenia.taoquanzi.MyApplication;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.controller.MyReleaseController;

public class ActivityMyRelease extends BaseFragmentActivity {
	
	private DbFriend user;
	private FragmentManager fm;
	private FragmentTransaction ft;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_fragment_myrelease);
		user=(DbFriend)getIntent().getSerializableExtra("user");
		TextView title=(TextView) findViewById(R.id.title);
		MyApplication application=MyApplication.getInstance();
		// A matching hxid with the application's current user selects the own-release title; any
		// other user gets ta_release.
		if(user.getHxid().equals(application.getUser_2().getHxid())){
			title.setText(ContextUtils.getInstance()
					.getContext().getString(R.string.my_release));
		}else{
			title.setText(ContextUtils.getInstance()
					.getContext().getString(R.string.ta_release));
		}
		RelativeLayout back=(RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		FragmentPullToRefreshListView myReleaselistView = new FragmentPullToRefreshListView();
		myReleaselistView.setDividerLineVisible(false);
		myReleaselistView.setMode(PullToRefreshBase.Mode.BOTH);
		MyReleaseController controller = new MyReleaseController(this,getSupportFragmentManager(),15,user);
		// Binding happens before setRefreshing, so the list already has its controller when the
		// first refresh is requested.
		controller.bindFragmentPullToRefreshView(myReleaselistView);
		myReleaselistView.setRefreshing();
		fm = getSupportFragmentManager();
		ft = fm.beginTransaction();
		// The fragment is added only after its mode, controller and pending refresh are set.
		ft.replace(R.id.myrelease_contenter, myReleaselistView);
		ft.commit();
	}
}
