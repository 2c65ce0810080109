/*
 * Collects dialog settings through chained setters and, in build, turns them into a Dialog whose
 * content view is pinned to the bottom of a RelativeLayout that fills the dialog. When outside
 * touches cancel, a clickable filler view takes the space above the content and cancels the dialog
 * when it is clicked. Settings are only read in build, so the order of setter calls does not
 * matter. A content view must be set before build is called.
 */
package com.obrenia.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obrenia.common.ui.R;

/**
 * 构造底部对话框
 */
public class BottomDialogBuilder {

	/**
	 * Used both to inflate a layout resource in setContentView(int) and to create the dialog and
	 * its containers in build.
	 */
	private Context mContext = null;
	private boolean showTitle = true;
	private CharSequence title = null;

	private boolean cancelable = true;
	private boolean canceledOnTouchOutside = true;
	private View contentView = null;
	private int windowAnimations = R.style.BottomDialogShowAnimation;

	private DialogInterface.OnCancelListener lCancel = null;
	private DialogInterface.OnDismissListener lDismiss = null;
	private DialogInterface.OnKeyListener lKey = null;
	private DialogInterface.OnShowListener lShow = null;

	public BottomDialogBuilder(Context context) {
		mContext = context;
	}

	/**
	 * 是否显示标题，默认显示
	 */
	public BottomDialogBuilder showTitle(boolean show) {
		this.showTitle = show;
		return this;
	}

	/**
	 * 设置标题
	 */
	public BottomDialogBuilder setTitle(CharSequence title) {
		this.title = title;
		return this;
	}

	/**
	 * 设置内容
	 */
	public BottomDialogBuilder setContentView(View v) {
		this.contentView = v;
		return this;
	}

	/**
	 * 设置内容, 创建方式为inflate
	 */
	public BottomDialogBuilder setContentView(int res) {
		// Inflates at once with no parent, so the context must be usable when this setter is
		// called, not only at build time. A later call replaces the earlier view.
		this.contentView = View.inflate(mContext, res, null);
		return this;
	}

	public BottomDialogBuilder setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
		return this;
	}

	public BottomDialogBuilder setCanceledOnTouchOutside(
			boolean canceledOnTouchOutside) {
		this.canceledOnTouchOutside = canceledOnTouchOutside;
		return this;
	}

	public BottomDialogBuilder setWindowAnimations(int anims) {
		this.windowAnimations = anims;
		return this;
	}

	public BottomDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener l) {
		this.lCancel = l;
		return this;
	}

	public BottomDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener l) {
		this.lDismiss = l;
		return this;
	}

	public BottomDialogBuilder setOnKeyListener(DialogInterface.OnKeyListener l) {
		this.lKey = l;
		return this;
	}

	public BottomDialogBuilder setOnShowListener(DialogInterface.OnShowListener l) {
		this.lShow = l;
		return this;
	}

	/** 创建对话框 */
	public Dialog build() {

		// The title flag picks between two dialog styles. setTitle below is called with a null
		// title too when none was set.
		final Dialog dlg = new Dialog(mContext, showTitle?R.style.BottomDialogWithTitle:R.style.BottomDialogNoTitle);
		dlg.setTitle(title);

		RelativeLayout container = new RelativeLayout(mContext);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		container.setLayoutParams(lp);

		// The content needs an id because the filler view below is placed ABOVE it by id. -1 is
		// View.NO_ID, and an id the caller already set is kept.
		if (-1 == contentView.getId()) {
			contentView.setId(R.id.dialog_content_view);
		}
		container.addView(contentView);

		// The cast holds only after addView, because the RelativeLayout gives the child
		// RelativeLayout params if it had none or had some other kind.
		RelativeLayout.LayoutParams contendParam = (RelativeLayout.LayoutParams) contentView
				.getLayoutParams();
		contendParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
		contendParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		contentView.setLayoutParams(contendParam);

		// 内容上方的空白区域, 点击时取消对话框
		if (canceledOnTouchOutside) {
			RelativeLayout ontch = new RelativeLayout(mContext);
			RelativeLayout.LayoutParams ontchLP = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			ontchLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			// The filler spans from the container's top edge down to the content's top, so taps
			// there cancel while taps on the content do not.
			ontchLP.addRule(RelativeLayout.ABOVE, contentView.getId());
			ontch.setLayoutParams(ontchLP);

			ontch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.cancel();
				}
			});

			container.addView(ontch);
		}

		dlg.setContentView(container);

		// Cancelable and outside-touch are also passed to the dialog itself. The filler view above
		// handles taps over the empty area inside the container.
		dlg.setCancelable(cancelable);
		dlg.setCanceledOnTouchOutside(canceledOnTouchOutside);
		dlg.getWindow().setWindowAnimations(windowAnimations);

		dlg.setOnCancelListener(lCancel);
		dlg.setOnDismissListener(lDismiss);
		dlg.setOnKeyListener(lKey);
		dlg.setOnShowListener(lShow);

		return dlg;
	}

}
