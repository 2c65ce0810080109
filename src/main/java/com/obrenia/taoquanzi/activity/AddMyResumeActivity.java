/*
 * Shows a resume form that either creates a new resume or edits an existing one, chosen by the
 * TAG_TYPE extra. In add mode, init prefills the fields from the current user and a saved
 * description draft. In check mode, onCreate loads the resume by id on a pool thread, and initData
 * copies it into the views. The sex and work-status codes live in infoSex and infoWorkStatus,
 * which the radio clicks update; the two switches mirror into isPublic and isHeadHunting; an
 * avatar upload sets infoThumb. Tapping the bar's right view runs getInfo, which validates the
 * fields and posts through addResume or changeResume; on success the activity broadcasts
 * "action_resume" and finishes.
 */
package com.obrenia.taoquanzi.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.util.SystemUtils;
import com.android.util.provider.data.Status;
import com.android.util.thread.EasyRunnable;
import com.androidquery.AQuery;
import com.kyleduo.switchbutton.SwitchButton;
import com.obrenia.common.ui.activity.BaseFragmentActivity;
import com.obrenia.common.ui.widget.GuideBar;
import com.obrenia.common.ui.widget.NumberSeekBar;
import com.obrenia.taoquanzi.MyApplication;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.ThreadPoolManager;
import com.obrenia.taoquanzi.adapter.JobClassifyAdapter;
import com.obrenia.taoquanzi.data.CheckResumeData;
import com.obrenia.taoquanzi.data.CheckResumeItem;
import com.obrenia.taoquanzi.data.ClassifyItem;
import com.obrenia.taoquanzi.data.ClassifyList;
import com.obrenia.taoquanzi.data.UploadPictureData;
import com.obrenia.taoquanzi.data.User;
import com.obrenia.taoquanzi.http.TaoPengYouHttpHelper;
import com.obrenia.taoquanzi.http.TaoPengYouListener;
import com.obrenia.taoquanzi.http.TaoPengYouPictureHttpHelper;
import com.obrenia.taoquanzi.utils.DataVerifyUtils;
import com.obrenia.taoquanzi.utils.SharePreferenceUtils;
import com.obrenia.taoquanzi.utils.SystemPhotoTools;
import com.obrenia.taoquanzi.widget.MyToast;
import com.obrenia.taoquanzi.widget.ResumeJobPopWindow;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class AddMyResumeActivity extends BaseFragmentActivity implements
		OnClickListener {

	/**
	 * Set from the TAG_TYPE extra in onCreate and compared with TYEP_CHECK or TYPE_ADD in
	 * onCreate, init and getInfo, so the launching intent must carry that extra.
	 */
	private String type = "";
	private TaoPengYouHttpHelper httpHelper;
	private User user;
	private AQuery aq;

	// 页面顶部bar组件
	private GuideBar bar;
	private RelativeLayout rlAvatar;
	private ImageView ivAvatar;
	private EditText etName;
	private EditText etPhone;

	private ResumeJobPopWindow JobPopWindows;
	private JobClassifyAdapter jobAdapter;
	private TextView tvPost;
	private EditText etAddress;
	private EditText etExperience;
	private EditText etNowAddress;
	private EditText etAge;
	private EditText etPostDetail;
	private RadioButton rbMale;
	private RadioButton rbFemale;
	private RadioButton rbOnwork;
	private RadioButton rbOffwork;
	private NumberSeekBar seekbar;
	private RelativeLayout rlAdvantage;
	private TextView etAdvantage;
	private SwitchButton sbPublic;
	private SwitchButton sbHeadHunting;
	private CheckBox checkbox_phone;
	private List<ClassifyItem> jobData;

	private String infoPhone;
	private String infoName;
	/**
	 * Avatar URL that is submitted. In add mode it starts as the user's avatar and is replaced by
	 * the upload response in commitPicture; changeResume falls back to the loaded resume's thumb
	 * while it is empty.
	 */
	private String infoThumb;
	/**
	 * Holds the code TAG_SEX_MALE or TAG_SEX_FEMALE as sent to the server, not the text label the
	 * server returns.
	 */
	private String infoSex;
	private String infoAddress;
	private String infoPost;
	private String infoNowAddress;
	private String infoAge;
	private String infoPostDetail;
	private String infoAdvantage;
	private String infoPay;
	/**
	 * 1 means on work and 2 means off work, matching rbOnwork and rbOffwork; it is sent as
	 * job_status.
	 */
	private int infoWorkStatus;
	private String infoExperience;
	private String infoType;
	/**
	 * Resume loaded in check mode; changeResume refuses to run while it is null, because the
	 * update needs its id and fallback values.
	 */
	private CheckResumeItem itemData;
	/**
	 * Mirrors sbPublic and is sent as resume_status 1 when true, 2 when false; isHeadHunting maps
	 * to good_job the same way.
	 */
	private boolean isPublic = false;
	private boolean isHeadHunting = false;

	/**
	 * Values of the TAG_TYPE extra; TAG_ID carries the resume id and is read only in check mode.
	 */
	public static final String TYEP_CHECK = "check_resume";
	public static final String TYPE_ADD = "add_resume";
	public static final String TAG_ID = "id";
	public static final String TAG_TYPE = "type";

	private static final String TAG_SEX_MALE = "1";
	private static final String TAG_SEX_FEMALE = "2";
	/**
	 * The server returns sex and work status as these text labels, and initData maps them back to
	 * the numeric codes.
	 */
	private static final String TAG_SEX_MALE_STR = "男";
	private static final String TAG_SEX_FEMALE_STR = "女";
	private static final String TAG_WORKSTATUS_ONWORK = "在职";
	private static final String TAG_WORKSTATUS_OFFWORK = "离职";
	private int jobId = -1;
	private boolean isCheckPhone = false;

	/**
	 * init must run after type is read because it branches on it, and initListener must run after
	 * init because it attaches to views that init looks up. checkResume starts last, so initData
	 * overwrites the defaults that init set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_myresume);
		type = getIntent().getStringExtra(TAG_TYPE);
		httpHelper = new TaoPengYouHttpHelper(this);
		MyApplication ap = MyApplication.getInstance();
		aq = new AQuery(this);
		user = ap.getUser_2();
		init();
		initListener();

		if (type.equals(TYEP_CHECK)) {
			int resumeId = getIntent().getIntExtra(TAG_ID, -1);
			// -1 is the getIntExtra default, so a check-mode launch without TAG_ID leaves the form
			// empty.
			if (resumeId != -1) {
				checkResume(resumeId);
			}
		}
	}

	/**
	 * Copies only the non-empty fields of the loaded resume into the views, so blank server values
	 * keep whatever init placed there.
	 */
	private void initData(CheckResumeItem data) {
		if (!TextUtils.isEmpty(data.getThumb())) {

			aq.id(ivAvatar).image(data.getThumb(), true, false);
		}
		if (!TextUtils.isEmpty(data.getNow_address())) {
			etNowAddress.setText(data.getNow_address());
		}
		if (!TextUtils.isEmpty(data.getAge())) {
			etAge.setText(data.getAge());
		}
		if (!TextUtils.isEmpty(data.getTruename())) {
			etName.setText(data.getTruename());
		}
		if (!TextUtils.isEmpty(data.getJob_age())) {
			etExperience.setText(data.getJob_age());
		}
		if (!TextUtils.isEmpty(data.getMobile())) {
			etPhone.setText(data.getMobile());
		}
		if (!TextUtils.isEmpty(data.getSex())) {
			// Any non-empty label other than the male label is treated as female, so an unexpected
			// value still selects rbFemale and code "2".
			if (data.getSex().equals(TAG_SEX_MALE_STR)) {
				rbMale.setChecked(true);
				infoSex = TAG_SEX_MALE;
			} else {
				rbFemale.setChecked(true);
				infoSex = TAG_SEX_FEMALE;
			}
		}
		if (!TextUtils.isEmpty(data.getAddress())) {
			etAddress.setText(data.getAddress());
		}
		if (!TextUtils.isEmpty(data.getTruename())) {
			etName.setText(data.getTruename());
		}
		if (!TextUtils.isEmpty(data.getJob_status())) {
			// As with sex, any label other than the on-work label selects off work and sets
			// infoWorkStatus to 2.
			if (data.getJob_status().equals(TAG_WORKSTATUS_ONWORK)) {
				infoWorkStatus = 1;
				rbOnwork.setChecked(true);
			} else {
				infoWorkStatus = 2;
				rbOffwork.setChecked(true);
			}
		}

		// getGood_job and getResume_status are compared without an emptiness check, unlike the
		// other fields.
		if (data.getGood_job().equals("同意")) {
			sbHeadHunting.setChecked(true);
		} else {
			sbHeadHunting.setChecked(false);
		}

		// Only the label "屏蔽" turns the public switch off; isPublic is assigned directly so
		// submission matches the switch.
		if (data.getResume_status().equals("屏蔽")) {
			sbPublic.setChecked(false);
			isPublic = false;
		} else {
			sbPublic.setChecked(true);
			isPublic = true;
		}
		if (!TextUtils.isEmpty(data.getJob_money())) {
			// job_money must be a decimal integer string, because parseInt throws on anything
			// else; it becomes the seek bar position, which is later read back through
			// seekbar.getText.
			seekbar.setProgress(Integer.parseInt(data.getJob_money()));
		}
		if (!TextUtils.isEmpty(data.getResume_type())) {
			tvPost.setText(data.getResume_type());
		}
		if (!TextUtils.isEmpty(data.getMy_do())) {
			etAdvantage.setText(data.getMy_do());
		}
		if (!TextUtils.isEmpty(data.getResume_name())) {
			etPostDetail.setText(data.getResume_name());
		}

	}

	/**
	 * Looks up the views and wires the switch, checkbox and description listeners. In add mode it
	 * prefills from the user and the saved draft, then sets the seek bar range and the default
	 * codes.
	 */
	private void init() {
		bar = (GuideBar) findViewById(R.id.bar);
		rlAvatar = (RelativeLayout) findViewById(R.id.rl_resume_avatar);
		ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
		etName = (EditText) findViewById(R.id.et_name);
		etPhone = (EditText) findViewById(R.id.et_phone);
		etAdvantage = (TextView) findViewById(R.id.et_advantage);
		etPostDetail = (EditText) findViewById(R.id.et_post_edit);

		checkbox_phone = (CheckBox) findViewById(R.id.checkbox_phone);
		checkbox_phone.setOnCheckedChangeListener(checkPhoneListener);

		if (type.equals(TYPE_ADD)) {

			// The avatar is skipped when it is null, empty or the literal string "null".
			if (!(user.getAvatar() == null)
					&& !TextUtils.isEmpty(user.getAvatar())
					&& !user.getAvatar().equals("null")) {
				infoThumb = user.getAvatar();
				aq.id(ivAvatar).image(user.getAvatar(), false, true);
			}

			if (!TextUtils.isEmpty(user.getTurename())
					&& !(user.getTurename() == null)) {
				etName.setText(user.getTurename());
			}
			if (!TextUtils.isEmpty(user.getMobile())
					&& !(user.getMobile() == null)) {
				etPhone.setText(user.getMobile());
			}
			// The preference holds a description draft; addResume clears it after a successful
			// add.
			if (!(SharePreferenceUtils.getInstance().getDescriptionResume() == null)) {
				etAdvantage.setText(SharePreferenceUtils.getInstance()
						.getDescriptionResume());
			}
		}

		tvPost = (TextView) findViewById(R.id.et_post);
		// Each tap builds a fresh popup and fetches the categories again; the popup appears only
		// after initJobType receives the data.
		tvPost.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SystemUtils.hideKeybord(AddMyResumeActivity.this);
				JobPopWindows = new ResumeJobPopWindow(AddMyResumeActivity.this);
				getJobType();
			}
		});
		etAddress = (EditText) findViewById(R.id.et_workplace);
		etExperience = (EditText) findViewById(R.id.et_experience);
		etNowAddress = (EditText) findViewById(R.id.et_address);
		etAge = (EditText) findViewById(R.id.et_age);
		rbMale = (RadioButton) findViewById(R.id.rb_male);
		rbFemale = (RadioButton) findViewById(R.id.rb_female);
		rbOnwork = (RadioButton) findViewById(R.id.rb_onwork);
		rbOffwork = (RadioButton) findViewById(R.id.rb_offwork);
		seekbar = (NumberSeekBar) findViewById(R.id.seekbar);

		rlAdvantage = (RelativeLayout) findViewById(R.id.rl_advantage);
		rlAdvantage.setOnClickListener(advantageListener);
		etAdvantage.setOnClickListener(advantageListener);
		sbPublic = (SwitchButton) findViewById(R.id.sb_public);
		sbPublic
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						isPublic = isChecked;
					}
				});
		sbHeadHunting = (SwitchButton) findViewById(R.id.sb_headhunting);
		sbHeadHunting
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						isHeadHunting = isChecked;
					}
				});

		// The upper bound comes from the pay_count integer resource; the seek bar's text is parsed
		// as job_money on submit.
		seekbar.setMax(getResources().getInteger(R.integer.pay_count));
		seekbar.setTextSize(30);
		seekbar.setTextColor(Color.BLACK);
		seekbar.setMyPadding(10, 10, 10, 10);
		seekbar.setImagePadding(0, 1);
		seekbar.setTextPadding(0, 0);
		// In check mode infoSex stays unset until initData assigns it from the loaded resume.
		if (!type.equals(TYEP_CHECK)) {
			infoSex = TAG_SEX_MALE;
		}
		// Defaults to on work; in check mode initData later overrides it if the resume has a
		// status.
		infoWorkStatus = 1;
	}

	/**
	 * Opens the description editor with the current text and request code 1; onActivityResult
	 * writes the returned text back.
	 */
	View.OnClickListener advantageListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SystemUtils.hideKeybord(AddMyResumeActivity.this);
			Intent intent = new Intent();
			intent.setClass(AddMyResumeActivity.this, ActivityDescription.class);
			intent.putExtra("title", getResources().getString(
					R.string.title_advantage));
			intent.putExtra("tag", "add_myresume");
			intent.putExtra("text", etAdvantage.getText().toString());
			startActivityForResult(intent, 1);
		}
	};

	/**
	 * Only records the checkbox state in isCheckPhone.
	 */
	CompoundButton.OnCheckedChangeListener checkPhoneListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			isCheckPhone = isChecked;
		}

	};

	/**
	 * Runs on the UI thread because it is called from the network callback. The adapter is built
	 * once from jobData and reused on later taps. The popup gets six sevenths of the bar's width
	 * and an x offset of one seventh: for a 700 px bar, 700/7*6 = 600 px wide at x = 100. Integer
	 * division means a 703 px bar gives 100*6 = 600 px at x = 100.
	 */
	private void initJobType(final List<ClassifyItem> data) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if (jobAdapter == null) {
					jobAdapter = new JobClassifyAdapter(
							AddMyResumeActivity.this, jobData);
				}
				JobPopWindows.init(bar.getWidth() / 7 * 6,
						android.view.ViewGroup.LayoutParams.FILL_PARENT,
						jobAdapter, itemClick, dismissListener);
				JobPopWindows.showPopWindowAsLocation(bar, bar.getWidth() / 7,
						0);
			}
		});
	}

	/**
	 * Marks the chosen category in the adapter and shows its name. The submit methods read the id
	 * back through jobAdapter.getJobId().
	 */
	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			ClassifyItem item = (ClassifyItem) parent.getItemAtPosition(position);
			AddMyResumeActivity.this.jobAdapter.setSelectId(item.getId());
			jobId = item.getId();
			tvPost.setText(item.getName());
		}
	};

	private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
		public void onDismiss() {
		}
	};

	/**
	 * Requests page 1 of the type-4 category list, with the page size taken from resources. A null
	 * result shows a no-network toast, and onError does nothing.
	 */
	private void getJobType() {
		ThreadPoolManager.getInstance().execute(new EasyRunnable() {
			@Override
			protected void runBody(Object... params) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("op", getResources().getString(R.string.inf_tpyclass_getlis));
				map.put("type", 4);
				map.put("page", 1);
				map.put("size", getResources().getInteger(R.integer.page_size));
				httpHelper.setIsNeedUrlDec(true);
				httpHelper.post(map, ClassifyList.class,
						new TaoPengYouListener<ClassifyList>() {

							@Override
							public void onError(int requestId,
									int ajaxStatusCode, String error) {
							}

							@Override
							public void onGetData(int requestId,
									ClassifyList object) {
								if (object != null) {
									jobData = object.getList();
									initJobType(jobData);
								} else {
									MyToast.makeText(AddMyResumeActivity.this,
											1, null, "无网络", 0);
									MyToast.show();
								}
							}
						});
			}
		});
	}

	/**
	 * Fetches one resume by id; the form is filled only when the response is non-null, its status
	 * is 1 and its list item is non-null.
	 */
	private void checkResume(final int id) {
		ThreadPoolManager.getInstance().execute(new EasyRunnable() {
			@Override
			protected void runBody(Object... params) {
				HashMap<String, Object> mParms = new HashMap<String, Object>();
				mParms.put(
						"op",
						AddMyResumeActivity.this.getResources().getString(
								R.string.inf_resume_getone));
				mParms.put("id", id);
				httpHelper.setIsNeedUrlDec(true);
				httpHelper.post(mParms, CheckResumeData.class,
						new TaoPengYouListener<CheckResumeData>() {

							@Override
							public void onError(int requestId,
									int ajaxStatusCode, String error) {
							}

							@Override
							public void onGetData(int requestId,
									CheckResumeData object) {

								if (object != null) {
									if (1 == object
											.getStatus()) {
										itemData = object.getList();
										if (itemData != null) {
											initData(itemData);
										}
									}
								}
							}
						});
			}
		});
	}

	/**
	 * The bar's left view closes the activity without saving, and its right view submits through
	 * getInfo. The avatar row and radio buttons go to this activity's onClick.
	 */
	private void initListener() {
		bar.setOnLeftViewClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bar.setOnRightViewClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getInfo();
			}
		});
		rlAvatar.setOnClickListener(this);
		rbMale.setOnClickListener(this);
		rbFemale.setOnClickListener(this);
		rbOnwork.setOnClickListener(this);
		rbOffwork.setOnClickListener(this);
	}

	/**
	 * Uploads the photo as the "thumb" part along with the username and stores the returned URL in
	 * infoThumb. A submit made before the response arrives sends the earlier thumb.
	 */
	public void commitPicture(final File file) {
		ThreadPoolManager.getInstance().execute(new EasyRunnable() {
			@Override
			protected void runBody(Object... params) {
				HashMap<String, Object> mParms = new HashMap<String, Object>();
				mParms.put("username", user.getUserName());
				mParms.put("op", getResources()
						.getString(R.string.inf_bs_upload));
				HashMap<String, Object> mPicture = new HashMap<String, Object>();
				mPicture.put("thumb", file);
				TaoPengYouPictureHttpHelper helper = new TaoPengYouPictureHttpHelper(
						AddMyResumeActivity.this);
				helper.post(mParms, mPicture, UploadPictureData.class,
						new TaoPengYouListener<UploadPictureData>() {
							@Override
							public void onError(int requestId,
									int ajaxStatusCode, String error) {
							}

							@Override
							public void onGetData(int requestId,
									UploadPictureData object) {
								if (object != null) {
									infoThumb = object.getUrl();
								}
							}
						});
			}
		});
	}

	/**
	 * Handles only request code 1 with RESULT_OK. A null description leaves the current text, but
	 * a RESULT_OK without extras would fail at getExtras().getString.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case 1:
				String textDescription = data.getExtras().getString(
						"description");
				if (null != textDescription) {
					etAdvantage.setText(textDescription);
				}
			}
		}
	}

	/**
	 * Reads every field into the info* strings, then chains the validations with &&. The first
	 * check that returns false stops the chain, so later fields are not checked on that tap. Only
	 * when all of them pass does it choose update or add by type.
	 */
	public void getInfo() {
		infoName = etName.getText().toString();
		infoPhone = etPhone.getText().toString();
		infoAddress = etAddress.getText().toString();
		infoAdvantage = etAdvantage.getText().toString();

		infoExperience = etExperience.getText().toString();
		infoPost = tvPost.getText().toString();
		infoNowAddress = etNowAddress.getText().toString();
		infoAge = etAge.getText().toString();
		infoPostDetail = etPostDetail.getText().toString();

		if (DataVerifyUtils.isDataVeriifyAndTips(this,
				"真实姓名", infoName, 1, 10, true, true,
				true, true, true)
				&& DataVerifyUtils.isDataVeriifyAndTips(this,
						"手机", infoPhone, 7, 20,
						false, true, false, true, true)
				&& DataVerifyUtils.isDataVeriifyAndTips(this,
						"应聘类别", infoPost, 2, 25, true,
						true, true, true, true)
				&& DataVerifyUtils.isDataVeriifyAndTips(this,
						"工作地点", infoAddress, 2, 25,
						true, true, true, true, true)
				&& DataVerifyUtils.isDataVeriifyAndTips(this,
						"现居住地", infoNowAddress, 2,
						25, true, true, true, true, true)
				&& DataVerifyUtils.isDataVeriifyAndTips(this,
						"工作经验", infoExperience, 1,
						2, false, true, false, false, false)
				&& DataVerifyUtils.isDataVeriifyAndTips(this,
						"年龄", infoAge, 1, 2, false,
						true, false, false, false)
				&& DataVerifyUtils.isDataVeriifyAndTips(this,
						"个人优势", infoAdvantage, 1,
						500, true, true, true, true, true)
				&& DataVerifyUtils.isDataVeriifyAndTips(this,
						"应聘岗位", infoPostDetail, 2,
						15, true, true, true, true, true)) {

			// The mode from the launching intent decides between an update of the loaded record
			// and a new record.
			if (type.equals(TYEP_CHECK)) {
				changeResume();
			} else {
				addResume();
			}
		}
	}

	/**
	 * Builds the update request from the validated info* values and the switch states, then posts
	 * it on a pool thread.
	 */
	public void changeResume() {
		if (itemData == null) {
			setToast("修改失败！");
			return;
		}
		ThreadPoolManager.getInstance().execute(new EasyRunnable() {
			@Override
			protected void runBody(Object... params) {
				HashMap<String, Object> mParms = new HashMap<String, Object>();
				mParms.put(
						"op",
						AddMyResumeActivity.this.getResources().getString(
								R.string.inf_resume_update));
				// An empty infoThumb means no new upload finished, so the loaded resume's thumb is
				// resent.
				if (TextUtils.isEmpty(infoThumb)) {
					mParms.put("thumb", itemData.getThumb());
				} else {
					mParms.put("thumb", infoThumb);
				}
				mParms.put("truename", infoName);
				mParms.put("sex", infoSex);
				mParms.put("mobile", infoPhone);
				// jobAdapter exists only after the category popup has loaded at least once.
				// Otherwise the loaded resume's category id is kept.
				if (jobAdapter != null) {
					mParms.put("resume_type", jobAdapter.getJobId());
				} else {
					mParms.put("resume_type", itemData.getResume_type_id());
				}
				mParms.put("resume_name", infoPostDetail);
				mParms.put("address", infoAddress);
				mParms.put("job_age", infoExperience);
				mParms.put("job_status", infoWorkStatus);
				mParms.put("my_do", infoAdvantage);
				// Throws if the seek bar text is not a plain integer, because the value is sent as
				// a number.
				mParms.put("job_money",
						Integer.parseInt(seekbar.getText()));
				mParms.put("age", infoAge);
				mParms.put("uid", user.getUserName());
				mParms.put("now_address", infoNowAddress);
				if (isHeadHunting) {
					mParms.put("good_job", 1);
				} else {
					mParms.put("good_job", 2);
				}
				if (isPublic) {
					mParms.put("resume_status", 1);
				} else {
					mParms.put("resume_status", 2);
				}
				mParms.put("tags", "");
				// The record id from the loaded resume tells the server which resume to update.
				mParms.put("id", itemData.getId());
				httpHelper.setIsNeedUrlDec(true);
				httpHelper.post(mParms, Status.class,
						new TaoPengYouListener<Status>() {
							@Override
							public void onError(int requestId,
									int ajaxStatusCode, String error) {
							}

							@Override
							public void onGetData(int requestId, Status object) {
								// Status 1 shows success, broadcasts "action_resume" with
								// add_resume_status true and closes the form. Any other status
								// shows the failure toast, and a null response does nothing.
								if (object != null) {
									if (1 == object
											.getStatus()) {
										setToast("修改成功！");
										Intent intent = new Intent();
										intent.putExtra(
												"add_resume_status", true);
										intent.setAction("action_resume");
										sendBroadcast(intent);
										finish();
									} else {
										setToast("修改失败！");
									}
								}
							}
						});
			}
		});
	}

	/**
	 * Same request as changeResume without an id.
	 */
	public void addResume() {
		ThreadPoolManager.getInstance().execute(new EasyRunnable() {
			@Override
			protected void runBody(Object... params) {
				HashMap<String, Object> mParms = new HashMap<String, Object>();
				mParms.put(
						"op",
						AddMyResumeActivity.this.getResources().getString(
								R.string.inf_resume_add));
				// The thumb comes from the uploaded URL, else the user's avatar unless it is empty
				// or the literal "null", else an empty string.
				if (!TextUtils.isEmpty(infoThumb)) {
					mParms.put("thumb", infoThumb);
				} else if ((!TextUtils.isEmpty(user.getAvatar()))
						&& (!"null".equals(user.getAvatar()))) {
					mParms.put("thumb", user.getAvatar());
				} else {
					mParms.put("thumb", "");
				}
				mParms.put("truename", infoName);
				mParms.put("sex", infoSex);
				mParms.put("mobile", infoPhone);
				// When the category popup was never opened, no resume_type is sent at all.
				if (jobAdapter != null) {
					mParms.put("resume_type", jobAdapter.getJobId());
				}
				mParms.put("resume_name", infoPostDetail);
				mParms.put("address", infoAddress);
				mParms.put("job_age", infoExperience);
				mParms.put("job_status", infoWorkStatus);
				mParms.put("my_do", infoAdvantage);
				mParms.put("job_money",
						Integer.parseInt(seekbar.getText()));
				mParms.put("age", infoAge);
				mParms.put("uid", user.getUserName());
				mParms.put("now_address", infoNowAddress);
				if (isHeadHunting) {
					mParms.put("good_job", 1);
				} else {
					mParms.put("good_job", 2);
				}
				if (isPublic) {
					mParms.put("resume_status", 1);
				} else {
					mParms.put("resume_status", 2);
				}
				mParms.put("tags", "");
				httpHelper.setIsNeedUrlDec(true);
				httpHelper.post(mParms, Status.class,
						new TaoPengYouListener<Status>() {
							@Override
							public void onError(int requestId,
									int ajaxStatusCode, String error) {
							}

							@Override
							public void onGetData(int requestId, Status object) {
								if (object != null) {
									if (1 == object
											.getStatus()) {
										setToast("成功添加简历！");
										Intent intent = new Intent();
										intent.putExtra(
												"add_resume_status", true);
										intent.setAction("action_resume");
										sendBroadcast(intent);
										// A successful add clears the description draft that init
										// used to prefill the advantage field.
										if (!(SharePreferenceUtils
												.getInstance()
												.getDescriptionResume() == null)) {
											SharePreferenceUtils.getInstance()
													.DescriptionResume("");
										}
										finish();
									} else {
										setToast("添加简历失败！");
									}
								}
							}
						});
			}
		});
	}

	/**
	 * Posts the toast to the UI thread so that the network callbacks can call this method
	 * directly.
	 */
	public void setToast(final String tips) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MyToast.makeText(AddMyResumeActivity.this, 1, null, tips, 0);
				MyToast.show();
			}
		});
	}

	/**
	 * The avatar row starts ActivitySetAvatar. Each radio button updates its code only while it is
	 * checked, so clicking an already-selected button keeps the same value.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_resume_avatar:
			SystemPhotoTools.DeletetFile(3);
			Intent intent = new Intent();
			intent.setClass(
					AddMyResumeActivity.this,
					com.obrenia.taoquanzi.activity.ActivitySetAvatar.class);
			// The listener is stored in a static field of ActivitySetAvatar, so it must be
			// assigned before startActivity. When a photo arrives, it shows a preview in ivAvatar
			// and starts the upload through commitPicture.
			ActivitySetAvatar.l = new ActivitySetAvatar.OnGetPhotoFinishListener() {
				@Override
				public void OnGetPhotoFinish(File photo) {
					if (photo != null) {
						AQuery aq = new AQuery(AddMyResumeActivity.this);
						aq.id(ivAvatar).image(photo,
								300);
						commitPicture(photo);
					}
				}
			};
			intent.putExtra("size",
					3);
			startActivity(intent);
			break;
		case R.id.rb_male:
			if (rbMale.isChecked()) {
				infoSex = TAG_SEX_MALE;
			}
			break;
		case R.id.rb_female:
			if (rbFemale.isChecked()) {
				infoSex = TAG_SEX_FEMALE;
			}
			break;
		case R.id.rb_onwork:
			if (rbOnwork.isChecked()) {
				infoWorkStatus = 1;
			}
			break;
		case R.id.rb_offwork:
			if (rbOffwork.isChecked()) {
				infoWorkStatus = 2;
			}
			break;

		}
	}
}
