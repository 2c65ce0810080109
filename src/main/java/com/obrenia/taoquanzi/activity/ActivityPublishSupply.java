/*
 * Collects a supply listing from a form, uploads its chosen photos and then posts the listing to
 * the server. Submitting checks the agreement box in onClick, validates the fields in getInfo, and
 * shows a loading dialog before uploadPicture runs on the thread pool. uploadPicture starts one
 * background upload per photo. Each successful upload adds its server URL to webImgUrl, and the
 * last one calls commitApply, which maps the URLs to thumb fields and posts the form. The upload
 * and publish steps share the field text, webImgUrl, imgUrl, runnableUpdata and the loading dialog
 * myPd.
 */
package com.obrenia.taoquanzi.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.obrenia.widget.FillInformation;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivityPublishSupply extends BaseFragmentActivity implements
		View.OnClickListener {
	private ScrollView scrollview;
	private Button btn_commit;
	private CheckBox box, checkbox_phone;
	/**
	 * isCheak follows the agreement checkbox and starts true, so publishing is allowed until the
	 * box is unticked. isCheckPhone follows the phone checkbox and is later sent as is_open_phone.
	 */
	private boolean isCheak = true, isCheckPhone = false;
	/**
	 * The text fields are copied from the form in getInfo and read later by commitApply. The six
	 * thumb strings receive uploaded picture URLs in upload-completion order.
	 */
	private String txt_product, txt_linkman, txt_linkphone, txt_description,
			tv_deliverty_place, tv_origin, txt_count, txt_price, thumb = "",thumb1 = "",thumb2 = "",thumb3 = "",
			thumb4 = "", thumb5 = "";
	private FillInformation info_product, info_linkman, info_linkphone,
			info_description, info_delivery_place, info_origin, info_count,
			info_price;
	private FragmentChoosePhoto fragment;
	private EasyRunnable runnableUpdata;
	private GuideBar bar;
	private User user;
	private Dialog myPd;
	/**
	 * imgUrl holds the local photo paths taken from the photo fragment. webImgUrl collects server
	 * URLs as uploads succeed, and the two sizes are compared to detect the last upload.
	 */
	private List<String> imgUrl, webImgUrl;
	private TaoPengYouHttpHelper httpHelper;

	private RadioButton rbDefault, rbSeYou;
	private TextView tvTaoci, tvCaigong;

	public static final String TAG_CLASSIFY = "classify";
	public static final String TAG_CLASSIFY_GONGYING = "gongying";
	public static final String TAG_CLASSIFY_SEYOU = "seyou";
	/**
	 * Decides the page-tracking label, which radio button starts checked and whether sell_class is
	 * sent; the radio listeners change it.
	 */
	private String tag = TAG_CLASSIFY_GONGYING;

	@Override
	protected String getTrackPageTag() {
		// Any tag other than the seyou constant, including null, gets the ordinary-supply label.
		return TAG_CLASSIFY_SEYOU.equals(tag) ? "发布原料设备供应"
				: "发布普通供应";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_publish_supply);
		// The starting Intent must carry extras, since getExtras() is dereferenced directly; a
		// missing classify extra leaves tag null.
		tag = getIntent().getExtras().getString(TAG_CLASSIFY);
		MyApplication ap = MyApplication.getInstance();
		user = ap.getUser_2();
		httpHelper = new TaoPengYouHttpHelper(this);
		webImgUrl = new ArrayList<String>();
		init();
		initKeyboard();
	}

	private void initKeyboard() {
	}

	public void init() {
		info_product = (FillInformation) findViewById(R.id.supply_product);
		info_product.setSingleline(true);

		info_linkman = (FillInformation) findViewById(R.id.supply_linkman);
		info_linkman.setSingleline(true);
		// Pre-fills contact name and phone from the logged-in user when the values exist.
		if (user.getTurename() != null) {
			info_linkman.setText(user.getTurename());
		}

		info_linkphone = (FillInformation) findViewById(R.id.supply_linkphone);
		info_linkphone.setSingleline(true);
		info_linkphone.setInputType(InputType.TYPE_CLASS_PHONE);
		if (user.getMobile() != null) {
			info_linkphone.setText(user.getMobile());
		}
		info_description = (FillInformation) findViewById(R.id.supply_description);
		// Restores the saved sell-description draft; commitApply clears it after a successful
		// publish.
		if (SharePreferenceUtils.getInstance().getDescriptionSell() != null) {
			info_description.setText(SharePreferenceUtils.getInstance()
					.getDescriptionSell());
		}
		// The description field is not typed into here; a tap opens ActivityDescription with
		// request code 1, and onActivityResult writes the text back.
		info_description.setIsFocus(false);
		info_description.setClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ActivityPublishSupply.this,
						ActivityDescription.class);
				intent.putExtra("tag", "sell");
				intent.putExtra("text", info_description.getText());
				startActivityForResult(intent, 1);
			}
		});

		info_origin = (FillInformation) findViewById(R.id.supply_origin);
		info_origin.setSingleline(true);

		info_price = (FillInformation) findViewById(R.id.supply_price);
		info_price.setInputType(8192);
		scrollview = (ScrollView) findViewById(R.id.scrollview);
		btn_commit = (Button) findViewById(R.id.confirm_commit);

		rbDefault = (RadioButton) findViewById(R.id.rb_default);
		rbSeYou = (RadioButton) findViewById(R.id.rb_seyou);
		tvTaoci = (TextView) findViewById(R.id.tv_taoci);
		tvCaigong = (TextView) findViewById(R.id.tv_caigong);
		// 初始化radiobutton布局
		if (tag != null) {
			// With a null tag neither branch runs, so neither radio button is checked by this
			// code.
			if (tag.equals(TAG_CLASSIFY_SEYOU)) {
				rbDefault.setChecked(false);
				rbSeYou.setChecked(true);
			} else {
				rbDefault.setChecked(true);
				rbSeYou.setChecked(false);
			}
		}

		btn_commit.setOnClickListener(this);

		// 初始化发布协议
		box = (CheckBox) findViewById(R.id.checkbox);
		box.setOnCheckedChangeListener(checkListener);

		checkbox_phone = (CheckBox) findViewById(R.id.checkbox_phone);
		checkbox_phone.setOnCheckedChangeListener(checkPhoneListener);

		// 是否基本设置中已设置公开联系方式
		if (SharePreferenceUtils.getInstance().getPhoneSetting()) {
			// Starts with the phone checkbox ticked when the basic settings already make the
			// contact number public.
			isCheckPhone = true;
			checkbox_phone.setChecked(isCheckPhone);
		}

		// Posted so the scroll happens after layout, bringing the view back to the top of the
		// form.
		scrollview.post(new Runnable() {

			@Override
			public void run() {
				scrollview.fullScroll(ScrollView.FOCUS_UP);
			}
		});
		// Picture selection lives in this fragment; getInfo and uploadPicture read its list of
		// image paths.
		fragment = new com.obrenia.photo.FragmentChoosePhoto();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.photo_container, fragment).commit();
		bar = (GuideBar) findViewById(R.id.guide_bar_supply);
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
		// RadioButton切换
		rbDefault
				.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Only the newly checked button acts: it sets tag, keeps the price field
						// visible and highlights its own label in black.
						if (isChecked) {
							tag = TAG_CLASSIFY_GONGYING;
							info_price.setVisibility(View.VISIBLE);
							tvTaoci.setTextColor(
									getResources().getColor(R.color.black));
							tvCaigong.setTextColor(
									getResources().getColor(R.color.default_gray));
						}
					}
				});
		rbSeYou.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					tag = TAG_CLASSIFY_SEYOU;
					info_price.setVisibility(View.VISIBLE);
					tvTaoci.setTextColor(
							getResources().getColor(R.color.default_gray));
					tvCaigong.setTextColor(
							getResources().getColor(R.color.black));
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK; other results leave the description unchanged.
		if (-1 == resultCode) {
			switch (requestCode) {
			case 1:
				String textDescription = data.getExtras().getString(
						"description");
				if (textDescription != null) {
					info_description.setText(textDescription);
				}
				break;
			}
		}
	}

	CompoundButton.OnCheckedChangeListener checkListener = new CheckBox.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Read by onClick to decide whether getInfo runs at all.
			isCheak = isChecked;
		}
	};

	CompoundButton.OnCheckedChangeListener checkPhoneListener = new CheckBox.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			isCheckPhone = isChecked;
		}
	};

	/**
	 * 获取信息
	 */
	public void getInfo() {
		txt_product = info_product.getText();
		// A product name containing emoji is cleared with a toast, and no other field is read or
		// checked.
		if(EmojiFilter.containsEmoji(txt_product)){
			MyToast.makeText(ActivityPublishSupply.this,
					1, null, "供应含有非法字符", 0);
			MyToast.show();
			// A field that fails a DataVerifyUtils check stops the chain, because && skips the
			// later checks.
			info_product.setText("");
		}else{
			txt_linkman = info_linkman.getText();
			txt_linkphone = info_linkphone.getText();
			txt_description = info_description.getText();
			tv_origin = info_origin.getText();
			txt_price = info_price.getText();

			// 数据合法性校验
			if (DataVerifyUtils.isDataVeriifyAndTips(this, "供应信息", txt_product, 2,
					25, true, true, true, true, true)
					&& DataVerifyUtils.isDataVeriifyAndTips(this, "联系人",
							txt_linkman, 2, 10, true, true, true, true, true)
					&& DataVerifyUtils.isDataVeriifyAndTips(this, "联系电话",
							txt_linkphone, 7, 20, false, true, false, false,
							true)) {
				// Publishing starts right away when the description has text or the fragment
				// returns an image list. Otherwise setTips asks the user to confirm first.
				if (!txt_description.equals("") && txt_description != null
						|| fragment.getImageUrl() != null) {
					myPd = MyProgressBuilder.createLoadingDialog(this, "正在发布");
					myPd.show();
					// Stops any earlier upload task before replacing it, so myRunnable always
					// stops the current one.
					if (runnableUpdata != null) {
						runnableUpdata.stop();
					}
					// uploadPicture runs off the UI thread because it builds files and starts
					// network work.
					runnableUpdata = new EasyRunnable() {
	
						@Override
						protected void runBody(Object... params) {
							uploadPicture();
						};
					};
	
					ThreadPoolManager.getInstance().execute(runnableUpdata);
				} else {
					// Shows the confirmation dialog. Its positive button starts the same upload
					// path as above, and its negative button just closes the dialog so the user
					// can keep editing.
					setTips();
				}
			}
		}
	}

	public void setTips() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT);
		builder.setMessage(R.string.dialog_tips_bug);
		builder.setPositiveButton(R.string.dialog_tips_release,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						myPd = MyProgressBuilder.createLoadingDialog(
								ActivityPublishSupply.this, "正在发布");
						myPd.show();
						if (runnableUpdata != null) {
							runnableUpdata.stop();
						}
						runnableUpdata = new EasyRunnable() {

							@Override
							protected void runBody(Object... params) {
								uploadPicture();
							};
						};

						ThreadPoolManager.getInstance()
								.execute(runnableUpdata);

					}
				});
		builder.setNegativeButton(R.string.dialog_tips_continue, null);
		AlertDialog adialog = builder.create();
		Window window = adialog.getWindow();
		adialog.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		window.setAttributes(params);
		adialog.show();
	}

	public void uploadPicture() {
		// Clears the results of any earlier attempt, so a retry does not mix old URLs or thumbs
		// into the new post.
		webImgUrl.clear();
		thumb = thumb1 = thumb2 = thumb3 = thumb4 = thumb5 = "";
		if (fragment != null) {
			imgUrl = fragment.getImageUrl();
		}
		
		// With images, commitApply is reached from the callback of the last successful upload.
		// With a null list the listing is posted at once with empty thumbs.
		if (imgUrl != null) {
			for (int i = 0; i < imgUrl.size(); i++) {

				final String url = imgUrl.get(i);
				final File file = new File(url);
				// Each file is uploaded in its own pool task, so uploads run in parallel and can
				// finish in any order.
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
	 * 供应图片上传
	 * 
	 * @param file
	 */
	public void commitPicture(final File file) {
		// Sends the user name, the upload op string and the file under the key thumb through the
		// picture helper.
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
						// Status 1 records the URL and deletes the local file. Any other status
						// dismisses the dialog, and -1 also shows the network-error toast.
						if (object != null) {
							int status = object.getStatus();
							if (status == 1) {
								String url = object.getUrl();
								webImgUrl.add(url);
								if(file.exists()){
									file.delete();
								}
	
								// Example: with three photos, the third success makes both sizes 3
								// and triggers commitApply; an earlier failure leaves the count
								// short, so the listing is not posted.
								if (webImgUrl.size() == imgUrl.size()) {
									commitApply();
								} 
							}
							if(status != 1){
								myPd.dismiss();
							}
							if(status == -1){
								setToast("网络开了会小差，请重试");
							}
						}
					}

				});
	}

	/**
	 * 供应发布
	 */
	public void commitApply() {

		HashMap<String, Object> mParms = new HashMap<String, Object>();
		mParms.put("username", user.getUserName());

		// Maps list index to field: index 0 goes to thumb and indexes 1–5 go to thumb1–thumb5. For
		// two URLs, thumb and thumb1 are set and the rest stay "" from the reset in uploadPicture.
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

		// All six thumb keys are always sent, with "" for unused slots.
		mParms.put("thumb", thumb);
		mParms.put("thumb1", thumb1);
		mParms.put("thumb2", thumb2);
		mParms.put("thumb3", thumb3);
		mParms.put("thumb4", thumb4);
		mParms.put("thumb5", thumb5);

		// An empty origin is sent as 不限, meaning unrestricted, while price is sent only when
		// filled in.
		if(TextUtils.isEmpty(tv_origin)){
			tv_origin = "不限";
		}
		mParms.put("origin", tv_origin);

		if (!TextUtils.isEmpty(txt_price)) {
			mParms.put("price", txt_price);
		}
		// Double quotes are removed from the title and introduce text before sending.
		mParms.put("title", txt_product.replace("\"", ""));
		mParms.put("truename", txt_linkman);
		mParms.put("telephone", txt_linkphone);
		mParms.put("introduce", txt_description.replace("\"", ""));
		
		// sell_class is added only for the seyou classification, so ordinary supply posts omit the
		// key.
		if(TAG_CLASSIFY_SEYOU.equals(tag)){
			mParms.put("sell_class", 1);
		}
		
		mParms.put("op", getResources().getString(R.string.inf_sell_public));
		if (isCheckPhone) {
			mParms.put("is_open_phone", 1);
		} else {
			mParms.put("is_open_phone", 0);
		}
		// handler and myRunnable are passed to the post along with the listener. On status 1 the
		// draft description is cleared and the activity finishes; status -1 shows the
		// network-error toast.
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
							if (status == 1) {
								setToast("提交成功");
								if(SharePreferenceUtils.getInstance()
										.getDescriptionSell() != null){
									SharePreferenceUtils.getInstance()
									.DescriptionSell("");
								}
								finish();
							}
							if(status == -1){
								setToast("网络开了会小差，请重试");
							}
						}
					}
				}, handler, myRunnable);
	}

	private Handler handler = new Handler();
	/**
	 * When run, it stops the current upload task, dismisses the loading dialog and shows a
	 * slow-network toast.
	 */
	private Runnable myRunnable = new Runnable() {

		@Override
		public void run() {
			runnableUpdata.stop();
			myPd.dismiss();
			MyToast.makeText(ActivityPublishSupply.this,
					1, null, "网络缓慢，请稍后再试.", 0);
			MyToast.show();
		}
	};

	public void setToast(final String tips) {
		// Hops to the UI thread, so upload and publish callbacks can call it from any thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				MyToast.makeText(ActivityPublishSupply.this,
						1, null, tips, 0);
				MyToast.show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_commit:
			SystemUtils.hideKeybord(this);
			// The keyboard is hidden first. Then an unticked agreement shows only a toast, and a
			// ticked one starts validation in getInfo.
			if (isCheak) {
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
