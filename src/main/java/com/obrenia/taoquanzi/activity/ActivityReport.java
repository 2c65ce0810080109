/*
 * Reports an item, whose id comes from the launching intent, with a reason chosen from two presets
 * or typed in a text box. All inputs share one reason field. The preset rows set it to a string
 * resource; the third row and any focus change on the text box clear it to null; each edit of the
 * text box sets it to the typed text. The right bar button submits only when reason is non-null,
 * posting it with the id from a pool thread, and the reply status is shown in a toast.
 */
package com.obrenia.taoquanzi.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.android.util.provider.data.Status;
import com.android.util.thread.EasyRunnable;
import com.obrenia.common.ui.activity.BaseFragmentActivity;
import com.obrenia.common.ui.widget.GuideBar;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.ThreadPoolManager;
import com.obrenia.taoquanzi.http.TaoPengYouHttpHelper;
import com.obrenia.taoquanzi.http.TaoPengYouListener;
import com.obrenia.taoquanzi.widget.MyToast;

import java.util.HashMap;

/**
 * 举报页面
 */
public class ActivityReport extends BaseFragmentActivity {
	/**
	 * Intent extra key that carries the id of the item being reported.
	 */
	public static final String TAG_DETIAL_ID="id";
	private TaoPengYouHttpHelper httphelper; 
	private GuideBar bar;
	
	private CheckBox boxReason;// 原因一
	private CheckBox boxReason1;// 原因二
	
	private RelativeLayout rlReason;// 原因一
	private RelativeLayout rlReason1;// 原因二
	private RelativeLayout rlOther;// 其他
	
	private EditText etOther;
	
	/**
	 * onCreate overwrites this with the intent extra, which reads as 0 when absent.
	 */
	private int detailId = -1;// 获取接收到的该文章id
	private String reason;// 被举出的原因

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		httphelper = new TaoPengYouHttpHelper(this);
		detailId = getIntent().getIntExtra(TAG_DETIAL_ID, 0);
		init();
	}

	private void init() {
		bar = (GuideBar) findViewById(R.id.bar);
		bar.setOnLeftViewClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		bar.setOnRightViewClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A null reason shows a prompt instead of sending. Submission also needs detailId
				// to differ from -1.
				if(reason!=null){
					if(-1!=detailId){
						toReport(detailId,reason);
					}
				}else{
					MyToast.makeText(ActivityReport.this, 1, null, "请选择或填写举报原因", 0);
					MyToast.show();
				}
				
			}
		});
		// 选择原因一
		rlReason = (RelativeLayout) findViewById(R.id.rl_reason1);
		rlReason.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boxReason.setVisibility(View.VISIBLE);
				boxReason1.setVisibility(View.INVISIBLE);
				boxReason.setChecked(true);// 选中
				reason= getResources().getString(R.string.report_reason1);
			}
		});
		// 选择原因二
		rlReason1 = (RelativeLayout) findViewById(R.id.rl_reason2);
		rlReason1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boxReason1.setVisibility(View.VISIBLE);
				boxReason.setVisibility(View.INVISIBLE);
				boxReason1.setChecked(true);
				reason= getResources().getString(R.string.report_reason2);
			}
		});
		// 选择其他
		rlOther = (RelativeLayout) findViewById(R.id.rl_reason3);
		rlOther.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boxReason1.setVisibility(View.INVISIBLE);
				boxReason.setVisibility(View.INVISIBLE);
				reason= null;
			}
		});
		
		// The checkboxes are assigned after the row listeners that use them. This works because
		// those listeners run only on clicks, after init returns.
		boxReason = (CheckBox) findViewById(R.id.box_reason1);
		boxReason1 = (CheckBox) findViewById(R.id.box_reason2);
		
		etOther = (EditText) findViewById(R.id.et_other);
		// Runs on both gaining and losing focus. Either one hides both checkboxes and clears
		// reason, so a preset must be tapped again after touching the box.
		etOther.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				boxReason1.setVisibility(View.INVISIBLE);
				boxReason.setVisibility(View.INVISIBLE);
				reason= null;
			}
		});
		etOther.addTextChangedListener(watcher);// 为输入框添加监听，以更新reason
	}
	
	/** 
	 * 上传举报内容
	 * @param id 举报的内容的id
	 * @param reason 举报原因
	 * **/
	private void toReport(final int id, final String reason) {
		ThreadPoolManager.getInstance().execute(new EasyRunnable() {

			@Override
			protected void runBody(Object... parms) {
				HashMap<String, Object> mParms = new HashMap<String, Object>();
				mParms.put("op", getResources().getString(R.string.inf_report_add));
				mParms.put("itid", id);
				mParms.put("reson", reason);
				httphelper.setIsNeedUrlDec(true);
				httphelper.post(mParms, Status.class, new TaoPengYouListener<Status>() {
					@Override
					public void onError(int requestId, int ajaxStatusCode, String error) {
					}
					@Override
					public void onGetData(int requestId, Status object) {
						if (object != null) {
							if (1==object.getStatus()) {
								MyToast.makeText(ActivityReport.this, 1, null, "举报成功", 0);
								MyToast.show();
							}
							if (-1==object.getStatus()) {
								MyToast.makeText(ActivityReport.this, 1, null, "举报失败,请稍后再试", 0);
								MyToast.show();
							}
							if (-2==object.getStatus()) {
								MyToast.makeText(ActivityReport.this, 1, null, "已举报", 0);
								MyToast.show();
							}
							else {
								finish();
							}
						}
					}
				});
			}
		});
	}
	
	TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Each edit replaces reason with the whole current text, even after a preset was
			// picked.
			reason = s.toString();// 获取编辑框内输入的字符，更新举报原因
		}
	};
}
