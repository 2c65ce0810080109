/*
 * Loads one resume by id and shows it, then offers actions on it. onCreate reads the id and type
 * from the Intent and binds views in init. checkResume then posts the request on the thread pool,
 * and its callback moves to the UI thread, stores the item in itemData and fills the page through
 * initData. itemData is the state every later action reads: dialing, chatting, requesting the
 * contact, collecting and sharing. The collect and share handlers return early while it is still
 * null. The resume's status text decides whether the page offers a chat button or a button that
 * asks the server for the contact and then sends a chat message.
 */
package com.obrenia.taoquanzi.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.util.provider.data.Status;
import com.android.util.thread.EasyRunnable;
import com.androidquery.AQuery;
import com.easemob.EMCallBack;
import com.obrenia.common.ui.activity.BaseFragmentActivity;
import com.obrenia.common.ui.dialog.BottomDialogBuilder;
import com.obrenia.db.data.DbFriend;
import com.obrenia.taoquanzi.ChatHelper;
import com.obrenia.taoquanzi.MyApplication;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.ThreadPoolManager;
import com.obrenia.taoquanzi.controller.FriendsManager;
import com.obrenia.taoquanzi.controller.ShowInfoController;
import com.obrenia.taoquanzi.data.CheckResumeData;
import com.obrenia.taoquanzi.data.CheckResumeItem;
import com.obrenia.taoquanzi.data.ResumeRequestData;
import com.obrenia.taoquanzi.data.ResumeVistorItem;
import com.obrenia.taoquanzi.data.ShareArticle;
import com.obrenia.taoquanzi.data.User;
import com.obrenia.taoquanzi.fragment.ImageGridviewFragment;
import com.obrenia.taoquanzi.http.TaoPengYouHttpHelper;
import com.obrenia.taoquanzi.http.TaoPengYouListener;
import com.obrenia.taoquanzi.utils.SharePreferenceUtils;
import com.obrenia.taoquanzi.widget.MyProgressBuilder;
import com.obrenia.taoquanzi.widget.MyToast;
import com.obrenia.taoquanzi.widget.ProgressGuideBar;
import com.obrenia.taoquanzi.widget.ShareWeChat;

import java.util.HashMap;
import java.util.List;

/** 
 * @ClassName: ResumeDetailActivity 
 * @Description: 简历详情页
 */
