/*
 * Shows one recruitment posting in a full-screen dialog and lets the viewer call the poster, save
 * the posting or send a resume. The caller passes in the posting, the listeners and the saved
 * state through the setters, and onCreateView reads them once to fill the views and wire the
 * buttons. Sending a resume can take two rounds. The first request goes out with no resume id. If
 * the server answers -3, a popup lists the viewer's resumes. Picking one and confirming sends the
 * request again with that id. Placing a call also posts a call-count request on the thread pool.
 */
package com.obrenia.taoquanzi.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.obrenia.taoquanzi.activity.MyResumeListActivity;
import com.obrenia.taoquanzi.adapter.ResumeSelectAdapter;
import com.obrenia.taoquanzi.controller.DetailRecruitController;
import com.obrenia.taoquanzi.data.DetailRecruitItem;
import com.obrenia.taoquanzi.data.MyResumeForJob;
import com.obrenia.taoquanzi.data.MyResumeItem;
import com.obrenia.taoquanzi.data.User;
import com.obrenia.taoquanzi.http.TaoPengYouHttpHelper;
import com.obrenia.taoquanzi.http.TaoPengYouListener;
import com.obrenia.taoquanzi.widget.MyProgressBuilder;
import com.obrenia.taoquanzi.widget.MyToast;
import com.obrenia.taoquanzi.widget.ResumeSelectPopWindow;

import java.util.HashMap;

public class DetailRecruitDialogFragment extends BaseDialogFragment {
	
	// 标题
	private GuideBar bar;
	private TextView txt_title;
	
	
	// 人 信息
	private ImageView img_head;
	private TextView txt_truename,txt_addtime;
	
	// 公司
	private LinearLayout ll_company;
	private TextView txt_company;
	
	//招聘人数
	private LinearLayout ll_count;
	private TextView txt_count;
	
	//招聘地址
	private LinearLayout ll_address;
	private TextView txt_address;
	
	//联系人
	private LinearLayout ll_linkman;
	private TextView txt_linkman;
	
	//联系电话
	private RelativeLayout ll_linkphone;
	private TextView txt_linkphone;
	private Button btn_phone_call;
	
	//电子邮箱
	private LinearLayout ll_email;
	private TextView txt_email;
	
	//招聘简介
	private LinearLayout ll_job_recruit;
	private TextView txt_job_recruit;
	
	//阅读次数
	private LinearLayout ll_read_count;
	private TextView txt_read_count;
	
	//是否收藏
	private boolean isCollect = false;
	
	// 一键申请
	private Button btn_for_resume;
	
	//收藏
	private TextView txt_collect;
	private ImageView img_collect;
	
	//数据信息
	private DetailRecruitItem info;
	
	//用户信息
	private User user;
	
	//网络加载辅助类
	private TaoPengYouHttpHelper httpHelper;
	
	//进度条
	private Dialog mypd;
	
	private DetailRecruitController.onRecruitFinish finishlistener;
	
	private View.OnClickListener headListener;
	
	private View.OnClickListener barRightListen;
	
	private View.OnClickListener btnCollect;
	
	private ResumeSelectPopWindow resumeSelect;
	
	private ResumeSelectAdapter adapter;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Style 0 is the normal dialog style. The no-title light theme makes the dialog fill the
		// screen like a page.
		setStyle(0, android.R.style.Theme_Light_NoTitleBar);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		
		// Inflated with no parent, so the root's XML layout params are not resolved against the
		// container.
		View convertView = inflater.inflate(R.layout.item_detail_recruit, null);
		MyApplication ap = MyApplication.getInstance();
		// The user is read once here. Its user name is compared below whenever info is set, and is
		// sent with both the call-count and send-resume requests.
		user = ap.getUser_2();
		
		this.httpHelper = new TaoPengYouHttpHelper(ContextUtils.getInstance().getContext());
		btn_for_resume = (Button) convertView.findViewById(R.id.btn_forresume);
		
