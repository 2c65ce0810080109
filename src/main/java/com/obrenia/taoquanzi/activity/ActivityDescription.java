/*
 * Provides a full-screen text editor shared by several publishing and report screens. The caller's
 * "tag" extra picks the title, the hint and what the confirm button does; optional "title" and
 * "text" extras can also be passed. For the buy, sell, job and add_myresume tags, confirming saves
 * non-empty text to SharePreferenceUtils and returns it under "description" with RESULT_OK. For
 * the report tag, confirming posts the text to the server on the thread pool. A TextWatcher keeps
 * a live character counter against fontMax.
 */
package com.obrenia.taoquanzi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.util.provider.data.Status;
import com.android.util.thread.EasyRunnable;
import com.obrenia.common.ui.activity.BaseFragmentActivity;
import com.obrenia.common.ui.widget.GuideBar;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.ThreadPoolManager;
import com.obrenia.taoquanzi.http.TaoPengYouHttpHelper;
import com.obrenia.taoquanzi.http.TaoPengYouListener;
import com.obrenia.taoquanzi.utils.SharePreferenceUtils;
import com.obrenia.taoquanzi.widget.MyToast;

import java.util.HashMap;

public class ActivityDescription extends BaseFragmentActivity{

	public static final String TEXT_TITLE="title";
	public static final String TEXT_CURRENT="text";
	public static final String ACTIVITY_TAG="tag";
	public static final String ACTIVITY_TAG_RECRUIT="job";
	public static final String ACTIVITY_TAG_RESUME="resume";
	public static final String ACTIVITY_TAG_APPLY="buy";
	public static final String ACTIVITY_TAG_SUPPLY="sell";
	public static final String ACTIVITY_TAG_REPORT="report";
	public static final String ACTIVITY_TAG_ADD_MYRESUME="add_myresume";
	public static final String TAG_DESCRIPTION="description";
	public static final String TAG_DETIAL_ID="id";
	
	/**
	 * This shadows the inherited constant with the same value, -1, so callers checking
	 * Activity.RESULT_OK still match.
	 */
	public static final int RESULT_CODE = 1;
	public static final int RESULT_OK = -1;

