/*
 * Holds one detail item (buy, job, sell or tcb news) and turns it into server requests and share
 * actions. addCollectorShare posts the item's fields with "op" set to the add-collect interface,
 * for either a collect (type 1) or a share record (type 2). deleteCollect removes a collect,
 * preferring the itemid that the last collect response returned. getShareItem shows a bottom
 * dialog with four targets; their handlers use getText and the stored items, then dismiss the
 * dialog kept in dlgMenu. dlgMenu, runCollect and newItemid are shared across these calls, so
 * getShareItem must have run before any of its handlers fire.
 */
package com.obrenia.taoquanzi.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.util.provider.data.Status;
import com.android.util.thread.EasyRunnable;
import com.obrenia.common.ui.dialog.BottomDialogBuilder;
import com.obrenia.common.ui.fragment.dialog.BaseDialogFragment;
import com.obrenia.taoquanzi.MyApplication;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.ThreadPoolManager;
import com.obrenia.taoquanzi.activity.ActivityShare;
import com.obrenia.taoquanzi.data.DetailApplyItemContent;
import com.obrenia.taoquanzi.data.DetailCollectData;
import com.obrenia.taoquanzi.data.DetailRecruitItem;
import com.obrenia.taoquanzi.data.DetialBuyItem;
import com.obrenia.taoquanzi.data.ShareArticle;
import com.obrenia.taoquanzi.data.TcbNewsList;
import com.obrenia.taoquanzi.data.User;
import com.obrenia.taoquanzi.http.TaoPengYouHttpHelper;
import com.obrenia.taoquanzi.http.TaoPengYouListener;
import com.obrenia.taoquanzi.widget.MyToast;
import com.obrenia.taoquanzi.widget.ShareWeChat;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class AddShareAndCollect {
	/**
	 * -1 means the server has not yet returned an itemid; collect responses with status 1 or -2
	 * set it, and deleteCollect then uses it instead of its argument.
	 */
	private int newItemid=-1;

	public interface CollectListener {
		void iscollect(boolean iscollect);
	}
	/**
	 * Passed as the type of addCollectorShare and sent as "cfrom"; the response handler compares
	 * type against the literals 1 and 2, which equal these two values.
	 */
	private static final int INTERFACE_TYPE_COLLECT = 1;
	private static final int INTERFACE_TYPE_SHARE = 2;
	// 求 购
	public static final int DETAIL_TYPE_BUY = 0;
	// 招 聘
	public static final int DETAIL_TYPE_JOB = 1;
	// 供 应
	public static final int DETAIL_TYPE_SELL = 2;
	/**
	 * Only addCollectorShare has a branch for this value; getText returns "" for it, and the
	 * in-app share handler leaves every field at its default.
	 */
	public static final int DETAIL_TYPE_TCB = 3;

	// user
	private User user;
	private ShareWeChat shareWeChat;

	/**
	 * Assigned in getShareItem before the dialog is shown; every click handler dismisses it.
	 */
	private Dialog dlgMenu;
	// url
	private String shareUrl;
	// 上下文对象
	private Context context;
	/**
	 * Filled by init from string resources; within this class only setAddCollect and setDelCollect
	 * are sent, as the "op" value.
	 */
	private String server;
	private String setBuyDetail;
	private String setBuyComment;
	private String setDelComment;
	private String setAddCollect;
	private String setDelCollect;
	private TaoPengYouHttpHelper httpHelper;
	/**
	 * The most recent background share task; each share click stops the previous task before
	 * replacing it.
	 */
	private EasyRunnable runCollect;
	private CollectListener listener;

	/**
	 * Usually only one of these four is non-null; the WeChat handlers act only when exactly one of
	 * applyData, recruitData and sellData is set.
	 */
	private DetailApplyItemContent applyData;
	private DetailRecruitItem recruitData;
	private DetialBuyItem sellData;
	private TcbNewsList.TcbNews tcbData;
	private BaseDialogFragment fragment;
	private String cate;
	private int id;

	public AddShareAndCollect(Context context, String cate, int id,
			CollectListener listener,DetailApplyItemContent applyData,DetailRecruitItem recruitData,DetialBuyItem sellData,TcbNewsList.TcbNews tcbData){

		this.cate = cate;
		this.id = id;
		this.context = context;
		this.listener = listener;
		this.applyData = applyData;
		this.recruitData = recruitData;
		this.sellData = sellData;
		this.tcbData = tcbData;
		httpHelper = new TaoPengYouHttpHelper(context);
		// 获取用户对象
		user = MyApplication.getInstance().getUser_2();
		// 创建wechat客户端
		shareWeChat = new ShareWeChat(context);
		// 设置shareUrl
		String shareServe = context.getResources().getString(R.string.share_serve);
		// For example, cate "buy" and id 42 give share_serve followed by "buy&itemid=42".
		shareUrl = shareServe + cate + "&itemid=" + id;
		// 初始化数据
		init();
	}

	/**
	 * 从资源中读取服务器地址和接口名
	 * */
	public void init() {
		// Called from the constructor, so the interface names are set before any request is built.
		server = context.getResources().getString(R.string.server);
		setBuyDetail = context.getResources().getString(R.string.inf_buy_detail);
		setBuyComment = context.getResources().getString(R.string.inf_buy_comment);
		setDelComment = context.getResources().getString(R.string.inf_del_comment);
		setAddCollect = context.getResources().getString(R.string.inf_add_collect);
		setDelCollect = context.getResources().getString(R.string.inf_del_mycollect);


	}

	/**
	 * 添加收藏和分享
	 */
	public void addCollectorShare(final int type,final int listType){


		// listType matches at most one branch; if that branch's data is null, the map holds only
		// "op" and the request is still sent.
		final Map<String, Object> mParms = new HashMap<String, Object>();
			if(listType==DETAIL_TYPE_BUY&&applyData!=null){

				// user comes from MyApplication at construction time and must be non-null here.
				mParms.put("username", user.getUserName());
				mParms.put("thumb", applyData.getThumb());
				mParms.put("cate", "buy");
				mParms.put("url", "");
				mParms.put("title", applyData.getTitle());
				mParms.put("itemid", applyData.getItemid());
				mParms.put("introduce", applyData.getIntroduce());
				mParms.put("amount", applyData.getAmount());
				mParms.put("company", "");
				mParms.put("address", "");
				mParms.put("publicname", applyData.getUsername());
				// cfrom tells the server whether this is a collect (1) or a share (2), since both
				// use the same op.
				mParms.put("cfrom", type);
				mParms.put("thumb1", applyData.getThumb1());
				mParms.put("thumb2", applyData.getThumb2());
			}
		if(listType==DETAIL_TYPE_JOB&&recruitData!=null){

			mParms.put("username", user.getUserName());
			mParms.put("thumb", "");
			mParms.put("cate", "job");
			mParms.put("url", "");
			mParms.put("title", recruitData.getTitle());
			mParms.put("itemid", recruitData.getItemid());
			mParms.put("introduce", recruitData.getIntroduce());
			mParms.put("amount", recruitData.getTotal());
			mParms.put("company", recruitData.getCompany());
			mParms.put("address", recruitData.getAddress());
			mParms.put("publicname", recruitData.getUsername());
			mParms.put("cfrom", type);
		}
		if(listType==DETAIL_TYPE_SELL&&sellData!=null){

			mParms.put("username", user.getUserName());
			mParms.put("thumb", sellData.getThumb());
			mParms.put("cate", "sell");
			mParms.put("url", "");
			mParms.put("title", sellData.getTitle());
			mParms.put("itemid", sellData.getItemid());
			mParms.put("introduce", sellData.getIntroduce());
			mParms.put("amount", "");
			mParms.put("company", "");
			mParms.put("address", "");
			mParms.put("publicname", sellData.getUsername());
			mParms.put("cfrom", type);
			mParms.put("thumb1", sellData.getThumb1());
			mParms.put("thumb2", sellData.getThumb2());
		}
		if(listType==DETAIL_TYPE_TCB&&tcbData!=null){

			mParms.put("username", user.getUserName());
			mParms.put("thumb", tcbData.getThumb());
			mParms.put("cate", "tcb");
			try {
				// Only tcb items send a URL, percent-encoded in UTF-8 (a space becomes "+"); if
				// encoding fails, "url" is left out of the map.
				mParms.put("url", URLEncoder.encode(tcbData.getUrl(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			mParms.put("title", tcbData.getTitle());
			mParms.put("itemid", tcbData.getId());
			mParms.put("cfrom", type);
		}

		mParms.put("op", setAddCollect);
		// Status handling: 1 is success, -2 means already done, and -3 is failure; -1 shows a
		// retry message only for collects. A null object or onError produces no feedback.
		httpHelper.post(mParms, DetailCollectData.class,
				new TaoPengYouListener<DetailCollectData>() {

					@Override
					public void onGetData(int requestId, DetailCollectData object) {
						if (object != null) {
							if (object.getStatus() == 1) {
								if(type==1){
									MyToast.makeText(context, 1, null, "收藏成功", 0);
									MyToast.show();
									// The listener is told only on a fresh collect; the -2 branch
									// stores the itemid but does not call it.
									listener.iscollect(true);
									// Saved so that a later deleteCollect removes the server's
									// record rather than the caller's id.
									newItemid = object.getItemid();

								}
								if(type==2){
									MyToast.makeText(context, 1, null, "分享成功", 0);
									MyToast.show();
								}
							} else if (object.getStatus() == -1) {
								if(type==1){
									MyToast.makeText(context, 1, null, "网络开了会小差，请重试", 0);
									MyToast.show();
								}

							} else if (object.getStatus() == -2) {
								if(type==1){
									MyToast.makeText(context, 1, null, "已收藏", 0);
									MyToast.show();
									newItemid = object.getItemid();
								}
								if(type==2){
									MyToast.makeText(context, 1, null, "已分享", 0);
									MyToast.show();
								}
							} else if (object.getStatus() == -3) {
								if(type==1){
									MyToast.makeText(context, 1, null, "收藏失败", 0);
									MyToast.show();
								}
								if(type==2){
									MyToast.makeText(context, 1, null, "分享失败", 0);
									MyToast.show();
								}
							}
						}
					}
					@Override
					public void onError(int requestId, int ajaxStatusCode,
							String errorName) {
					}
				});
	}

	/**
	 * 删除 我的收藏
	 */
    public void deleteCollect(int itemid){
		Map<String, Object> mParms = new HashMap<String, Object>();
		mParms.put("op", setDelCollect);
		mParms.put("username", user.getUserName());
		// For example, if a collect returned itemid 57, deleteCollect(12) sends 57. newItemid is
		// not reset afterwards, so later deletes keep using 57.
		if(-1!=this.newItemid){
			mParms.put("itemid", this.newItemid);
		}else{
			mParms.put("itemid", itemid);
		}
		httpHelper.post(mParms, Status.class, new TaoPengYouListener<Status>() {

			@Override
			public void onGetData(int requestId, Status object) {
				// Status 1 is success, 2 asks for a retry, and -1 is failure; any other status, or
				// a null object, shows nothing.
				if (object != null) {
					if (object.getStatus() == 1) {
						MyToast.makeText(context, 1, null, "取消收藏成功", 0);
						MyToast.show();
					} else if (object.getStatus() == 2) {
						MyToast.makeText(context, 1, null, "网络开了会小差，请重试", 0);
						MyToast.show();
					} else if (object.getStatus() == -1) {
						MyToast.makeText(context, 1, null, "取消收藏失败", 0);
						MyToast.show();
					}
				}
			}

			@Override
			public void onError(int requestId, int ajaxStatusCode, String errorName) {
			}
		});
	}

    // 显示Dialog
	public Dialog getShareItem(final Context context, final int listType) {

		// Each target has an icon and a title, and both are given the same click handler below.
		View contentView = View.inflate(context, R.layout.dialog_share, null);
		ImageView ivPengyou = (ImageView) contentView.findViewById(R.id.iv_pengyou_add_category);
		TextView tvPengyouTheme = (TextView) contentView.findViewById(R.id.tv_pengyou_add_category_title);


		ImageView ivTaopengyou = (ImageView) contentView.findViewById(R.id.iv_menu_add_category);
		TextView tvTaopengyouTheme = (TextView) contentView.findViewById(R.id.tv_menu_add_category_title);

		ImageView ivWeixin = (ImageView) contentView.findViewById(R.id.iv_menu_personal_center);
		TextView tvWeixinTheme = (TextView) contentView.findViewById(R.id.tv_menu_personal_center_title);


		ImageView ivPengyouquan = (ImageView) contentView.findViewById(R.id.iv_menu_setting);
		TextView tvPengyouquanTheme = (TextView) contentView.findViewById(R.id.tv_menu_setting_title);


		Button btnCancel = (Button) contentView.findViewById(R.id.btn_cancel);

 		// Builds a ShareArticle and opens ActivityShare. The content type numbering here is buy 0,
 		// sell 1, job 2, which differs from the DETAIL_TYPE constants.
 		View.OnClickListener listenerPenyou = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				int id = 0;
				String title = "";
				int type = 0;
				String thumb = "";
				String abstart = "";
				if (listType == AddShareAndCollect.DETAIL_TYPE_BUY&&applyData!=null) {
						 id = applyData.getItemid();
						 title = "求购："+applyData.getTitle();
						 type = 0;
						 thumb = applyData.getThumb();
						 abstart = "数量："+applyData.getAmount()+"\n描述："+applyData.getIntroduce();

				}
				if (listType == AddShareAndCollect.DETAIL_TYPE_JOB && recruitData!=null) {
						 id = recruitData.getItemid();
						 title = recruitData.getCompany()+"招:" + recruitData.getTitle();
						 type = 2;

						// The address line is added only when present; for example, address "A"
						// and introduce "B" give "工作地点:A\nB".
						if (!TextUtils.isEmpty(recruitData.getAddress())) {
							abstart= abstart + "工作地点:"+recruitData.getAddress()+"\n";
						}
						abstart= abstart +recruitData.getIntroduce();
				}
				if (listType == AddShareAndCollect.DETAIL_TYPE_SELL && sellData!=null) {

							id = sellData.getItemid();
							title = "供应："+sellData.getTitle();
							type = 1;
							abstart = "描述："+sellData.getIntroduce();
							thumb = sellData.getThumb();
				}

				ShareArticle shareArticle = new ShareArticle();
				shareArticle.setArticleURL("");
				shareArticle.setItemId(String.valueOf(id));
				shareArticle.setShareContentType(type);
				shareArticle.setShareSummary(abstart);
				shareArticle.setThumbURLString(thumb);
				shareArticle.setShareTitle(title);

				Intent i = new Intent();
				i.setClass(context, ActivityShare.class);
				i.putExtra("shareFromTPY", shareArticle);
				context.startActivity(i);
				// dlgMenu is assigned before show() further down, so it is already set when a
				// click can arrive.
				dlgMenu.dismiss();
			}
		};

		// 共享 到 tao泡友
		View.OnClickListener shareTaopengyou = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stopping the old task before replacing it keeps runCollect pointing at the
				// latest task only.
				if (runCollect != null) {
					runCollect.stop();
				}
				runCollect = new EasyRunnable() {

					// Checks the data fields rather than listType, so each non-null item gets its
					// own share-record request.
					@Override
					protected void runBody(Object... params) {
						// 添加收藏和分享
						if(applyData!=null){
							addCollectorShare(INTERFACE_TYPE_SHARE,DETAIL_TYPE_BUY);
						}
						if(recruitData!=null){
							addCollectorShare(INTERFACE_TYPE_SHARE,DETAIL_TYPE_JOB);
						}
						if(sellData!=null){
							addCollectorShare(INTERFACE_TYPE_SHARE,DETAIL_TYPE_SELL);
						}

					}
				};
				// Runs on the app's own ThreadPoolManager, not the common one used by the log
				// service.
				ThreadPoolManager.getInstance().execute(runCollect);
				dlgMenu.dismiss();
			}
		};

		// 微信分享
		View.OnClickListener shareWeixin = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (runCollect != null) {
					runCollect.stop();
				}
				runCollect = new EasyRunnable() {

					// Sends nothing unless exactly one item is set; the first argument is 0 here
					// and 1 in the moments handler.
					@Override
					protected void runBody(Object... params) {
						// 由微信分享
						if(applyData!=null&&recruitData==null&&sellData==null){
							shareWeChat.wechatShare(0, "我在陶朋友里看到一条求购信息", getText(DETAIL_TYPE_BUY), shareUrl);
							}
							if(applyData==null&&recruitData!=null&&sellData==null){
							shareWeChat.wechatShare(0, "我在陶朋友里看到一个招聘", getText(DETAIL_TYPE_JOB), shareUrl);
							}
							if(applyData==null&&recruitData==null&&sellData!=null){
							// The sell text is built inline here instead of through getText.
							shareWeChat.wechatShare(0, "我在陶朋友里看到供应：" + sellData.getTitle(), "供应描述："+sellData.getIntroduce(), shareUrl);
							}
					}
				};
				ThreadPoolManager.getInstance().execute(runCollect);
				dlgMenu.dismiss();
			}
		};

		// 分享到朋友圈
		View.OnClickListener sharePengyouquan = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (runCollect != null) {
					runCollect.stop();
				}
				runCollect = new EasyRunnable() {

					@Override
					protected void runBody(Object... params) {
						// 由微信分享
							if(applyData!=null&&recruitData==null&&sellData==null){
							// Moment titles include the whole getText output, so the same text
							// appears in both the title and the description.
							shareWeChat.wechatShare(1, "在陶朋友看到的"+getText(DETAIL_TYPE_BUY),
									getText(DETAIL_TYPE_BUY), shareUrl);
							}
							if(applyData==null&&recruitData!=null&&sellData==null){
							shareWeChat.wechatShare(1, "在陶朋友里面看到的招聘"+getText(DETAIL_TYPE_JOB),
									getText(DETAIL_TYPE_JOB), shareUrl);
							}
							if(applyData==null&&recruitData==null&&sellData!=null){
							shareWeChat.wechatShare(1, "我在陶朋友里面发现的"+sellData.getTitle()+"\n供应描述："+sellData.getIntroduce(),
									getText(DETAIL_TYPE_SELL),shareUrl);
							}

					}
				};
				ThreadPoolManager.getInstance().execute(runCollect);
				dlgMenu.dismiss();
			}
		};

		// Icon and label share a listener, so tapping either one triggers the same action.
		ivPengyou.setOnClickListener(listenerPenyou);
		tvPengyouTheme.setOnClickListener(listenerPenyou);
		ivTaopengyou.setOnClickListener(shareTaopengyou);
		tvTaopengyouTheme.setOnClickListener(shareTaopengyou);
		ivWeixin.setOnClickListener(shareWeixin);
		tvWeixinTheme.setOnClickListener(shareWeixin);
		ivPengyouquan.setOnClickListener(sharePengyouquan);
		tvPengyouquanTheme.setOnClickListener(sharePengyouquan);

 		BottomDialogBuilder builder = new BottomDialogBuilder(context);
		// Tapping outside the dialog or pressing back closes it, just like the cancel button.
		dlgMenu = builder.showTitle(false)
				.setCancelable(true).setCanceledOnTouchOutside(true)
				.setContentView(contentView).build();
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlgMenu.dismiss();
			}
		});
		dlgMenu.show();
		// Returns the dialog that is already showing, so the caller can dismiss it later.
		return dlgMenu;
	}

	/**
	 * 获得content 分享到微信 分享到微信朋友圈
	 *
	 * @param type
	 *            参考 DETAIL_TYPE_BUY，DETAIL_TYPE_JOB，DETAIL_TYPE_SELL
	 */
	public String getText(int type) {
		// Each branch dereferences its own data field, which must be non-null. Any other type
		// returns "". For example, BUY with title "T", amount "5" and introduce "D" gives
		// "求购：T\n数量：5\n描述：D".
		String text = "";
		if (type == DETAIL_TYPE_BUY) {
			text += "求购："+applyData.getTitle() + "\n";
			text += "数量："+applyData.getAmount()+"\n";
			text += "描述："+applyData.getIntroduce();
		}
		if (type == DETAIL_TYPE_JOB) {
			text += recruitData.getCompany() + "招："+recruitData.getTitle() + "\n";
			text += "工作地点："+recruitData.getAddress();
		}
		if (type == DETAIL_TYPE_SELL) {
			text += "供应："+sellData.getTitle() + "\n";
			text += "供应描述："+sellData.getIntroduce();
		}
		return text;

 	}

}
