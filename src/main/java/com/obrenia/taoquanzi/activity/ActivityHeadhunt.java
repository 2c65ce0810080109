/*
 * Shows job listings grouped by category, with a popup for switching categories. onCreate reads
 * the category list from the launching intent and puts an id-0 entry in front. initview wires up
 * the header and opens page 0, and item clicks in showSelect's popup go through selectPage.
 * selectPage keeps one list fragment and controller per category id in mCategoryPages. Returning
 * to a category reuses its loaded page and refreshes it only when its last refresh is more than
 * five minutes old.
 */
package com.obrenia.taoquanzi.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.obrenia.common.ui.activity.BaseFragmentActivity;
import com.obrenia.common.ui.fragment.FragmentPullToRefreshListView;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.adapter.HeadhuntJobSelectAdapter;
import com.obrenia.taoquanzi.controller.HeadHuntJobController;
import com.obrenia.taoquanzi.data.ClassifyItem;
import com.obrenia.taoquanzi.data.ClassifyList;
import com.obrenia.taoquanzi.widget.JobSelectPopWindow;

public class ActivityHeadhunt extends BaseFragmentActivity implements
		android.view.View.OnClickListener {
	private Context context;
	private FragmentManager fm;
	private ClassifyList data;
	private HeadhuntJobSelectAdapter adapter;
	private JobSelectPopWindow jobSelect;
	private TextView classify;
	private ImageView select_point;
	private RelativeLayout popbg, guidebar;
	/**
	 * Five minutes in milliseconds: 1000*60*5 = 300000.
	 */
	private static final long REFLESHTIME=1000*60*5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_headhunt);
		context = this;
		fm = getSupportFragmentManager();
		data = (ClassifyList) getIntent().getSerializableExtra("headhunt");
		if (data != null) {
			// The id-0 entry goes first, so it is position 0 in the popup and matches the
			// setSelectId(0) and selectPage(0) calls in initview.
			ClassifyItem all = new ClassifyItem();
			all.setId(0);
			all.setName("全部职位");
			data.getList().add(0, all);
		}
		mCategoryPages = new SparseArray<ClassifyPage>(
				data.getList().size());
		initview();
	}
	
	/**
	 * Cached state for one category; a refreshTime of -1 marks a page that has never been
	 * refreshed.
	 */
	private static class ClassifyPage {
		public FragmentPullToRefreshListView flv = null;
		public HeadHuntJobController ctrl = null;
		public long refreshTime = -1;
	}
	/**
	 * Keyed by category id rather than list position; it is created in onCreate before initview
	 * calls selectPage.
	 */
	private SparseArray<ClassifyPage> mCategoryPages = null;

	private void initview() {
		RelativeLayout back = (RelativeLayout) findViewById(R.id.back);
		guidebar = (RelativeLayout) findViewById(R.id.guide_bar);
		LinearLayout select = (LinearLayout) findViewById(R.id.job_select);
		classify = (TextView) findViewById(R.id.job_title);
		select_point = (ImageView) findViewById(R.id.select_point);
		popbg = (RelativeLayout) findViewById(R.id.pop_background);
		select.setOnClickListener(this);
		back.setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText("猎头推荐");
		jobSelect = new JobSelectPopWindow(this);
		adapter = new HeadhuntJobSelectAdapter(context, data.getList());
		adapter.setSelectId(0);
		selectPage(0);
	}

	private void showSelect() {
		select_point.setImageResource(R.drawable.job_drop_d);
		// The popup is six sevenths of the guide bar's width and is offset by one seventh, with
		// integer division applied first; e.g. a 700 px bar gives a 600 px popup at x offset 100.
		jobSelect.init(guidebar.getWidth() / 7 * 6,
				ViewGroup.LayoutParams.MATCH_PARENT, adapter,
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						ClassifyItem item = (ClassifyItem) parent
								.getItemAtPosition(position);
						// A pick updates the highlighted row, the header label and the page shown,
						// all from the same item id.
						adapter.setSelectId(item.getId());
						classify.setText(item.getName());
						selectPage(item.getId());
					}
				}, new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						// Hides the overlay made visible after showing the popup and restores the
						// arrow icon, however the popup closes.
						popbg.setVisibility(View.GONE);
						select_point.setImageResource(R.drawable.job_drop);
					}
				});
		jobSelect.showPopWindowAsLocation(guidebar,
				guidebar.getWidth() / 7, 0);
		popbg.setVisibility(View.VISIBLE);
	}

	/**
	 * Fetches or builds the page for a category id, then swaps it into the content area.
	 */
	private void selectPage(int id) {
		ClassifyPage page = mCategoryPages.get(id);
		if (page == null) {
			page = new ClassifyPage();
			page.flv = new FragmentPullToRefreshListView();
			page.flv.setDividerLineVisible(false);
			page.flv.setMode(PullToRefreshBase.Mode.BOTH);
			page.ctrl = new HeadHuntJobController(context, 999, id);
			page.ctrl.bindFragmentPullToRefreshView(page.flv);
			mCategoryPages.put(id, page);
		}
		// Example: a page refreshed at time t and reselected at t+4 min is only reattached with
		// its old rows; at t+6 min the gap exceeds 300000 ms and a new refresh starts.
		if(page.refreshTime<0
				||System.currentTimeMillis()-page.refreshTime>REFLESHTIME){
			page.refreshTime=System.currentTimeMillis();
			page.flv.setRefreshing();
		}
		FragmentTransaction ft = fm.beginTransaction();
		// replace removes whichever category page was showing; its cached fragment is reused the
		// next time that id is selected.
		ft.replace(R.id.contentlv, page.flv);
		ft.commit();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.job_select:
			showSelect();
			break;
		}
	}
}