	private EditText et;
	private GuideBar bar;
	private TextView tvoverplus;
	private Button btnComfirm;
	private String tag_activity;
	private String title;
	private String textInput;
	/**
	 * This is the limit shown in the counter, read from R.integer.font_max and replaced by
	 * font_max_resume for add_myresume. Only the counter and its toast use it; the hard cap on
	 * input is the 500-character LengthFilter.
	 */
	private int fontMax = 0;
	/**
	 * This is the item being reported. It is read from the "id" extra only for the report tag and
	 * otherwise stays 0.
	 */
	private int detailId = 0;
	private TaoPengYouHttpHelper httphelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_edittext);
		fontMax = getResources().getInteger(R.integer.font_max);
		httphelper=new TaoPengYouHttpHelper(this);
		Intent intent=getIntent();
		// The launching intent must carry extras with a non-null tag, because getExtras() and
		// tag_activity.equals below are dereferenced without checks.
		tag_activity = intent.getExtras().getString(ACTIVITY_TAG);
		title= intent.getExtras().getString(TEXT_TITLE);
		bar = (GuideBar) findViewById(R.id.bar);
		et = (EditText) findViewById(R.id.et_description);
		if(tag_activity.equals("buy")){
			bar.setCenterText("需求描述");
			et.setHint("请输入您需要补充的需求描述");
		}
		if(tag_activity.equals("sell")){
			bar.setCenterText("产地介绍");
			et.setHint("请输入您需要补充的产品介绍");
		}
		if(tag_activity.equals("job")){
			bar.setCenterText("工作要求");
			et.setHint("请输入该职位需要的工作要求");
		}
		// Report screens start empty. Every other tag pre-fills the field with the caller's "text"
		// extra, so an earlier description can be edited.
		String currentText = null;
		if (tag_activity.equals(ACTIVITY_TAG_REPORT)) {
			detailId=intent.getIntExtra(TAG_DETIAL_ID, 0);
			bar.setCenterText("举报原因");
			et.setHint("请填写举报理由");
		}else if(tag_activity.equals(ACTIVITY_TAG_ADD_MYRESUME)){
			fontMax = getResources().getInteger(R.integer.font_max_resume);
			bar.setCenterText("个人优势");
			et.setHint("请填写您的个人优势");
			currentText= intent.getExtras().getString(TEXT_CURRENT);
		}else{
			currentText= intent.getExtras().getString(TEXT_CURRENT);
		}
		et.setText(currentText);
		et.addTextChangedListener(watcher);
		et.setFilters(new InputFilter[] {new InputFilter.LengthFilter(500)});
		btnComfirm = (Button) findViewById(R.id.comfirm);
		tvoverplus = (TextView) findViewById(R.id.tv_overplus);
		bar.setOnLeftViewClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
		// A non-empty "title" extra overrides whatever title the tag chose above, because it is
		// applied last.
		if(!TextUtils.isEmpty(title)){
			bar.setCenterText(title);
		}

		btnComfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				
				// An unrecognised tag falls to default and still returns the text to the caller.
				switch (tag_activity) {
				case ACTIVITY_TAG_APPLY:
					intent.setClass(ActivityDescription.this, ActivityPublishApply.class);
					if(!TextUtils.isEmpty(et.getText().toString())){
						SharePreferenceUtils.getInstance().DescriptionBuy(et.getText().toString());
					}
					break;
				case ACTIVITY_TAG_SUPPLY:
					intent.setClass(ActivityDescription.this, ActivityPublishSupply.class);
					if(!TextUtils.isEmpty(et.getText().toString())){
						SharePreferenceUtils.getInstance().DescriptionSell(et.getText().toString());
					}
					break;
				case ACTIVITY_TAG_RECRUIT:
					intent.setClass(ActivityDescription.this, ActivityPublishRecruit.class);
					if(!TextUtils.isEmpty(et.getText().toString())){
						SharePreferenceUtils.getInstance().DescriptionRecruit(et.getText().toString());
					}
					break;
				case ACTIVITY_TAG_ADD_MYRESUME:
					intent.setClass(ActivityDescription.this, AddMyResumeActivity.class);
					if(!TextUtils.isEmpty(et.getText().toString())){
						SharePreferenceUtils.getInstance().DescriptionResume(et.getText().toString());
					}
					break;
				// An empty reason shows a toast and returns before setResult, so the screen stays
				// open. Otherwise the report request is queued and execution falls through to
				// return the text and finish at once.
				case ACTIVITY_TAG_REPORT:
					if (TextUtils.isEmpty(et.getText())) {
						MyToast.makeText(ActivityDescription.this, 1,null, "举报理由不能为空",Toast.LENGTH_SHORT);
						MyToast.show();
						return;
					}else {
						toReport(detailId,et.getText().toString());
					}
					break;
				default:
					break;
				}
				intent.putExtra(TAG_DESCRIPTION, et.getText().toString());
				setResult(RESULT_OK, intent);
				finish();
			}

		});

	}

	/**
	 * Builds the report request with op from R.string.inf_report_add, the item id as itid and the
	 * text as reson, then posts it from the shared thread pool with URL decoding enabled on the
	 * helper. Errors are ignored. Status 1 or -1 shows a success or failure toast, and -2 shows an
	 * already-reported toast. Any status other than -2 calls finish.
	 */
	private void toReport(final int id,final String reason) {
		ThreadPoolManager.getInstance().execute(new EasyRunnable() {
			
			@Override
			protected void runBody(Object... params) {
				HashMap<String, Object> mParms=new HashMap<String, Object>();
				mParms.put("op", getResources().getString(R.string.inf_report_add));
				mParms.put("itid", id);
				mParms.put("reson", reason);
				httphelper.setIsNeedUrlDec(true);
				httphelper.post(mParms, Status.class, new TaoPengYouListener<Status>() {

					@Override
					public void onError(int errorCode, int ajaxStatusCode,
							String errorMsg) {
						
					}

					@Override
					public void onGetData(int what, Status object) {
						if (null!=object) {
							if (1==object.getStatus()) {
								MyToast.makeText(ActivityDescription.this, 1,null, "举报成功",Toast.LENGTH_SHORT);
								MyToast.show();
							}
							if (-1==object.getStatus()) {
								MyToast.makeText(ActivityDescription.this, 1,null, "举报失败,请稍后再试",Toast.LENGTH_SHORT);
								MyToast.show();
							}
							if (-2==object.getStatus()) {
								MyToast.makeText(ActivityDescription.this, 1,null, "已举报",Toast.LENGTH_SHORT);
								MyToast.show();
							}else {
								finish();
							}
						}
					}
				});
			}
		});
	}

	TextWatcher watcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// The counter becomes visible on the first edit.
			if (tvoverplus.getVisibility() == View.INVISIBLE) {
				tvoverplus.setVisibility(View.VISIBLE);
			}
			// For example, with fontMax 200 and 37 characters entered, the counter reads "37/200".
			// At 200 characters or more, every further edit repeats the limit toast.
			tvoverplus.setText(((s.toString().length()) + "/" + fontMax));
			if(s.toString().length()>=fontMax){
				MyToast.makeText(ActivityDescription.this,1,null,"输入字数已达到上限",Toast.LENGTH_SHORT);
				MyToast.show();
			}
		}

	};
}
