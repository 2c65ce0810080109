/*
 * Shows one purchase-request post with its comment thread, loaded from the server using the
 * "itemid" extra of the launching intent. onCreate builds the views in initUi and then runs
 * initResource, which reads the current user and starts loadData. The response is applied on the
 * UI thread by initData: it fills the header once through dataForHead, binds the comment list, and
 * then calls phoneVisible to decide whether the poster's number is shown whole or masked. All
 * requests run on the shared thread pool through the one httpHelper and switch back with
 * runOnUiThread. The tagFirst flag separates the first load from reloads after a comment is
 * posted. listCanDel collects comment positions that the adapter reports as deletable, and
 * setLongClick reads it.
 */
package com.obrenia.taoquanzi.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.util.SystemUtils;
import com.android.util.provider.data.Status;
import com.android.util.thread.EasyRunnable;
import com.androidquery.AQuery;
import com.obrenia.common.ui.activity.BaseFragmentActivity;
import com.obrenia.common.ui.xlistview.TimeInterval;
import com.obrenia.taoquanzi.MyApplication;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.ThreadPoolManager;
import com.obrenia.taoquanzi.adapter.CommentAdapter;
import com.obrenia.taoquanzi.controller.ShowInfoController;
import com.obrenia.taoquanzi.data.DetailApplyItem;
import com.obrenia.taoquanzi.data.DetailApplyItemComment;
import com.obrenia.taoquanzi.data.DetailApplyItemContent;
import com.obrenia.taoquanzi.data.User;
import com.obrenia.taoquanzi.fragment.DetailImageShowFragment;
import com.obrenia.taoquanzi.http.TaoPengYouHttpHelper;
import com.obrenia.taoquanzi.http.TaoPengYouListener;
import com.obrenia.taoquanzi.utils.AddShareAndCollect;
import com.obrenia.taoquanzi.utils.GetSmallUrl;
import com.obrenia.taoquanzi.utils.GetTipsView;
import com.obrenia.taoquanzi.widget.MyToast;
import com.obrenia.taoquanzi.widget.ProgressGuideBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 求购详情
 */

public class ActivityDetailBuy extends BaseFragmentActivity implements android.widget.AdapterView.OnItemClickListener,android.widget.AdapterView.OnItemLongClickListener{
	private TextView txt_title;
	private TextView txt_nick;
	private TextView txt_time;
	private TextView txt_count;  //数量
	private TextView txt_linkman;
	private TextView txt_linkphone_complete;  //完整电话号码
	private TextView txt_description;
	private ImageView imgFinish; //finish的logo
	private TextView txt_collect; //阅读计数
	private ImageView img_head;//头像
	private LinearLayout ll_time,ll_count,ll_linkman;
	private RelativeLayout rlBtnOff;
	private RelativeLayout ll_phone_complete; //隐藏或显示联系电话
	private ListView mList;//评论列表
	private CommentAdapter mAdapter;
	private LinearLayout ll_origin,ll_delivery_place;//产地，送货地点
	private TextView tv_delivery_place,tv_origin,tv_report;
	private ImageView iv_report;
	private RelativeLayout imageContainer;//图片容器
	private TextView tv_message;//底部评论点击事件
	private ImageView img_message;//底部评论点击事件
	private Button btn_phone_call; //顶头拨打电话
	private RelativeLayout rl_contact;
	private Button btn_contact; //底部联系用户
	private TextView txt_logo_collect;//底部收藏
	private ImageView img_logo_collect;//底部收藏,logo
	
	//发表评论布局
	private RelativeLayout rl_replyer;//回复点击按钮
	private Button btn_replyer;//回复的按钮
	private EditText et_replyer;//回复的编辑框
	private String tag_replyer;//回复的对象（用户名）
	private CheckBox box;
	private Button btnOff;
	/**
	 * hidden is sent as the "hidden" value of a new comment: the checkbox sets it to 0 when
	 * checked and 1 when unchecked. btnOffStatus is the is_finish value that the next press of
	 * btnOff will send: 1 while the post is open, 0 once it is finished.
	 */
	private int hidden = 0,btnOffStatus = 0;//匿名
	/**
	 * Full telephone number of the poster, stored by dataForHead so phoneVisible can later show it
	 * whole or masked; it stays null when the post has no number.
	 */
	private String phone;
	
	private com.androidquery.AQuery aq;
	private User user;
	private ProgressGuideBar bar;
	
