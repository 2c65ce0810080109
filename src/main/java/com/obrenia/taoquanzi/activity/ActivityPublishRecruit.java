/*
 * Drives a screen for publishing a job-recruitment post. onCreate loads the current user and an
 * HTTP helper, and init wires the form views. Tapping the job field fetches categories on a pool
 * thread and shows them in a popup. The commit button first checks the agreement flag. getInfo
 * then copies and validates the fields into the txt_* members and starts a background task that
 * runs commitApply, which reads those same members on a worker thread and posts them. The myPd
 * loading dialog and the runnableUpdata task are shared by getInfo, setTips, the myRunnable
 * callback and the response callbacks, which hop back to the UI thread.
 */
package com.obrenia.taoquanzi.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.android.util.CommonDataVerify;
import com.android.util.DeviceUtils;
import com.android.util.SystemUtils;
import com.android.util.provider.data.Status;
import com.android.util.thread.EasyRunnable;
import com.obrenia.common.ui.activity.BaseFragmentActivity;
import com.obrenia.common.ui.widget.GuideBar;
import com.obrenia.taoquanzi.MyApplication;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.ThreadPoolManager;
import com.obrenia.taoquanzi.adapter.JobClassifyAdapter;
import com.obrenia.taoquanzi.data.ClassifyItem;
import com.obrenia.taoquanzi.data.ClassifyList;
import com.obrenia.taoquanzi.data.User;
import com.obrenia.taoquanzi.fragment.dialog.DialogAgreementPublish;
import com.obrenia.taoquanzi.http.TaoPengYouHttpHelper;
import com.obrenia.taoquanzi.http.TaoPengYouListener;
import com.obrenia.taoquanzi.utils.DataVerifyUtils;
import com.obrenia.taoquanzi.utils.EmojiFilter;
import com.obrenia.taoquanzi.utils.SharePreferenceUtils;
import com.obrenia.taoquanzi.widget.MyProgressBuilder;
import com.obrenia.taoquanzi.widget.MyToast;
import com.obrenia.taoquanzi.widget.ResumeJobPopWindow;
import com.obrenia.widget.FillInformation;

import java.util.HashMap;
import java.util.List;

public class ActivityPublishRecruit extends BaseFragmentActivity implements View.OnClickListener {
	private JobClassifyAdapter jobAdapter;
	private List<ClassifyItem> jobData;
	private EditText tv_job;			// 招聘岗位

	private FillInformation info_company; // 公司名称
	private FillInformation info_count; // 人数
	private FillInformation info_address; // 工作地点
	private FillInformation info_linkman; // 联系人
	private FillInformation info_linkphone;// 联系电话
	private FillInformation info_introduce; // 工作要求
	private FillInformation info_email; // 邮箱
	private Button btn_commit;// 提交按钮

	private GuideBar bar;
	
	private String txt_title;
	private String txt_company;
	private String txt_count;
	private String txt_address;
	private String txt_linkman;
	private String txt_linkphone;
	private String txt_introduce;
	private String txt_email;

	private User user;
	private CheckBox box;
	/**
	 * Mirrors the agreement checkbox through checkListener. It starts true, so publishing is
	 * allowed until the box is unchecked.
	 */
	private boolean isCheak = true;
	/**
	 * -1 means no category was picked, and commitApply then sends no catid.
	 */
	private int jobId = -1;
	private TaoPengYouHttpHelper httpHelper;
	private ResumeJobPopWindow JobPopWindows;
	
