/*
 * Shows a job-listing screen built on an XListView. Its layout has a header row that opens a
 * headhunting screen and a footer with two more rows. On creation it loads one page of classified
 * entries on the thread pool and binds them through ClassifyItemAdapter. The parsed ClassifyList
 * is kept in mData, and the header click passes that whole object on to ActivityHeadhunt. Both
 * pull gestures are off, so the onCreate call is the only load.
 */
package com.obrenia.taoquanzi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.android.util.thread.EasyRunnable;
import com.obrenia.common.ui.activity.BaseFragmentActivity;
import com.obrenia.common.ui.widget.GuideBar;
import com.obrenia.common.ui.xlistview.XListView;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.ThreadPoolManager;
import com.obrenia.taoquanzi.adapter.ClassifyItemAdapter;
import com.obrenia.taoquanzi.data.ClassifyList;
import com.obrenia.taoquanzi.http.TaoPengYouHttpHelper;
import com.obrenia.taoquanzi.http.TaoPengYouListener;

import java.util.HashMap;

public class JobWantedListActivity extends BaseFragmentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private GuideBar bar;
	private RelativeLayout itemHeadHunting;
	private RelativeLayout itemCollect;
	private RelativeLayout itemResume;
	private XListView xlistview;
	private TaoPengYouHttpHelper httpHelper;
	private ClassifyList mData;
	private ClassifyItemAdapter mAdapter;
	/**
	 * Page number sent as "page" in the list request; it starts at 0 and this class never changes
	 * it.
	 */
	private int mCurrentIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_job_wanted);
		// The helper must exist before getListData runs, because the posted runnable uses it.
		httpHelper = new TaoPengYouHttpHelper(this);
		init();
		getListData();
	}

	private void init() {
		bar = (GuideBar) findViewById(R.id.bar);
		bar.setOnLeftViewClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		xlistview = (XListView) findViewById(R.id.xlistview);
		xlistview.setDivider(getResources().getDrawable(R.drawable.job_divide));
		// With both pull gestures disabled, the list shows only what the single onCreate request
		// returns.
		xlistview.setPullLoadEnable(false);
		xlistview.setPullRefreshEnable(false);
		// header
		View headView = View.inflate(this, R.layout.headview_job, null);
		itemHeadHunting = (RelativeLayout) headView
				.findViewById(R.id.item_headhunting);
		itemHeadHunting.setOnClickListener(this);
		// Header and footer are attached here, before any adapter is set; the adapter is set later
		// in onGetData.
		xlistview.addHeaderView(headView);

		// footer
		View footerView = View.inflate(this, R.layout.footerview_job, null);
		itemCollect = (RelativeLayout) footerView.findViewById(R.id.item_collect);
		itemCollect.setOnClickListener(this);
		itemResume = (RelativeLayout) footerView.findViewById(R.id.item_resume);
		itemResume.setOnClickListener(this);
		xlistview.addFooterView(footerView);
		// onItemClick is empty, so taps on list rows have no effect.
		xlistview.setOnItemClickListener(this);
	}

	private void getListData() {
		ThreadPoolManager.getInstance().execute(new EasyRunnable() {

			@Override
			protected void runBody(Object... params) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				// Request body: "op" from a string resource, fixed type 4, the current page and a
				// page size read from an integer resource.
				map.put("op",
						getResources().getString(R.string.inf_tpyclass_getlis));
				map.put("type", 4);
				map.put("page", mCurrentIndex);
				map.put("size", getResources().getInteger(R.integer.page_size));
				httpHelper.setIsNeedUrlDec(true);
				httpHelper.post(map, ClassifyList.class,
						new TaoPengYouListener<ClassifyList>() {

							@Override
							public void onError(int requestId,
									int ajaxStatusCode, String error) {

							}

							@Override
							public void onGetData(int requestId,
									ClassifyList object) {
								// A null response leaves the list unchanged. The first response
								// becomes mData, and the adapter wraps mData's list. Later
								// responses are appended to that same list, so the existing
								// adapter shows them after notifyDataSetChanged.
								if (object != null) {
									if (mData == null) {
										mData = object;
										mAdapter = new ClassifyItemAdapter(
												JobWantedListActivity.this, mData.getList(), "resume");
										xlistview.setAdapter(mAdapter);
									} else {
										mData.getList().addAll(
												object.getList());
										mAdapter.notifyDataSetChanged();
									}
								}
							}

						});
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_headhunting:
			// mData stays null until the first non-null response, so a tap before then does
			// nothing. The whole ClassifyList goes into the intent as an extra.
			if (mData != null) {
				Intent i = new Intent();
				i.setClass(this, ActivityHeadhunt.class);
				i.putExtra("headhunt", mData);
				startActivity(i);
			}
			break;

		// Clicks on the collect and resume footer rows land here and do nothing.
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

}