	private int itemId; //传递信息id
	/**
	 * Cleared only after the first successful initData, so reloads after a comment neither rebuild
	 * the header nor create a new adapter.
	 */
	private boolean tagFirst = true; //区分第一次加载，提交评论时不必再次加载头部信息了
	/**
	 * Loading dialog created by showDialog when a comment is submitted; it is null until the first
	 * submission, which is why most dismiss calls check it first.
	 */
	private Dialog myPd;
	/**
	 * Created during field initialisation, on the thread that builds the activity, and passed with
	 * runOutTime to the load and comment requests.
	 */
	private android.os.Handler handler = new android.os.Handler();
	/**
	 * 网络超时提示
	 */
	private Runnable runOutTime = new Runnable() {
		@Override
		public void run() {
			if(myPd!=null&&myPd.isShowing()){
				myPd.dismiss();
			}
			bar.setProgressBarVisible(false);
			MyToast.makeText(ActivityDetailBuy.this, 1, null, "汗~~网络太差了,爷赶紧换个网络环境吧", 0);
			MyToast.show();
		}
	};
	
	
	/**
	 * Post body from the first load; several click listeners read it without a null check, so they
	 * depend on that load having finished.
	 */
	private DetailApplyItemContent contentData;
	/**
	 * The list given to CommentAdapter when it is created; onItemClick and setLongClick index into
	 * it directly, so its order must match the rows shown.
	 */
	private List<DetailApplyItemComment> commentData;
	private List<String> bigImageUrl;
	/**
	 * bigImageUrl and smallImageUrl stay index-aligned: each non-empty thumb field adds its full
	 * URL to one list and its small form to the other in the same step.
	 */
	private List<String> smallImageUrl;//缩略图地址信息
	private AddShareAndCollect shareAndCollect;
	
	private TaoPengYouHttpHelper httpHelper;
	
