/*
 * Shows job-seeker resumes by category, with one cached pull-to-refresh list fragment per category
 * swapped into the content container. onCreate builds the views and immediately opens category 0,
 * whose page loads its first batch through getData. It then fetches the category list in the
 * background and puts two local entries at the front: id 0 for the all-resumes page and id 999.
 * The header selector opens a popup over that list, and each pick calls selectPage with the item
 * id. A page is reused from the cache and refreshed again only when its last refresh is more than
 * five minutes old.
 */
package com.obrenia.taoquanzi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.util.thread.EasyRunnable;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.obrenia.common.ui.activity.BaseFragmentActivity;
import com.obrenia.common.ui.fragment.FragmentPullToRefreshListView;
import com.obrenia.db.helper.NewsTagDbHelper;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.ThreadPoolManager;
import com.obrenia.taoquanzi.adapter.HeadhuntJobSelectAdapter;
import com.obrenia.taoquanzi.adapter.ResumeListAdapter;
import com.obrenia.taoquanzi.controller.ResumeAllListContorller;
import com.obrenia.taoquanzi.controller.ResumeListContorller;
import com.obrenia.taoquanzi.data.ClassifyItem;
import com.obrenia.taoquanzi.data.ClassifyList;
import com.obrenia.taoquanzi.data.ResumeItem;
import com.obrenia.taoquanzi.data.ResumeList;
import com.obrenia.taoquanzi.http.TaoPengYouHttpHelper;
import com.obrenia.taoquanzi.http.TaoPengYouListener;
import com.obrenia.taoquanzi.widget.JobSelectPopWindow;
import com.obrenia.taoquanzi.widget.MyToast;
import com.obrenia.taoquanzi.widget.ProgressGuideBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivityResumeList extends BaseFragmentActivity implements
		View.OnClickListener {

	/**
	 * Five minutes in milliseconds: 60 * 5 * 1000 = 300,000.
	 */
	private static final long REFLESHTIME = 60 * 5 * 1000;
	private FragmentManager fm;
	private Context context;
	private ProgressGuideBar bar;
	private ImageView imgAddresume;
	private HeadhuntJobSelectAdapter adapter;
	private ClassifyList data;
	private JobSelectPopWindow jobSelect;
	private TextView classify;
	private RelativeLayout popbg;
	private ImageView select_point;
	private TaoPengYouHttpHelper httpHelper;
	private TextView tv_collect;

	private ClassifyList headhuntData;
	/**
	 * True only until the first selectPage call, which skips setRefreshing because category 0
	 * already loads its data through initData/getData.
	 */
	private boolean firsttime;

	/**
	 * Per-category state. Page 0 fills only allctrl and every other id fills only ctrl. A
	 * refreshTime of -1 means the page has never been refreshed.
	 */
	private static class ResumeClassifyPage {
		public FragmentPullToRefreshListView flv = null;
		public ResumeListContorller ctrl = null;
		public ResumeAllListContorller allctrl = null;
		public long refreshTime = -1;
	}

	/**
	 * Keyed by category id, not by popup position. Id 0 is the all-resumes page, 999 is the
	 * locally inserted entry, and other keys are server ids.
	 */
	private SparseArray<ResumeClassifyPage> mCategoryPages = null;
	/**
	 * Adapter of the id-0 page; getData writes its results straight into it.
	 */
	private ResumeListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resume_list_new);
		context = this;
		// Must be set before initview, since initview's selectPage(0) reads and clears it.
		firsttime = true;
		fm = getSupportFragmentManager();
		httpHelper = new TaoPengYouHttpHelper(this);
		// initview runs before getListData, so page 0 is created and cached before any category
		// data exists.
		initview();
		getListData();
	}

	@Override
	protected String getTrackPageTag() {
		return "人才求职";
	}

	private void getListData() {
		ThreadPoolManager.getInstance().execute(new EasyRunnable() {

			@Override
			protected void runBody(Object... params) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				// Requests page 1 of classification type 4, with the page size taken from
				// resources.
				map.put("op", getResources().getString(R.string.inf_tpyclass_getlis));
				map.put("type", 4);
				map.put("page", 1);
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
								// On a null result adapter stays null, so the next tap on the
								// selector calls getListData again instead of opening the list.
								if (object != null) {
									data = object;
									headhuntData = data;
									if(data != null){
										ClassifyItem item = new ClassifyItem();
										item.setId(0);
										item.setName("全部职位");
										// Index 0 makes the id-0 entry the first popup row,
										// matching the page opened at startup.
										data.getList().add(0, item);
										
										ClassifyItem it = new ClassifyItem();
										it.setId(999);
										it.setName("猎头推荐");
										// Inserted at index 1, after the id-0 entry. selectPage
										// gives id 999 an ordinary ResumeListContorller page with
										// childId 999.
										data.getList().add(1,it);
									}
									// Replaces the cache with a new empty array sized to the
									// category count. Pages cached before this, including the
									// startup page 0, are no longer in the map, so selecting them
									// again builds new pages.
									mCategoryPages = new SparseArray<ResumeClassifyPage>(
											data.getList().size());
									adapter = new HeadhuntJobSelectAdapter(
											context, data.getList());
									// Marks id 0 as selected, in line with the page shown at
									// startup.
									adapter.setSelectId(0);
								} else {
									MyToast.makeText(ActivityResumeList.this,
											1, null, "无数据",
											0);
									MyToast.show();
								}
							}
						});
			}
		});

	}

	private void initview() {
		
		jobSelect = new JobSelectPopWindow(this);
		bar = (ProgressGuideBar) findViewById(R.id.guide_bar);
		bar.setOnLeftViewClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		bar.setCenterText(getString(R.string.title_resume));

		bar.setOnRightViewClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ActivityResumeList.this,
						MyResumeListActivity.class);
				startActivity(intent);

			}
		});
		LinearLayout select = (LinearLayout) findViewById(R.id.job_select);
		classify = (TextView) findViewById(R.id.job_title);
		select_point = (ImageView) findViewById(R.id.select_point);
		popbg = (RelativeLayout) findViewById(R.id.pop_background);
		select.setOnClickListener(this);
		tv_collect = (TextView) findViewById(R.id.tv_share);
		tv_collect.setOnClickListener(this);

		selectPage(0);
	}

	private void showSelect() {
		select_point.setImageResource(R.drawable.job_drop_d);
		// Without categories, this path only starts a new fetch. The popup is not initialised
		// here, though the show call below still runs.
		if (adapter == null) {
			getListData();
		} else {
			jobSelect
					.init(bar.getWidth() / 7 * 6, -1, adapter,
							new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(
										AdapterView<?> parent, View view,
										int position, long id) {
									ClassifyItem item = (ClassifyItem) parent
											.getItemAtPosition(position);
									adapter.setSelectId(item.getId());
									classify.setText(item.getName());
									// The item id, not its position, picks the page, so ids 0 and
									// 999 follow their special paths in selectPage.
									selectPage(item.getId());
								}
							}, new PopupWindow.OnDismissListener() {
								@Override
								public void onDismiss() {
									// Undoes the dim background and arrow icon that showSelect set
									// before opening.
									popbg.setVisibility(View.GONE);
									select_point
											.setImageResource(R.drawable.job_drop);
								}
							});
		}
		jobSelect.showPopWindowAsLocation(bar, bar.getWidth() / 7, 0);
		popbg.setVisibility(View.VISIBLE);
	}

	/**
	 * Finds or creates the page for childId, refreshes it if it is stale, and always commits a
	 * replace transaction, even when that page is already shown.
	 */
	private void selectPage(int childId) {
		ResumeClassifyPage page = null;
		// Null only on the first call from initview, before getListData's callback has built the
		// sized array.
		if (mCategoryPages == null) {
			mCategoryPages = new SparseArray<ResumeClassifyPage>();
		} else {
			page = mCategoryPages.get(childId);
		}
		if (page == null) {
			page = new ResumeClassifyPage();
			page.flv = new FragmentPullToRefreshListView();
			page.flv.setDividerLineVisible(false);
			page.flv.setMode(PullToRefreshBase.Mode.BOTH);
			// Only id 0 gets the all-list controller, a fresh ResumeListAdapter that getData
			// fills, the progress bar and an immediate load.
			if (childId == 0) {
				page.allctrl = new ResumeAllListContorller(context, 998,
						childId);
				NewsTagDbHelper.getInstance().getNewsTag("newtag", "job",
						String.valueOf(childId));
				mAdapter = new ResumeListAdapter(this, new ArrayList<ResumeItem>());
				page.flv.setAdapter(mAdapter);
				page.allctrl.setmAdapter(mAdapter);
				// Starts the all-list controller on page 1, matching the page-1 request that
				// getData sends.
				page.allctrl.setCurrentPage(1);
				page.allctrl.bindFragmentPullToRefreshView(page.flv);
				bar.setProgressBarVisible(true);
				initData();
			} else {
				page.ctrl = new ResumeListContorller(context, 998, childId);
				page.ctrl.bindFragmentPullToRefreshView(page.flv);
			}
			mCategoryPages.put(childId, page);
		}

		// Example: a page refreshed at time t and selected again at t + 360,000 ms gives 360,000 >
		// 300,000, so it refreshes. At t + 200,000 ms it does not. A new page always passes
		// because its refreshTime is -1.
		if (page.refreshTime < 0
				|| (System.currentTimeMillis() - page.refreshTime) > REFLESHTIME) {
			page.refreshTime = System.currentTimeMillis();
			if(firsttime){
				firsttime=false;
			}else{
				// Starts the fragment's pull-to-refresh, which loads data through the bound
				// controller.
				page.flv.setRefreshing();
			}
		}

		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.contentlv, page.flv);
		ft.commit();
	}

	private void initData() {
		getData();

	}

	/**
	 * Both are handed to httpHelper.post in getData. The runnable hides the progress bar, posting
	 * back to the UI thread through runOnUiThread.
	 */
	private Handler mHandler = new Handler();
	Runnable runable = new Runnable() {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					bar.setProgressBarVisible(false);
				}
			});

		}
	};

	/**
	 * Loads page 1 of the all-resumes list (15 items, resume_type 998) into mAdapter. Both the
	 * error path and the data path hide the progress bar that selectPage showed.
	 */
	private void getData() {

		ThreadPoolManager.getInstance().execute(new EasyRunnable() {

			@Override
			protected void runBody(Object... params) {
				HashMap<String, Object> param = new HashMap<String, Object>();
				param.put("page", 1);
				param.put("size", 15);
				param.put("resume_type", 998);
				param.put("op", getString(R.string.inf_resume_alllist));
				httpHelper.setIsNeedUrlDec(true);
				httpHelper.setIsNeedHtmlDec(true);
				httpHelper.post(param, ResumeList.class,
						new TaoPengYouListener<ResumeList>() {

							@Override
							public void onError(int requestId,
									int ajaxStatusCode, String error) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										bar.setProgressBarVisible(false);
									}
								});

							}

							@Override
							public void onGetData(int requestId,
									final ResumeList data) {

								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										bar.setProgressBarVisible(false);
										// Only a status of 1 with a non-empty list replaces the
										// adapter data. An empty or failed result leaves the
										// current rows in place.
										if (data != null
												&& data.getStatus() == 1) {
											List<ResumeItem> list = data.getList();
											if (list != null && list.size() > 0) {
												mAdapter.setDatas(list);
											}
										}
									}
								});
							}
						}, mHandler, runable);

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.job_select:
			showSelect();
			break;
		case R.id.tv_share:
			Intent it = new Intent();
			it.setClass(this, ResumeCollectActivity.class);
			startActivity(it);
			break;
		default:
			break;
		}
	}

}
