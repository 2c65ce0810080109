/*
 * Dialog for renaming a chat group. It opens with the current name in the edit box, the cursor at
 * the end and the keyboard shown. Save validates the text and, if the name changed, calls
 * ChatHelper.changeGroupName on a pool thread behind a loading dialog. On success it also notifies
 * the listener and closes the dialog. setParams must be called before the view is created, because
 * groupname fills the box and is compared on save.
 */
package com.obrenia.taoquanzi.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.util.DeviceUtils;
import com.android.util.SystemUtils;
import com.android.util.thread.EasyRunnable;
import com.easemob.chat.EMChatManager;
import com.obrenia.common.ui.fragment.dialog.BaseDialogFragment;
import com.obrenia.taoquanzi.ChatHelper;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.ThreadPoolManager;
import com.obrenia.taoquanzi.activity.GroupDetailsActivity;
import com.obrenia.taoquanzi.widget.MyProgressBuilder;
import com.obrenia.taoquanzi.widget.MyToast;

public class ChangeGroupNameDialogFragment extends BaseDialogFragment implements View.OnClickListener {
	private String groupid;
	private String groupname;
	
	private EditText editText;
	
	private GroupDetailsActivity.onChangeGroupNameListener listener;
	
	public void setParams(String groupid, String groupname, GroupDetailsActivity.onChangeGroupNameListener listener) {
		this.groupid = groupid;
		this.groupname = groupname;
		this.listener = listener;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_fragment_simple, container, false);
		RelativeLayout back = (RelativeLayout) view.findViewById(R.id.back);
		back.setOnClickListener(this);
		
		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText("更改群组名");
		
		editText = (EditText) view.findViewById(R.id.edtext);
		editText.setText(groupname);
		// Setting the selection at the text length puts the cursor after the old name. Only a
		// Spannable text can take a selection, hence the type check.
		CharSequence text = editText.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable)text;
			Selection.setSelection(spanText, text.length());
		}
		SystemUtils.showKeyboard(getActivity(), editText);
		
		LinearLayout save = (LinearLayout) view.findViewById(R.id.save);
		save.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			dismiss();
			break;
		case R.id.save:
			if (TextUtils.isEmpty(editText.getText())) {
				MyToast.makeText(
						getActivity(),
						1,
						null,
						"请填写新群组名",
						Toast.LENGTH_SHORT);
				MyToast.show();
				break;
			}
			
			// An unchanged name closes the dialog without sending a request. groupname must be
			// non-null at this point.
			if (groupname.equals(editText.getText().toString())) {
				dismiss();
				break;
			}
			
			// Needs both device network and a connected EMChatManager. Otherwise it shows a toast
			// and sends no request.
			if (!DeviceUtils.isNetworkAvailable(getActivity()) || !EMChatManager.getInstance().isConnected()) {
				MyToast.makeText(
						getActivity(),
						1,
						null,
						getActivity().getString(R.string.bad_network),
						Toast.LENGTH_SHORT);
				MyToast.show();
				break;
			}
			
			changeGroupName(editText.getText().toString());
			
			break;
		default:
			break;
		}
	}
	
	private void changeGroupName(final String newGroupname) {
		final Dialog progressDialog=MyProgressBuilder.createLoadingDialog(getActivity(), "正在修改");
		progressDialog.show();
		ThreadPoolManager.getInstance().execute(new EasyRunnable() {
			@Override
			protected void runBody(Object... params) {
				// Blocking call made on the pool thread. A status of 0 is treated as success and
				// any other value as failure.
				final int status = ChatHelper.getInstance().changeGroupName(groupid, newGroupname);
				// The result is handled in the Runnable given to EasyRunnable's post. The progress
				// dialog is closed first in both outcomes.
				post(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
						if (status == 0) {
							MyToast.makeText(
									getActivity(),
									1,
									null,
									"修改成功",
									Toast.LENGTH_SHORT);
							MyToast.show();
							// On success the listener is told before this dialog closes. On
							// failure the dialog stays open with the typed name, so the user can
							// retry.
							listener.changeGroupName();
							dismiss();
						} else {
							MyToast.makeText(
									getActivity(),
									1,
									null,
									"修改失败，请重试",
									Toast.LENGTH_SHORT);
							MyToast.show();
						}
					}
				});
			}
		});
	}
	
}
