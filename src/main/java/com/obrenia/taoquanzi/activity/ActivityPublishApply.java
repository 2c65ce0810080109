/*
 * An Android screen for filling in and publishing a purchase request. onCreate loads the user and
 * the buy type, and init wires the form. Pressing the commit button checks the agreement box, then
 * getInfo validates the fields and copies them into the txt_* fields. After an optional confirm
 * dialog, uploadPicture runs on the thread pool and calls commitPicture for each chosen photo.
 * Each successful upload adds a server URL to webImgUrl, and once all photos are uploaded
 * commitApply posts the form. The loading dialog myPd is shown before the upload and dismissed by
 * the network callbacks.
 */
package com.obrenia.taoquanzi.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.util.SystemUtils;
import com.android.util.provider.data.Status;
import com.android.util.thread.EasyRunnable;
import com.obrenia.common.ui.activity.BaseFragmentActivity;
import com.obrenia.common.ui.widget.GuideBar;
import com.obrenia.photo.FragmentChoosePhoto;
import com.obrenia.taoquanzi.MyApplication;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.ThreadPoolManager;
import com.obrenia.taoquanzi.data.UploadPictureData;
import com.obrenia.taoquanzi.data.User;
import com.obrenia.taoquanzi.fragment.dialog.DialogAgreementPublish;
import com.obrenia.taoquanzi.http.TaoPengYouHttpHelper;
import com.obrenia.taoquanzi.http.TaoPengYouListener;
import com.obrenia.taoquanzi.http.TaoPengYouPictureHttpHelper;
import com.obrenia.taoquanzi.utils.DataVerifyUtils;
import com.obrenia.taoquanzi.utils.EmojiFilter;
import com.obrenia.taoquanzi.utils.SharePreferenceUtils;
import com.obrenia.taoquanzi.widget.MyProgressBuilder;
import com.obrenia.taoquanzi.widget.MyToast;
import com.obrenia.taoquanzi.widget.UnitQuantity;
import com.obrenia.widget.FillInformation;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivityPublishApply extends BaseFragmentActivity implements
		OnClickListener {

	/**
	 * Form rows; each one's current text is read through getText when the form is submitted.
	 */
	private FillInformation info_product, info_count, info_linkman,
			info_linkphone, info_delivery_place, info_description, info_origin;

	private Button btn_commit;

	private User user;

	private TaoPengYouHttpHelper httpHelper;

	/**
	 * Snapshot of the form taken by getInfo on the UI thread; commitApply reads it later from a
	 * callback, so getInfo must run first.
	 */
	private String txt_product, txt_count, txt_linkman, txt_linkphone,
			txt_description;

	private String tv_delivery_place;

	private String tv_info_origin;

	/**
	 * Image URL slots sent as thumb to thumb5; commitApply fills slot i from webImgUrl index i,
	 * and slots with no picture are sent as empty strings.
	 */
	private String thumb = "", thumb1 = "", thumb2 = "", thumb3 = "",
			thumb4 = "", thumb5 = "";

	private CheckBox box, checkbox_phone;

	private ScrollView scrollview;

	private GuideBar bar;

	/**
	 * Mirrors the agreement checkbox and starts true; onClick refuses to publish while it is
	 * false.
	 */
	private boolean isCheckRead = true;

	/**
	 * Sent as is_open_phone, 1 when true and 0 when false; init sets it from the saved phone
	 * setting.
	 */
	private boolean isCheckPhone = false;

	private FragmentChoosePhoto fragment;

	/**
	 * imgUrl holds local photo paths from the fragment and webImgUrl holds the URLs returned by
	 * uploads; uploads count as finished when the two sizes match.
	 */
	private List<String> imgUrl, webImgUrl;

	private RadioButton rbDefault, rbSeYou;

	private TextView tvTaoci, tvCaigong;

	/**
	 * Either "buy" or "buy2"; "buy2" makes commitApply add buy_class 1.
	 */
	private String tag;

	/**
	 * Loading dialog shown while publishing; error, success and timeout paths dismiss it.
	 */
	private Dialog myPd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_publish_apply);

		MyApplication ap = MyApplication.getInstance();
		user = ap.getUser_2();

		httpHelper = new TaoPengYouHttpHelper(this);

		webImgUrl = new ArrayList<String>();

		// getExtras() must not be null, so the starting intent needs extras; a missing or empty
		// tag_buylist falls back to "buy".
		tag = this.getIntent().getExtras().getString("tag_buylist");
		if (TextUtils.isEmpty(tag)) {
			tag = "buy";
		}

		// Runs after tag is set because init uses tag to pick the initially checked radio button.
		init();
	}

	@Override
	protected String getTrackPageTag() {
		return "发布求购";
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();

	}

	public void init() {

		info_product = (FillInformation) findViewById(R.id.apply_product);
		info_product.setSingleline(true);

		rbDefault = (RadioButton) findViewById(R.id.rb_default);
		rbSeYou = (RadioButton) findViewById(R.id.rb_seyou);
		tvTaoci = (TextView) findViewById(R.id.tv_taoci);
		tvCaigong = (TextView) findViewById(R.id.tv_caigong);
		// Any tag other than "buy2" checks the default button.
		if (tag != null) {
			if (tag.equals("buy2")) {
				rbDefault.setChecked(false);
				rbSeYou.setChecked(true);
			} else {
				rbDefault.setChecked(true);
				rbSeYou.setChecked(false);
			}
		}

		info_count = (FillInformation) findViewById(R.id.apply_count);
		initUnitQuantity(info_count);
		info_count.setSingleline(true);

		info_linkman = (FillInformation) findViewById(R.id.apply_linkman);
		info_linkman.setSingleline(true);
		// Prefills the contact name and phone from the logged-in user when those values exist.
		if (user.getTurename() != null) {
			info_linkman.setText(user.getTurename());
		}

		info_linkphone = (FillInformation) findViewById(R.id.apply_linkman_phone);
		info_linkphone.setSingleline(true);

		info_delivery_place = (FillInformation) findViewById(R.id.apply_delivery_place);
		info_delivery_place.setSingleline(true);

		info_origin = (FillInformation) findViewById(R.id.apply_origin);
		info_origin.setSingleline(true);

		info_linkphone.setInputType(InputType.TYPE_CLASS_PHONE);
		if (user.getMobile() != null) {
			info_linkphone.setText(user.getMobile());
		}

		info_description = (FillInformation) findViewById(R.id.apply_description);
		// Restores a saved draft description from preferences when one is stored.
		if (SharePreferenceUtils.getInstance().getDescriptionBug() != null) {
			info_description.setText(SharePreferenceUtils.getInstance()
					.getDescriptionBug());
		}

		// The description is not edited in place; a click opens ActivityDescription with request
		// code 1, and onActivityResult writes the returned text back.
		info_description.setIsFocus(false);
		info_description.setClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ActivityPublishApply.this,
						ActivityDescription.class);
				intent.putExtra("tag", "buy");
				intent.putExtra("text", info_description.getText().toString());
				startActivityForResult(intent, 1);
			}
		});

		scrollview = (ScrollView) findViewById(R.id.scrollview);

		btn_commit = (Button) findViewById(R.id.confirm_commit);
		btn_commit.setOnClickListener(this);

		box = (CheckBox) findViewById(R.id.checkbox);
		box.setOnCheckedChangeListener(checkListener);

		checkbox_phone = (CheckBox) findViewById(R.id.checkbox_phone);
		checkbox_phone.setOnCheckedChangeListener(checkPhoneListener);

		// Restores the saved choice to make the phone number public.
		if (SharePreferenceUtils.getInstance().getPhoneSetting() == true) {
			isCheckPhone = true;
			checkbox_phone.setChecked(isCheckPhone);
		}

		// Posted so the scroll happens after layout and the form opens at the top.
		scrollview.post(new Runnable() {

			@Override
			public void run() {
				scrollview.fullScroll(View.FOCUS_UP);
			}
		});

		// Photo picker; uploadPicture later reads the chosen paths through getImageUrl.
		fragment = new FragmentChoosePhoto();
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.photo_container, fragment).commit();

		bar = (GuideBar) findViewById(R.id.guide_bar_apply);
		bar.setOnLeftViewClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		RelativeLayout rl_web = (RelativeLayout) findViewById(R.id.rl_web);
		rl_web.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogAgreementPublish fragmentWeb = new DialogAgreementPublish();
				fragmentWeb.show(getSupportFragmentManager(), "web_publish");
			}
		});

		// Only the button that becomes checked updates tag and the label colours; the unchecked
		// callback does nothing.
		rbDefault.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					tag = "buy";

					tvTaoci.setTextColor(getResources().getColor(R.color.black));
					tvCaigong.setTextColor(getResources().getColor(
							R.color.default_gray));
				}
			}
		});

		rbSeYou.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				if (isChecked) {
					tag = "buy2";

					tvTaoci.setTextColor(getResources().getColor(
							R.color.default_gray));
					tvCaigong.setTextColor(getResources().getColor(R.color.black));
				}
			}
		});

	}

	/**
	 * Shows the unit panel while the quantity editor has focus and the soft keyboard is open, and
	 * hides it otherwise.
	 */
	private void initUnitQuantity(final FillInformation info_count) {

		// 添加数量单位
		final View scView = findViewById(R.id.units);
		final EditText information = info_count.getInformation();
		information.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (View.INVISIBLE == scView.getVisibility()) {
						scView.setVisibility(View.VISIBLE);
					}
				} else {
					if (scView.getVisibility() == View.VISIBLE) {
						scView.setVisibility(View.INVISIBLE);
					}
				}
			}
		});

		final UnitQuantity unitQuantity = (UnitQuantity) findViewById(R.id.units_linearlayout);
		unitQuantity.setOnItemClickListener(new UnitQuantity.OnItemClickListener() {

			@Override
			public void onItemClick(View view, String unit) {
				// Only the first unit found in the text is removed before the picked unit is
				// appended; for example, if "kg" is a unit, "5kg" becomes "5" and picking "t"
				// gives "5t".
				String[] stringArrays = unitQuantity.getStringArrays();
				String text = info_count.getText();
				int length = text.length();
				for (String string : stringArrays) {
					if (text.contains(string)) {
						text = text.replace(string, "");
						length = text.length();
						break;
					}
				}

				information.setSelection(length);
				info_count.setText(text + unit);
			}

		});

		// 当软键盘弹起的时候需要监听应该如何显示
		final View decorView = getWindow().getDecorView();
		decorView.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Keyboard state is inferred from the gap between the root view height and
						// the visible frame. For example, root 1920 and frame 0..1100 give 820, at
						// least 100, so the keyboard counts as open; a gap under 100 counts as
						// closed.
						Rect r = new Rect();
						decorView.getWindowVisibleDisplayFrame(r);
						int screenHeight = decorView.getRootView().getHeight();
						int heightDifference = screenHeight - (r.bottom - r.top);
						if (heightDifference < 100) {
							// 表示键盘未弹出
							if (scView.getVisibility() == View.VISIBLE) {
								scView.setVisibility(View.INVISIBLE);
							}
						} else {
							// 表示键盘弹出
							if (information.isFocused()) {
								if (View.INVISIBLE == scView.getVisibility()) {
									scView.setVisibility(View.VISIBLE);
								}
							}
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 1 comes from the description editor; a null description leaves the current
		// text unchanged.
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case 1:
				String textDescription = data.getExtras().getString(
						"description");
				if (textDescription != null) {
					info_description.setText(textDescription);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 框内的信息是否符合规范的验证
	 */
	public void getInfo() {

		// An emoji in the product title clears that field and stops, without reading or checking
		// the other fields.
		txt_product = info_product.getText();
		if (EmojiFilter.containsEmoji(txt_product)) {
			MyToast.makeText(this, 1, null, "求购含有非法字符", 0);
			MyToast.show();
			info_product.setText("");
		} else {
			txt_count = info_count.getText();
			txt_linkman = info_linkman.getText();
			txt_linkphone = info_linkphone.getText();
			txt_description = info_description.getText();
			tv_delivery_place = info_delivery_place.getText();
			tv_info_origin = info_origin.getText();

			// The checks stop at the first failing field, which shows its own tip. Length ranges
			// are: product 2–25, quantity 1–10, contact 2–10, phone 7–20, delivery place 2–20.
			// Origin is not checked.
			if (!DataVerifyUtils.isDataVeriifyAndTips(this, "求购信息",
					txt_product, 2, 25, true, true, true, true, true)
					|| !DataVerifyUtils.isDataVeriifyAndTips(this, "数量",
							txt_count, 1, 10, false, true, false, false, true)
					|| !DataVerifyUtils.isDataVeriifyAndTips(this, "联系人",
							txt_linkman, 2, 10, true, true, true, true, true)
					|| !DataVerifyUtils
							.isDataVeriifyAndTips(this, "联系电话", txt_linkphone, 7,
									20, false, true, false, false, true)
					|| !DataVerifyUtils.isDataVeriifyAndTips(this, "提货地点",
							tv_delivery_place, 2, 20, true, true, true, true,
							true)) {
				return;
			}

			// An empty description leads to a confirm dialog through setTips; otherwise publishing
			// starts at once.
			if (txt_description.equals("") || txt_description == null) {
				setTips();
			} else {
				myPd = MyProgressBuilder.createLoadingDialog(this, "正在发布");
				myPd.show();

				// Any earlier upload task is stopped first, so at most one publishing chain is
				// driven through runnableUpdata.
				if (runnableUpdata != null) {
					runnableUpdata.stop();
				}

				runnableUpdata = new EasyRunnable() {

					@Override
					protected void runBody(Object... params) {
						uploadPicture();
					}
				};
				ThreadPoolManager.getInstance().execute(runnableUpdata);
			}
		}
	}

	/**
	 * Created when the instance is constructed, so it already exists when init registers it on the
	 * checkbox.
	 */
	ListenerCheck checkListener = new ListenerCheck();

	/**
	 * 协议是否同意发布
	 */
	class ListenerCheck implements OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			isCheckRead = isChecked;
		}
	}

	ListenerCheckPhone checkPhoneListener = new ListenerCheckPhone();

	/**
	 * 电话号码是否公开
	 */
	class ListenerCheckPhone implements OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			isCheckPhone = isChecked;
		}
	}

	/**
	 * Asks whether to publish without a description. The positive button starts the same
	 * loading-and-upload sequence as getInfo, and the negative button only closes the dialog so
	 * the user can keep editing.
	 */
	public void setTips() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT);
		builder.setMessage(R.string.dialog_tips_bug);
		builder.setPositiveButton(R.string.dialog_tips_release,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						myPd = MyProgressBuilder.createLoadingDialog(
								ActivityPublishApply.this, "正在发布");
						myPd.show();

						if (runnableUpdata != null) {
							runnableUpdata.stop();
						}

						runnableUpdata = new EasyRunnable() {

							@Override
							protected void runBody(Object... params) {
								uploadPicture();
							}
						};
						ThreadPoolManager.getInstance().execute(runnableUpdata);
					}
				});
		builder.setNegativeButton(R.string.dialog_tips_continue, null);

		AlertDialog adialog = builder.create();
		Window window = adialog.getWindow();
		adialog.setCanceledOnTouchOutside(true);
		LayoutParams params = new LayoutParams();
		window.setAttributes(params);
		adialog.show();

	}

	/**
	 * Runs on a pool thread. When the fragment returns a list, each path is uploaded in its own
	 * pool task and commitApply waits for those uploads. When the list is null, the form is posted
	 * directly.
	 */
	public void uploadPicture() {
		if (imgUrl != null) {
			imgUrl.clear();
		}

		if (fragment != null) {
			imgUrl = fragment.getImageUrl();
		}

		if (imgUrl != null) {
			for (int i = 0; i < imgUrl.size(); i++) {
				String url = imgUrl.get(i);
				final File file = new File(url);
				ThreadPoolManager.getInstance().execute(new EasyRunnable() {

					@Override
					protected void runBody(Object... params) {
						commitPicture(file);
					}
				});
			}
		} else {
			commitApply();
		}
	}

	/**
	 * Sends a multipart post: username and op go in as fields and the file goes in under "thumb".
	 * Status 1 adds the URL, deletes the local file and posts the form once every chosen image has
	 * a URL. Status -1 or a network error dismisses the dialog. URLs are appended in the order the
	 * responses arrive.
	 */
	public void commitPicture(final File file) {
		HashMap<String, Object> mParms = new HashMap<String, Object>();
		mParms.put("username", user.getUserName());
		mParms.put("op", getResources().getString(R.string.inf_bs_upload));

		HashMap<String, Object> mPicture = new HashMap<String, Object>();
		mPicture.put("thumb", file);

		TaoPengYouPictureHttpHelper helper = new TaoPengYouPictureHttpHelper(
				this);
		helper.post(mParms, mPicture, UploadPictureData.class,
				new TaoPengYouListener<UploadPictureData>() {

					@Override
					public void onError(int requestId, int ajaxStatusCode,
							String error) {
						myPd.dismiss();
						setToast("网络开了会小差，请重试");
					}

					@Override
					public void onGetData(int requestId,
							UploadPictureData object) {
						if (object != null) {
							int status = object.getStatus();
							if (status == 1) {
								String url = object.getUrl();
								webImgUrl.add(url);
								if (file.exists()) {
									file.delete();
								}
								if (webImgUrl.size() == imgUrl.size()) {
									commitApply();
								}
							}

							if (status == -1) {
								myPd.dismiss();
								setToast("网络开了会小差，请重试");
							}
						}
					}
				});
	}

	/**
	 * Builds the publish request from the snapshot taken by getInfo and the uploaded URLs, then
	 * posts it with handler and timeRunnable.
	 */
	public void commitApply() {
		HashMap<String, Object> mParms = new HashMap<String, Object>();
		mParms.put("username", user.getUserName());

		if (webImgUrl != null) {

			for (int i = 0; i < webImgUrl.size(); i++) {
				switch (i) {
				case 0:
					thumb = webImgUrl.get(i);
					break;
				case 1:
					thumb1 = webImgUrl.get(i);
					break;
				case 2:
					thumb2 = webImgUrl.get(i);
					break;
				case 3:
					thumb3 = webImgUrl.get(i);
					break;
				case 4:
					thumb4 = webImgUrl.get(i);
					break;
				case 5:
					thumb5 = webImgUrl.get(i);
					break;
				}
			}

		}

		mParms.put("thumb", thumb);
		mParms.put("thumb1", thumb1);
		mParms.put("thumb2", thumb2);
		mParms.put("thumb3", thumb3);
		mParms.put("thumb4", thumb4);
		mParms.put("thumb5", thumb5);

		mParms.put("delivery_place", tv_delivery_place);
		mParms.put("origin", tv_info_origin);

		// An empty quantity or "0" is replaced by a fixed default wording before sending.
		if (TextUtils.isEmpty(txt_count) || "0".equals(txt_count)) {
			txt_count = "若干";
		}

		mParms.put("amount", txt_count);
		// Double quotes are removed from the title and the introduction; an empty description is
		// sent as a fixed default introduction.
		mParms.put("title", txt_product.replace("\"", ""));
		mParms.put("truename", txt_linkman);
		mParms.put("telephone", txt_linkphone);

		mParms.put("introduce",
				TextUtils.isEmpty(txt_description) ? "有货的，点头像加我陶朋友联系，非诚勿扰"
						: txt_description.replace("\"", ""));
		if (isCheckPhone) {
			mParms.put("is_open_phone", 1);// 设置电话公开
		} else {
			mParms.put("is_open_phone", 0);
		}

		// Only "buy2" adds buy_class; for "buy" the key is left out entirely.
		if (tag.equals("buy2")) {
			mParms.put("buy_class", 1);
		}

		mParms.put("op", getResources().getString(R.string.inf_buy_public));

		httpHelper.post(mParms, Status.class,
				new TaoPengYouListener<Status>() {

					@Override
					public void onError(int requestId, int ajaxStatusCode,
							String error) {
						myPd.dismiss();
						setToast("网络开了会小差，请重试");
					}

					@Override
					public void onGetData(int requestId, Status object) {
						myPd.dismiss();

						if (object != null) {
							int status = object.getStatus();
							// On success the stored draft description is cleared so it is not
							// restored next time, then the screen closes.
							if (status == 1) {
								if (SharePreferenceUtils.getInstance()
										.getDescriptionBug() != null) {
									SharePreferenceUtils.getInstance()
											.DescriptionBuy("");
								}

								setToast("发布成功，审核后将推送到首页");
								finish();
							}

							// Status -1 only shows a retry toast; the screen stays open so the
							// user can resubmit.
							if (status == -1) {
								setToast("网络开了会小差，请重试");
							}
						}
					}
				}, handler, timeRunnable);
	}

	/**
	 * The current upload task; it is stopped before a new one is started and also by timeRunnable.
	 */
	private EasyRunnable runnableUpdata;

	private Handler handler = new Handler();
	/**
	 * Passed to the publish request with handler; when it runs, it stops the upload task,
	 * dismisses the loading dialog and shows a slow-network toast.
	 */
	private Runnable timeRunnable = new Runnable() {
		@Override
		public void run() {
			runnableUpdata.stop();
			myPd.dismiss();
			MyToast.makeText(ActivityPublishApply.this, 1, null, "网络缓慢，请稍后再试.",
					0);
			MyToast.show();
		}
	};

	/**
	 * Posts the toast to the UI thread because upload and network callbacks may call it from other
	 * threads.
	 */
	public void setToast(final String tips) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				MyToast.makeText(ActivityPublishApply.this, 1, null, tips, 0);
				MyToast.show();
			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.confirm_commit:
			SystemUtils.hideKeybord(ActivityPublishApply.this);
			// webImgUrl is cleared on every attempt so the finished-upload size check starts from
			// zero.
			if (isCheckRead == true) {
				if (webImgUrl != null && webImgUrl.size() > 0) {
					webImgUrl.clear();
				}
				getInfo();
			} else {
				setToast("亲，同意协议才能发布喔");
			}
			break;
		default:
			break;
		}
	}
}
