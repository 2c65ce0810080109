/*
 * Fetches one job post by item id and username and shows it in a DetailRecruitDialogFragment.
 * show() queues work on the shared thread pool that opens a loading dialog and posts the request.
 * The response callback either reports the caller's list position to the error listener (status
 * -1) or hands the item to init. init builds the fragment and wires its share, collect and avatar
 * clicks to AddShareAndCollect and ShowInfoController. The error and finish listeners are read
 * only when the response arrives, so they must be set before then.
 */
package com.obrenia.taoquanzi.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

import com.android.util.thread.EasyRunnable;
import com.obrenia.taoquanzi.MyApplication;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.ThreadPoolManager;
import com.obrenia.taoquanzi.data.DetailRecruitItem;
import com.obrenia.taoquanzi.data.User;
import com.obrenia.taoquanzi.fragment.dialog.DetailRecruitDialogFragment;
import com.obrenia.taoquanzi.http.TaoPengYouHttpHelper;
import com.obrenia.taoquanzi.http.TaoPengYouListener;
import com.obrenia.taoquanzi.utils.AddShareAndCollect;
import com.obrenia.taoquanzi.widget.MyProgressBuilder;
import com.obrenia.taoquanzi.widget.MyToast;

import java.util.HashMap;
import java.util.Map;

public class DetailRecruitController {
	/**
	 * Collect state shown by the icon; init sets it from the item and isCollectListener updates it
	 * after each collect action.
	 */
	private boolean isCollect = false;
	private TaoPengYouHttpHelper httpHelper;
	private String server;
	private String setJobList;
	private String setJobDetail;
	private FragmentManager fm;
	private Context context;
	private int itemid;
	private String username;
	/**
	 * Last response from getData, assigned even when it is null or has status -1; show() and the
	 * avatar click read it.
	 */
	private DetailRecruitItem mData;
	/**
	 * Created on the UI thread by showDialog; dismissed by every response path and by runOutTime.
	 */
	private Dialog myPd;
	/**
	 * Only the most recent dialog is kept, so init can dismiss it before showing a new one.
	 */
	private DetailRecruitDialogFragment fragment;
	private AddShareAndCollect shareAndCollect;
	private User user;
	// 招聘显示界面coutroller
	public DetailRecruitController(Context context, FragmentManager fm,
			int itemid, String username) {
		httpHelper = new TaoPengYouHttpHelper(context);
		server = context.getResources().getString(R.string.server);
		setJobList = context.getResources().getString(R.string.inf_job_list);
		setJobDetail = context.getResources().getString(R.string.inf_job_detail);
		this.context = context;
		this.fm = fm;
		this.itemid = itemid;
		this.username = username;
		MyApplication ap = MyApplication.getInstance();
		user = ap.getUser_2();

	}
	private void showDialog(){
		((Activity) context).runOnUiThread(new Runnable() {	
			@Override
			public void run() {
				myPd = MyProgressBuilder.createLoadingDialog(context, "正在加载");
				myPd.show();
			}
		});
		}
	/**
	 * Set together with position; when a response has status -1, position is reported here and no
	 * dialog opens.
	 */
	private DisscoverController.onErrorInfoListener errorListener;
	private int position;
	public void setErrorListener(int position,DisscoverController.onErrorInfoListener errorListener){
		this.position = position;
		this.errorListener = errorListener;
	}
	/**
	 * Also reshows the cached mData at once if an earlier fetch stored one; the new fetch then
	 * replaces it through init.
	 */
	public void show() {
		ThreadPoolManager.getInstance().execute(new EasyRunnable() {  
            // Runs on a pool thread, so showDialog hops to the UI thread while getData posts from
            // here.
            protected void runBody(Object... params) {
        		showDialog();
            	getData(itemid, username);
            } 
        });
		if (mData != null) {
			init(mData);
		}
	}

