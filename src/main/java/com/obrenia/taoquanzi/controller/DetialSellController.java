/*
 * Fetches one sell post by item id and username and shows it in a DetailSupplyDialogFragment.
 * show() queues a loading dialog and a POST on the shared thread pool. On success, init builds the
 * fragment and wires its share, collect and avatar clicks. A status of -1 instead reports the
 * caller's list position to the error listener. isCollect and isCollectListener keep the collect
 * icon in step with AddShareAndCollect results.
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
import com.obrenia.taoquanzi.data.DetialBuyItem;
import com.obrenia.taoquanzi.data.User;
import com.obrenia.taoquanzi.fragment.dialog.DetailSupplyDialogFragment;
import com.obrenia.taoquanzi.http.TaoPengYouHttpHelper;
import com.obrenia.taoquanzi.http.TaoPengYouListener;
import com.obrenia.taoquanzi.utils.AddShareAndCollect;
import com.obrenia.taoquanzi.widget.MyProgressBuilder;
import com.obrenia.taoquanzi.widget.MyToast;

import java.util.HashMap;
import java.util.Map;

public class DetialSellController {
	private DetailSupplyDialogFragment fragment;
	private boolean isCollect = false;
	private Context context;
	private TaoPengYouHttpHelper httpHelper;
	private String setSellDetial;
	private FragmentManager fm;
	private int itemid;
	/**
	 * Username sent with the request; the avatar click uses the username from the response
	 * instead.
	 */
	private String usernme;
	private Dialog myPd;
	/**
	 * Stored only after a usable response; a status -1 response returns before this, so the
	 * previous item stays cached.
	 */
	private DetialBuyItem mData;
	private AddShareAndCollect shareAndCollect;
	private User user;

	public DetialSellController(Context context, FragmentManager fm,
			int itemid, String username) {
		this.context = context;
		this.fm = fm;
		this.itemid = itemid;
		this.usernme = username;
		httpHelper = new TaoPengYouHttpHelper(context);
		setSellDetial = context.getResources().getString(R.string.inf_sell_detail);
		MyApplication ap = MyApplication.getInstance();
		user = ap.getUser_2();

	}

	private void showDialog() {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				myPd = MyProgressBuilder.createLoadingDialog(context, "正在加载");
				myPd.show();
			}
		});
	}

	/**
	 * When a response has status -1, position is reported here and no dialog is shown.
	 */
	private DisscoverController.onErrorInfoListener errorlistener;
	private int position;

	public void setErrorListener(int positon,
			DisscoverController.onErrorInfoListener errorlistener) {
		this.position = positon;
		this.errorlistener = errorlistener;
	}

	/**
	 * The fetch runs on a pool thread; a cached mData from an earlier call is shown right away.
	 */
	public void show() {
		ThreadPoolManager.getInstance().execute(new EasyRunnable() {
			protected void runBody(Object... params) {
				showDialog();
				getData(itemid, usernme);
			}
		});
		if (mData != null) {
			init(mData);
		}
	}

	/* 分享、收藏回调函数 */
	AddShareAndCollect.CollectListener isCollectListener = new AddShareAndCollect.CollectListener() {
		@Override
		public void iscollect(boolean iscollect) {
			// Keeps the icon and the isCollect flag in step after a collect attempt.
			fragment.changeCollectView(iscollect);
			isCollect = iscollect;
		}
	};

	private Handler handler = new Handler();
	/**
	 * Given to post with handler; when run, it closes the loading dialog and shows a bad-network
	 * toast.
	 */
	private Runnable runOutTime = new Runnable() {

		@Override
		public void run() {
			myPd.dismiss();
			MyToast.makeText(context, 1, null, "汗~~网络太差了,爷赶紧换个网络环境吧", 0);
			MyToast.show();
		}
	};

	/**
	 * Posts itemid, username and the sell-detail op with HTML decoding on. Error responses close
	 * the loading dialog only if it exists.
	 */
	public void getData(int itemid, String username) {
		Map<String, Object> mParms = new HashMap<String, Object>();
		mParms.put("itemid", itemid);
		mParms.put("username", username);
		mParms.put("op", setSellDetial);
		httpHelper.setIsNeedHtmlDec(true);
		httpHelper.post(mParms, DetialBuyItem.class,
				new TaoPengYouListener<DetialBuyItem>() {

					@Override
					public void onError(int requestId, int ajaxStatusCode,
							String error) {
						if (myPd != null) {
							myPd.dismiss();
						}
						MyToast.makeText(context, 1, null, "加载失败", 0);
						MyToast.show();
					}

					@Override
					public void onGetData(int requestId, DetialBuyItem data) {
						myPd.dismiss();
						if (data != null) {
							// The return skips both init and the mData update. For example,
							// position 3 goes to onError(3) and any earlier cached item is kept.
							if (data.getStatus() == -1) {
								if (errorlistener != null) {
									errorlistener.onError(position);
								}
								return;
							}
							// init runs before mData is updated, but the avatar click reads mData
							// only later, after this assignment.
							init(data);
						}
						mData = data;
					}
				}, handler, runOutTime);
	}

	public void init(DetialBuyItem info) {
		// Dismisses the previous dialog so only one sell detail dialog stays on screen.
		if (fragment != null && fragment.isAdded()) {
			fragment.dismiss();
		}
		fragment = new DetailSupplyDialogFragment();
		fragment.setInformation(info);
		// The sell item goes in the seventh argument, one slot after where the recruit controller
		// passes its job item.
		shareAndCollect = new AddShareAndCollect(context, "sell",
				info.getItemid(), isCollectListener, null, null, info, null);
		// Only 0 and 1 change the flag; any other value leaves the state from the previous load.
		if (info.getIs_collect() == 0) {
			isCollect = false;

		}
		if (info.getIs_collect() == 1) {
			isCollect = true;

		}
		fragment.changeCollectView(isCollect);
		// Listeners are attached before show, so the dialog has them from its first display.
		if (finishlistener != null) {
			fragment.setFinishListener(finishlistener);
		}
		fragment.setBarRightListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareAndCollect.getShareItem(context, 2);
			}
		});
		fragment.setCollectListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareAndCollect.addCollectorShare(1, 2);
			}
		});

		fragment.setHeadImgListenseter(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(mData.getUsername())) {
					MyToast.makeText(context, 1, null, "用户不存在", 0);
					MyToast.show();
				} else {
					ShowInfoController showInfoController = new ShowInfoController(
							context, fm);
					showInfoController.showInfoDialogFragment(null,
							mData.getUsername(), null);
				}
			}
		});
		fragment.show(fm, null);
	}

	/**
	 * Read only inside init, so it must be set before a response arrives to reach the fragment.
	 */
	private onDetailFinish finishlistener;

	public void setFinishlistener(onDetailFinish finishlistener) {
		this.finishlistener = finishlistener;
	}

	public interface onDetailFinish {
		void finish();
	}
}
