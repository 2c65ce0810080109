/*
 * Shows the signed-in user's saved resumes page by page, opens one on tap and deletes one after a
 * long press. onCreate reads the user from MyApplication, builds the list in init and starts the
 * first load with autoRefresh. From then on onRefresh and onLoadMore drive getData through the
 * type and currentPage fields. A long press stores the row index in currentId and opens a
 * GetTipsView whose confirm listener calls deleteResume. deleteResume posts the delete for that
 * row and removes it from mData when the server reports success; currentId and dialog are shared
 * by the long-press handler and the delete callback.
 */
package com.obrenia.taoquanzi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.util.provider.data.Status;
import com.android.util.thread.EasyRunnable;
import com.obrenia.common.ui.activity.BaseFragmentActivity;
import com.obrenia.common.ui.widget.GuideBar;
import com.obrenia.common.ui.xlistview.XListView;
import com.obrenia.taoquanzi.MyApplication;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.ThreadPoolManager;
import com.obrenia.taoquanzi.adapter.CollectResumeListAdapter;
import com.obrenia.taoquanzi.data.ResumeCollectList;
import com.obrenia.taoquanzi.data.User;
import com.obrenia.taoquanzi.http.TaoPengYouHttpHelper;
import com.obrenia.taoquanzi.http.TaoPengYouListener;
import com.obrenia.taoquanzi.utils.GetTipsView;
import com.obrenia.taoquanzi.widget.MyToast;

import java.util.HashMap;