	public void init(DetailRecruitItem detailData) {
		// Keeps at most one detail dialog attached, for example when show() displays cached data
		// and the fresh response arrives later.
		if (fragment != null && fragment.isAdded()) {
			fragment.dismiss();
		}
		fragment = new DetailRecruitDialogFragment();
		fragment.setInformation(detailData);
		// The job item goes in the slot after the first null; the sell controller uses the next
		// slot instead.
		shareAndCollect = new AddShareAndCollect(context, "job",
				detailData.getItemid(), isCollectListener, null, detailData,
				null, null);
		// Only 0 and 1 change the flag; any other value keeps the previous state, for example
		// false on the first load.
		if (detailData.getIs_collect() == 0) {
			isCollect = false;
		}
		if (detailData.getIs_collect() == 1) {
			isCollect = true;
		}
		fragment.changeCollectView(isCollect);
		if(finishlistener!=null){
			fragment.setFinishListener(finishlistener);			
		}
		fragment.show(fm, "detailre_cruit");
		fragment.setBarRightListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareAndCollect.getShareItem(context, 1);
			}
		});
		fragment.setCollectListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareAndCollect.addCollectorShare(1, 1);
			}
		});
		fragment.setHeadImgListenseter(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reads mData rather than detailData, so it uses the latest response stored by
				// getData.
				if(TextUtils.isEmpty(mData.getUsername())){
					MyToast.makeText(context, 1, null, "用户不存在", 0);
					MyToast.show();
				}else{
					ShowInfoController showInfoController = new ShowInfoController(context, fm);
					showInfoController.showInfoDialogFragment(null, mData.getUsername(), null);
				}
			}
		});

	}

	/* 分享、收藏回调函数 */
	AddShareAndCollect.CollectListener isCollectListener = new AddShareAndCollect.CollectListener() {
		@Override
		public void iscollect(boolean iscollect) {
			// Called back by AddShareAndCollect after a collect attempt, which keeps the icon and
			// the flag in step.
			fragment.changeCollectView(iscollect);
			isCollect = iscollect;
		}
	};

	// 获取招聘详情数据
	private Handler handler = new Handler();
	/**
	 * Passed to post with handler; when run, it closes the loading dialog and shows a bad-network
	 * toast.
	 */
	private Runnable runOutTime = new Runnable() {

		@Override
		public void run() {
			myPd.dismiss();
			MyToast.makeText(context, 1, null,"汗~~网络太差了,爷赶紧换个网络环境吧", 0);
			MyToast.show();
		}
	};

	/**
	 * Sends itemid, username and the job-detail op from resources. onError and onGetData both
	 * close the loading dialog first.
	 */
	public void getData(int itemid, String username) {
		Map<String, Object> mParms = new HashMap<String, Object>();
		mParms.put("itemid", itemid);
		mParms.put("username", username);
		mParms.put("op", setJobDetail);
		// Asks the helper to HTML-decode the response before it is mapped to DetailRecruitItem.
		httpHelper.setIsNeedHtmlDec(true);
		httpHelper.post(mParms, DetailRecruitItem.class,
				new TaoPengYouListener<DetailRecruitItem>() {

					@Override
					public void onError(int requestId, int ajaxStatusCode,
							String error) {
						myPd.dismiss();
						MyToast.makeText(context, 1, null, "加载失败", 0);
						MyToast.show();
					}

					@Override
					public void onGetData(int requestId, DetailRecruitItem data) {
						myPd.dismiss();
						mData = data;
						if (data != null) {
							// Status -1 means no dialog. With a listener set at position 5,
							// onError(5) is called, and nothing happens if no listener is set.
							if (data.getStatus() == -1) {
								if (errorListener != null) {
									errorListener.onError(position);
								}
							} else {
								init(data);
							}
						}
					}
				}, handler, runOutTime);

	}
	/**
	 * Passed to each new fragment in init, so it must be set before the response arrives.
	 */
	private onRecruitFinish finishlistener;
	public void setFinishlistener(onRecruitFinish finishlistener) {
		this.finishlistener = finishlistener;
	}
	public interface onRecruitFinish{
		 void onfinish();
	}
}
