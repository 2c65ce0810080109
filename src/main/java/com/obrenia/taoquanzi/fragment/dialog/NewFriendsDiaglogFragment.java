/*
 * Shows a full-screen menu with two entries, "add friend" and "friend applications", plus an
 * unread badge. The host sets the count with setUnreadcount before the view is built, and
 * onCreateView applies it through refleshUnreadNum. Clicks on the two entries are forwarded to the
 * listener. Opening the applications entry also clears the badge.
 */
package com.obrenia.taoquanzi.fragment.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.controller.AddFriendsContoller;

public class NewFriendsDiaglogFragment extends DialogFragment implements
		View.OnClickListener {

	private RelativeLayout unreadLayout;
	private TextView unreadnum;
	/**
	 * Copied into the badge only when the view is created; later changes need a direct
	 * refleshUnreadNum call.
	 */
	private int unread;
	private AddFriendsContoller.onClickAddFriendViewListener listener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(0,
				android.R.style.Theme_Light_NoTitleBar);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.dialog_fragment_new_friends, container,
				false);
		RelativeLayout back = (RelativeLayout) view.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NewFriendsDiaglogFragment.this.dismiss();
			}
		});

		RelativeLayout addFriend = (RelativeLayout) view
				.findViewById(R.id.add_friend);
		RelativeLayout applyFriend = (RelativeLayout) view
				.findViewById(R.id.apply_friend);

		unreadLayout = (RelativeLayout) view.findViewById(R.id.unread_layout);
		unreadnum = (TextView) view.findViewById(R.id.unread_num);
		// Applied here because the badge views exist only after inflation.
		refleshUnreadNum(unread);

		addFriend.setOnClickListener(this);
		applyFriend.setOnClickListener(this);

		return view;
	}

	/**
	 * Relies on the view fields from onCreateView. For example, 0 hides the badge but keeps its
	 * space (INVISIBLE), 150 shows "99+", 7 shows "7", and a negative value falls through to the
	 * last branch and is shown as is.
	 */
	public void refleshUnreadNum(int num) {

		if (num == 0) {
			unreadLayout.setVisibility(View.INVISIBLE);
		} else if (num > 99) {
			unreadLayout.setVisibility(View.VISIBLE);
			unreadnum.setText("99+");
		}else{
			unreadLayout.setVisibility(View.VISIBLE);
			unreadnum.setText(String.valueOf(num));
		}
	}

	@Override
	public void onClick(View v) {
		// Without a listener, neither entry reacts, and the badge is not cleared either.
		if (listener != null) {
			switch (v.getId()) {
			case R.id.add_friend:
				listener.onAddFriends();
				break;
			case R.id.apply_friend:
				listener.onClickFriendsApply();
				// Only the on-screen badge is reset; the stored unread field keeps its value.
				refleshUnreadNum(0);
				break;
			}
		}
	}

	public void setListener(AddFriendsContoller.onClickAddFriendViewListener listener) {
		this.listener = listener;
	}

	public void setUnreadcount(int unreadMsgCount) {
		unread = unreadMsgCount;
	}

}
