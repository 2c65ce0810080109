/*
 * Modal notice dialog with a title, content, an OK button and an optional underlined second
 * action. setParams must be called before the first show, because onCreate reads the stored
 * strings and listeners once when it builds the views. showView sets a full-width, centered
 * window, blocks back-key and outside-tap cancel, and shows the dialog. Either button runs its
 * listener, if one is set, and then dismisses.
 */
package com.obrenia.taoquanzi.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.obrenia.taoquanzi.R;

/**
 * 声明 dialog
 */
public class NotificationDialog extends Dialog {

	private Context context;
	private View.OnClickListener okListener;
	private View.OnClickListener cancleListener;
	private String title;
	private String content;
	private String okString;
	private String cancleString;

	public NotificationDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public NotificationDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mynotification);

		TextView title = (TextView) findViewById(R.id.tv_title);
		TextView content = (TextView) findViewById(R.id.tv_content);
		Button okbtn = (Button) findViewById(R.id.btn_ok);
		TextView tv_next = (TextView) findViewById(R.id.tv_next);

		// A null or empty cancel text hides the second action entirely, so cancleListener is then
		// never called.
		if (TextUtils.isEmpty(cancleString)) {
			tv_next.setVisibility(View.GONE);
		} else {
			// The text is wrapped in u tags and parsed as HTML to underline it; any markup inside
			// cancleString is parsed as well.
			tv_next.setText(Html.fromHtml("<u>" + cancleString + "</u>"));
			tv_next.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (cancleListener != null)
						cancleListener.onClick(v);
					NotificationDialog.this.dismiss();
				}
			});
		}

		title.setText(this.title);
		content.setText(this.content);
		okbtn.setText(okString);
		okbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (okListener != null)
					okListener.onClick(v);
				NotificationDialog.this.dismiss();
			}
		});
	}

	/**
	 * 显示
	 */
	public void showView() {
		Window win = getWindow();
		// Built from a new LayoutParams instead of the window's current one, so every attribute
		// other than gravity and width takes that object's defaults.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.gravity = Gravity.CENTER;
		params.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
		win.setAttributes(params);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		show();
	}

	/**
	 * 设置相关监听参数
	 */
	public void setParams(String title, String content, String okString, String cancleString, View.OnClickListener okListener,
			View.OnClickListener canclelistener) {
		// Only stores the values. Once the dialog has been created, calls here no longer reach the
		// views, because onCreate has already copied the values into them.
		this.title = title;
		this.content = content;
		this.okString = okString;
		this.cancleString = cancleString;
		this.okListener = okListener;
		this.cancleListener = canclelistener;
	}

}
