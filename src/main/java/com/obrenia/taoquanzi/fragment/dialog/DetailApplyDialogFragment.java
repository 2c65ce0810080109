/*
 * Shows one buy request as a full-screen dialog. A list header holds the poster's avatar, name,
 * time, title, amount, contact, phone, place, origin and up to six images; below it is a comment
 * list driven by an adapter the host supplies, with a reply bar at the bottom. The setters for the
 * item, the head listener, the bar listeners and the collect listener only store a field, so they
 * must be called before the view is created; onCreateView reads them once through init, getContent
 * and setListner. When the viewer posted the item, a button toggles its finished state through an
 * HTTP post on the shared thread pool. The result flips btnOffStatus on the UI thread. Pressing
 * the call button dials the stored number and reports the call to the server in the same way.
 */
package com.obrenia.taoquanzi.fragment.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.util.provider.data.Status;
import com.android.util.thread.EasyRunnable;
import com.androidquery.AQuery;
import com.kyleduo.switchbutton.SwitchButton;
import com.obrenia.common.ui.fragment.dialog.BaseDialogFragment;
import com.obrenia.common.ui.widget.GuideBar;
import com.obrenia.taoquanzi.ContextUtils;
import com.obrenia.taoquanzi.MyApplication;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.ThreadPoolManager;
import com.obrenia.taoquanzi.activity.ActivityReport;
import com.obrenia.taoquanzi.adapter.CommentAdapter;
import com.obrenia.taoquanzi.controller.DetailApplyController;
import com.obrenia.taoquanzi.data.DetailApplyItem;
import com.obrenia.taoquanzi.data.DetailApplyItemComment;
import com.obrenia.taoquanzi.data.DetailApplyItemContent;
import com.obrenia.taoquanzi.data.User;
import com.obrenia.taoquanzi.fragment.DetailImageShowFragment;
import com.obrenia.taoquanzi.http.TaoPengYouHttpHelper;
import com.obrenia.taoquanzi.http.TaoPengYouListener;
import com.obrenia.taoquanzi.utils.GetSmallUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DetailApplyDialogFragment extends BaseDialogFragment {

	private GuideBar bar;
	private TextView txt_nick, txt_time, txt_title, txt_description, txt_logo_collect,
			txt_count,txt_linkphone_incomplete,txt_linkphone_complete,
			txt_linkman,txt_collect,tv_delivery_place,tv_origin;
	private CheckBox box;
	private SwitchButton btn_toggle;
	private RelativeLayout rlBtnOff;
	private Button btnOff;
	private ImageView img_head, img_logo_collect,iv_report,imgFinish;
	private ListView list;
	private Button btn_phone_call,btn_replyer, btn_contact,btn_commit;
	private TextView tv_report, tv_case;
	private EditText et_replyer;
	private RelativeLayout ll_phone_complete,imageContainer,rl_comment_bottom;
	private RelativeLayout rl_replyer;
	private String content;
	private View headview, convertView;
	private LinearLayout ll_time,ll_count,ll_linkman,ll_phone_incomplete,ll_delivery_place,ll_origin;
	private View.OnClickListener barLeftListener, barRightListener,
			headListener, commitOnclick,collectListener;
	private CommentAdapter adapter;
	private AQuery aq;
	private Boolean readPower = false;
	private boolean isOpen = false, isCollect = false;
	private DetailApplyItem info;
	private DetailApplyItemContent contentData;
	private List<DetailApplyItemComment> commentData;
	private DetailApplyController.GetCommetListener commentLinstener;
	private List<String> smallImageUrl;
	/**
	 * Value returned by getHiddenType. It is "0" while the checkbox is checked and before the box
	 * is ever touched, and "1" once it is unchecked.
	 */
	private String hidden = "0";
	private List<String> bigImageUrl;
	/**
	 * btnOffStatus holds the is_finish value the finish button will send next, not the current
	 * state. STATUS_ON (0) means the item is finished now and a press reopens it; STATUS_OFF (1)
	 * means a press marks it finished.
	 */
	private static final int STATUS_ON = 0;
	private static final int STATUS_OFF = 1;
	private int btnOffStatus = STATUS_ON;

	private User user;
	private AdapterView.OnItemLongClickListener longClickListener;
	private TaoPengYouHttpHelper httpHelper;
	private AdapterView.OnItemClickListener itemClickListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the normal dialog style with a light theme that has no title bar.
		setStyle(STYLE_NORMAL,
				android.R.style.Theme_Light_NoTitleBar);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Both layouts are inflated without a parent; headview later becomes the list header
		// inside convertView.
		convertView = inflater.inflate(R.layout.item_detail_apply, null);
		headview = inflater.inflate(R.layout.headview_detail_apply, null);
		// The image lists are recreated on every view creation, so getContent, which only appends
		// to them, starts from empty each time.
		bigImageUrl = new ArrayList<String>();
		smallImageUrl = new ArrayList<String>();
		httpHelper = new TaoPengYouHttpHelper(ContextUtils.getInstance().getContext());
		init();

		MyApplication ap = MyApplication.getInstance();
		// The signed-in user is compared with the poster in getContent. It also supplies the
		// username for call logging and the default reply hint.
		user = ap.getUser_2();

		aq = new AQuery(ContextUtils.getInstance().getContext());
		// Content and comments are bound only when setInformation was called before the view was
		// created; otherwise the header keeps its layout defaults.
		if (info != null) {
			contentData = info.getContent();
			commentData = info.getComment();
			getContent();
			getComment();
		}
		// Runs after init because it attaches the stored listeners and the adapter to views that
		// init looked up.
		setListner();
		return convertView;
	}

	public void init(){
		ll_time = (LinearLayout)headview.findViewById(R.id.ll_time);
		ll_count = (LinearLayout)headview.findViewById(R.id.ll_count);
		ll_linkman = (LinearLayout)headview.findViewById(R.id.ll_linkman);
		ll_linkman = (LinearLayout)headview.findViewById(R.id.ll_linkman);
		ll_phone_incomplete = (LinearLayout)headview.findViewById(R.id.ll_invisible_linkphone);
		ll_phone_complete = (RelativeLayout)headview.findViewById(R.id.ll_visible_linkphone);
		txt_nick = (TextView) headview.findViewById(R.id.detail_nick);
		txt_time = (TextView) headview.findViewById(R.id.detail_time);
		txt_title = (TextView) headview.findViewById(R.id.detail_item_title);
		txt_count = (TextView) headview.findViewById(R.id.detail_count);
		txt_linkman = (TextView) headview.findViewById(R.id.detail_linkman);

		tv_report = (TextView)headview.findViewById(R.id.tv_report);
		iv_report = (ImageView)headview.findViewById(R.id.iv_report);
		// Both report views open ActivityReport with the item id, so contentData must be set by
		// the time either is tapped.
		tv_report.setOnClickListener(reportListener);
		iv_report.setOnClickListener(reportListener);

		txt_linkphone_incomplete = (TextView) headview.findViewById(R.id.detail_linkphone);
		txt_linkphone_complete = (TextView) headview.findViewById(R.id.detail_linkphone_complete);

		txt_description = (TextView) headview.findViewById(R.id.detail_description);
		txt_collect = (TextView) headview.findViewById(R.id.detail_read_count);
		txt_logo_collect = (TextView) headview.findViewById(R.id.detail_collect);

		img_head = (ImageView) headview.findViewById(R.id.detail_head);
		// headListener is read only here and for btn_contact, so setHeadImgListenseter has an
		// effect only when it is called before onCreateView.
		if (headListener != null)
			img_head.setOnClickListener(headListener);

		img_logo_collect = (ImageView) headview.findViewById(R.id.detail_collect_logo);

		btn_phone_call = (Button)headview.findViewById(R.id.detail_phonecall);

		bar = (GuideBar) convertView.findViewById(R.id.guide_bar_apply_detail);

		list = (ListView) convertView.findViewById(R.id.detail_list);
		list.setDivider(ContextUtils.getInstance().getContext().getResources().getDrawable(R.drawable.job_divide));
		// The header is added before any setAdapter call in setListner or setAdapter, which older
		// Android versions require for addHeaderView. It takes list position 0, so comment rows
		// start at position 1.
		list.addHeaderView(headview);

		imgFinish = (ImageView)headview.findViewById(R.id.detail_finish_logo);

		imageContainer = (RelativeLayout)headview.findViewById(R.id.container_image);

		tv_delivery_place = (TextView)headview.findViewById(R.id.tv_delivery_place);
		tv_origin = (TextView)headview.findViewById(R.id.tv_origin);

		ll_delivery_place = (LinearLayout)headview.findViewById(R.id.ll_delivery_place);
		ll_origin  = (LinearLayout)headview.findViewById(R.id.ll_origin);
		btnOff = (Button)headview.findViewById(R.id.btn_off);
		btnOff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the value in btnOffStatus as the new is_finish for this item. The button's
				// look changes only after the server answers.
				changeBugStatus(contentData.getItemid(), btnOffStatus);
			}
		});

		rlBtnOff = (RelativeLayout)headview.findViewById(R.id.rl_btn_off);

		rl_replyer = (RelativeLayout) convertView.findViewById(R.id.replyer_comment);
		btn_replyer = (Button) convertView.findViewById(R.id.btn_replyer);
		et_replyer = (EditText) convertView.findViewById(R.id.et_replyer);
		tv_case = (TextView) convertView.findViewById(R.id.tv_case);

		tv_case.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissReply();
			}
		});


		btn_contact = (Button)headview.findViewById(R.id.btn_contact);
		btn_contact.setOnClickListener(headListener);

		box = (CheckBox) convertView.findViewById(R.id.checkbox);
		box.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					hidden = "0";
				} else {
					hidden = "1";
				}

			}
		});

	}


	View.OnClickListener reportListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(ContextUtils.getInstance().getContext(), ActivityReport.class);
			intent.putExtra("id",contentData.getItemid());
			startActivity(intent);
		}
	};

	/**
	 * Comment rows come from the adapter given to setAdapter. This method only makes the list
	 * visible when the item carried a comment list, even an empty one.
	 */
	public void getComment() {
		if (commentData != null) {
			list.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Fills the header from contentData; for most fields an empty value hides that field's row or
	 * text instead of showing a blank. It also collects the image URLs, chooses the collect icon
	 * and, when the viewer is the poster, shows the finish button.
	 */
	public void getContent() {
		if (contentData != null) {
			if (!TextUtils.isEmpty(contentData.getAvatarpic()))
				aq.id(img_head).image(contentData.getAvatarpic(),
						false, true, 0, R.drawable.default_avator);
			else
				img_head.setImageResource(R.drawable.default_avator);

			// A non-null username decides visibility, but the text shown is the real-name field.
			if (contentData.getUsername() != null)
				txt_nick.setText(contentData.getTruename());
			else
				txt_nick.setVisibility(View.GONE);

			if (!TextUtils.isEmpty(contentData.getAddtime()))
				txt_time.setText(contentData.getAddtime());
			else
				ll_time.setVisibility(View.GONE);

			if (!TextUtils.isEmpty(contentData.getTitle())) {
				txt_title.setText("求购："+contentData.getTitle());
			} else
				txt_title.setVisibility(View.GONE);

			// An empty amount, or exactly "0", shows the fixed placeholder word instead of a
			// number.
			if (!TextUtils.isEmpty(contentData.getAmount()) && !"0".equals(contentData.getAmount()) )
				txt_count.setText(contentData.getAmount());
			else
				txt_count.setText("若干");

			if (!TextUtils.isEmpty(contentData.getTruename()))
				txt_linkman.setText(contentData.getTruename());
			else
				ll_linkman.setVisibility(View.GONE);

			if (!TextUtils.isEmpty(contentData.getTelephone())){
				// The masked number keeps the first three characters and adds eight asterisks,
				// e.g. "12345678" becomes "123********"; with fewer than three characters only the
				// asterisks show. The full number goes into the hidden row that setIsOpenPhone
				// reveals.
				String number = (contentData.getTelephone().length()>=3?contentData.getTelephone().substring(0,3):"") +"********";
				txt_linkphone_incomplete.setText(number);
				txt_linkphone_complete.setText(contentData.getTelephone());
			}else {
				// INVISIBLE rather than GONE, so the row keeps its space in the header.
				ll_phone_incomplete.setVisibility(View.INVISIBLE);
			}

			if (!TextUtils.isEmpty(contentData.getHits()) )
				txt_collect.setText(contentData.getHits());
			else
				txt_collect.setText("0");

			if (!TextUtils.isEmpty(contentData.getIntroduce())){
				txt_description.setText(contentData.getIntroduce());
			}else
				txt_description.setVisibility(View.GONE);


			// Each non-empty thumb field adds its small URL and its original URL at the same
			// index, in order thumb, then thumb1 to thumb5, so the two lists stay index-aligned.
			if (!TextUtils.isEmpty(contentData.getThumb())){
				String urlThumb = GetSmallUrl.getInstance().getUrl(ContextUtils.getInstance().getContext(),contentData.getThumb());
				smallImageUrl.add(urlThumb);
				bigImageUrl.add(contentData.getThumb());
			}

			if (!TextUtils.isEmpty(contentData.getThumb1())){
				String urlThumb1 = GetSmallUrl.getInstance().getUrl(ContextUtils.getInstance().getContext(),contentData.getThumb1());
				smallImageUrl.add(urlThumb1);
				bigImageUrl.add(contentData.getThumb1());
			}

			if (!TextUtils.isEmpty(contentData.getThumb2())){
				String urlThumb2 = GetSmallUrl.getInstance().getUrl(ContextUtils.getInstance().getContext(),contentData.getThumb2());
				smallImageUrl.add(urlThumb2);
				bigImageUrl.add(contentData.getThumb2());
			}
			if (!TextUtils.isEmpty(contentData.getThumb3())){
				String urlThumb3 = GetSmallUrl.getInstance().getUrl(ContextUtils.getInstance().getContext(),contentData.getThumb3());
				smallImageUrl.add(urlThumb3);
				bigImageUrl.add(contentData.getThumb3());
			}
			if (!TextUtils.isEmpty(contentData.getThumb4())){
				String urlThumb4 = GetSmallUrl.getInstance().getUrl(ContextUtils.getInstance().getContext(),contentData.getThumb4());
				smallImageUrl.add(urlThumb4);
				bigImageUrl.add(contentData.getThumb4());
			}
			if (!TextUtils.isEmpty(contentData.getThumb5())){
				String urlThumb5 = GetSmallUrl.getInstance().getUrl(ContextUtils.getInstance().getContext(),contentData.getThumb5());
				smallImageUrl.add(urlThumb5);
				bigImageUrl.add(contentData.getThumb5());
			}

			if (TextUtils.isEmpty(contentData.getThumb()) && TextUtils.isEmpty(contentData.getThumb1()) &&
					TextUtils.isEmpty(contentData.getThumb2())){

			}

			if (!TextUtils.isEmpty(contentData.getTelephone())){
				txt_linkphone_complete.setText(contentData.getTelephone());
			}

			if( contentData.getIs_finish() == 1){
				imgFinish.setVisibility(View.VISIBLE);
				btn_phone_call.setVisibility(View.INVISIBLE);
			}

			if (contentData.getIs_collect() == 1) {
				// Collect values other than 1 or 0 leave the layout's icon unchanged.
				img_logo_collect.setImageDrawable(getResources().getDrawable(R.drawable.shouc_p));
			} else if (contentData.getIs_collect() == 0) {
				img_logo_collect.setImageDrawable(getResources().getDrawable(R.drawable.shouc_n));
			}

			if (!TextUtils.isEmpty(contentData.getDelivery_place())) {
				tv_delivery_place.setText(contentData.getDelivery_place());
			} else
				ll_delivery_place.setVisibility(View.GONE);

			if (!TextUtils.isEmpty(contentData.getOrigin())) {
				tv_origin.setText(contentData.getOrigin());
			} else
				ll_origin.setVisibility(View.GONE);

			// The image fragment is attached only when at least one thumb existed; replace() keeps
			// a single child in imageContainer.
			if (smallImageUrl != null && smallImageUrl.size() > 0){
				DetailImageShowFragment fragment = new DetailImageShowFragment();
				fragment.setUrl(smallImageUrl);
				fragment.setBigImageUrl(bigImageUrl);
				getChildFragmentManager().beginTransaction().replace(imageContainer.getId(), fragment).commit();
			}

			// The finish toggle is shown only when the poster's username equals the signed-in
			// user's. An item with is_finish 1 gets the pressed background and STATUS_ON, so the
			// next press sends 0.
			if(contentData.getUsername() != null && contentData.getUsername().equals(user.getUserName()))
			{
				rlBtnOff.setVisibility(View.VISIBLE);
				if (contentData.getIs_finish() == 1){
					btnOff.setBackgroundResource(R.drawable.offapply_p) ;
					//on status
					btnOffStatus = STATUS_ON;
				}else{
					btnOffStatus = STATUS_OFF;
					btnOff.setBackgroundResource( R.drawable.offapply_n );
				}
			}
		}
	}

	/**
	 * Attaches the listeners stored by the setters. Bar and collect listeners are applied only
	 * here, so their setters must run before onCreateView.
	 */
	public void setListner() {

		bar.setOnLeftViewClickListener(barLeftListener);
		bar.setOnRightViewClickListener(barRightListener);
		if (commitOnclick != null) {
			btn_replyer.setOnClickListener(commitOnclick);
		}

		// Reapplies an earlier setIsOpenPhone(true) call that came before the phone views existed.
		if (isOpen) {
			setIsOpenPhone(isOpen);
		}

		if (collectListener != null) {
			img_logo_collect.setOnClickListener(collectListener);
			txt_logo_collect.setOnClickListener(collectListener);
		}

		btn_phone_call.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(contentData.getTelephone() != null){
					// ACTION_CALL places the call directly instead of opening the dialer. The call
					// is then reported to the server with the item id and the viewer's username.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + contentData.getTelephone()));
					startActivity(intent);
					logPhoneCall(contentData.getItemid(),user.getUserName());
				}
			}
		});

		if (bigImageUrl != null){
			
		}
		// An adapter given before the view existed is attached here; a later setAdapter call
		// attaches it directly.
		if (adapter != null) {
			list.setAdapter(adapter);
			setCommentListHeight();
		}

		if(longClickListener != null){
			list.setOnItemLongClickListener(longClickListener);
		}

		if(itemClickListener != null){
			list.setOnItemClickListener(itemClickListener);
		}

		// At rest with the last row visible, the reply bar shows; getCount includes the header, so
		// a header plus 3 comments gives 4 and the bar appears once position 3 is on screen. Any
		// other scroll state hides the bar and clears its text through dismissReply.
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						showReply();
					}
				} else {
					dismissReply();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	/**
	 * @param status 当前按钮的状态
	 */
	private void changeBugStatus(final int itemid, final int status) {
		// Runs on the shared thread pool, and the view change is posted to the UI thread through
		// the activity. Errors are ignored, so a failed request leaves the button as it was.
		ThreadPoolManager.getInstance().execute(new EasyRunnable() {
			@Override
			protected void runBody(Object... params){
				HashMap<String,Object> param = new HashMap<String ,Object>();
				param.put("itemid", itemid);
				param.put("is_finish",status);
				param.put("op", ContextUtils.getInstance().getContext().getString(R.string.inf_buy_update));
				httpHelper.post(param, Status.class, new TaoPengYouListener<Status>() {
					@Override
					public void onError(int requestId, int ajaxStatusCode, String error) {
					}

					@Override
					public void onGetData(int requestId, Status object) {
						if (object.getStatus() == 1) {
							final Activity activity = getActivity();
							// A null activity means the fragment is detached, so the result is
							// dropped.
							if (activity == null) {
								return;
							}
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Flips on success. STATUS_ON (the item was finished and 0 was
									// sent) becomes STATUS_OFF and hides the finished mark; the
									// other branch does the reverse.
									if (btnOffStatus == STATUS_ON){
										btnOffStatus = STATUS_OFF;
										btnOff.setBackgroundResource( R.drawable.offapply_n);
										imgFinish.setVisibility(View.INVISIBLE);
									}else{
										btnOffStatus = STATUS_ON;
										btnOff.setBackgroundResource( R.drawable.offapply_p);
										imgFinish.setVisibility(View.VISIBLE);

									}
								}
							});

						}

					}
				});
			}
		});
	}


	/**
	 * Reports a phone call to the server with a fixed "buy" category, on the thread pool; the
	 * response changes nothing on screen.
	 */
	private void logPhoneCall(final int id, final String username)
	{
		ThreadPoolManager.getInstance().execute(new EasyRunnable() {
			@Override
			protected void runBody(Object... params){
				HashMap<String,Object> mParms = new HashMap<String, Object>();
				mParms.put("op",getResources().getString(R.string.inf_contact_stat));
				mParms.put("itemid",id);
				mParms.put("username",username);
				mParms.put("cate","buy");
				// The URL-decoding flag is set on the same helper instance that changeBugStatus
				// also uses.
				httpHelper.setIsNeedUrlDec(true);
				httpHelper.post(mParms, Status.class, new TaoPengYouListener<Status>() {
					@Override
					public void onError(int requestId, int ajaxStatusCode, String error) {
					}

					@Override
					public void onGetData(int requestId, Status object) {
						if(object != null && object.getStatus() == 1){
						}
					}
				});
			}
		});
	}

	/**
	 * Must be called before the view is created, because onCreateView reads info only once.
	 */
	public void setInformation(DetailApplyItem data) {
		info = data;
	}

	/**
	 * Works before or after view creation: the listener is stored for setListner and applied at
	 * once if the button exists. A later showReply call with a listener replaces it on the button.
	 */
	public void setCommitOnClickListener(View.OnClickListener onClick) {
		commitOnclick = onClick;
		if (btn_replyer != null) {
			btn_replyer.setOnClickListener(commitOnclick);
		}

	}

	/**
	 * Before the views exist only the flag is stored; setListner applies it later.
	 */
	public void setIsOpenPhone(boolean open) {
		isOpen = open;
		if (open && ll_phone_complete!= null){
			ll_phone_complete.setVisibility(View.VISIBLE);
			ll_phone_incomplete.setVisibility(View.INVISIBLE);
		}
	}
	

	/**
	 * Attaches at once when the list exists; otherwise setListner attaches the stored adapter.
	 */
	public void setAdapter(CommentAdapter adapter) {
		this.adapter = adapter;
		if (list != null)
			list.setAdapter(adapter);
	}

	public void setCommentListHeight() {
	}

	public void setBarLeftOnClickListener(View.OnClickListener onClickListener) {
		barLeftListener = onClickListener;
	}

	public void setCollectListener(View.OnClickListener onclick) {
		collectListener = onclick;
	}

	public void setBarRightOnClickListener(
			View.OnClickListener onClickListener) {
		barRightListener = onClickListener;
	}

	/**
	 * Returns null until onCreateView has run.
	 */
	public EditText getMsgText() {
		if (et_replyer != null)
			return et_replyer;
		return null;
	}

	/**
	 * Only stored. init reads it, so it must be set before onCreateView.
	 */
	public void setHeadImgListenseter(View.OnClickListener listener) {
		this.headListener = listener;
	}

	/**
	 * Updates the icon if the view exists; before that only the field changes.
	 */
	public void changeCollectView(boolean isCollect) {
		this.isCollect = isCollect;
		if (img_logo_collect != null) {
			if (isCollect)
				img_logo_collect.setImageDrawable(getResources().getDrawable(R.drawable.shouc_p));
			else
				img_logo_collect.setImageDrawable(getResources().getDrawable(R.drawable.shouc_n));
		}
	}


	public String getHiddenType() {
		return hidden;
	}

	public void setFragmentLongOnClickListener(AdapterView.OnItemLongClickListener listener)
	{
		longClickListener = listener;
		if(list != null)
		{
			list.setOnItemLongClickListener(listener);
		}
	}

	public void setItemClick(AdapterView.OnItemClickListener listener){
		this.itemClickListener = listener;
		if(list != null){
			list.setOnItemClickListener(listener);
		}
	}

	/**
	 * Returns the typed reply, or null before the view exists.
	 */
	public String getReply(){
		if(et_replyer != null)
		 	return et_replyer.getText().toString();
		return null;

	}

	/**
	 * Can be called from any thread because the work is posted to the UI thread, but the fragment
	 * must be attached. An empty name makes the hint use the signed-in user's real name. The given
	 * listener replaces the send button's, so commitOnclick no longer applies until it is set
	 * again.
	 */
	public void showReply(final String name,final View.OnClickListener listener){

		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showReply();
				if (!TextUtils.isEmpty(name))
					et_replyer.setHint("回复"+name);
				else
					et_replyer.setHint("回复"+user.getTurename());
				et_replyer.requestFocus();
				btn_replyer.setOnClickListener(listener);
			}
		});
	}

	/**
	 * Only changes visibility, so it must run on the UI thread; the overload above posts it there.
	 */
	public void showReply(){
		rl_replyer.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the reply bar and clears any typed text on the UI thread. It is called on every
	 * non-idle scroll state and by the cancel text.
	 */
	public void dismissReply(){
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				rl_replyer.setVisibility(View.GONE);
					et_replyer.setText(null);

			}
		});
	}
}
