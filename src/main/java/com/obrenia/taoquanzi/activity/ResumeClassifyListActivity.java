/*
 * Lists the resumes of one category page by page, with pull-to-refresh and load-more. The category
 * id and title arrive as intent extras under TAG_ID and TAG_TITLE. onRefresh and onLoadMore set
 * the type field and call getData, which posts the request from the shared thread pool. The
 * response callback reads type to decide whether to replace or append rows and which spinner to
 * stop, so type must be set before each getData call. currentPage follows the page number the
 * server reports, and tapping a row opens ResumeDetailActivity.
 */
package com.obrenia.taoquanzi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.util.thread.EasyRunnable;
import com.obrenia.common.ui.activity.BaseFragmentActivity;
import com.obrenia.common.ui.widget.GuideBar;
import com.obrenia.common.ui.xlistview.XListView;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.ThreadPoolManager;
import com.obrenia.taoquanzi.adapter.ResumeClassifyListAdapter;
import com.obrenia.taoquanzi.data.ResumeClassifyList;
import com.obrenia.taoquanzi.http.TaoPengYouHttpHelper;
import com.obrenia.taoquanzi.http.TaoPengYouListener;
import com.obrenia.taoquanzi.utils.GetTipsView;
import com.obrenia.taoquanzi.widget.MyToast;

import java.util.HashMap;

public class ResumeClassifyListActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener,XListView.IXListViewListener{
	public static final String TAG_ID = "id";
	public static final String TAG_TITLE = "title";
	/**
	 * Category id from TAG_ID; it is -1 when the extra is missing and is then sent as it is.
	 */
	private int resumeId;
	private GuideBar bar;
	private XListView xlistview;
	private TaoPengYouHttpHelper httphelper;
	private ResumeClassifyList mData;
	private ResumeClassifyListAdapter mAdapter;
	/**
	 * Last page the server reported as loaded; load-more asks for the page after it.
	 */
	private int currentPage =1;
	/**
	 * Mode of the request in flight. onRefresh or onLoadMore sets it, and the callbacks compare it
	 * with equals against the two constants below.
	 */
	private String type = "refresh";	
	private static final String TYPE_REFRESH = "refresh";
	private static final String TYPE_LOADMORE = "loadmore";
	private GetTipsView dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resume_classify_list);
		httphelper = new TaoPengYouHttpHelper(this);
		init();
	}
	private void init(){
		resumeId = getIntent().getIntExtra(TAG_ID, -1);
		String title = getIntent().getStringExtra(TAG_TITLE);
		bar = (GuideBar)findViewById(R.id.bar);
		bar.setOnLeftViewClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Without a title extra the center text is left unset here.
		if (null != title) {
			bar.setCenterText(title);
		}
		bar.setRightViewVisible(false);
		xlistview = (XListView)findViewById(R.id.xlistview);
		xlistview.setDivider(this.getResources().getDrawable((R.drawable.job_divide)));
		xlistview.setPullLoadEnable(true);
		xlistview.setPullRefreshEnable(true);
		xlistview.setOnItemClickListener(this);
		xlistview.setXListViewListener(this);
		xlistview.setFooterDividersEnabled(false);
		xlistview.setRefreshTimeShow(true);
        xlistview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                dialog = new GetTipsView(ResumeClassifyListActivity.this);
                // Returning true marks the long press as handled, so onItemClick does not also
                // fire for it.
                return true;
            }
        });
		// onCreate and init never call getData directly; the first page is left to this refresh.
		xlistview.autoRefresh();
	}
	private void getData(final int page){
		ThreadPoolManager.getInstance().execute(new EasyRunnable(){

			@Override
			protected void runBody(Object... args) {
				HashMap<String,Object> mParms = new HashMap<String, Object>();
				mParms.put("op", ResumeClassifyListActivity.this.getResources().getString(R.string.inf_resume_alllist));
				mParms.put("resume_type", ResumeClassifyListActivity.this.resumeId);
				mParms.put("page", page);
				mParms.put("size", ResumeClassifyListActivity.this.getResources().getInteger(R.integer.page_size));
				// The same category id fills both resume_type and good_resume_type.
				mParms.put("good_resume_type", ResumeClassifyListActivity.this.resumeId);
				httphelper.setIsNeedUrlDec(true);
				httphelper.post(mParms, ResumeClassifyList.class, new TaoPengYouListener<ResumeClassifyList>(){

					@Override
					public void onError(int id,int ajaxStatusCode,String error) {
						if (type.equals(TYPE_REFRESH)) {
							xlistview.stopRefresh();
						}
						if (type.equals(TYPE_LOADMORE)) {
							xlistview.stopLoadMore();
						}
						MyToast.makeText(ResumeClassifyListActivity.this, 1, null, "加载失败", 0);
						MyToast.show();
					}

					@Override
					public void onGetData(int id, ResumeClassifyList object) {
						// Only status 1 changes the rows. Any other status keeps the current rows
						// and currentPage, so the next load-more asks for the same page again.
						if (object.getStatus()==1) {
							// The first good response becomes mData; later ones change its list in
							// place, with refresh clearing it before appending and load-more only
							// appending.
							if (null== mData) {
								mData = object;
							}else {
								if (type.equals(TYPE_REFRESH)) {
									mData.getList().clear();
								}
								mData.getList().addAll(object.getList());
							}
							if (null == mAdapter) {
								mAdapter = new ResumeClassifyListAdapter(ResumeClassifyListActivity.this, mData.getList());
								xlistview.setAdapter(mAdapter);
							}else {
								mAdapter.notifyDataSetChanged();
							}
							// Example: after page 3 loads, page_now is 3, so onLoadMore requests
							// page 4, while onRefresh sets it back to 1.
							currentPage = object.getPage_now();
						}else {
							MyToast.makeText(ResumeClassifyListActivity.this, 1, null, "暂无更多数据", 0);
							MyToast.show();
						}
						// The spinner stops 2 seconds after any reply, good status or not; onError
						// stops it at once instead.
						if (type.equals(TYPE_REFRESH)) {
							xlistview.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									xlistview.stopRefresh();
								}
							}, 2*1000);
						}
						if (type.equals(TYPE_LOADMORE)) {
							xlistview.postDelayed(new Runnable(){

								@Override
								public void run() {
									xlistview.stopLoadMore();
								}
							}, 2*1000);
						}
					}
					
				});
			}
		
		});
	}
	
	@Override
	public void onRefresh() {
		type = TYPE_REFRESH;
		// currentPage only changes when data arrives, so before the first rows it is still 1 and
		// both branches request page 1; the reset matters once load-more has moved it.
		if (null != mData) {
			currentPage = 1;
		}
		getData(currentPage);
	}

	@Override
	public void onLoadMore() {
		type = TYPE_LOADMORE;
		getData(currentPage + 1);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view,int position,
			long id) {
		// The row is looked up by its row id; the adapter is told the item id, and the detail
		// screen receives it as id with tag_type tag_usual.
		int itemid = mData.getList().get((int)id).getId();
		mAdapter.addOnclickPosition(itemid);
		Intent intent = new Intent();
		intent.setClass(this, ResumeDetailActivity.class);
		intent.putExtra("id", mData.getList().get((int)id).getId());
		intent.putExtra("tag_type", "tag_usual");
		startActivity(intent);
	}
}
