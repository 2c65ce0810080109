/*
 * Shows the job-seeking category list, with a fixed header row that opens the headhunting screen
 * and two footer rows that open the saved-resume and my-resume screens, all handled by onClick.
 * onCreate builds the bar and list in init, then getListData posts one category request from the
 * shared thread pool. The request's callback either installs an adapter over mData's list or adds
 * to it. mData is the state that the callback and both click handlers share: the headhunting row
 * and the category rows read it, so they depend on the request having already returned data.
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
import com.obrenia.taoquanzi.widget.MyToast;

import java.util.HashMap;

public class ResumeAllClassifyActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Page number sent with the request; nothing in this class changes it, so the request always
	 * asks for page 0.
	 */
	private int mCurrentIndex = 0;
	private GuideBar bar;
	private XListView xlistview;
	private ClassifyList mData;
	private ClassifyItemAdapter mAdapter;
	private TaoPengYouHttpHelper httpHelper;
	private RelativeLayout itemCollect,itemResume,itemHeadHunting;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_job_wanted);
		httpHelper = new TaoPengYouHttpHelper(this);
		init();
		// init must run first, because the callback of getListData writes to xlistview, which init
		// looks up.
		getListData();
	}
	private void init(){
		bar = (GuideBar)findViewById(R.id.bar);
		bar.setOnLeftViewClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bar.setRightViewVisible(false);
		bar.setCenterText("人才求职");
		xlistview = (XListView)findViewById(R.id.xlistview);
		xlistview.setDivider(this.getResources().getDrawable((R.drawable.job_divide)));
		// Both pull gestures are off, so the single getListData call in onCreate is the only load
		// this screen makes.
		xlistview.setPullLoadEnable(false);
		xlistview.setPullRefreshEnable(false);
		//headerview
		View view = View.inflate(this, R.layout.headview_job, null);
		itemHeadHunting = (RelativeLayout)view.findViewById(R.id.item_headhunting);
		itemHeadHunting.setOnClickListener(this);
		// Passing false makes the header unselectable as a list row, so taps reach only its own
		// item_headhunting listener and not onItemClick.
		xlistview.addHeaderView(view, null, false);
		//footerview
		View view_footer = View.inflate(this, R.layout.footerview_job, null);
		itemCollect = (RelativeLayout)view_footer.findViewById(R.id.item_collect);
		itemCollect.setOnClickListener(this);
		itemResume = (RelativeLayout)view_footer.findViewById(R.id.item_resume);
		itemResume.setOnClickListener(this);
		xlistview.addFooterView(view_footer, null, false);
		xlistview.setOnItemClickListener(this);
	}
	private void getListData(){
		ThreadPoolManager.getInstance().execute(new EasyRunnable(){
			@Override
			protected void runBody(Object... args) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("op", ResumeAllClassifyActivity.this.getResources().getString(R.string.inf_tpyclass_getlis));
				map.put("type",4);
				map.put("page", mCurrentIndex);
				map.put("size", ResumeAllClassifyActivity.this.getResources().getInteger(R.integer.page_size));
				httpHelper.setIsNeedUrlDec(true);
				httpHelper.post(map, ClassifyList.class, new TaoPengYouListener<ClassifyList>() {

					@Override
					public void onError(int id,int ajaxStatusCode,String error) {
						// On failure the list still gets an adapter, built with a null list; mData
						// stays null, so the headhunting row later shows the no-network toast.
						mAdapter = new ClassifyItemAdapter(ResumeAllClassifyActivity.this, null,"resume");
						xlistview.setAdapter(mAdapter);
					}

					@Override
					public void onGetData(int id, ClassifyList object) {
						if (null != object) {
							// The first response becomes mData itself and the adapter wraps its
							// list; a later response would append to that list and only notify the
							// adapter.
							if (null == mData) {
								mData = object;
								mAdapter = new ClassifyItemAdapter(
										ResumeAllClassifyActivity.this,
										mData.getList(),"resume");
								xlistview.setAdapter(mAdapter);
							} else {
								mData.getList().addAll(object.getList());
								mAdapter.notifyDataSetChanged();
							}
						} else {
							mAdapter = new ClassifyItemAdapter(
									ResumeAllClassifyActivity.this, null,"resume");
							xlistview.setAdapter(mAdapter);
						}
					}

				});
			}
			
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_collect:
			Intent it = new Intent();
			it.setClass(this, ResumeCollectActivity.class);
			startActivity(it);
			break;
		case R.id.item_resume:
			Intent intent = new Intent();
			intent.setClass(this, MyResumeListActivity.class);
			startActivity(intent);
			break;
		case R.id.item_headhunting:
			// Only a non-null response sets mData; until then this row shows a toast instead of
			// opening ActivityHeadhunt with the whole ClassifyList.
			if (null != mData) {
				Intent i = new Intent();
				i.setClass(this, ActivityHeadhunt.class);
				i.putExtra("headhunt", mData);
				startActivity(i);
			} else {
				MyToast.makeText(this, 1, null, "无网络！", 0);
				MyToast.show();
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		intent.setClass(this, ResumeClassifyListActivity.class);
		// The row is looked up in mData's list by its row id, and its id and name go out under the
		// keys ResumeClassifyListActivity reads in its init.
		intent.putExtra(ResumeClassifyListActivity.TAG_ID, mData.getList().get((int)id).getId());
		intent.putExtra(ResumeClassifyListActivity.TAG_TITLE, mData.getList().get((int)id).getName());
		startActivity(intent);
	}
}