public class ResumeCollectActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener,XListView.IXListViewListener{
	private TaoPengYouHttpHelper httphelper;
	private GuideBar bar;
	private XListView xlistview;
	private CollectResumeListAdapter mAdapter;
	private ResumeCollectList mData;
	private int currentPage = 1;
	private String type = "refresh";
	private static final String TYPE_REFRESH = "refresh";
	private static final String TYPE_LOADMORE = "loadmore";
	/**
	 * Index into mData's list of the row last long-pressed; deleteResume and its callback both
	 * read it after the dialog is confirmed.
	 */
	private int currentId;
	private GetTipsView dialog;
	private User user;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resume_collect_list);
		httphelper = new TaoPengYouHttpHelper(this);
		MyApplication ap = MyApplication.getInstance();
		// getData sends user.getUserName(), so user is set before the list's first refresh.
		user = ap.getUser_2();
		init();
		xlistview.autoRefresh();
	}
	private void getData(final int page){
		ThreadPoolManager.getInstance().execute(new EasyRunnable(){

			@Override
			protected void runBody(Object... args) {
				HashMap<String, Object> mPrams = new HashMap<String,Object>();
				mPrams.put("op", ResumeCollectActivity.this.getResources().getString(R.string.inf_collect_my_list));
				mPrams.put("username", user.getUserName());
				// Only op, username and page are sent; no page size goes with this request.
				mPrams.put("page", page);
				httphelper.setIsNeedUrlDec(true);
				httphelper.post(mPrams, ResumeCollectList.class, new TaoPengYouListener<ResumeCollectList>() {

					@Override
					public void onError(int id,int ajaxStatusCode,String error) {
						if (type.equals(TYPE_REFRESH)) {
							xlistview.stopRefresh();
						}
						if (type.equals(TYPE_LOADMORE)) {
							xlistview.stopLoadMore();
						}
					}

					@Override
					public void onGetData(int id, ResumeCollectList object) {
						// With status 1, the first reply becomes mData and later ones clear it
						// (refresh) or extend it; currentPage follows page_now. Any other status
						// keeps the rows and the page and shows the no-more-data toast.
						if (1 == object.getStatus()) {
							if (null == mData) {
								mData = object;
							} else {
								if (type.equals(TYPE_REFRESH)) {
									mData.getList().clear();
								}
								mData.getList().addAll(object.getList());
							}
							if (null == mAdapter) {
								mAdapter = new CollectResumeListAdapter(ResumeCollectActivity.this,mData.getList());
								xlistview.setAdapter(mAdapter);
							} else {
								mAdapter.notifyDataSetChanged();
							}
							currentPage = object.getPage_now();
						} else {
							MyToast.makeText(ResumeCollectActivity.this, 1,
									null, "暂无更多数据", 0);
							MyToast.show();
						}
						// The spinner stops 2 seconds after any reply; onError stops it without
						// delay.
						if (type.equals(TYPE_REFRESH)) {
							xlistview.postDelayed(new Runnable() {

								@Override
								public void run() {
									xlistview.stopRefresh();
								}
							}, 2 * 1000);
						}
						if (type.equals(TYPE_LOADMORE)) {
							xlistview.postDelayed(new Runnable() {

								@Override
								public void run() {
									xlistview.stopLoadMore();
								}
							}, 2 * 1000);
						}
					}

				});
			}
			
		});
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
		xlistview = (XListView)findViewById(R.id.xlistview);
		xlistview.setDivider(this.getResources().getDrawable(R.drawable.job_divide));
		xlistview.setPullLoadEnable(true);
		xlistview.setPullRefreshEnable(true);
		xlistview.setOnItemClickListener(this);
		xlistview.setXListViewListener(this);   
		xlistview.setFooterDividersEnabled(false);
		xlistview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The row id is used as the list index and kept for the delete that may follow.
				currentId = (int)id;
				dialog = new GetTipsView(ResumeCollectActivity.this);
				// The dialog shows the resume name with a delete caption, and its confirm goes to
				// onClickListener.
				dialog.showDialog(mData.getList().get(currentId).getResume_name(), "删除简历", onClickListener);
				return true;
			}
		});
	}
	/**
	 * A field initializer, so it exists before init's long-press handler passes it to the dialog.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
				deleteResume();
		}
	};
	private void deleteResume(){
		ThreadPoolManager.getInstance().execute(new EasyRunnable() {
			@Override
			protected void runBody(Object... args) {
				HashMap<String, Object> mPrams = new HashMap<String,Object>();
				mPrams.put("op", ResumeCollectActivity.this.getResources().getString(R.string.inf_collect_my_del));
				// Deletes by the server id of the row at currentId, not by the index itself.
				mPrams.put("id", mData.getList().get(currentId).getId());
				httphelper.setIsNeedUrlDec(true);
				httphelper.post(mPrams, Status.class, new TaoPengYouListener<Status>() {

					@Override
					public void onError(int id,int ajaxStatusCode,String error) {
					}

					@Override
					public void onGetData(int id, Status object) {
						if (null != object) {
							// Only status 1 closes the dialog and drops the row at currentId
							// locally, so the list matches without a reload. With any other status
							// the dialog stays open and a failure toast shows, while onError and a
							// null reply change nothing.
							if (object.getStatus() == 1) {
								dialog.dismissDialog();
								mData.getList().remove(currentId);
								mAdapter.notifyDataSetChanged();
								MyToast.makeText(ResumeCollectActivity.this, 1, null, "删除成功", 0);
								MyToast.show();
							} else {
								MyToast.makeText(ResumeCollectActivity.this, 1, null, "删除失败", 0);
								MyToast.show();
							}
						}
					}

				});
			}

		});
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		intent.setClass(this, ResumeDetailActivity.class);
		// The detail screen gets getItid as id, while deleteResume sends getId.
		intent.putExtra("id", mData.getList().get((int)id).getItid());
		// status 4 marks a headhunting resume
		if (mData.getList().get((int)id).getStatus() == 4) {
			intent.putExtra("tag_type", "tag_headhunting");
		} else {
			intent.putExtra("tag_type", "tag_usual");
		}
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		type = TYPE_REFRESH;
		// currentPage only changes when data arrives, so before the first rows it is still 1;
		// afterwards refresh resets it, for example from 4 back to 1, and the callback clears the
		// rows.
		if (null != mData) {
			currentPage = 1;
		}
		getData(currentPage);
	}

	@Override
	public void onLoadMore() {
		// Asks for the page after the last one reported; a reply without status 1 leaves
		// currentPage as it was, so the next attempt repeats that page.
		type = TYPE_LOADMORE;
		getData(currentPage + 1);
	}
}