public class ResumeDetailActivity extends BaseFragmentActivity{
	/**
	 * 求职者简历标识
	 */
	public static final String TAG_USUAL = "tag_usual"; 
	/**
	 * 猎头简历标识
	 */
	public static final String TAG_HEADHUNTING = "tag_headhunting"; 
	/**
	 * id 简历id 标识
	 */
	public static final String TAG_ID = "id"; 
	/**
	 * 简历类型标识（猎头/普通）
	 */
	public static final String TAG_TYPE = "tag_type";
	/**
	 * Stays -1 when the Intent has no id; onCreate then makes no request.
	 */
	private int id;//简历id
	/**
	 * 简历类型（猎头/普通）
	 */
	private String tagType = TAG_HEADHUNTING;
	/**
	 * One helper is shared by every request method, and each sets URL decoding on it before
	 * posting.
	 */
	private TaoPengYouHttpHelper httpHelper;
	/**
	 * Set by showDialog and dismissed by runOutTime only if it exists and is showing.
	 */
	private Dialog myPd;
	/**
	 * Title bar whose left view closes the page and right view opens the share sheet; its progress
	 * indicator stays on until a load callback or the timeout hides it.
	 */
	private ProgressGuideBar bar;
	/**
	 * Taken from the application in onCreate; getResumeLink sends its user name as uid, so it must
	 * be non-null there.
	 */
	private User user;
	/**
	 * 头像控件
	 */
	private ImageView ivAvatar;
	/**
	 * 收藏图标控件
	 */
	private ImageView ivCollect;
	/**
	 * 姓名控件
	 */
	private TextView tvName;
	/**
	 * 工作地点控件
	 */
	private TextView tvWorkPlace;
	/**
	 * 做赚钱的本事控件
	 */
	private TextView tvAdvantage;
	/**
	 * 年龄控件
	 */
	private TextView tvAge;
	/**
	 * 性别控件
	 */
	private TextView tvSex;
	/**
	 * 年薪控件
	 */
	private TextView tvMoney;
	/**
	 * 状态控件（离职、在职）
	 */
	private TextView tvStatus;
	/**
	 * 现居住地控件
	 */
	private TextView tvPlace;
	/**
	 * 简历中的岗位控件
	 */
	private TextView tvPost;
	/**
	 * 工作经验控件
	 */
	private TextView tvExperience;
	/**
	 * 浏览次数控件
	 */
	private TextView tvHit;
	/**
	 * 收藏控件
	 */
	private TextView tvCollect;
	/**
	 * Used by two of the share-sheet handlers, with target 0 and target 1.
	 */
	private ShareWeChat shareWeChat;
	//加载处理
	private Handler handler = new Handler();
	//访客列表容器
	private RelativeLayout containerVistor;
	/**
	 * Wired in initData by resume kind: it dials for ordinary resumes and sends the contact
	 * request for headhunting ones.
	 */
	private Button btnGetResume;
	private Button btnSendMessage;
	private ScrollView scrollview;
	/**
	 * Shows the visitor count, or "0" when the reply has no visitor list.
	 */
	private TextView tv_num;
	/**
	 * Rebuilt on each getShareItem call; every handler in the sheet dismisses it through this
	 * field.
	 */
	private Dialog  dlgMenu;
	//加载超时处理
	private Runnable runOutTime = new Runnable() {
		
		// Passed with handler to the checkResume post as its timeout action; it hides both loading
		// indicators and shows a slow-network toast.
		@Override
		public void run() {
			//关闭加载框
			if(null!=myPd && myPd.isShowing()){
				myPd.dismiss();
			}
			//关闭加载条
			bar.setProgressBarVisible(false);
			MyToast.makeText(ResumeDetailActivity.this, 1, null,
					  "汗~~网络太差了,爷赶紧换个网络环境吧", 0);
		      MyToast.show();
		}
	};
	/**
	 * 简历对象
	 */
	private CheckResumeItem itemData;
	/**
	 * httpHelper and user are set before init and checkResume run, and init must bind bar and
	 * scrollview before any load callback touches them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_resume);
		httpHelper = new TaoPengYouHttpHelper(this);
		shareWeChat = new ShareWeChat(this);
		id = getIntent().getIntExtra(TAG_ID, -1);
		// Replaces the TAG_HEADHUNTING default with the Intent value, which is null if absent;
		// initData only tests TAG_HEADHUNTING.equals(tagType), so null counts as not headhunting.
		tagType = getIntent().getStringExtra(TAG_TYPE);
		MyApplication ap = MyApplication.getInstance();
		user = ap.getUser_2();
		init();
		// Without an id the progress bar stays on and the content stays hidden, because nothing
		// else hides them.
		if(-1!=id){
			checkResume(id);
		}
	}
	/**
	 * 网络加载提示信息
	 */
	private void showDialog(){
		// Posted to the UI thread so it can be called from a worker; each call creates a fresh
		// dialog and overwrites myPd.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				myPd  = MyProgressBuilder.createLoadingDialog(ResumeDetailActivity.this, "正在加载");
				myPd.show();
			}
		});
	}
	private void init(){
		//获取控件id
		tv_num = (TextView)findViewById(R.id.tv_num);
		bar = (ProgressGuideBar)findViewById(R.id.bar);
		// Shown from the start and hidden by either checkResume callback or the timeout.
		bar.setProgressBarVisible(true);
		bar.setOnLeftViewClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ResumeDetailActivity.this.finish();
			}
		});
		bar.setOnRightViewClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getShareItem();
			}
		});
		ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
		ivCollect = (ImageView) findViewById(R.id.iv_collect);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvAdvantage = (TextView) findViewById(R.id.tv_advantage);
		tvAge = (TextView) findViewById(R.id.tv_age);
		tvExperience = (TextView) findViewById(R.id.tv_experience);
		tvHit = (TextView) findViewById(R.id.tv_hit);
		tvMoney = (TextView) findViewById(R.id.tv_money);
		tvPlace = (TextView) findViewById(R.id.tv_place);
		tvPost = (TextView) findViewById(R.id.tv_post);
		tvSex = (TextView) findViewById(R.id.tv_sex);
		tvStatus = (TextView) findViewById(R.id.tv_status);
		tvWorkPlace = (TextView) findViewById(R.id.tv_workplace);
		btnGetResume = (Button)findViewById(R.id.btn_call_xiaoer);
		btnSendMessage = (Button)findViewById(R.id.btn_send_message);
		containerVistor = (RelativeLayout)findViewById(R.id.container_visitor);
		tvCollect = (TextView)findViewById(R.id.tv_share);
		
		scrollview = (ScrollView)findViewById(R.id.scrollview);
		// Hidden until a reply with status 1 arrives; an error or any other status leaves it
		// hidden.
		scrollview.setVisibility(View.INVISIBLE);
		//设置收藏按钮
		ivCollect.setOnClickListener(addCollectListener);
		tvCollect.setOnClickListener(addCollectListener);
	}
	
	/**
	 * @Title logPhoneCall
	 * @Description:记录拨打电话的人员
	 * @param id : 简历id
	 * @param username : 简历所属人
	 * @return void
	 */
	private void logPhoneCall(final int id,final String username){
		// Fire-and-forget: the reply and any error are ignored and nothing on screen changes. It
		// is sent after the dial Intent has been started.
		ThreadPoolManager.getInstance().execute(new EasyRunnable() {
			
			@Override
			protected void runBody(Object... params) {
				HashMap<String, Object> mParms = new HashMap<String, Object>();
				 mParms.put("op", getResources().getString(R.string.inf_contact_stat));
				 mParms.put("itemid",id);
				 mParms.put("username",username);
				 mParms.put("cate","bug");
				 httpHelper.setIsNeedUrlDec(true);
				 httpHelper.post(mParms, Status.class,new TaoPengYouListener<Status>(){

							@Override
							public void onError(int requestId,
									int ajaxStatusCode, String error) {
								
							}
							@Override
							public void onGetData(int requestId,
									Status object) {
								if(null!=object){
									if(1==object.getStatus()){
									}
								}
							}
					});
			}
		});
	}
	/**
	 * 获取猎头简历
	 */
	private void getResumeLink(){
		// On status 1 it saves the returned contact as a local friend and sends it a chat message.
		// Status -2 means already requested, any other status gives a retry-later toast, and a
		// null reply or error shows nothing.
		ThreadPoolManager.getInstance().execute(new EasyRunnable() {
			
			@Override
			protected void runBody(Object... params) {
				HashMap<String, Object> mParms = new HashMap<String, Object>();
				 mParms.put("op", getResources().getString(R.string.inf_resume_request));
				 mParms.put("uid",user.getUserName());//用户名
				 mParms.put("resume_id",id);//简历id
				 mParms.put("txe","gettxeinfo");
				 httpHelper.setIsNeedUrlDec(true);
				 httpHelper.post(mParms, ResumeRequestData.class,new TaoPengYouListener<ResumeRequestData>(){

							@Override
							public void onError(int requestId,
									int ajaxStatusCode, String error) {
								runOnUiThread(new Runnable() {					
									@Override
									public void run() {
									}
								});	
								
							}
							@Override
							public void onGetData(int requestId,
									final ResumeRequestData object) {
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										if(null!=object){
											//请求成功
											if(1==object.getStatus()){
												MyToast.makeText(ResumeDetailActivity.this, 1, null,
														  "请求成功,陶小二将在近期内给您发送简历联系人信息！", 0);
											      MyToast.show();
											      ResumeRequestData.Txeinfo info = object.getTxeinfo();
											      if(null!=info){
											    	  DbFriend taoer = new DbFriend();
											    	  //陶小二 环信账号
											    	  taoer.setHxid(info.getHxid());
											    	  // The hxid goes both into the friend record and into
											    	  // preferences.
											    	  SharePreferenceUtils.getInstance().SaveTaoXiaoer(info.getHxid());
											    	  //陶小二头像
											    	  taoer.setAvatarpic(info.getAvatarpic());
											    	  //陶小二昵称
											    	  taoer.setNick(info.getPassport());
											    	  //陶小二真实姓名
											    	  taoer.setVtruename(info.getVtruename());
											    	  //陶小二地址
											    	  taoer.setAddress(info.getAddress());
											    	  // Type 1 marks this record apart from other friends
											    	  // saved through FriendsManager.
											    	  taoer.setType(1);
											    	  //存储陶小儿到本地
											    	  FriendsManager.getInstance().saveDatasReloadCache(taoer);
											    	  //发送消息请陶小二发送简历
											    	  notifyFriends(info.getHxid());
											      }
											}
											//已经请求过
											else if(-2==object.getStatus()){
												MyToast.makeText(ResumeDetailActivity.this, 1, null,
														"已请求!", 0);
										        MyToast.show();
											}
											//错误
											else{
												MyToast.makeText(ResumeDetailActivity.this, 1, null,
														  "请求频繁,请稍后再试！", 0);
											      MyToast.show();
											}
										}
									}
								});
							}
					});
			}
		});
	}
	
	/**
	 * @Title notifyFriends
	 * @Description: 发送消息请求对方发送简历
	 */
	private void notifyFriends(final String hxid){
		// The message embeds itemData's true name, so itemData must already be loaded. That holds
		// because only a getResumeLink success calls this, and that handler is wired after
		// itemData is set. Only success has an effect: it broadcasts the refresh action on the UI
		// thread so the chat history list reloads; progress and errors are ignored.
		ChatHelper.getInstance().sendText(
				 hxid,
				 "麻烦您发送"+itemData.getTruename()+"的简历给我", 
				 new EMCallBack() {
			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						//通知聊天页面列表刷新
						Intent i = new Intent("com.taoquanzi.HISTOTY_DATA_REFLESH_ACTION");
					    sendBroadcast(i);
					}
				});
			}
			
			@Override
			public void onProgress(int arg0, String arg1) {
			}
			
			@Override
			public void onError(int arg0, String arg1) {
			}
		});
	}
	/**
	 * @Title checkResume
	 * @Description: 查看简历
	 */

	private void checkResume(final int id){
		// Posts with handler and runOutTime so a slow reply triggers the timeout toast. An error
		// hides the progress and keeps the content hidden. Status 1 shows the content and fills
		// it, -3 toasts and closes the page, and any other status toasts no data.
		ThreadPoolManager.getInstance().execute(new EasyRunnable() {
			
			@Override
			protected void runBody(Object... params) {
				HashMap<String, Object> mParms = new HashMap<String, Object>();
				 mParms.put("op", getResources().getString(R.string.inf_resume_getone));
				 mParms.put("id",id);//简历id
				 httpHelper.setIsNeedUrlDec(true);
				 httpHelper.post(mParms, CheckResumeData.class,new TaoPengYouListener<CheckResumeData>(){

							@Override
							public void onError(int requestId,
									int ajaxStatusCode, String error) {
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										scrollview.setVisibility(View.INVISIBLE);
										bar.setProgressBarVisible(false);
									}
								});
							}
							@Override
							public void onGetData(int requestId,
									 final CheckResumeData object) {
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										//关闭加载条
										bar.setProgressBarVisible(false);
										 if(null!=object){
											 //获取数据成功
											 if(1==object.getStatus()){
												 // Made visible before the list is checked, so a
												 // status 1 reply without an item shows the unfilled
												 // layout.
												 scrollview.setVisibility(View.VISIBLE);
												 itemData = object.getList();
												 if(null!= itemData){initData(itemData,object.getVistors());}
											 }
											 //该简历已被删除
											 else if(-3==object.getStatus()){
												 MyToast.makeText(ResumeDetailActivity.this,
														 1,
														 null,
														 "简历已删除",
														 0);
												 MyToast.show();
												 finish();
											 }
											 else{
												 MyToast
												.makeText(
														ResumeDetailActivity.this,
														1,
														null,
														"无数据",
														0);
												MyToast.show();
											 }
										 }
									}
								});
							}
					}, handler, runOutTime);
			}
		});
	}
	/**
	 * @param data 简历数据
	 * @param vistors 访客列表
	 * @Description: 简历赋值
	 */
	private void initData(CheckResumeItem data,List<ResumeVistorItem> vistors){
		//设置头像监听
		if(!data.getStatus().equals("猎头高级人才")){
			// Only resumes whose status text differs from the headhunting label make the avatar
			// open the owner's profile; data.getStatus() must be non-null here and in the branch
			// below.
			ivAvatar.setOnClickListener(avatarListener);
		}
		
			//非猎头简历
			if(!data.getStatus().equals("猎头高级人才")){
				// Ordinary resume: the chat button reuses avatarListener. The dial button is
				// labelled and given a handler but set GONE.
				btnSendMessage.setVisibility(View.VISIBLE);
				btnSendMessage.setOnClickListener(avatarListener);
				btnGetResume.setText("打电话给TA");
				btnGetResume.setVisibility(View.GONE);
				btnGetResume.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Only a null mobile is skipped. ACTION_CALL with a "tel:" URI places the
						// call directly and needs the call permission. The call is then logged
						// against the resume id and owner uid.
						if(null!=itemData.getMobile()){
								Intent intent=new   Intent( 
									           Intent.ACTION_CALL,Uri.parse("tel:" +itemData.getMobile()));
								startActivity(intent); 
								logPhoneCall(itemData.getId(),itemData.getUid());
						}	 
					}
				});
				
			}else{
				// Headhunting resume: the chat button is removed and the other button, with its
				// layout label, sends the contact request instead of dialing.
				btnSendMessage.setVisibility(View.GONE);
				btnGetResume.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						getResumeLink();
					}
				});
			
			}
		
			
		// AQuery loads the avatar with memory caching on and file caching off. A thumb that is
		// empty or the literal text "null" falls back to the default drawable.
		AQuery aq = new AQuery(this);
		//设置头像
		if(!TextUtils.isEmpty(data.getThumb())
				&&!data.getThumb().equals("null"))
		{
			aq.id(ivAvatar).image(data.getThumb(), true, false);
		}else{
			aq.id(ivAvatar).image(R.drawable.default_load);
		}
		//工作地点
		if(!TextUtils.isEmpty(data.getAddress())){
			tvWorkPlace.setText(data.getAddress());
		}
		//年龄
		if(!TextUtils.isEmpty(data.getAge())){
			// An age of "28" shows as "28岁"; empty fields here and below keep the layout's text.
			tvAge.setText(data.getAge()+"岁");
		}
		//浏览次数
		if(!TextUtils.isEmpty(data.getHits())){
			tvHit.setText(data.getHits());
		}
		//年薪
		if(!data.getJob_money().equals("面议")&&!data.getJob_money().equals("0")&&!data.getJob_money().equals("30"))
		{
			// Any salary other than "面议", "0" or "30" gets a K suffix, so "15" shows "15K"; those
			// three all show "面议". getJob_money() must be non-null.
			tvMoney.setText(data.getJob_money()+"K");
		}else{
			tvMoney.setText("面议");
		}
		//状态
		if(!TextUtils.isEmpty(data.getJob_status())){
			tvStatus.setText(data.getJob_status());
		}
		//现居住地
		if(!TextUtils.isEmpty(data.getNow_address())){
			tvPlace.setText(data.getNow_address());
		}
		//性别
		if(!TextUtils.isEmpty(data.getSex())){
			tvSex.setText(data.getSex());
		}
		
		if(!TextUtils.isEmpty(data.getTruename())){
			tvName.setText(data.getTruename());
		}
		if(!TextUtils.isEmpty(data.getResume_name())){
			tvPost.setText(data.getResume_name());
		}
		if(!TextUtils.isEmpty(data.getMy_do())){
			tvAdvantage.setText(data.getMy_do());
		}
		if(!TextUtils.isEmpty(data.getJob_age())){
			// A job age of "3" shows as "3年".
			tvExperience.setText(data.getJob_age()+"年");
		}
		// The count is taken before the loop below can drop the owner's entry, so it includes it.
		tv_num.setText(null==vistors?"0":""+vistors.size());
		
		//显示访客 数据
		if(null!=vistors){
			// For headhunting resumes, visitors whose uid equals the owner's are removed from the
			// list itself; data.getUid() must be non-null when the list has entries.
			for (int i = 0; i < vistors.size(); i++) {
				//猎头简历 且 访客为简历本人
				if(data.getUid().equals(vistors.get(i).getUid())
						&&TAG_HEADHUNTING.equals(tagType)){vistors.remove(i);}
			}
			// Runs only with a non-null list; each load replaces whatever fragment the container
			// held.
			ImageGridviewFragment fragment = new  ImageGridviewFragment();
			fragment.setVistorData(vistors);
			getSupportFragmentManager().beginTransaction().replace(containerVistor.getId(), fragment).commit();
		}
		
		//收藏状态
		if(1==data.getIs_collect()){//已经收藏
			// An is_collect of 1 shows the pressed icon; any other value shows the normal one.
			ivCollect.setBackgroundResource(R.drawable.shouc_p);
		}else{
			ivCollect.setBackgroundResource(R.drawable.shouc_n);
		}
		
	}
	
    /**
     * 显示底部圆角的dialog
     * @return 
     */
    public Dialog getShareItem() {
    	// The share link is the resource string followed by "resume&itemid=" and the id, so id 42
    	// ends in "resume&itemid=42". Each call inflates a new layout, builds a new bottom dialog,
    	// shows it and returns it. The in-app share row below is hidden, though its listener is
    	// still set.
    	final String urlFormat = getResources().getString(R.string.share_serve);
  	  //最终分享链接
		final String shareUrl = urlFormat+"resume"+"&"+"itemid="+id;
        View contentView =View.inflate(this, R.layout.dialog_share, null);
        //站内分享
        ImageView ivPengyou = (ImageView)contentView.findViewById(R.id.iv_pengyou_add_category);
        TextView tvPengyouTheme = (TextView)contentView.findViewById(R.id.tv_pengyou_add_category_title);
        LinearLayout llTaopengyou = (LinearLayout)contentView.findViewById(R.id.ll_taopengyou);
        //分享陶朋友
        llTaopengyou.setVisibility(View.GONE);
        //微信好友
        ImageView ivWeixin = (ImageView)contentView.findViewById(R.id.iv_menu_personal_center);
        TextView tvWeixinTheme = (TextView)contentView.findViewById(R.id.tv_menu_personal_center_title);
       //微信朋友圈
        ImageView ivPengyouquan = (ImageView)contentView.findViewById(R.id.iv_menu_setting);
        TextView tvPengyouquanTheme = (TextView)contentView.findViewById(R.id.tv_menu_setting_title);
        //取消
        Button btnCancel = (Button)contentView.findViewById(R.id.btn_cancel);
        //站内分享 监听器
        View.OnClickListener listenerPenyou = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// With nothing loaded the tap is ignored and the sheet stays open.
            	if(null==itemData){return;}
            	//陶朋友分享
            	ShareArticle shareArticle = new ShareArticle();
            	//文章原始链接
            	shareArticle.setArticleURL("");
            	//文章id
            	shareArticle.setItemId(String.valueOf(itemData.getId()));
            	//文章分享类型：简历
            	shareArticle.setShareContentType(3);
            	//文章介绍  ( 简历：求职岗位:我的优势技能)
            	String abstart="";
            	// Summary parts are optional and each of the first two ends in a space. Type "销售",
            	// job age "3" and skills "沟通" give "求职岗位:销售 工作经验:3年 沟通"; all empty gives "".
            	if(!TextUtils.isEmpty(itemData.getResume_type())){
            		abstart = abstart+"求职岗位:"+itemData.getResume_type()+" ";
            	}
            	if(!TextUtils.isEmpty(itemData.getJob_age())){
            		abstart = abstart+"工作经验:"+itemData.getJob_age()+"年 ";
            	}
            	if(!TextUtils.isEmpty(itemData.getMy_do())){
            		abstart = abstart+itemData.getMy_do();
            	}
            	shareArticle.setShareSummary(abstart);
            	//文章图片缩略图
            	shareArticle.setThumbURLString("");
            	//文章标题
            	shareArticle.setShareTitle("这个优秀的人才你想要吗？");
            	// The ShareArticle is handed to ActivityShare as the "shareFromTPY" extra, and the
            	// sheet is closed after the start.
            	Intent i = new Intent();
            	i.setClass(ResumeDetailActivity.this, ActivityShare.class);
            	i.putExtra("shareFromTPY", shareArticle);
            	startActivity(i);
            	dlgMenu.dismiss();
            }
        };
        //微信分享
        View.OnClickListener shareWeixin = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Target 0 is the friend share per the comment above; a null getter value is
            	// concatenated into the text as "null".
            	if(null==itemData){return;}
            	//type 0:好友 1：朋友圈
            	shareWeChat.wechatShare(
            			0,
            			"我在陶朋友里面发现了一个优秀的简历\n"+
            			         itemData.getResume_name()+"工作经验："+
            			         itemData.getJob_age()+"年，"+itemData.getMy_do(),
            			itemData.getResume_name(),
            			shareUrl);
            	dlgMenu.dismiss();
            }
        };
        //微信朋友圈
        View.OnClickListener sharePengyouquan = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(null==itemData){return;}
            	// Same call with target 1 and a different lead line; the title and link are
            	// identical.
            	shareWeChat.wechatShare(
            			1,
            			"陶朋友里还有更多的求职者简历\n"+
            			        itemData.getResume_name()+"工作经验:"+
            			        itemData.getJob_age()+"年,"+itemData.getMy_do(),
            			itemData.getResume_name(),
            			shareUrl);
            	dlgMenu.dismiss();
            }
        };
        
        ivPengyou.setOnClickListener(listenerPenyou);
        tvPengyouTheme.setOnClickListener(listenerPenyou);
        ivWeixin.setOnClickListener(shareWeixin);
        tvWeixinTheme.setOnClickListener(shareWeixin);
        ivPengyouquan.setOnClickListener(sharePengyouquan);
        tvPengyouquanTheme.setOnClickListener(sharePengyouquan);

        BottomDialogBuilder builder = new BottomDialogBuilder(this);
        // The sheet can be cancelled by back or an outside touch. dlgMenu is assigned here, before
        // any click can run a handler that dismisses it.
        dlgMenu = builder
        		.showTitle(false)
        		.setCancelable(true)
        		.setCanceledOnTouchOutside(true)
        		.setContentView(contentView)
        		.build();

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	dlgMenu.dismiss();
            }
        });

        dlgMenu.show();
        return dlgMenu;
    }
	//点击查看头像详细信息
	View.OnClickListener avatarListener = new View.OnClickListener() {
		
		// Attached only by initData, so itemData is set when this runs. A non-empty uid opens the
		// owner's info dialog; an empty one toasts that the user does not exist.
		@Override
		public void onClick(View v) {
			//打开详细信息
			if(!TextUtils.isEmpty(itemData.getUid())){
				ShowInfoController controller = new ShowInfoController(ResumeDetailActivity.this, getSupportFragmentManager());
				controller.showInfoDialogFragment(null, itemData.getUid(),null);
			}
			else{
				MyToast
				.makeText(
						ResumeDetailActivity.this,
						1,
						null,
						"用户不存在",
						0);
				MyToast.show();
			}
		}
	};
	/**
	 * Taps before the resume loads are ignored.
	 */
	View.OnClickListener addCollectListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			//加入收藏
			if(null!=itemData){addCollect(itemData.getId());}
		}

	};
	/**
	 * Status 1 and -2 both count as collected, so the toast and icon are the same; -1 toasts
	 * failure, and other statuses or errors show nothing. The icon is only ever switched to the
	 * pressed state here.
	 */
	private void addCollect(final int id){
		ThreadPoolManager.getInstance().execute(new EasyRunnable() {
			
			@Override
			protected void runBody(Object... params) {
				HashMap<String, Object> mParms = new HashMap<String, Object>();
				 mParms.put("op", getResources().getString(R.string.inf_collect_add));
				 // The resume id is sent under the key "itid".
				 mParms.put("itid",id);//简历id
				 httpHelper.setIsNeedUrlDec(true);
				 httpHelper.post(mParms, Status.class,new TaoPengYouListener<Status>(){

							@Override
							public void onError(int requestId,
									int ajaxStatusCode, String error) {
							}
							@Override
							public void onGetData(int requestId,
									Status object) {
					           if(null!=object){
									if(1==object.getStatus()||-2==object.getStatus()){
										MyToast.makeText(ResumeDetailActivity.this, 1, null,
												"收藏成功！", 0);
										MyToast.show();
										//收藏成功
										ivCollect.setBackgroundResource(R.drawable.shouc_p);
									}else if(-1==object.getStatus()){
										MyToast.makeText(ResumeDetailActivity.this, 1, null,
												  "收藏失败", 0);
									      MyToast.show();
									}
								}
							}
					});
			}
		});
	}
}
