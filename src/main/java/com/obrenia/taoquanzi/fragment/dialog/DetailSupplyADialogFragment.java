/*
 * Shows the full-screen detail page of one supply item that it fetches from the server. The caller
 * sets the item id, user name and fragment manager through setParams, plus any optional listeners,
 * before the dialog shows. onCreateView inflates the layout and binds the views, then calls
 * getData, which posts the request on the thread pool and hands the result back to the UI. A good
 * result goes through init, which stores the item and builds the share, collect and profile
 * handlers, and then through initData, which copies the item's fields into the views. The progress
 * bar stays visible and the content hidden until a response or the timeout arrives.
 */
package com.obrenia.taoquanzi.fragment.dialog;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.util.provider.data.Status;
import com.android.util.thread.EasyRunnable;
import com.androidquery.AQuery;
import com.obrenia.common.ui.fragment.dialog.BaseDialogFragment;
import com.obrenia.common.ui.xlistview.TimeInterval;
import com.obrenia.taoquanzi.ContextUtils;
import com.obrenia.taoquanzi.MyApplication;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.ThreadPoolManager;
import com.obrenia.taoquanzi.controller.DetialSellController;
import com.obrenia.taoquanzi.controller.DisscoverController;
import com.obrenia.taoquanzi.controller.ShowInfoController;
import com.obrenia.taoquanzi.data.DetialBuyItem;
import com.obrenia.taoquanzi.data.User;
import com.obrenia.taoquanzi.fragment.DetailImageShowFragment;
import com.obrenia.taoquanzi.http.TaoPengYouHttpHelper;
import com.obrenia.taoquanzi.http.TaoPengYouListener;
import com.obrenia.taoquanzi.utils.AddShareAndCollect;
import com.obrenia.taoquanzi.utils.GetSmallUrl;
import com.obrenia.taoquanzi.widget.MyToast;
import com.obrenia.taoquanzi.widget.ProgressGuideBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetailSupplyADialogFragment   extends BaseDialogFragment{
	private TextView txt_read_count;
	private TextView txt_description;
	private TextView txt_collect,txt_title,txt_linkphone,txt_linkman;
	private ImageView img_head;
	private  LinearLayout ll_linkman;
	/**
	 * Both strings are loaded from resources in onCreateView and sent as the "op" value: the first
	 * for the detail request, the second for the phone-call log.
	 */
	private String inf_sell_detail,inf_contact_stat;
	private RelativeLayout ll_linkphone ,imageContainer;
	private TextView txt_truename,txt_addtime,tv_origin;
	private LinearLayout ll_origin,ll_price;
	//拨打电话
	private Button btn_phone_call,btn_contact;
	private TextView txt_price;
	private ProgressGuideBar bar;
	/**
	 * The item from the last good response, set by init through setInformation; initData reads it
	 * and returns early in effect when it is null.
	 */
	private DetialBuyItem info;
	private Handler handler = new Handler();
	private TaoPengYouHttpHelper httpHelper;
	/**
	 * bigImageUrl and smallImageUrl are filled together in initData, so the same index holds the
	 * full and reduced URL of one picture.
	 */
	private List<String> bigImageUrl;
	private List<String> smallImageUrl;
	/**
	 * The listener the back button calls; init fills it from finishlistener, which
	 * setFinishlistener stores before any data exists.
	 */
	private DetialSellController.onDetailFinish listener;
	private int itemid;
	private String username ;
	private FragmentManager fm;
	private ScrollView scrollview;
	/**
	 * These handlers are stored by init and only attached to views later in initData, so init must
	 * run first.
	 */
	private View.OnClickListener barRightListen,headListener,btnCollect;
	/**
	 * Stored by setErrorListener and passed back unchanged to errorListener when the server
	 * answers with status -1.
	 */
	private int position;
	private DisscoverController.onErrorInfoListener errorListener;
	private ImageView shouchang;
	private Drawable shoucp,shoucn;
	private DetialSellController.onDetailFinish finishlistener;
	private User user;
	private AddShareAndCollect shareAndCollect;
	private boolean isCollect;
	/**
	 * 0 puts the supply prefix in front of the title; any other value shows the title alone.
	 */
	private int type = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Style 0 with a light, no-title theme, so the dialog fills the screen like a normal page.
		setStyle(0, android.R.style.Theme_Light_NoTitleBar);
	}
	 public void setType(int type){
	 	this.type = type;
	 }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View convertView = inflater.inflate(R.layout.item_detail_supply, null);
		shoucp = getResources().getDrawable(R.drawable.shouc_p);
		shoucn = getResources().getDrawable(R.drawable.shouc_n);
	    inf_sell_detail = getResources().getString(R.string.inf_sell_detail);
	    inf_contact_stat = getResources().getString(R.string.inf_contact_stat);
	    user = MyApplication.getInstance().getUser_2();
		bigImageUrl=new ArrayList<String>();
		smallImageUrl=new ArrayList<String>();
		httpHelper =new TaoPengYouHttpHelper(ContextUtils.getInstance().getContext());
		initView(convertView);
		// itemid and username must already be set by setParams, because the request is sent as
		// soon as the view is built.
		getData(itemid,username);
		return convertView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing the callback unhooks each drawable from the view that used it;
		// changeCollectView would set null images after this point.
		if (shoucn != null) {
			shoucn.setCallback(null);
			shoucn = null;
		}
		if (shoucp != null) {
			shoucp.setCallback(null);
			shoucp = null;
		}
	}
	
	private void initData(){
		if(null!=barRightListen)
			bar.setOnRightViewClickListener(barRightListen);
		
		if(null!= headListener)
			img_head.setOnClickListener(headListener);
		
		if(isCollect){
			shouchang.setImageDrawable(shoucp);
		}else{
			shouchang.setImageDrawable(shoucn);
		}
		
		if(btnCollect!= null){
			txt_collect.setOnClickListener(btnCollect);
			shouchang.setOnClickListener(btnCollect);		
		}
		// The contact button shares the avatar handler, so both open the poster's profile.
		btn_contact.setOnClickListener(headListener);
		
		AQuery aq = new AQuery(ContextUtils.getInstance().getContext());
		if(info!=null){
			if(!TextUtils.isEmpty(info.getAvatarpic())){
				// Loads the avatar through AQuery with memory and file caching off and a target
				// width of 200, falling back to the default avatar.
				aq.id(img_head).image(info.getAvatarpic(), false, false, 200, R.drawable.default_avator);
			}else{
				img_head.setImageResource(R.drawable.default_avator);
			}
			
			if(!TextUtils.isEmpty(info.getTruename())){
				txt_truename.setText(info.getTruename());
			}else{
				txt_truename.setVisibility(View.GONE);
			}

			if(!TextUtils.isEmpty(info.getOrigin())){
				tv_origin.setText(info.getOrigin());
			}else{
				ll_origin.setVisibility(View.GONE);
			}
			
			if(!TextUtils.isEmpty(info.getAddtime())){
				txt_addtime.setText(TimeInterval.getInterval(info.getAddtime()));
			}else{
				txt_addtime.setVisibility(View.GONE);
			}
			
			if(!TextUtils.isEmpty(info.getTitle())){
				// Example: title "X" with type 0 shows the prefixed "供应：X"; with type 1 it shows
				// "X".
				if(type == 0){
					txt_title.setText("供应："+info.getTitle());
				}else{
					txt_title.setText(info.getTitle());
				}
			}else{
				txt_title.setVisibility(View.GONE);
			}
			
			if(!TextUtils.isEmpty(info.getTruename())){
				txt_linkman.setText(info.getTruename());
			}else{
				ll_linkman.setVisibility(View.GONE);
			}
			// The row's final visibility is set again by the is_open_phone check at the end, so
			// this branch only decides the number text and the call handler.
			if(!TextUtils.isEmpty(info.getTelephone())){
				txt_linkphone.setText(info.getTelephone());
				
				//拨打电话
				btn_phone_call.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(info.getTelephone()!=null){
						    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+info.getTelephone()));
						    startActivity(intent);
						    // Logs the call for this item under the current user's name once the
						    // dial intent has started.
						    logPhoneCall(info.getItemid(),user.getUserName());
						}
					}
				});
			}else{
				ll_linkphone.setVisibility(View.GONE);
			}
			
			if(!TextUtils.isEmpty(info.getIntroduce())){
				txt_description.setText(info.getIntroduce());
			}else{
				txt_description.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(info.getHits())) {
				txt_read_count.setText(info.getHits());
			}
			else {
				// A missing hit count shows as "0" rather than hiding the field.
				txt_read_count.setText("0");
			}
			
			if(!TextUtils.isEmpty(info.getPrice())){
				txt_price.setText(info.getPrice());
			}else{
				ll_price.setVisibility(View.GONE);
			}
			
			// The six thumb slots are checked in order and only non-empty ones are appended.
			// Example: thumb and thumb2 set but thumb1 empty gives lists of size 2, with index 0
			// from thumb and index 1 from thumb2.
			if(!TextUtils.isEmpty(info.getThumb())&&!info.getThumb().equals("")){
				String urlThumb = GetSmallUrl.getInstance().getUrl(ContextUtils.getInstance().getContext(), info.getThumb());
				smallImageUrl.add(urlThumb);
				bigImageUrl.add(info.getThumb());
			}
			
			if(!TextUtils.isEmpty(info.getThumb1())&&!info.getThumb1().equals("")){
				String urlThumb1 = GetSmallUrl.getInstance().getUrl(ContextUtils.getInstance().getContext(), info.getThumb1());
				smallImageUrl.add(urlThumb1);
				bigImageUrl.add(info.getThumb1());
			}
			
			if(!TextUtils.isEmpty(info.getThumb2())&&!info.getThumb2().equals("")){
				String urlThumb2 = GetSmallUrl.getInstance().getUrl(ContextUtils.getInstance().getContext(), info.getThumb2());
				smallImageUrl.add(urlThumb2);
				bigImageUrl.add(info.getThumb2());
			}
			
			if(!TextUtils.isEmpty(info.getThumb3())&&!info.getThumb3().equals("")){
				String urlThumb3 = GetSmallUrl.getInstance().getUrl(ContextUtils.getInstance().getContext(), info.getThumb3());
				smallImageUrl.add(urlThumb3);
				bigImageUrl.add(info.getThumb3());
			}
			
			if(!TextUtils.isEmpty(info.getThumb4())&&!info.getThumb4().equals("")){
				String urlThumb4 = GetSmallUrl.getInstance().getUrl(ContextUtils.getInstance().getContext(), info.getThumb4());
				smallImageUrl.add(urlThumb4);
				bigImageUrl.add(info.getThumb4());
			}
			
			if(!TextUtils.isEmpty(info.getThumb5())&&!info.getThumb5().equals("")){
				String urlThumb5 = GetSmallUrl.getInstance().getUrl(ContextUtils.getInstance().getContext(), info.getThumb5());
				smallImageUrl.add(urlThumb5);
				bigImageUrl.add(info.getThumb5());
			}
		
			// The image gallery child fragment is only placed in the container when at least one
			// picture exists; otherwise the container keeps its layout content.
			if(smallImageUrl != null && smallImageUrl.size()>0){
				DetailImageShowFragment fragment = new DetailImageShowFragment();
				fragment.setUrl(smallImageUrl);
				fragment.setBigImageUrl(bigImageUrl);
				getChildFragmentManager().beginTransaction().replace(imageContainer.getId(), fragment).commit();
			}
				
			// is_open_phone has the last word: 1 shows the phone row, any other value hides it,
			// whatever the telephone check above did.
			if (1==info.getIs_open_phone()) {
				ll_linkphone.setVisibility(View.VISIBLE);
			}
			else {
				ll_linkphone.setVisibility(View.GONE);
			}
		}
	}

	private void initView(View convertView){
		bar = (ProgressGuideBar)convertView.findViewById(R.id.guide_bar_supply_detail);
		// Back dismisses the dialog first and then tells the finish listener, if one was set.
		bar.setOnLeftViewClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if(listener!=null)
					listener.finish();
			}
		});
		img_head = (ImageView) convertView.findViewById(R.id.img_head);
		txt_truename = (TextView) convertView.findViewById(R.id.txt_nick);
		txt_addtime = (TextView)convertView.findViewById(R.id.txt_time);
		txt_title = (TextView) convertView.findViewById(R.id.detail_item_title);
		txt_linkphone = (TextView) convertView.findViewById(R.id.detail_linkphone);
		txt_linkman = (TextView) convertView.findViewById(R.id.detail_linkman);
		txt_description = (TextView) convertView.findViewById(R.id.detail_description);
		txt_read_count = (TextView) convertView.findViewById(R.id.detail_read_count);
		txt_collect = (TextView) convertView.findViewById(R.id.detail_collect);
		shouchang = (ImageView)convertView.findViewById(R.id.detail_collect_logo);
		ll_linkman = (LinearLayout) convertView.findViewById(R.id.ll_linkman);
		ll_linkphone = (RelativeLayout) convertView.findViewById(R.id.ll_invisible_linkphone);
		imageContainer = (RelativeLayout) convertView.findViewById(R.id.container_image);
		tv_origin = (TextView) convertView.findViewById(R.id.tv_origin);
		ll_origin = (LinearLayout) convertView.findViewById(R.id.ll_origin);
		btn_phone_call = (Button)convertView.findViewById(R.id.detail_phonecall);
		ll_price = (LinearLayout) convertView.findViewById(R.id.ll_price);
		txt_price = (TextView) convertView.findViewById(R.id.tv_price);
		btn_contact = (Button) convertView.findViewById(R.id.btn_contact);
		scrollview = (ScrollView) convertView.findViewById(R.id.scrollview);
		// The content stays invisible behind the progress bar until onGetData reveals it; the
		// error and timeout paths only stop the progress bar.
		scrollview.setVisibility(View.INVISIBLE);
		bar.setProgressBarVisible(true);
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	/**
	 * Runs on the UI thread once data arrives. It stores the item, creates the share and collect
	 * helper for category "sell" and maps is_collect 0 or 1 to the flag; any other value leaves
	 * isCollect as it was.
	 */
	public void init(DetialBuyItem info) {
		setInformation(info);
		shareAndCollect = new AddShareAndCollect(ContextUtils.getInstance().getContext(), "sell", info.getItemid(), isCollectListener, null,null, info,null);
		if(info.getIs_collect() == 0){
			isCollect = false;
		}
		
		if(info.getIs_collect() == 1){
			isCollect = true;
		}
		// The icon view already exists at this point because initView ran in onCreateView.
		changeCollectView(isCollect);
		if(finishlistener != null){
			// Copies the listener stored earlier into the one the back button actually calls.
			this.setFinishListener(finishlistener);
		}
		this.setBarRightListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				shareAndCollect.getShareItem(getActivity(),2);
			}
		});
		this.setCollectListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareAndCollect.addCollectorShare(1,2);
			}
		});

		this.setHeadImgListenseter( new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// An empty poster name shows a toast instead; the profile dialog uses the fragment
				// manager given to setParams.
				if(!TextUtils.isEmpty(info.getUsername())){
					ShowInfoController showInfoController =  new ShowInfoController(getActivity(),fm);
					showInfoController.showInfoDialogFragment(null, info.getUsername(),null);
				}else{
					MyToast.makeText(getActivity(), 1, null, "用户不存在",0);
					MyToast.show();
				}
			}
		});
	}
	/**
	 * Builds the request map from the item id, user name and detail op and posts it from a pool
	 * thread. The helper also receives the main-thread handler and runOutTime, which is the
	 * slow-network path.
	 */
	public void getData(final int itemid,final String username) {
		ThreadPoolManager.getInstance().execute(new EasyRunnable() {

			@Override
			protected void runBody(Object... params) {
				Map<String, Object> mParms =new HashMap<String, Object>();
				mParms.put("itemid", itemid);
				mParms.put("username", username);
				mParms.put("op", inf_sell_detail);
				httpHelper.setIsNeedHtmlDec(true);
				httpHelper.post(mParms, DetialBuyItem.class,new TaoPengYouListener<DetialBuyItem>() {
					@Override
					public void onError(int requestId, int ajaxStatusCode,String error) {
						post(new Runnable() {
							@Override
							public void run() {
								bar.setProgressBarVisible(false);
							}
						});
					}

					@Override
					public void onGetData(int requestId, final DetialBuyItem data) {
						post(new Runnable() {
							@Override
							public void run() {
								bar.setProgressBarVisible(false);
								scrollview.setVisibility(View.VISIBLE);
								if (data != null) {
									// Status -1 goes to the error listener with the stored
									// position and skips init, so the page stays empty; a null
									// response does the same without calling anyone.
									if(data.getStatus() == -1){
										if(errorListener != null){
											errorListener.onError(position);
										}
									}else{
										// init must come before initData, because initData reads
										// info and the listeners that init sets.
										init(data);
										initData();
									}
								}
							}
						});
					}
				},handler,runOutTime);
			}
		});
	}
	/**
	 * Stops the progress bar and shows a toast about the slow network; it does not reveal the
	 * content or retry.
	 */
	private  Runnable runOutTime =new Runnable() {
		@Override
		public void run() {
			bar.setProgressBarVisible(false);
			MyToast.makeText(getActivity(), 1, null, "汗~~网络太差了,爷赶紧换个网络环境吧", 0);
			MyToast.show();
		}
	};
	/**
	 * Only stores the listener; init later copies it into the active one through
	 * setFinishListener.
	 */
	public void setFinishlistener(DetialSellController.onDetailFinish finishlistener){
		this.finishlistener = finishlistener;
	}

	public  void setErrorListener(int position,
			DisscoverController.onErrorInfoListener errorListener) {
		this.position = position;
		this.errorListener = errorListener;
	}
	
	/**
	 * Must be called before the dialog creates its view, since onCreateView sends the request with
	 * these values and the profile handler uses fm.
	 */
	public void setParams(int itemid,String username,FragmentManager fm){
		this.itemid =itemid;
		this.username =username;
		this.fm = fm;
	}
	
	/**
	 * Records a phone contact for the item under category "sell" on a pool thread; the response
	 * and any error are not acted on.
	 */
	private void  logPhoneCall(final int id,final String username) {
		ThreadPoolManager.getInstance().execute(new EasyRunnable() {
			@Override
			protected void runBody(Object... params) {
				HashMap<String, Object> mParms = new HashMap<String, Object>();	
				mParms.put("op", inf_contact_stat);
				mParms.put("itemid", id);
				mParms.put("username", username);
				mParms.put("cate","sell");
				httpHelper.setIsNeedUrlDec(true);
				httpHelper.post(mParms, Status.class,
						new TaoPengYouListener<Status>() {
					@Override
					public void onError(int requestId,
							int ajaxStatusCode,
							String error) {
					}
					@Override
					public void onGetData(int requestId,
							final Status object) {
						if (object!=null && object.getStatus()==1) {
							
						}
					}
				});
			}
		});
	}
	
	/**
	 * Opens the full-size viewer over bigImageUrl, starting at the given index, as a child dialog.
	 */
	private void showPhoto(int index) {
		PhotoViewFragment fragment = new PhotoViewFragment();
		fragment.setUrlList(bigImageUrl);
		fragment.setPointIndex(index);
		fragment.setRightViewIsVisible(false);
		fragment.setShowPhotoType(1);
		fragment.show(getChildFragmentManager(), "show_photoview2");
	}
	public void setHeadImgListenseter(View.OnClickListener listener){
		headListener =listener;
	}
	public void setInformation(DetialBuyItem info){
		this.info = info;
	}


	public void changeCollectView(boolean isCollect) {
		this.isCollect = isCollect;
		// shouchang is null before the view exists, so only the flag is stored then; initData
		// applies the matching icon later.
		if(shouchang != null){
			if (isCollect) {
				shouchang.setImageDrawable(shoucp);
			}else {
				shouchang.setImageDrawable(shoucn);
			}
		}
	}

	public void setBarRightListener(View.OnClickListener listener) {
		barRightListen = listener;
	}

	public void setCollectListener(View.OnClickListener listener) {
		btnCollect = listener;
	}
	/**
	 * Sets the active back-button listener directly, unlike setFinishlistener, which only stores
	 * one for init.
	 */
	public void setFinishListener(
			DetialSellController.onDetailFinish finishlistener) {
		listener = finishlistener;
	}
	/**
	 * Called by the share and collect helper with the new collected state, keeping the icon and
	 * the flag in step.
	 */
	AddShareAndCollect.CollectListener isCollectListener = new AddShareAndCollect.CollectListener() {
		@Override
		public void iscollect(boolean result) {
				changeCollectView(result);
				isCollect = result;
		}
	};
}