	private Dialog myPd;
	private EasyRunnable runnableUpdata;
	private CheckBox checkbox_phone;
	/**
	 * Set from the saved phone setting in init and by checkPhoneListener, and sent as
	 * is_open_phone 1 or 0.
	 */
	private boolean isCheckPhone = false;
	private Handler handler = new Handler();
	/**
	 * Handed, together with handler, to the publish request in commitApply. When run it stops the
	 * submit task, closes the loading dialog and shows a slow-network toast.
	 */
	private Runnable myRunnable = new Runnable() {
		
		@Override
		public void run() {
			runnableUpdata.stop();
			myPd.dismiss();
			MyToast.makeText(ActivityPublishRecruit.this, 1, null, "网络缓慢，请稍后再试." , 0);
			MyToast.show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_publish_recruit);
		MyApplication ap = MyApplication.getInstance();
		// init reads this user's name and mobile without a null check, so the application must
		// already hold a user here.
		user = ap.getUser_2();
		httpHelper = new TaoPengYouHttpHelper(this);
		init();
	}
	public void init(){
		tv_job = (EditText) findViewById(R.id.tv_job);
		// Each tap builds a fresh popup and re-requests the category list, so the popup appears
		// only after that request answers.
		tv_job.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JobPopWindows = new ResumeJobPopWindow(ActivityPublishRecruit.this);
				getJobType();
			}
		});
		info_company = (FillInformation) findViewById(R.id.recruit_company);
		info_company.setSingleline(true);
		info_count=(FillInformation)findViewById(R.id.recruit_people_count);
		info_count.setSingleline(true);
		// 2 and 3, set on the phone field below, are Android InputType's number and phone classes.
		info_count.setInputType(2);
		info_address=(FillInformation)findViewById(R.id.recruit_place);
		info_address.setSingleline(true);
		info_linkman=(FillInformation)findViewById(R.id.recruit_linkman);
		info_linkman.setSingleline(true);
		// Contact name and phone are prefilled from the profile but stay editable.
		if(user.getTurename() != null){
			info_linkman.setText(user.getTurename());
		}
		info_linkphone=(FillInformation)findViewById(R.id.recruit_linkphone);
		info_linkphone.setInputType(3);
		info_linkphone.setSingleline(true);
		if(user.getMobile() != null){
			info_linkphone.setText(user.getMobile());
		}
		info_email = (FillInformation) findViewById(R.id.recruit_email);
		info_email.setInputType(32);
		info_introduce=(FillInformation)findViewById(R.id.recruit_job_description);
		// Restores a saved draft description. A successful publish clears it in commitApply.
		if(SharePreferenceUtils.getInstance().getDescriptionRecruit() != null){
			info_introduce.setText(SharePreferenceUtils.getInstance().getDescriptionRecruit());
		}
		// The description field takes no focus. Tapping it opens ActivityDescription with request
		// code 1, and onActivityResult writes the edited text back.
		info_introduce.setIsFocus(false);
		info_introduce.setClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SystemUtils.hideKeybord(ActivityPublishRecruit.this);
				Intent intent = new Intent();
				intent.setClass(ActivityPublishRecruit.this, ActivityDescription.class);
				intent.putExtra("tag", "job");
				intent.putExtra("text", info_introduce.getText().toString());
				startActivityForResult(intent, 1);
			}
		});
		box = (CheckBox) findViewById(R.id.checkbox);
		box.setOnCheckedChangeListener(checkListener);
		
		checkbox_phone = (CheckBox) findViewById(R.id.checkbox_phone);
		checkbox_phone.setOnCheckedChangeListener(checkPhoneListener);
		if(SharePreferenceUtils.getInstance().getPhoneSetting()){
			isCheckPhone = true;
			checkbox_phone.setChecked(isCheckPhone);
		}
		btn_commit = (Button) findViewById(R.id.confirm_commit);
		btn_commit.setOnClickListener(this);

		bar = (GuideBar) findViewById(R.id.guide_bar_recruit);
		bar.setOnLeftViewClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		RelativeLayout rl_web = (RelativeLayout) findViewById(R.id.rl_web);
		rl_web.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogAgreementPublish fragmentWeb = new DialogAgreementPublish();
				fragmentWeb.show(getSupportFragmentManager(), "web_publish");
			}
		});
	}

	/**
	 * Called from the HTTP callback, so all view work is posted to the UI thread. The adapter is
	 * built from jobData, not from the data parameter.
	 */
	private void initJobType(final List<ClassifyItem> data){
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(jobAdapter==null){
					jobAdapter = new JobClassifyAdapter(ActivityPublishRecruit.this, jobData);
				}
				// The popup is 6/7 of the bar width and is shown at an x offset of 1/7, using
				// integer division. For example, a 700 px bar gives 700/7*6 = 600 px placed at
				// offset 100.
				JobPopWindows.init(bar.getWidth()/7*6, -1, jobAdapter, new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// A pick records the id for catid, marks it in the adapter and shows the
						// name in the job field.
						ClassifyItem item = (ClassifyItem)parent.getItemAtPosition(position);
						jobAdapter.setSelectId(item.getId());
						jobId = item.getId();
						tv_job.setText(item.getName());
					}
				}, new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {

					}
				});
				JobPopWindows.showPopWindowAsLocation(bar, bar.getWidth()/7, 0);
			}
		});

	}
	// 获取招聘分类(type 3)，选中后填入招聘岗位
	private void getJobType() {
		// Requests page 1 of category type 3, with the page size taken from resources. On an
		// error, or a null result, nothing is shown and the popup never opens.
		ThreadPoolManager.getInstance().execute(new EasyRunnable() {
			@Override
			protected void runBody(Object... params) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("op", getResources().getString(R.string.inf_tpyclass_getlis));
				map.put("type", 3);
				map.put("page", 1);
				map.put("size", getResources().getInteger(R.integer.page_size));
				httpHelper.setIsNeedUrlDec(true);
				httpHelper.post(map, ClassifyList.class, new TaoPengYouListener<ClassifyList>() {
					@Override
					public void onError(int requestId, int ajaxStatusCode, String error) {
					}

					@Override
					public void onGetData(int requestId, ClassifyList object) {
						if (object != null) {
							jobData = object.getList();
							initJobType(jobData);
						}
					}
				});
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for request 1 is handled. A null "description" extra leaves the
		// current text unchanged.
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case 1:
				String textDescription = data.getExtras().getString(
						"description");
				if (textDescription != null)
					info_introduce.setText(textDescription);
				break;
			}
		}
	}
	public void getInfo(){
		txt_title = tv_job.getText().toString();
		// An emoji in the title clears the field and stops here, before any other field is read.
		if(EmojiFilter.containsEmoji(txt_title)){
			MyToast.makeText(ActivityPublishRecruit.this, 1, null, "招聘岗位含有非法字符", 0);
			MyToast.show();
			tv_job.setText("");
		}else{
			txt_company = info_company.getText();
			txt_count = info_count.getText();
			txt_address = info_address.getText();
			txt_linkman = info_linkman.getText();
			txt_linkphone = info_linkphone.getText();
			txt_introduce = info_introduce.getText();
			txt_email = info_email.getText();

			// Each check shows its own tip, and && stops at the first failure. Length ranges are
			// title 2–10, company 2–20, address 2–50, contact 2–10 and phone 7–20. The head count
			// is not checked here.
			if (DataVerifyUtils.isDataVeriifyAndTips(ActivityPublishRecruit.this,"职位信息", txt_title, 2, 10,true, true, true, true,true)
					&& DataVerifyUtils.isDataVeriifyAndTips(ActivityPublishRecruit.this,"公司名称", txt_company, 2, 20, true, true, true, true, true)
					&& DataVerifyUtils.isDataVeriifyAndTips(ActivityPublishRecruit.this,"工作地点", txt_address, 2, 50, true, true, true, true, true)
					&& DataVerifyUtils.isDataVeriifyAndTips(ActivityPublishRecruit.this,"联系人", txt_linkman, 2, 10, true, true, true, true, true)
					&& DataVerifyUtils.isDataVeriifyAndTips(ActivityPublishRecruit.this,"联系电话", txt_linkphone, 7, 20, false, true, false, false, true)){
				// Email is optional and is format-checked only when it is non-empty.
				if(!TextUtils.isEmpty(txt_email) && !CommonDataVerify.isEmail(txt_email)){
					setToast("邮箱格式错误");
				}else{
					if(DataVerifyUtils.isDataVeriifyAndTips(ActivityPublishRecruit.this, "工作要求", txt_introduce, 1, 500, true, true,true, true, true)){
						if(!DeviceUtils.isNetworkAvailable(this)){
							setToast(getString(R.string.bad_network));
						}else{
							// The dialog is shown before the task starts. The response callbacks
							// and myRunnable dismiss it.
							myPd = MyProgressBuilder.createLoadingDialog(this, "正在发布");
							myPd.show();
							// Stops any earlier submit task before replacing it, so runnableUpdata
							// always refers to the latest one.
							if(runnableUpdata != null){
								runnableUpdata.stop();
							}
							runnableUpdata = new EasyRunnable() {
								@Override
								protected void runBody(Object... params) {
									commitApply();
								}
							};
							ThreadPoolManager.getInstance().execute(runnableUpdata);
						}
					}
				}
			}
		}
	}
	/**
	 * Builds a confirmation dialog. Its positive button starts the same submit as getInfo but
	 * skips field validation and the network check. The negative button only closes the dialog.
	 */
	public void setTips() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
		builder.setMessage(R.string.dialog_tips_bug);
		builder.setPositiveButton(R.string.dialog_tips_release, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				myPd = MyProgressBuilder.createLoadingDialog(ActivityPublishRecruit.this, "正在发布");
				myPd.show();
				if(runnableUpdata != null){
					runnableUpdata.stop();
				}

				runnableUpdata = new EasyRunnable() {
					@Override
					protected void runBody(Object... params) {
						commitApply();
					}
				};
				ThreadPoolManager.getInstance().execute(runnableUpdata);
			}
		});
		builder.setNegativeButton(R.string.dialog_tips_continue, null);
		AlertDialog adialog = builder.create();
		Window window = adialog.getWindow();
		adialog.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// Applies a default LayoutParams to the dialog window before showing it.
		window.setAttributes(params);
		adialog.show();
	}

	// 提交招聘信息
	private void commitApply() {
		// Queues a second pool task from inside runnableUpdata, so the request runs on its own
		// worker.
		ThreadPoolManager.getInstance().execute(new EasyRunnable() {

			@Override
			protected void runBody(Object... params) {
				HashMap<String, Object> mParms = new HashMap<String, Object>();
				mParms.put("username", user.getUserName());
				mParms.put("address", txt_address);
				mParms.put("company", txt_company);
				// An empty or "0" count is sent as "若干" and is also written back to txt_count. For
				// example, "0" leads to total "若干".
				if(TextUtils.isEmpty(txt_count) || "0".equals(txt_count)){
					txt_count = "若干";
					
				}
				mParms.put("total", txt_count);
				mParms.put("title", txt_title);
				mParms.put("truename", txt_linkman);
				mParms.put("telephone", txt_linkphone);
				// Optional values are added only when present: email when non-empty, and catid
				// when jobId is not -1.
				if(!TextUtils.isEmpty(txt_email))
					mParms.put("email", txt_email);
				mParms.put("introduce", txt_introduce);
				if (jobId != -1)
					mParms.put("catid", jobId);
				mParms.put("op", getResources().getString(R.string.inf_job_public));
				
				if(isCheckPhone){
					mParms.put("is_open_phone", 1);
				}else{
					mParms.put("is_open_phone", 0);
				}

				// Both callbacks switch to the UI thread before touching myPd or the toast.
				httpHelper.post(mParms, Status.class, new TaoPengYouListener<Status>() {
					@Override
					public void onError(int requestId, int ajaxStatusCode, String error) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								myPd.dismiss();
								setToast("网络开了会小差，请重试");
							}
						});
					}

					@Override
					public void onGetData(int requestId, final Status object) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								myPd.dismiss();
								// A null result only closes the dialog, with no message shown.
								if (object == null) {
								} else {
									int status = object.getStatus();
									// Status 1 shows success, clears the saved draft and closes
									// the screen. -1 and -2 show retry messages. Any other status
									// only dismisses the dialog.
									if(status==1){
										setToast("提交成功");
										if(SharePreferenceUtils.getInstance().getDescriptionRecruit() != null){
											SharePreferenceUtils.getInstance().DescriptionRecruit("");
										}
										finish();
									}
									if(status==-1){
										setToast("网络开了会小差，请重试");
									}
									if(status==-2){
										setToast("网络开了会小差，请稍后再试");
									}
								}
							}
						});
					}
				}, handler, myRunnable);
			}
		});
	}

	private void setToast(String tips){
		MyToast.makeText(ActivityPublishRecruit.this, 1, null, tips, 0);
		MyToast.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_commit:
			SystemUtils.hideKeybord(this);
			// Publishing goes ahead only while the agreement box is checked. Otherwise a toast
			// asks the user to accept it.
			if(isCheak){
				getInfo();
			}else{
				setToast("亲，同意协议才能发布喔");
			}
			break;
		}
	}
	// 注册单选监听事件
	CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Read by onClick when the commit button is pressed.
			isCheak = isChecked;
		}
	};
	
	// 注册是否公开手机
	CompoundButton.OnCheckedChangeListener checkPhoneListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// commitApply reads this flag while building the request, so its value at send time is
			// what the server gets.
			isCheckPhone = isChecked;
		}
		
	};

}