		bar = (GuideBar)convertView.findViewById(R.id.guide_bar_recruit_detail);
		// The back button closes the dialog first and then tells the finish listener, if one was
		// set.
		bar.setOnLeftViewClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				if(finishlistener != null){
					finishlistener.onfinish();
				}
			}
		});
		// These optional listeners are attached only if they were set before the view is created.
		// Setting them later has no effect on this view.
		if(barRightListen != null){
			bar.setOnRightViewClickListener(barRightListen);
		}
		
		txt_title = (TextView)convertView.findViewById(R.id.detail_item_title);					//标题
		txt_company = (TextView)convertView.findViewById(R.id.detail_company);					//公司
		txt_count = (TextView)convertView.findViewById(R.id.detail_people_count);				//人数
		txt_address = (TextView)convertView.findViewById(R.id.detail_address);					//地址
		txt_linkman = (TextView)convertView.findViewById(R.id.detail_linkman);					//联系人
		txt_email = (TextView)convertView.findViewById(R.id.detail_email);						//邮箱
		txt_linkphone = (TextView)convertView.findViewById(R.id.detail_linkphone);				//联系电话
		btn_phone_call = (Button)convertView.findViewById(R.id.detail_phonecall);				//拨打电话按钮
		txt_job_recruit = (TextView)convertView.findViewById(R.id.detail_job_recruit);			//招聘简介
		
		txt_read_count = (TextView)convertView.findViewById(R.id.detail_read_count);			//阅读次数
		
		
		ll_company = (LinearLayout)convertView.findViewById(R.id.ll_company);					//公司
		ll_count = (LinearLayout)convertView.findViewById(R.id.ll_people_count);				//人数
		ll_address = (LinearLayout)convertView.findViewById(R.id.ll_address);					//地址
		ll_linkman = (LinearLayout)convertView.findViewById(R.id.ll_linkman);					//联系人
		ll_linkphone = (RelativeLayout)convertView.findViewById(R.id.ll_linkphone);				//联系电话
		ll_email = (LinearLayout)convertView.findViewById(R.id.ll_email);						//邮箱
		ll_job_recruit = (LinearLayout)convertView.findViewById(R.id.ll_job_recruit);			//招聘简介
		
		img_collect = (ImageView)convertView.findViewById(R.id.detail_collect_logo);			//收藏
		
		img_head = (ImageView)convertView.findViewById(R.id.img_head);
		if(headListener != null){
			img_head.setOnClickListener(headListener);
		}
		txt_truename = (TextView)convertView.findViewById(R.id.txt_nick);
		txt_addtime = (TextView)convertView.findViewById(R.id.txt_time);
		
		txt_collect = (TextView)convertView.findViewById(R.id.detail_collect);					//收藏文字
		
		// Shows the saved state given before creation; later changes go through changeCollectView.
		if(isCollect){
			img_collect.setImageDrawable(getResources().getDrawable(R.drawable.shouc_p));
		}else{
			img_collect.setImageDrawable(getResources().getDrawable(R.drawable.shouc_n));
		}
		
		if(btnCollect != null){
			img_collect.setOnClickListener(btnCollect);
			txt_collect.setOnClickListener(btnCollect);
		}
		
		AQuery aq = new AQuery(ContextUtils.getInstance().getContext());
		
		if(info != null){
			
			if(!TextUtils.isEmpty(info.getAvatarpic())){
				// AQuery loads the avatar with the file cache on and the memory cache off, falling
				// back to the default avatar if loading fails.
				aq.id(img_head).image(info.getAvatarpic(), false, true, 0, R.drawable.default_avator);
			}else{
				img_head.setImageResource(R.drawable.default_avator);
			}
			
			if(!TextUtils.isEmpty(info.getTruename())){
				txt_truename.setText(info.getTruename());
			}else{
				txt_truename.setVisibility(View.INVISIBLE);
			}
			
			if(!TextUtils.isEmpty(info.getAddtime())){
				txt_addtime.setText(TimeInterval.getInterval(info.getAddtime()));
			}else{
				txt_addtime.setVisibility(View.INVISIBLE);
			}
			
			//标题
			if(!TextUtils.isEmpty(info.getTitle())){
				txt_title.setText("招聘："+info.getTitle());
			}else{
				txt_title.setVisibility(View.GONE);
			}
			
			//公司
			if(!TextUtils.isEmpty(info.getCompany())){
				txt_company.setText(info.getCompany());
			}else{
				ll_company.setVisibility(View.GONE);
			}
			
			//人数
			if(!TextUtils.isEmpty(info.getTotal())){
				// An empty total or "0" both show "若干". Any other value gets the unit appended, so
				// "5" shows as "5名".
				if(info.getTotal().equals("0")){
					txt_count.setText("若干");
				}else{
					txt_count.setText(info.getTotal()+"名");
				}
			}else{
				txt_count.setText("若干");
			}
			
			//地址
			if(!TextUtils.isEmpty(info.getAddress())){
				txt_address.setText(info.getAddress());
			}else{
				ll_address.setVisibility(View.GONE);
			}
			
			//联系人
			if(!TextUtils.isEmpty(info.getTruename())){
				txt_linkman.setText(info.getTruename());
			}else{
				ll_linkman.setVisibility(View.GONE);
			}
			
			//邮箱
			if(!TextUtils.isEmpty(info.getEmail())){
				txt_email.setText(info.getEmail());
			}else{
				ll_email.setVisibility(View.GONE);
			}
			
			//联系电话
			if(!TextUtils.isEmpty(info.getTelephone())){
				txt_linkphone.setText(info.getTelephone());
				// The call handler is installed only when a phone number exists.
				btn_phone_call.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(info.getTelephone() != null){
							// ACTION_CALL dials at once rather than opening the dialer. The call
							// is then counted on the server under the posting id and the viewer's
							// name.
							Intent intent=new Intent("android.intent.action.CALL",Uri.parse("tel:"+info.getTelephone()));
							getActivity().startActivity(intent);
							logPhoneCall(info.getItemid(), user.getUserName());
						}
					}
				});
			}else{
				ll_linkphone.setVisibility(View.GONE);
			}
			
			//招聘简介
			if(!TextUtils.isEmpty(info.getIntroduce())){
				txt_job_recruit.setText(info.getIntroduce());
			}else{
				ll_job_recruit.setVisibility(View.GONE);
			}
			
			//阅读次数
			if(!TextUtils.isEmpty(info.getHits())){
				txt_read_count.setText(info.getHits());
			}else{
				txt_read_count.setText("0");
			}
			
			// Viewers looking at their own posting get no call button, though the number row can
			// still show.
			if(user.getUserName().equals(info.getUsername())){
				btn_phone_call.setVisibility(View.INVISIBLE);
			}
			
			btn_for_resume.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// -1 means no resume has been chosen yet, so the request omits resume_id and
					// the server's status decides the next step.
					getResumeData(-1);
					
				}
			});
			
			//是否允许刊登手机
			if(1 == info.getIs_open_phone()){
				ll_linkphone.setVisibility(View.VISIBLE);
			}else{
				ll_linkphone.setVisibility(View.GONE);
			}
			
		}
		
		return convertView;
	}
	
	private void getResumeData(final int resume_id) {

		// The spinner is shown only for the confirmed second request. The first, id-less request
		// runs without it, yet its callbacks still call dismiss.
		mypd = MyProgressBuilder.createLoadingDialog(getActivity(), "正在发送");
		
		if(-1 != resume_id){
			mypd.show();
		}
		
		ThreadPoolManager.getInstance().execute(new EasyRunnable() {
			
			@Override
			protected void runBody(Object... params) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				// Every send uses op send_resume with the viewer and the posting id. The chosen
				// resume id is added only on the second round.
				map.put("op", "send_resume");
				map.put("username", user.getUserName());
				map.put("itemid", info.getItemid());
				if(-1 != resume_id){
					map.put("resume_id", resume_id);
				}
				httpHelper.setIsNeedUrlDec(true);
				httpHelper.post(map, MyResumeForJob.class, new TaoPengYouListener<MyResumeForJob>() {

					@Override
					public void onError(int requestId, int ajaxStatusCode, String error) {
						mypd.dismiss();
					}

					@Override
					public void onGetData(int requestId, MyResumeForJob object) {
						mypd.dismiss();
						if(object != null){
							// Status codes are handled as follows: -3 asks the viewer to choose a
							// resume, 1 means sent, -2 opens the resume list, and any other value
							// is shown as a failure. A null result only dismisses the spinner.
							if(object.getStatus() == -3){
								//选择简历
								
								showSelect(object);
								
							}else if(object.getStatus() == 1){
								
								MyToast.makeText(getActivity(), 1, null, "发送简历成功！", 0);
								MyToast.show();
								
							}else if(object.getStatus() == -2){
								
								// The dialog may have been closed while the request ran.
								if(getActivity() == null){
									return;
								}
								//到简历列表  create resume
								Intent intent = new Intent();
								intent.setClass(getActivity(), MyResumeListActivity.class);
								startActivity(intent);
								
							}else{
								
								//其他情况标识发送简历失败
								MyToast.makeText(getActivity(), 1, null, "发送简历失败！", 0);
								MyToast.show();
							}
						}
					}
				});
				
			}
		});
	}	
	
	/**
	 * 选择简历 
	 * 
	 */
	private void showSelect(MyResumeForJob data){
		resumeSelect = new ResumeSelectPopWindow(ContextUtils.getInstance().getContext());
		adapter = new ResumeSelectAdapter(ContextUtils.getInstance().getContext(), data.getList());
		// The popup is six sevenths of the title bar wide and is shown with an x offset of one
		// seventh. For a 700 px bar, 700/7*6 gives 600 px wide at offset 100. The integer division
		// floors any remainder.
		resumeSelect.init(bar.getWidth()/7*6, LinearLayout.LayoutParams.MATCH_PARENT, adapter, new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Marks the picked resume in the list, then asks for confirmation before sending
				// anything.
				MyResumeItem item = (MyResumeItem)parent.getItemAtPosition(position);
				adapter.setSelectId(item.getId());
				showDialog(item.getId());
			}
		}, new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				
			}
		});
		
		// Anchored to the title bar. The popup's dismiss listener is empty, so closing it does
		// nothing more.
		resumeSelect.showPopWindowAsLocation(bar, bar.getWidth()/7, 0);
		
	}
	
	
	private void showDialog(final int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),AlertDialog.THEME_HOLO_LIGHT);
		builder.setMessage(R.string.are_you_sure_resume);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// Confirming starts the second, id-carrying request and then closes the resume
				// popup. If the viewer cancels, the popup stays open for another pick.
				getResumeData(id);
				
				resumeSelect.dismiss();
			}
		});
		builder.setNegativeButton(R.string.no, null);
		AlertDialog adialog = builder.create();
		Window window = adialog.getWindow();
		adialog.setCanceledOnTouchOutside(true);
		// Replaces the window attributes with a default LayoutParams before the dialog is shown.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		window.setAttributes(params);
		adialog.show();
	}
	
	
	/**
	 *  打电话，记录拨打次数
	 * @param id
	 */
	private void logPhoneCall(final int  id, final String username){
		// Posts a call-count request on the thread pool. The op name comes from a string resource
		// and cate is fixed to "job". Both the error and the result are ignored.
		ThreadPoolManager.getInstance().execute(new EasyRunnable() {
			
			@Override
			protected void runBody(Object... params) {
				HashMap<String, Object> mParms = new HashMap<String, Object>();
				mParms.put("op", getResources().getString(R.string.inf_contact_stat));
				mParms.put("itemid", id);
				mParms.put("username", username);
				mParms.put("cate", "job");
				httpHelper.setIsNeedUrlDec(true);
				httpHelper.post(mParms, Status.class, new TaoPengYouListener<Status>() {

					@Override
					public void onError(int requestId, int ajaxStatusCode, String error) {
					}

					@Override
					public void onGetData(int requestId, Status object) {
						if(object != null) { 
							if(object.getStatus()==1){
								
							}
						} 
					}
				});
			}
		});
	}
	
	/**
	 * Stored only; it takes effect only if set before onCreateView runs.
	 */
	public void setHeadImgListenseter(View.OnClickListener listener){
		headListener = listener;
	}
	
	
	/**
	 * Must be set before the view is created. onCreateView reads it once, and the click handlers
	 * read it again later.
	 */
	public void setInformation(DetailRecruitItem info){
		this.info = info;
	}
	
	
	public void setBarRightListener(View.OnClickListener listener){
		barRightListen = listener;
	}
	
	
	public void setCollectListener(View.OnClickListener listener){
		btnCollect = listener;
	}
	
	/**
	 * Stores the new state and swaps the icon at once if the view exists. Otherwise onCreateView
	 * picks the icon from the stored value.
	 */
	public void changeCollectView(boolean isCollect){
		this.isCollect = isCollect;
		if(img_collect != null){
			if(isCollect){
				img_collect.setImageDrawable(getResources().getDrawable(R.drawable.shouc_p));
			}else{
				img_collect.setImageDrawable(getResources().getDrawable(R.drawable.shouc_n));
			}
		}
	}
	
	/**
	 * Invoked only when the title bar's back button closes the dialog.
	 */
	public void setFinishListener(DetailRecruitController.onRecruitFinish finishlistener){
		this.finishlistener = finishlistener;
	}
}
