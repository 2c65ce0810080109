/*
 * Shows one supply listing in a full-screen dialog. The caller passes in a DetialBuyItem and click
 * handlers through the setters, and onCreateView reads them once to fill the header, text rows,
 * price, origin and phone row, hiding each row whose value is empty. The thumbnail fields are
 * gathered into matching small and large URL lists and handed to a child DetailImageShowFragment.
 * Tapping the call button dials the number and then logs the call to the server on a pool thread.
 * The item and listeners are read only while the view is built, so the setters must run before the
 * dialog is shown; only changeCollectView also updates a view that already exists.
 */
package com.obrenia.taoquanzi.fragment.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.util.provider.data.Status;
import com.android.util.thread.EasyRunnable;
import com.androidquery.AQuery;
import com.obrenia.common.ui.fragment.dialog.BaseDialogFragment;
import com.obrenia.common.ui.widget.GuideBar;
import com.obrenia.common.ui.xlistview.TimeInterval;
import com.obrenia.taoquanzi.ContextUtils;
import com.obrenia.taoquanzi.MyApplication;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.ThreadPoolManager;
import com.obrenia.taoquanzi.controller.DetialSellController;
import com.obrenia.taoquanzi.data.DetialBuyItem;
import com.obrenia.taoquanzi.data.User;
import com.obrenia.taoquanzi.fragment.DetailImageShowFragment;
import com.obrenia.taoquanzi.http.TaoPengYouHttpHelper;
import com.obrenia.taoquanzi.http.TaoPengYouListener;
import com.obrenia.taoquanzi.utils.GetSmallUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DetailSupplyDialogFragment extends BaseDialogFragment {
	private GuideBar bar;
	private ImageView img_head;
	private Button btn_contact;
	private TextView txt_truename;
	private TextView txt_addtime;
	private TextView txt_title;
	private TextView txt_linkman;
	private TextView txt_linkphone;
	private TextView txt_description;
	private TextView txt_read_count;
	private TextView txt_collect;
	
	private Button btn_phone_call;
	private RelativeLayout imageContainer;
	private LinearLayout ll_linkman;
	private RelativeLayout ll_linkphone;
	private TextView txt_price;
	private LinearLayout ll_price;
	private LinearLayout ll_origin;
	private TextView tv_origin;
	private User user;

	private View.OnClickListener headListener;
	private View.OnClickListener barRightListen;
	private View.OnClickListener btnCollect;
	
	/**
	 * Called after the back button dismisses the dialog; it may stay null.
	 */
	private DetialSellController.onDetailFinish listener;

	/**
	 * These two lists run in parallel: the entry at index i of smallImageUrl is the reduced URL of
	 * the full image at index i of bigImageUrl. Both are recreated in every onCreateView, so
	 * entries never pile up when the view is rebuilt.
	 */
	private List<String> bigImageUrl;
	private List<String> smallImageUrl;
	private TaoPengYouHttpHelper httpHelper;

	private DetialBuyItem info;
	/**
	 * Read in onCreateView to pick the first icon; changeCollectView keeps it in step after that.
	 */
	private boolean isCollect;
	private ImageView shouchang;
	/**
	 * The default 0 puts a fixed label before the title; any other value shows the title on its
	 * own.
	 */
	private int type = 0;
	
	public void setType(int type){
		this.type = type;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A non-floating light theme without a title bar replaces the usual dialog frame.
		setStyle(BaseDialogFragment.STYLE_NORMAL,android.R.style.Theme_Light_NoTitleBar);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View convertView = inflater.inflate(R.layout.item_detail_supply, null);
		MyApplication ap = MyApplication.getInstance();
		// The current user, whose user name is sent with each logged phone call.
		user = ap.getUser_2();
		bigImageUrl = new ArrayList<String>();
		smallImageUrl = new ArrayList<String>();
		// Used only by logPhoneCall.
		httpHelper = new TaoPengYouHttpHelper(ContextUtils.getInstance().getContext());
		bar = (GuideBar) convertView
				.findViewById(R.id.guide_bar_supply_detail);
		// Back dismisses the dialog first and then tells the finish listener, if there is one.
		bar.setOnLeftViewClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				if(listener != null){
					listener.finish();
				}
			}
		});
		// The right-bar, head and collect listeners are attached only here, so they must be set
		// before the view is created.
		if (barRightListen != null) {
			bar.setOnRightViewClickListener(barRightListen);
		}
		
		img_head = (ImageView) convertView.findViewById(R.id.img_head);
		if (headListener != null) {
			img_head.setOnClickListener(headListener);
		}
		txt_truename = (TextView) convertView.findViewById(R.id.txt_nick);
		txt_addtime = (TextView) convertView.findViewById(R.id.txt_time);
		txt_title = (TextView) convertView.findViewById(R.id.detail_item_title);
		txt_linkphone = (TextView) convertView.findViewById(R.id.detail_linkphone);
		txt_linkman = (TextView) convertView.findViewById(R.id.detail_linkman);
		txt_description = (TextView) convertView.findViewById(R.id.detail_description);
		txt_read_count = (TextView) convertView.findViewById(R.id.detail_read_count);
		txt_collect = (TextView) convertView.findViewById(R.id.detail_collect);
		shouchang = (ImageView) convertView.findViewById(R.id.detail_collect_logo);
		// Picks the first collect icon from isCollect: the pressed drawable when collected, the
		// normal one otherwise.
		if (isCollect) {
			shouchang.setImageDrawable(getResources().getDrawable(R.drawable.shouc_p));
		} else {
			shouchang.setImageDrawable(getResources().getDrawable(R.drawable.shouc_n));
		}
		if(btnCollect != null){
			txt_collect.setOnClickListener(btnCollect);
			shouchang.setOnClickListener(btnCollect);
		}
		ll_linkman = (LinearLayout) convertView.findViewById(R.id.ll_linkman);
		ll_linkphone = (RelativeLayout) convertView.findViewById(R.id.ll_invisible_linkphone);
		imageContainer = (RelativeLayout) convertView.findViewById(R.id.container_image);
		tv_origin = (TextView) convertView.findViewById(R.id.tv_origin);
		ll_origin = (LinearLayout) convertView.findViewById(R.id.ll_origin);
		btn_phone_call = (Button) convertView.findViewById(R.id.detail_phonecall);
		ll_price = (LinearLayout) convertView.findViewById(R.id.ll_price);
		txt_price = (TextView) convertView.findViewById(R.id.tv_price);
		btn_contact = (Button) convertView.findViewById(R.id.btn_contact);
		// The contact button shares the head image's listener.
		btn_contact.setOnClickListener(headListener);
		AQuery aq = new AQuery(ContextUtils.getInstance().getContext());
		// With no item, every view keeps its layout defaults and no images are loaded.
		if (info != null) {
			//头像
			if (!TextUtils.isEmpty(info.getAvatarpic())) {
				aq.id(img_head).image(info.getAvatarpic(), false, true, 0, R.drawable.default_avator);
			} else {
				img_head.setImageResource(R.drawable.default_avator);
			}
			
			//truename
			if (!TextUtils.isEmpty(info.getTruename())) {
				txt_truename.setText(info.getTruename());
			} else {
				txt_truename.setVisibility(View.GONE);
			}

			// 地址
			if (!TextUtils.isEmpty(info.getOrigin())) {
				tv_origin.setText(info.getOrigin());
			} else {
				ll_origin.setVisibility(View.GONE);
			}
			
			
			//添加时间
			if (!TextUtils.isEmpty(info.getAddtime())) {
				// Shown as an interval worked out by TimeInterval, not as the raw string.
				txt_addtime.setText(TimeInterval.getInterval(info.getAddtime()));
			} else {
				txt_addtime.setVisibility(View.GONE);
			}
			
			//Title
			if (!TextUtils.isEmpty(info.getTitle())) {
				// type 0 gets the label prefix; any other value shows the plain title.
				if(type == 0){
					txt_title.setText("供应："+info.getTitle());
				}else{
					txt_title.setText(info.getTitle());
				}
			} else {
				txt_title.setVisibility(View.GONE);
			}
			
			
			//Linkman
			if (!TextUtils.isEmpty(info.getTruename())) {
				// The linkman row reuses the truename, so it hides together with the name above
				// when that value is empty.
				txt_linkman.setText(info.getTruename());
			} else {
				ll_linkman.setVisibility(View.GONE);
			}
			
			//Linkphone
			if (!TextUtils.isEmpty(info.getTelephone())) {
				txt_linkphone.setText(info.getTelephone());
				// The call listener is attached only when a telephone exists; otherwise the whole
				// phone row is hidden.
				btn_phone_call.setOnClickListener(new View.OnClickListener() {
	                
		            @Override
		            public void onClick(View v) {
		                if (info.getTelephone() != null){
		                	  // ACTION_CALL dials straight away instead of opening the dialer,
		                	  // which Android allows only with the CALL_PHONE permission.
		                	  Intent intent = new Intent(Intent.ACTION_CALL,
		                              Uri.parse("tel:" + info.getTelephone()));
		                      getActivity().startActivity(intent);
		                      // Logged after the call is started, with the item id and the current
		                      // user's name.
		                      logPhoneCall(info.getItemid(), user.getUserName());
		                }
		            }
		        });
			} else {
				ll_linkphone.setVisibility(View.GONE);
			}
			
			//description
			if (!TextUtils.isEmpty(info.getIntroduce())) {
				txt_description.setText(info.getIntroduce());
			} else {
				txt_description.setVisibility(View.GONE);
			}
			
			//浏览次数
			if (!TextUtils.isEmpty(info.getHits())) {
				// A missing hit count shows 0 instead of hiding the counter.
				txt_read_count.setText(info.getHits());
			} else {
				txt_read_count.setText("0");
			}
			
			//价格
			if (!TextUtils.isEmpty(info.getPrice())) {
				txt_price.setText(info.getPrice());
			} else {
				ll_price.setVisibility(View.GONE);
			}
			
			// Each of the six thumb fields that is not empty adds one entry to both lists, in
			// field order, so gaps close up. With thumb and thumb2 set and thumb1 empty, the lists
			// hold two entries: index 0 for thumb and index 1 for thumb2.
			if (!TextUtils.isEmpty(info.getThumb()) &&!info.getThumb().equals("")) {
				String urlThumb = GetSmallUrl.getInstance().getUrl(
						ContextUtils.getInstance().getContext(), info.getThumb());
				smallImageUrl.add(urlThumb);
				bigImageUrl.add(info.getThumb());
			}
			
			if (!TextUtils.isEmpty(info.getThumb1()) && !info.getThumb1().equals("")) {
				String urlThumb1 = GetSmallUrl.getInstance().getUrl(
						ContextUtils.getInstance().getContext(), info.getThumb1());
				smallImageUrl.add(urlThumb1);
				bigImageUrl.add(info.getThumb1());
			}
			
			if (!TextUtils.isEmpty(info.getThumb2()) && !info.getThumb2().equals("")) {
				String urlThumb2 = GetSmallUrl.getInstance().getUrl(
						ContextUtils.getInstance().getContext(), info.getThumb2());
				smallImageUrl.add(urlThumb2);
				bigImageUrl.add(info.getThumb2());
			}
			
			if (!TextUtils.isEmpty(info.getThumb3()) && !info.getThumb3().equals("")) {
				String urlThumb3 = GetSmallUrl.getInstance().getUrl(
				ContextUtils.getInstance().getContext(), info.getThumb3());
				smallImageUrl.add(urlThumb3);
				bigImageUrl.add(info.getThumb3());
			}
			
			if (!TextUtils.isEmpty(info.getThumb4()) && !info.getThumb4().equals("")) {
				String urlThumb4 = GetSmallUrl.getInstance().getUrl(
				ContextUtils.getInstance().getContext(), info.getThumb4());
				smallImageUrl.add(urlThumb4);
				bigImageUrl.add(info.getThumb4());
			}
			
			if (!TextUtils.isEmpty(info.getThumb5()) && !info.getThumb5().equals("")) {
				String urlThumb5 = GetSmallUrl.getInstance().getUrl(
				ContextUtils.getInstance().getContext(), info.getThumb5());
				smallImageUrl.add(urlThumb5);
				bigImageUrl.add(info.getThumb5());
			}
			// The image child fragment is created only when at least one thumbnail exists.
			if (smallImageUrl != null && smallImageUrl.size() > 0) {
				DetailImageShowFragment fragment = new DetailImageShowFragment();
				fragment.setUrl(smallImageUrl);
				fragment.setBigImageUrl(bigImageUrl);
				// It replaces whatever sits in the image container, so the child lives inside this
				// dialog's own layout.
				getChildFragmentManager().beginTransaction().replace(imageContainer.getId(), fragment).commit();
			}
			// This check runs after the telephone check, so is_open_phone alone decides whether
			// the phone row shows. A value of 1 shows the row even if the earlier branch hid it,
			// and any other value hides it.
			if (1 == info.getIs_open_phone()) {
				ll_linkphone.setVisibility(View.VISIBLE);
			} else {
				ll_linkphone.setVisibility(View.GONE);
			}
		}
		return convertView;
	}


	/**
	 * Reports a phone call to the server away from the UI thread. It posts the op name taken from
	 * resources, the item id, the user name and the fixed category sell. Neither the reply nor an
	 * error changes anything on screen.
	 */
	private void logPhoneCall(final int id,final String username) {
		ThreadPoolManager.getInstance().execute(new EasyRunnable() {
			
			@Override
			protected void runBody(Object... params) {
				HashMap<String, Object> mParms=new HashMap<String, Object>();
				mParms.put("op", getResources().getString(R.string.inf_contact_stat));
				mParms.put("itemid", id);
				mParms.put("username", username);
				mParms.put("cate", "sell");
				httpHelper.setIsNeedUrlDec(true);
				httpHelper.post(mParms, Status.class, new TaoPengYouListener<Status>() {

					@Override
					public void onError(int requestId, int ajaxStatusCode,
							String error) {
						
					}

					@Override
					public void onGetData(int requestId, Status object) {
						if (object != null) {
							int status=object.getStatus();
							switch (status) {
							case 1:
								
								break;

							default:
								break;
							}
						}
					}
				});
				
			}
		});
	}
	

	private void showPhoto(int index) {

		PhotoViewFragment fragment = new PhotoViewFragment();
		fragment.setUrlList(bigImageUrl);
		fragment.setPointIndex(index);
		fragment.setRightViewIsVisible(false);
		fragment.setShowPhotoType(1);
		fragment.show(getChildFragmentManager(), "show_photoview2");
	}
	

	public void setHeadImgListenseter(View.OnClickListener listener) {
		headListener = listener;
	}

	/**
	 * The item to display; it must be set before the view is created, because onCreateView reads
	 * it only once.
	 */
	public void setInformation(DetialBuyItem info) {
		this.info = info;
	}

	/**
	 * Before onCreateView, only the flag is stored because shouchang is still null; after that,
	 * the icon also switches at once.
	 */
	public void changeCollectView(boolean isCollect) {
		this.isCollect = isCollect;
		if(shouchang != null){
			if (isCollect) {
				shouchang.setImageDrawable(getResources().getDrawable(R.drawable.shouc_p));
			} else {
				shouchang.setImageDrawable(getResources().getDrawable(R.drawable.shouc_n));
			}
		}
		
	}
	
	public void setBarRightListener(View.OnClickListener barRightListen) {
		this.barRightListen = barRightListen;
	}
	
	/**
	 * One listener serves both the collect text and its icon.
	 */
	public void setCollectListener(View.OnClickListener listener) {
		this.btnCollect = listener;
	}
	
	public void setFinishListener(DetialSellController.onDetailFinish finishlistener){
		this.listener = finishlistener;
	}
}