	/**
	 * Comment positions reported as deletable through commentListener; setLongClick offers
	 * "delete" only for positions in this list and renumbers it after each delete.
	 */
	private ArrayList<Integer> listCanDel;
	private TextView tv_avatartips;
	/**
	 * initUi must run before initResource, because loadData's callbacks touch views such as bar
	 * that initUi looks up.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_detail_apply);
		initUi();
		initResource();
	}
	/**
	 * Without an "itemid" extra (default -1) nothing is requested, and the spinner shown by initUi
	 * keeps running.
	 */
	private void initResource() {
		bigImageUrl = new ArrayList<String>();
		smallImageUrl = new ArrayList<String>();
		listCanDel  = new ArrayList<Integer>();
		httpHelper = new TaoPengYouHttpHelper(this);
		MyApplication ap = MyApplication.getInstance();
		user = ap.getUser_2();
		aq = new AQuery(this);
		// The local variable shadows the field; the field is written only when a real id was
		// supplied.
		int itemId = this.getIntent().getIntExtra("itemid", -1);
		if(-1!=itemId){
			this.itemId = itemId;
			loadData();
		}
	}
	/**
	 * Builds a new dialog on every call and posts to the UI thread, so it can be called from any
	 * thread before the background work starts.
	 */
	private void showDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				myPd = com.obrenia.taoquanzi.widget.MyProgressBuilder.createLoadingDialog(ActivityDetailBuy.this, "正在提交");
				myPd.show();
			}
		});
		
	}
	
	/**
	 * 首先加载网络
	 */
	public void loadData() {
		// Posts itemid, the current username and the detail op string from a pool thread; the
		// response is applied on the UI thread.
		ThreadPoolManager.getInstance().execute(new EasyRunnable() {
			@Override
			protected void runBody(Object... params) {
				Map<String, Object> mParms = new HashMap<String, Object>();
				mParms.put("itemid", itemId);
				mParms.put("username", user.getUserName());
				mParms.put("op", getResources().getString(R.string.inf_buy_detail));
				// HTML decoding is switched on in the shared helper before this request is sent.
				httpHelper.setIsNeedHtmlDec(true);
				httpHelper.post(mParms, DetailApplyItem.class, new TaoPengYouListener<DetailApplyItem>() {
					@Override
					public void onError(int requestId, int ajaxStatusCode, String error) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// On error only the spinner stops; the page stays empty and no
								// toast is shown.
								bar.setProgressBarVisible(false);
							}
						});
						
					}
					@Override
					public void onGetData(int requestId, final DetailApplyItem object) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
									bar.setProgressBarVisible(false);
									if(object!=null){
										// Status -1 means the post was removed, so the activity
										// shows a toast and closes instead of showing stale
										// content.
										if(object.getStatus()==-1){
											MyToast.makeText(ActivityDetailBuy.this, 1, null, "文章被主人删了,请刷新列表哈",0);
											MyToast.show();
											finish();
											return;
										}
										initData(object);
										// initData's runOnUiThread runs at once here because this
										// code is already on the UI thread, so it still sees
										// tagFirst as true on the first load; clearing it
										// afterwards is what makes later reloads skip the header.
										if(tagFirst){
											tagFirst=false;
										}
										// After a reload that follows a comment submission, this
										// closes the submit dialog that commitComment opened.
										if(myPd!=null&&myPd.isShowing()){
											myPd.dismiss();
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
	 * 初始化数据
	 * @param data
	 */
	private void initData(final DetailApplyItem data) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The header is filled only on the first load, because dataForHead appends to the
				// image URL lists and would duplicate them on a reload.
				if(data.getContent()!=null&&tagFirst){
					contentData = data.getContent();
					shareAndCollect = new AddShareAndCollect(ActivityDetailBuy.this, "buy", contentData.getItemid(), isCollectListener, contentData, null, null, null);
					dataForHead();
				}
				if(data.getComment()!=null){
					if(data.getComment().size()>0){
						// The tip above the comments shows only when at least one comment exists.
						tv_avatartips.setVisibility(View.VISIBLE);
					}else{
						tv_avatartips.setVisibility(View.GONE);
					}
					// On the first load, or if no adapter exists yet, a new adapter is bound to
					// the returned list; on later loads the fresh list goes to the existing
					// adapter through removeAll instead.
					if(tagFirst||mAdapter==null){
						commentData = data.getComment();
						mAdapter = new CommentAdapter(ActivityDetailBuy.this, commentData, commentListener, getSupportFragmentManager());
						mList.setAdapter(mAdapter);
						
					}else{
						mAdapter.removeAll(data.getComment());
						// This branch follows a comment submission, where the submit dialog is
						// open and a success toast is due.
						myPd.dismiss();
						MyToast.makeText(ActivityDetailBuy.this, 1, null,getResources().getString(R.string.toast_comment_add_success),0);
						MyToast.show();
						
					}
					// visible becomes true as soon as any comment is by the current user; with
					// comments by "b" and then "a", viewer "a" matches at index 1 and the loop
					// stops there.
					boolean visible = false;
					// 判断联系方式如果是此用户则可见
					for (int i = 0; i < commentData.size(); i++) {
						if (user.getUserName().equals(
								commentData.get(i).getUsername())) {
							visible = true;
							break;
						}
					}
					phoneVisible(visible);
				}else{
					// With no comment list the number is never shown whole.
					phoneVisible(false);
				}
			}
		});
	}
	/**
	 * Fills the header from contentData and hides each row whose field is empty instead of showing
	 * it blank.
	 */
	private void dataForHead() {
		if(contentData!=null){
			if(!TextUtils.isEmpty(contentData.getAvatarpic())){//头像
				aq.id(img_head).image(contentData.getAvatarpic(), false, false, 200,R.drawable.default_avator);
			}else{
				img_head.setImageResource(R.drawable.default_avator);
			}
			if(contentData.getUsername()!=null){
				// The null check is on username, but the text shown is truename.
				txt_nick.setText(contentData.getTruename());
			}else{
				txt_nick.setVisibility(View.GONE);
			}
			if(!TextUtils.isEmpty(contentData.getAddtime())){
				String time = TimeInterval.getInterval(contentData.getAddtime());
				txt_time.setText(time);
			}else{
				ll_time.setVisibility(View.GONE);
			}
			if(!TextUtils.isEmpty(contentData.getTitle())){
				txt_title.setText("求购："+contentData.getTitle());
			}else{
				txt_title.setVisibility(View.GONE);
			}
			// An empty amount and "0" both show the same fixed placeholder text.
			if(!TextUtils.isEmpty(contentData.getAmount())&&!"0".equals(contentData.getAmount())){
				txt_count.setText(contentData.getAmount());
			}else{
				//这只是设置不同的值，表达同一个意思
				txt_count.setText("若干");
			}
			
			if(!TextUtils.isEmpty(contentData.getTruename())){
				txt_linkman.setText(contentData.getTruename());
			}else{
				ll_linkman.setVisibility(View.GONE);
			}
			if(!TextUtils.isEmpty(contentData.getHits())){
				txt_collect.setText(contentData.getHits());
			}else{
				txt_collect.setText("0");
			}
			
			if(!TextUtils.isEmpty(contentData.getIntroduce())){
				txt_description.setText(contentData.getIntroduce());
			}else{
				txt_description.setVisibility(View.GONE);
			}
			// Thumbs 0 to 5 are checked in order and empty ones are skipped: with only thumb and
			// thumb2 set, both lists get two entries, index 0 from thumb and index 1 from thumb2.
			if(!TextUtils.isEmpty(contentData.getThumb())){//缩略图 0
				String urlThumb = GetSmallUrl.getInstance().getUrl(this, contentData.getThumb());
				smallImageUrl.add(urlThumb);
				bigImageUrl.add(contentData.getThumb());
			}
			if(!TextUtils.isEmpty(contentData.getThumb1())){//缩略图 1
				String urlThumb1 = GetSmallUrl.getInstance().getUrl(this, contentData.getThumb1());
				smallImageUrl.add(urlThumb1);
				bigImageUrl.add(contentData.getThumb1());
			}
			if(!TextUtils.isEmpty(contentData.getThumb2())){//缩略图 2
				String urlThumb2 = GetSmallUrl.getInstance().getUrl(this, contentData.getThumb2());
				smallImageUrl.add(urlThumb2);
				bigImageUrl.add(contentData.getThumb2());
			}
			if(!TextUtils.isEmpty(contentData.getThumb3())){//缩略图 3
				String urlThumb3 = GetSmallUrl.getInstance().getUrl(this, contentData.getThumb3());
				smallImageUrl.add(urlThumb3);
				bigImageUrl.add(contentData.getThumb3());
			}
			if(!TextUtils.isEmpty(contentData.getThumb4())){//缩略图 4
				String urlThumb4 = GetSmallUrl.getInstance().getUrl(this, contentData.getThumb4());
				smallImageUrl.add(urlThumb4);
				bigImageUrl.add(contentData.getThumb4());
			}
			if(!TextUtils.isEmpty(contentData.getThumb5())){//缩略图 5
				String urlThumb5 = GetSmallUrl.getInstance().getUrl(this, contentData.getThumb5());
				smallImageUrl.add(urlThumb5);
				bigImageUrl.add(contentData.getThumb5());
			}
			
			// phone stays null when there is no telephone; phoneVisible copes with that.
			if(!TextUtils.isEmpty(contentData.getTelephone())){
				txt_linkphone_complete.setText(contentData.getTelephone());
				phone = contentData.getTelephone();
			}
			
			// A finished post shows the finished logo and hides both the call button and the
			// contact bar.
			if(contentData.getIs_finish()==1){
				imgFinish.setVisibility(View.VISIBLE);
				btn_phone_call.setVisibility(View.INVISIBLE);
				rl_contact.setVisibility(View.INVISIBLE);
			}
			// is_collect values other than 1 and 0 leave the icon as the layout sets it.
			if(contentData.getIs_collect()==1){
				img_logo_collect.setImageDrawable(getResources().getDrawable(R.drawable.shouc_p));
			}else if(contentData.getIs_collect()==0){
				img_logo_collect.setImageDrawable(getResources().getDrawable(R.drawable.shouc_n));
			}
			if(!TextUtils.isEmpty(contentData.getDelivery_place())){
				tv_delivery_place.setText(contentData.getDelivery_place());
			}else{
				ll_delivery_place.setVisibility(View.GONE);
			}
			if(!TextUtils.isEmpty(contentData.getOrigin())){
				tv_origin.setText(contentData.getOrigin());
			}else{
				ll_origin.setVisibility(View.GONE);
			}
			// The image fragment is added only when at least one thumbnail exists; replace swaps
			// out any fragment already in the container.
			if(smallImageUrl!=null&&smallImageUrl.size()>0){
				DetailImageShowFragment fragment = new DetailImageShowFragment();
				fragment.setUrl(smallImageUrl);
				fragment.setBigImageUrl(bigImageUrl);
				getSupportFragmentManager().beginTransaction().replace(imageContainer.getId(), fragment).commit();
			}
			// When the viewer is the poster, the open/close control replaces the contact bar.
			// btnOffStatus is set to the value to send next: a finished post gets 0 (reopen), an
			// open post gets 1 (close).
			if(contentData.getUsername()!=null&&contentData.getUsername().equals(user.getUserName())){
				rlBtnOff.setVisibility(View.VISIBLE);
				rl_contact.setVisibility(View.INVISIBLE);
				if(contentData.getIs_finish()==1){
					btnOff.setBackgroundResource(R.drawable.offapply_p);
					btnOffStatus = 0;
				}else{
					btnOffStatus = 1;
					btnOff.setBackgroundResource(R.drawable.offapply_n);
				}
			}
		}
	}
	/**
	 * 电话号码是否显示的区别
	 */
	private void phoneVisible(boolean visible) {
		//发布者开放电话时才显示号码栏
		
		if(1==contentData.getIs_open_phone()){
			// Needs contentData to be set; the number row appears only when the poster has opened
			// the phone (is_open_phone 1), and then shows the whole number or a masked one.
			if(visible){//评论过的用户显示完整号码
				txt_linkphone_complete.setText(phone);
				ll_phone_complete.setVisibility(View.VISIBLE);
			}else{
				//隐藏部分
				String number = (phone!=null&&phone.length()>=3?phone.substring(0, 3):"")+"********";
				// Masking keeps the first three characters and adds eight asterisks, so
				// "12345678901" becomes "123********"; a null number or one shorter than three
				// characters shows only the asterisks.
				txt_linkphone_complete.setText(number);
				ll_phone_complete.setVisibility(View.VISIBLE);
			}
		}else{
			ll_phone_complete.setVisibility(View.GONE);
		}
	}
	/**
	 * 初始化布局
	 */
	private void initUi() {
		// The header is a separate view added to the list with addHeaderView, so list positions
		// count it before the comments.
		View headview = View.inflate(this, R.layout.headview_detail_apply, null);
		ll_time = (LinearLayout) headview.findViewById(R.id.ll_time);
		ll_count = (LinearLayout) headview.findViewById(R.id.ll_count);
		ll_linkman = (LinearLayout) headview.findViewById(R.id.ll_linkman);
		
		ll_linkman = (LinearLayout) headview.findViewById(R.id.ll_linkman);
		ll_phone_complete = (RelativeLayout) headview.findViewById(R.id.ll_visible_linkphone);
		txt_nick =  (TextView) headview.findViewById(R.id.detail_nick);
		txt_time = (TextView) headview.findViewById(R.id.detail_time);
		txt_title = (TextView) headview.findViewById(R.id.detail_item_title);
		txt_count = (TextView) headview.findViewById(R.id.detail_count);
		txt_linkman = (TextView) headview.findViewById(R.id.detail_linkman);
		tv_report = (TextView) headview.findViewById(R.id.tv_report);
		iv_report = (ImageView) headview.findViewById(R.id.iv_report);
		tv_report.setOnClickListener(reportListener);
		iv_report.setOnClickListener(reportListener);
		txt_linkphone_complete = (TextView) headview.findViewById(R.id.detail_linkphone_complete);
		txt_description = (TextView) headview.findViewById(R.id.detail_description);
		txt_collect = (TextView) headview.findViewById(R.id.detail_read_count);
		img_head = (ImageView) headview.findViewById(R.id.detail_head);
		// contactListener is set by a field initializer, which runs before onCreate, so it is
		// already assigned here.
		if(contactListener!=null){
			img_head.setOnClickListener(contactListener);
		}
		txt_logo_collect = (TextView) headview.findViewById(R.id.detail_collect);
		img_logo_collect = (ImageView) headview.findViewById(R.id.detail_collect_logo);
		img_logo_collect.setOnClickListener(collectListener);
		txt_logo_collect.setOnClickListener(collectListener);
		
		btn_phone_call = (Button) headview.findViewById(R.id.detail_phonecall);
		btn_phone_call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_CALL dials straight away rather than opening the dialer, and each call is
				// then reported through logPhoneCall.
				if(contentData.getTelephone()!=null){
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ contentData.getTelephone()));
					startActivity(intent);//拨打电话
					logPhoneCall(contentData.getItemid(),user.getUserName());
				}
			}
		});
		
		bar = (ProgressGuideBar) findViewById(R.id.guide_bar_apply_detail);
		bar.setOnLeftViewClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bar.setOnRightViewClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//分享有关
				if(shareAndCollect!=null){
					shareAndCollect.getShareItem(ActivityDetailBuy.this, 0);
				}
				
			}
		});
		// The spinner runs until loadData gets data, an error or a timeout.
		bar.setProgressBarVisible(true);
		
		imgFinish = (ImageView) headview.findViewById(R.id.detail_finish_logo);
		imageContainer = (RelativeLayout) headview.findViewById(R.id.container_image);
		tv_delivery_place = (TextView) headview.findViewById(R.id.tv_delivery_place);
		tv_origin = (TextView) headview.findViewById(R.id.tv_origin);
		ll_delivery_place = (LinearLayout) headview.findViewById(R.id.ll_delivery_place);
		ll_origin = (LinearLayout) headview.findViewById(R.id.ll_origin);
		btnOff = (Button) headview.findViewById(R.id.btn_off); //关闭&开启求购
		btnOff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the current btnOffStatus as is_finish; changeBugStatus flips it only after
				// the server confirms.
				changeBugStatus(contentData.getItemid(),btnOffStatus);
			}
		});
		rlBtnOff = (RelativeLayout) headview.findViewById(R.id.rl_btn_off);  //finish观察者和关闭求购的父容器
		
		rl_replyer = (RelativeLayout) findViewById(R.id.replyer_comment);
		btn_replyer = (Button) findViewById(R.id.btn_replyer);
		btn_replyer.setOnClickListener(commitListener);
		et_replyer = (EditText) findViewById(R.id.et_replyer);
		box = (CheckBox) findViewById(R.id.checkbox);
		box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						hidden = 0;
					}else{
						hidden = 1;
					}
			}
		});
		
		mList = (ListView)findViewById(R.id.detail_list);
		mList.setDivider(getResources().getDrawable(R.drawable.job_divide));
		// The header is added here, before initData calls setAdapter, because older Android
		// versions accept header views only before an adapter is set.
		mList.addHeaderView(headview,null,true);
		mList.setOnItemClickListener(this);
		mList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// State 0 is SCROLL_STATE_IDLE: once scrolling stops, the keyboard and the reply
				// box are closed.
				if(scrollState==0){
					//滚动listview关闭软键盘
					SystemUtils.hideKeybord(ActivityDetailBuy.this);
					//关闭评论编辑框
					dismissReply();
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		rl_contact = (RelativeLayout) findViewById(R.id.rl_contact);
		btn_contact = (Button) findViewById(R.id.btn_avatar_contact);
		btn_contact.setOnClickListener(contactListener);
		tv_message = (TextView) findViewById(R.id.detail_message);
		tv_message.setOnClickListener(listenerMessage);
		
		img_message = (ImageView) findViewById(R.id.detail_message_logo);
		img_message.setOnClickListener(listenerMessage);
		tv_avatartips = (TextView) headview.findViewById(R.id.avatar_tips);
		tv_avatartips.setVisibility(View.GONE);
	}
	/**
	 * 点击我要留言，留言显示
	 */
	View.OnClickListener listenerMessage = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clearing tag_replyer makes the next comment go to the post itself rather than reply
			// to a commenter.
			tag_replyer="";
			String nick = contentData.getTruename();
			// The hint is the reply prefix string followed by the poster's name.
			et_replyer.setHint(getResources().getString(R.string.comment_huifu)+nick);
			showReply();
		}
	};
	
	public void showReply(){
		rl_replyer.setVisibility(View.VISIBLE);
		// Opens the reply bar and gives et_replyer the keyboard.
		SystemUtils.showKeyboard(this, et_replyer);
	}
	public void dismissReply(){
		// Hiding the reply bar also clears any typed text.
		rl_replyer.setVisibility(View.GONE);
		et_replyer.setText(null);
	}
	AddShareAndCollect.CollectListener isCollectListener = new AddShareAndCollect.CollectListener() {
		// Called by AddShareAndCollect to switch the collect icon between the pressed and normal
		// images.
		public void iscollect(boolean iscollect) {
			if(iscollect){
				img_logo_collect.setImageDrawable(getResources().getDrawable(R.drawable.shouc_p));
			}else{
				img_logo_collect.setImageDrawable(getResources().getDrawable(R.drawable.shouc_n));
			}
		};
	};
	/**
	 * 底部评论监听器
	 */
	View.OnClickListener commitListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
				// Empty input only shows a toast. Otherwise the comment is sent with the current
				// anonymity flag and tag_replyer as the reply target, which is empty for a reply
				// to the post.
				if(!TextUtils.isEmpty(et_replyer.getText())){
					commitComment(user.getUserName(),contentData.getUsername(),contentData.getItemid(), hidden, contentData.getTitle(), et_replyer.getText().toString(), tag_replyer);
				}else{
					MyToast.makeText(ActivityDetailBuy.this, 1, null, "评论不能为空",0);
					MyToast.show();
				}
		}
	};
	/**
	 * 收藏监听
	 */
	View.OnClickListener collectListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// shareAndCollect is created by the first load, so this listener relies on that load
			// having finished.
			shareAndCollect.addCollectorShare(1, 0);
		}
	};
	/**
	 * 查看发布者信息
	 */
	View.OnClickListener contactListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
				// Opens the poster's profile dialog by username, or shows a toast when the post
				// has no username.
				if(!TextUtils.isEmpty(contentData.getUsername())){
					ShowInfoController showInfoController = new ShowInfoController(ActivityDetailBuy.this,getSupportFragmentManager());
					showInfoController.showInfoDialogFragment(null, contentData.getUsername(), null);
				}else{
					MyToast.makeText(ActivityDetailBuy.this, 1, null, "用户不存在",0);
					MyToast.show();
				}
		}
	};
	/**
	 * 标记可删除评论位置的回调接口
	 */
	public interface DeleteComment{
		public void delete(int position);
	}
	/**
	 * Receives positions from CommentAdapter and records them as deletable; duplicates are not
	 * filtered out.
	 */
	DeleteComment  commentListener = new DeleteComment() {
		public void delete(int position) {
			listCanDel.add(position);
		};
	};
	/**
	 * 举报
	 */
	View.OnClickListener reportListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the report screen with the post's item id under the "id" extra.
			Intent intent = new Intent();
			intent.setClass(ActivityDetailBuy.this, ActivityReport.class);
			intent.putExtra("id", contentData.getItemid());
			startActivity(intent);
		}
	};
	/**
	 * 提交评论
	 */
	public void commitComment(final String userName,final String itemUsername,final int itemId,final int hidden,final String title ,final String content,final String replyer){
		// The dialog opens before the background work starts. It is closed by a successful reload,
		// by the timeout callback, or by a -1 result; the error callback leaves it open.
		showDialog();
		ThreadPoolManager.getInstance().execute(new EasyRunnable() {
			@Override
			protected void runBody(Object... params) {
				Map<String, Object> mParms = new HashMap<String, Object>();
				mParms.put("username", userName);
				mParms.put("item_username", itemUsername);
				mParms.put("itemid", itemId);
				mParms.put("hidden", hidden);
				mParms.put("title", title);
				mParms.put("content", content);
				mParms.put("content", content);
				// replyer is sent only when replying to a specific commenter.
				if(!TextUtils.isEmpty(replyer)){
					mParms.put("replyer", replyer);
				}
				mParms.put("op", getResources().getString(R.string.inf_buy_comment));
				httpHelper.post(mParms, Status.class, new TaoPengYouListener<Status>() {
					@Override
					public void onError(int requestId, int ajaxStatusCode, String error) {
					}
					@Override
					public void onGetData(int requestId, final Status object) {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// The reply box closes whatever the server answers.
								dismissReply();
								if(object!=null){
									// On success the page is reloaded, and that reload goes
									// through the non-first branch of initData. The number is
									// shown whole at once because the user has now commented.
									if(object.getStatus()==1||object.getStatus()==0){//状态1和0都表示成功
										loadData();//重新回调网络
										tag_replyer = "";
										et_replyer.setText("");
										et_replyer.setHint(getResources().getString(R.string.comment_huifu));
										phoneVisible(true);//显示手机号码
									}else if(object.getStatus() == -1){
										myPd.dismiss();
										MyToast.makeText(ActivityDetailBuy.this, 1, null, getResources().getString(R.string.toast_comment_add_fail),0);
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
	 * 关闭求购的提交操作
	 * @param itemid
	 * @param status
	 */
	private void changeBugStatus(final int itemid,final int status){
		// Sends is_finish for the item. Only status 1 flips the local state: an open post
		// (btnOffStatus 1) sends 1, and on success btnOffStatus becomes 0 and the finished logo
		// appears.
		ThreadPoolManager.getInstance().execute(new EasyRunnable() {
			@Override
			protected void runBody(Object... params) {
				HashMap<String, Object> param = new HashMap<String,Object>();
				param.put("itemid", itemid);
				param.put("is_finish", status);
				param.put("op", getString(R.string.inf_buy_update));
				httpHelper.post(param, Status.class, new TaoPengYouListener<Status>() {
					@Override
					public void onError(int requestId, int ajaxStatusCode, String error) {
					}
					@Override
					public void onGetData(int requestId, Status object) {
						if(object.getStatus()==1){
							runOnUiThread(new Runnable() {
								public void run() {
									if(btnOffStatus==0){
										btnOffStatus=1;
										btnOff.setBackgroundResource(R.drawable.offapply_n);
										imgFinish.setVisibility(View.INVISIBLE);
									}else{
										btnOffStatus=0;
										btnOff.setBackgroundResource(R.drawable.offapply_p);
										imgFinish.setVisibility(View.VISIBLE);
									}
								};
							});
							
						}
					}
				});
			}
		});
	}
	
	/**
	 * 删除评论的提交操作
	 * @param username
	 * @param itemid
	 */
	public void deleteComment(final String username,final int itemid){
			// Reports the server's answer by toast (1 success, -1 failure, 2 a third message; any
			// other status shows nothing). The list row is removed by the caller without waiting
			// for this answer.
			ThreadPoolManager.getInstance().execute(new EasyRunnable() {
				@Override
				protected void runBody(Object... params) {
					Map<String, Object> mParms = new HashMap<String, Object>();
					mParms.put("username", username);
					mParms.put("itemid", itemid);
					mParms.put("op", getResources().getString(R.string.inf_del_comment));
					httpHelper.post(mParms, Status.class, new TaoPengYouListener<Status>() {
						@Override
						public void onError(int requestId, int ajaxStatusCode, String error) {
						}
						@Override
						public void onGetData(int requestId, Status object) {
							if(object!=null){
								if(object.getStatus()==1){
									MyToast.makeText(ActivityDetailBuy.this, 1, null, getString(R.string.toast_comment_delete_success),0);
									MyToast.show();
								}else if(object.getStatus()==-1){
									MyToast.makeText(ActivityDetailBuy.this, 1, null, getString(R.string.toast_comment_delete_fail),0);
									MyToast.show();
								}else if(object.getStatus()==2){
									MyToast.makeText(ActivityDetailBuy.this, 1, null, getString(R.string.toast_comment_delete_program),0);
									MyToast.show();
								}
							}
						}
					});
				}
			});
	}
	/**
	 * 拨打电话统计
	 * @param id
	 * @param username
	 */
	private void logPhoneCall(final int id,final String username) {
		// Counts a phone call for this item. The result is not used, and URL decoding is switched
		// on in the shared helper first.
		ThreadPoolManager.getInstance().execute(new EasyRunnable() {
			@Override
			protected void runBody(Object... params) {
				HashMap<String, Object> mParms = new HashMap<String, Object>();
				mParms.put("op", getResources().getString(R.string.inf_contact_stat));
				mParms.put("itemid", id);
				mParms.put("username", username);
				// "buy" is the same category string that is given to AddShareAndCollect for this
				// screen.
				mParms.put("cate", "buy");
				httpHelper.setIsNeedUrlDec(true);
				httpHelper.post(mParms, Status.class, new TaoPengYouListener<Status>() {
					@Override
					public void onError(int requestId, int ajaxStatusCode, String error) {
					}
					@Override
					public void onGetData(int requestId, Status object) {
						if(object!=null){
							if(object.getStatus()==1){
							}
						}
					}
				});
			}
		});
		
	}
	
	/**
	 * id is an index into commentData with the header already excluded. The dialog always offers
	 * "copy"; "delete" is added only if listCanDel holds id.
	 */
	private void setLongClick(final int id) {
			final DetailApplyItemComment deleteData =  commentData.get(id);
			final String username = deleteData.getUsername();
			final int itemid = deleteData.getItemid();
			final String content = deleteData.getContent();
			final GetTipsView dialogTips = new GetTipsView(this);
		
			List<String> btnNames = new ArrayList<String>();
			btnNames.add("复制内容");
			List<View.OnClickListener> onclicks = new ArrayList<View.OnClickListener>();
			onclicks.add(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ClipboardManager clip = (ClipboardManager)getSystemService(ActivityDetailBuy.this.CLIPBOARD_SERVICE);//获取剪贴板管理器
	        		clip.setText(content);
					dialogTips.dismissDialog();
				}
			});
			//能不能删除如果可以就显示
			for (int listId : listCanDel) {
				// Only the first matching entry adds a delete option, so a duplicate position
				// still gives a single button.
				if(id==listId){
					btnNames.add("删除");
					onclicks.add(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							deleteComment(username, itemid);//删除评论
							// After a delete, later positions shift down by one: with [1,3,4] and
							// id 3, the 4 becomes 3, then the old 3 is removed, leaving [1,3].
							for (int i = listCanDel.size() - 1; i >= 0; i--) {
								int canDel = listCanDel.get(i);
								if (canDel == id) {
									listCanDel.remove(i);
								} else if (canDel > id) {
									listCanDel.set(i, canDel - 1);
								}
							}
							// The row leaves the adapter at once, before the server's result
							// arrives.
							mAdapter.deleteItem(id);
							dialogTips.dismissDialog();
						}
					});
					break;
				}
			}
			
			dialogTips.showDialog(btnNames.size(), "请选择", btnNames, onclicks);
	}

	
	public boolean onItemLongClick(android.widget.AdapterView<?> parent,View view, final int position, long id) {
		// The row id is used as the comment index; returning false reports the long press as not
		// consumed.
		setLongClick((int)id);
		return false;
	}

	public void onItemClick(android.widget.AdapterView<?> parent,
			View view, final int position, long id) {
		//点击进入回复页面
		if(mList.getHeaderViewsCount()!=0&&position<mList.getHeaderViewsCount()){
		}else{
			// With one header, list position 3 maps to comment index 2.
			int i = position - mList.getHeaderViewsCount();
			// Tapping your own comment opens the copy/delete options; tapping someone else's opens
			// a reply addressed to their username.
			if(commentData.get(i).getUsername().equals(user.getUserName())){
				setLongClick(i);
			}else{
				showReply();
				tag_replyer = commentData.get(i).getUsername();
				String nick = commentData.get(i).getNickname();
				et_replyer.setHint(getResources().getString(R.string.comment_huifu)+nick);
			}
		}
	}
	
}
