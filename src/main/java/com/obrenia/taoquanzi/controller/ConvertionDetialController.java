/*
 * Shows a chat detail dialog for one conversation and receives its setting callbacks. Only the
 * clear callback acts: it asks for confirmation, clears the conversation through ChatHelper, then
 * notifies the clear listener. The top, border and list callbacks are empty.
 */
package com.obrenia.taoquanzi.controller;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;
import android.view.Window;
import android.view.WindowManager;

import com.obrenia.taoquanzi.ChatHelper;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.fragment.dialog.ChatDetailDialogFragment;

public class ConvertionDetialController {
	private Context context;
	private FragmentManager fm;
	private ChatDetailDialogFragment fragment;
	/**
	 * Called after a conversation has been cleared, so the caller can refresh its view.
	 */
	public interface onClearConvertionMessageListener{
		public void onClear();
	}
	public interface onConvertionSettingListener{
		void onClickClearConvertion(String userid);

		void onClickConvertionTop(String userid, boolean change);

		void onClickMessageBorder(String userid, boolean change);

		void onClickSeeConvertionList(String userid);
	}
	private onClearConvertionMessageListener clearlistener;
	public ConvertionDetialController(Context context, FragmentManager fm,
                                     onClearConvertionMessageListener clearlistener) {
		this.context=context;
		this.clearlistener=clearlistener;
		this.fm=fm;
	}
	
	/**
	 * Creates a new fragment on every call and replaces the field, passing the two false flags as
	 * they stand.
	 */
	public void showConvertionDetialFragment(String chateHxId) {
		 fragment =new ChatDetailDialogFragment();
		 fragment.setListener(listener);
         fragment.setFriend(chateHxId,false,false);
		 fragment.show(fm, "chatdetail");
	}
	/**
	 * Three of these callbacks have empty bodies, so those settings have no effect through this
	 * controller.
	 */
	onConvertionSettingListener listener = new onConvertionSettingListener() {
		@Override
		public void onClickSeeConvertionList(String username) {
			
		}

		@Override
		public void onClickMessageBorder(String username, boolean isChecked) {
			
		}

		@Override
		public void onClickConvertionTop(String username, boolean isChecked) {
			
		}

		@SuppressLint({ "InlinedApi", "NewApi" })
		@Override
		public void onClickClearConvertion(final String userid) {
			// The themed Builder constructor needs API 11, which is why the lint checks are
			// suppressed.
			AlertDialog.Builder builder = new AlertDialog.Builder(context,AlertDialog.THEME_HOLO_DARK);
			builder.setMessage(R.string.are_you_sure_clear_records);
			builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ChatHelper.getInstance().clearConversation(userid);
					// The clear listener may be null, in which case the clear still happens
					// silently.
					if(clearlistener!=null){
						clearlistener.onClear();
					}
				}
			});
			builder.setNegativeButton(R.string.no, null);
			AlertDialog adialog = builder.create();
			Window window = adialog.getWindow();
			adialog.setCanceledOnTouchOutside(true);
			// New LayoutParams replace the dialog window's attributes before it is shown; y is
			// -150 to offset its position, and every other field keeps the LayoutParams default.
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.x = 0;
			params.y = -150;
			window.setAttributes(params);
			adialog.show();
		}
	};
}
