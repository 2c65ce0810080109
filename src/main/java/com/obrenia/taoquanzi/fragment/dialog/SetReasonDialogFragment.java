/*
 * Lets the user write the verification message sent with a friend request or a group join request.
 * The target is set through setInfo, and the listener does the actual sending. onCreateView
 * prefills the message from the current user's getTurename. The send button runs network,
 * chat-connection and self-add checks before passing the target and message to sendVerity. An
 * empty message falls back to a fixed default, which differs for friends and groups.
 */
package com.obrenia.taoquanzi.fragment.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.util.DeviceUtils;
import com.easemob.chat.EMChatManager;
import com.obrenia.common.ui.fragment.dialog.BaseDialogFragment;
import com.obrenia.db.data.DbFriend;
import com.obrenia.taoquanzi.ContextUtils;
import com.obrenia.taoquanzi.MyApplication;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.controller.ShowInfoController;
import com.obrenia.taoquanzi.widget.MyToast;

public class SetReasonDialogFragment extends BaseDialogFragment implements View.OnClickListener {

	/**
	 * The friend that the request targets; it is set only through setInfo.
	 */
	private DbFriend stronger;
	private String groupname;

	private MyApplication application;
	private ShowInfoController.onClickSendVerity listener;
	private EditText reasonEt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(0, android.R.style.Theme_Light_NoTitleBar);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_fragment_set_reason, container, false);
		TextView vertytips = (TextView) view.findViewById(R.id.vertytips);
		// setInfo has to run before the view is built, because the group tip is chosen here from
		// groupname.
		if (!TextUtils.isEmpty(groupname)) {
			vertytips.setText("你需要发送验证申请，等管理员通过");
		}
		application = MyApplication.getInstance();
		RelativeLayout back = (RelativeLayout) view.findViewById(R.id.back);
		LinearLayout send = (LinearLayout) view.findViewById(R.id.send);
		reasonEt = (EditText) view.findViewById(R.id.edit_reason);
		// A fixed prefix plus the current user's getTurename. The cursor goes to the end so that
		// typing appends to it.
		String reason = "我是"+application.getUser_2().getTurename();
		reasonEt.setText(reason);
		reasonEt.setSelection(reason.length());
		send.setOnClickListener(this);
		back.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.dismiss();
			break;
		case R.id.send:
			if (!DeviceUtils.isNetworkAvailable(ContextUtils.getInstance().getContext())) {
				MyToast.makeText(getActivity(), 1, null, getString(R.string.bad_network), 0);
				MyToast.show();
				return;
			}
			// The device network is not enough: the chat client must also be connected, otherwise
			// a server error is shown and nothing is sent.
			if (!EMChatManager.getInstance().isConnected()) {
				MyToast.makeText(getActivity(), 1, null, getString(R.string.bad_server), 0);
				MyToast.show();
				return;
			}
			if (stronger != null) {
				// Compares hxid values so the user cannot send a request to themselves.
				if (application.getUser_2().getHxid().equals(stronger.getHxid())) {
					MyToast.makeText(getActivity(), 1, null, "不能加自己为好友", 0);
					MyToast.show();
					return;
				}
				if (listener != null) {
					String reason;
					// Blank input is replaced with a fixed friend-request message.
					if (TextUtils.isEmpty(reasonEt.getText().toString())) {
						reason = "加一个好友吧";
					} else {
						reason = reasonEt.getText().toString();
					}
					listener.sendVerity(stronger, reason);
				}
			}
			if (!TextUtils.isEmpty(groupname)) {
				if (listener != null) {
					String reason;
					if (TextUtils.isEmpty(reasonEt.getText().toString())) {
						// The group default appends groupname to a fixed prefix; for example, a
						// group named "A" yields the prefix followed by "A".
						reason = "请求加入群组"+groupname;
					} else {
						reason = reasonEt.getText().toString();
					}
					listener.sendVerity(stronger, reason);
				}
			}
			
			break;
		default:
			break;
		}

	}

	public void setListener(ShowInfoController.onClickSendVerity listener) {
		this.listener = listener;
	}

	public void setInfo(DbFriend stronger, String groupname) {
		this.stronger = stronger;
		this.groupname = groupname;
	}

}
