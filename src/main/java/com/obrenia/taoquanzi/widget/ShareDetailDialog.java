/*
 * Share confirmation dialog with a title, an optional thumbnail loaded through AQuery, a summary
 * and a message box. setParams stores the values and must run before the first show, since
 * onCreate binds them to the views once. Confirm passes the typed message, or an empty string, to
 * the onShareClick listener and dismisses; cancel only dismisses. showView makes the dialog full
 * width and centered, and an outside tap dismisses it.
 */
package com.obrenia.taoquanzi.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.obrenia.taoquanzi.R;

/**
 * 声明 dialog
 */
public class ShareDetailDialog extends Dialog {

	private Context context;
	private onShareClick listener;
	private EditText msg;
	private String title;
	private String thumb;
	private String abstart;
	private AQuery aq;

	public ShareDetailDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		this.aq = new AQuery(context);
	}

	public ShareDetailDialog(Context context) {
		super(context);
		this.context = context;
		this.aq = new AQuery(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sharediydialog);

		TextView tips = (TextView) findViewById(R.id.tips);
		tips.setText(title);
		ImageView iv_image = (ImageView) findViewById(R.id.iv_image);
		if (!TextUtils.isEmpty(thumb))
			aq.id(iv_image).image(thumb, false, false, 200, R.drawable.ic_launcher);
		TextView abstact = (TextView) findViewById(R.id.tv_summary);
		abstact.setText(abstart);

		msg = (EditText) findViewById(R.id.et_msg);
		TextView btnSure = (TextView) findViewById(R.id.btn_sure);
		TextView btnCancle = (TextView) findViewById(R.id.btn_cancle);
		btnCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareDetailDialog.this.dismiss();
			}
		});
		btnSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty input yields "" rather than null, so onShare always receives a non-null
				// String.
				if (listener != null)
					listener.onShare(TextUtils.isEmpty(msg.getText()) ? "" : msg.getText().toString());
				ShareDetailDialog.this.dismiss();
			}
		});
	}

	/**
	 * 显示
	 */
	public void showView() {
		Window win = getWindow();
		// A new LayoutParams object, as in the notice dialog. Unlike that dialog, cancelling is
		// left enabled here.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.gravity = Gravity.CENTER;
		params.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
		win.setAttributes(params);
		setCanceledOnTouchOutside(true);
		show();
	}

	/**
	 * 设置相关监听参数
	 */
	public void setParams(String title, String thumb, String summay, onShareClick listener) {
		this.listener = listener;
		this.title = title;
		this.thumb = thumb;
		this.abstart = summay;

	}

	public interface onShareClick {
		public void onShare(String str);

	}

}
