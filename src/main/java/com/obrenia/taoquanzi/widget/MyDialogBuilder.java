/*
 * Full-screen list dialog with a title, kept as one shared instance through getInstance.
 * Construction inflates mydialog_layout, and the fluent setters then fill in the title, adapter
 * and item click handler and set cancel behaviour. Dismissing clears the shared instance, so the
 * next getInstance call builds a fresh dialog. Tapping the root layout dismisses the dialog only
 * while isCancelable is true.
 */
package com.obrenia.taoquanzi.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrenia.taoquanzi.R;

public class MyDialogBuilder extends Dialog {

	/**
	 * volatile, so that the double-checked creation in getInstance publishes a fully built dialog
	 * to other threads.
	 */
	private static volatile MyDialogBuilder instance = null;
	private TextView title;
	private ListView list;
	/**
	 * Shared by both cancel setters; it gates the root-layout tap handler separately from the
	 * platform's own cancel flags.
	 */
	private boolean isCancelable = true;

	public MyDialogBuilder(Context context) {
		super(context);
		init(context);
	}

	public MyDialogBuilder(Context context, int theme) {
		super(context, theme);
		init(context);
	}

	/**
	 * context must be an Activity, or the cast throws ClassCastException. A new dialog is built
	 * while instance is null or its owner activity is finishing; otherwise the shared one is returned.
	 */
	public static MyDialogBuilder getInstance(Context context) {
		if (instance == null || ((Activity) context).isFinishing() || instance.getOwnerActivity().isFinishing()) {
			synchronized (MyDialogBuilder.class) {
				// The inner check omits the caller's isFinishing. If only the caller's activity is
				// finishing and the stored owner is not, the existing dialog is returned.
				if (instance == null || instance.getOwnerActivity().isFinishing()) {

					MyDialogBuilder dialog = new MyDialogBuilder(context, R.style.dialog_untran);
					dialog.setOwnerActivity((Activity) context);
					instance = dialog;

				}
			}
		}
		return instance;
	}

	@Override
	public void dismiss() {
		// Cleared first so the next getInstance call creates a new dialog instead of returning
		// this dismissed one.
		instance = null;
		super.dismiss();
	}

	private void init(Context context) {
		View mDialogView = View.inflate(context, R.layout.mydialog_layout, null);
		title = (TextView) mDialogView.findViewById(R.id.alertTitle);
		list = (ListView) mDialogView.findViewById(R.id.listview);
		RelativeLayout layout = (RelativeLayout) mDialogView.findViewById(R.id.layout);
		setContentView(mDialogView);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isCancelable)
					dismiss();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Done in onCreate, once the window exists, to stretch the dialog to the whole screen in
		// both directions.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(params);
	}

	public MyDialogBuilder setMyDialogListViewListener(AdapterView.OnItemClickListener listener) {
		this.list.setOnItemClickListener(listener);
		return this;
	}

	public MyDialogBuilder setMyDialogListAdapter(BaseAdapter adapter) {
		this.list.setAdapter(adapter);
		return this;
	}

	public MyDialogBuilder setMyDialogTitle(String title) {
		this.title.setText(title);
		return this;
	}

	/**
	 * Sets both the gate for root-layout taps and the platform outside-touch flag.
	 */
	public MyDialogBuilder isCancelableOnTouchOutside(boolean isCancelable) {
		this.isCancelable = isCancelable;
		this.setCanceledOnTouchOutside(isCancelable);
		return this;
	}

	/**
	 * Also updates the platform cancel flag, which covers the back key, along with the layout-tap
	 * gate.
	 */
	public MyDialogBuilder isCancelable(boolean isCancelable) {
		this.isCancelable = isCancelable;
		this.setCancelable(isCancelable);
		return this;
	}
}
