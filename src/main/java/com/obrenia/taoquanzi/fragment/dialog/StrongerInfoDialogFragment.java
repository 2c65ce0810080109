/*
 * Shows a full-screen profile dialog for one DbFriend: nickname, address, verified badge and
 * avatar, plus three action buttons whose labels and visibility depend on its friend and follow
 * flags. Each click passes a network check (and, for delete, a chat-server connection check) and
 * is then handed to the ShowInfoController.onClickStrongerViewListener. Callers must call
 * setStronger before the view is created, and setListener for any action to fire. Outside code
 * reaches the live dialog through the static Instance, which is set in onCreateView and cleared in
 * onDestroy, and calls refleshAttention or refleshFriendStatus to update the cached flags and
 * button labels.
 */
package com.obrenia.taoquanzi.fragment.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.util.DeviceUtils;
import com.androidquery.AQuery;
import com.easemob.chat.EMChatManager;
import com.obrenia.common.ui.fragment.dialog.BaseDialogFragment;
import com.obrenia.db.data.DbFriend;
import com.obrenia.taoquanzi.ContextUtils;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.activity.ActivityShowUserBigAvatar;
import com.obrenia.taoquanzi.controller.ShowInfoController;
import com.obrenia.taoquanzi.widget.MyToast;

public class StrongerInfoDialogFragment extends BaseDialogFragment implements View.OnClickListener{

	/**
	 * Holds only the most recently created view's dialog; any code reading it must handle null,
	 * since onDestroy resets it.
	 */
	public static StrongerInfoDialogFragment Instance = null;

	/**
	 * Profile shown by the dialog; it must be set before onCreateView runs, because the friend and
	 * follow flags are read from it there.
	 */
	private DbFriend stronger;

	public void setStronger(DbFriend f) {
		stronger = f;
	}

	public DbFriend getStronger() {
		return stronger;
	}

	private ShowInfoController.onClickStrongerViewListener listener;

	private Button button1, button2, button3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Style 0 with a light no-title theme gives this dialog a plain page look instead of the
		// default dialog frame.
		setStyle(0,
				android.R.style.Theme_Light_NoTitleBar);
	}

	/**
	 * Cached relation flags: 1 means friend or following, and any other value means not. onClick
	 * reads them to pick the listener call, and only the reflesh methods change them after
	 * creation.
	 */
	private int isFriends, isFollow;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Instance = this;

		View view = inflater.inflate(R.layout.dialog_fragment_strongerinfo,
				container, false);

		button1 = (Button)view.findViewById(R.id.button1);
		button2 = (Button)view.findViewById(R.id.button2);
		button3 = (Button)view.findViewById(R.id.button3);

		button1.setOnClickListener(this);
		button2.setOnClickListener(this);
		button3.setOnClickListener(this);

		isFriends = stronger.getIsfriend();// 判断是否已经是好友
		isFollow = stronger.getIsfollow();// 判断是否已经关注

		// Friend: button3 becomes "send message" and button1 is shown as "delete"; otherwise
		// button3 offers to add to the address book and button1 is GONE, so it takes no space.
		// refleshFriendStatus repeats this rule.
		if (isFriends == 1) {
			button3.setText(ContextUtils.getInstance().getContext().getString(R.string.send_message));
			button1.setVisibility(View.VISIBLE);
			button1.setText(ContextUtils.getInstance().getContext().getString(R.string.delete_ta));
		} else {
			button3.setText(ContextUtils.getInstance().getContext().getString(R.string.add_address_book));
			button1.setVisibility(View.GONE);
		}
		if (isFollow == 1) {
			button2.setText(ContextUtils.getInstance().getContext().getString(R.string.unattention));
		} else {
			button2.setText(ContextUtils.getInstance().getContext().getString(R.string.attention_ta));
		}
		
		RelativeLayout back = (RelativeLayout)view.findViewById(R.id.back);
		
		TextView autherize = (TextView)view.findViewById(R.id.autherized);
		TextView nick = (TextView)view.findViewById(R.id.user_name);
		ImageView userAvatar = (ImageView)view.findViewById(R.id.user_avatar);
		ImageView VGrade = (ImageView)view.findViewById(R.id.V_grade);
		TextView area = (TextView)view.findViewById(R.id.area_value);
		
		RelativeLayout myReleaseBtn = (RelativeLayout)view.findViewById(R.id.release_layout);
		userAvatar.setOnClickListener(this);
		myReleaseBtn.setOnClickListener(this);
		back.setOnClickListener(this);
		// AQuery bound to the root view, used below to load the avatar asynchronously with a
		// fallback drawable.
		final AQuery aq = new AQuery(view);

		if (null != stronger){

			nick.setText(stronger.getNick());
			area.setText(stronger.getAddress());
			autherize.setText(stronger.getVtruename()==1?getResources().getText(R.string.autherized):getResources().getText(R.string.unautherized));
			VGrade.setImageResource(stronger.getVtruename()==1?R.drawable.vp:R.drawable.vn);
			// The account whose hxid equals the tcq_hxid string resource gets its delete and
			// follow buttons disabled and INVISIBLE, which keeps their layout space, and uses a
			// different default avatar.
			if(stronger.getHxid().equals(getString(R.string.tcq_hxid))){
				button1.setEnabled(false);
				button1.setVisibility(View.INVISIBLE);
				button2.setEnabled(false);
				button2.setVisibility(View.INVISIBLE);
				if (TextUtils.isEmpty(stronger.getAvatarpic())) {
					userAvatar.setImageResource(R.drawable.sir);
				} else {
					// Arguments are: no memory cache, file cache on, target width 0 (no
					// downsampling), fallback drawable if the load fails.
					aq.id(userAvatar).image(stronger.getAvatarpic(), false, true, 0, R.drawable.sir);
				}
			}else{
				if (TextUtils.isEmpty(stronger.getAvatarpic())) {
					userAvatar.setImageResource(R.drawable.default_avator);
				} else {
					aq.id(userAvatar).image(stronger.getAvatarpic(), false, true, 0, R.drawable.default_avator);
				}
			}
		}

		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:// 返回
			dismiss();
			break;
		case R.id.user_avatar:// 查看大图
			Intent mIntent = new Intent();
			mIntent.setClass(getActivity(), ActivityShowUserBigAvatar.class);
			// Passes the avatar URL as "imgurl" even when it is empty; the big-avatar screen
			// receives whatever is stored.
			mIntent.putExtra("imgurl", stronger.getAvatarpic());
			startActivity(mIntent);
			break;
		case R.id.release_layout:// 她的发布
			// The posts list only needs network availability; it does not check the chat-server
			// connection.
			if (DeviceUtils.isNetworkAvailable(ContextUtils.getInstance().getContext())) {
				if (null != listener) {
					listener.onTaRelease(stronger);
				}
			} else {
				MyToast.makeText(getActivity(), 1, null, ContextUtils.getInstance().getContext().getString(R.string.bad_network),
						0);
				MyToast.show();
			}
			break;
		case R.id.button1:// 删除TA
			// 只有当与对方是好友关系时此按钮才可用
			if (isFriends == 1) {
				if (null != listener) {
					// Checks run in order: network first, then the chat-server connection; either
					// failure shows a toast and breaks out before the listener is called.
					if (!DeviceUtils.isNetworkAvailable(ContextUtils
							.getInstance().getContext())) {// 包含连接网络
						MyToast.makeText(getActivity(), 1,
								null, getString(R.string.bad_network),
								0);
						MyToast.show();
						break;
					}
					
					if (!EMChatManager.getInstance().isConnected()) {// 包含与服务器连接
						MyToast.makeText(getActivity(), 1,
								null, getString(R.string.bad_server),
								0);
						MyToast.show();
						break;
					}

					listener.deleteFriend(stronger);
				}
			}
			break;
		case R.id.button2:// 关注TA
			if (!DeviceUtils.isNetworkAvailable(ContextUtils.getInstance().getContext())) {// 包含连接网络
				MyToast.makeText(getActivity(), 1, null,
						ContextUtils.getInstance().getContext().getString(R.string.bad_network),
						0);
				MyToast.show();
				break;
			}
			if (null != listener) {
				// isFollow is not flipped here; until refleshAttention is called, a second tap
				// repeats the same listener call.
				if (isFollow == 1) {// 如果关注了对方则触发unattention
					listener.unattention(stronger);
				} else {// 如果没有关注对方则触发attention
					listener.attention(stronger);
				}
			}

			break;
		case R.id.button3:// 聊天按钮
			if (!DeviceUtils.isNetworkAvailable(ContextUtils.getInstance().getContext())) {// 包含连接网络
				MyToast.makeText(getActivity(), 1, null,
						ContextUtils.getInstance().getContext().getString(R.string.bad_network),
						0);
				MyToast.show();
				break;
			}
			if (null != listener) {
				// isFriends changes only through refleshFriendStatus, so the chat/add choice
				// follows the last refreshed value.
				if (isFriends == 1) {// 对方是好友关系，则会直接触发进入聊天界面的行为
					listener.chatFriend(stronger);
				} else {// 不是好友关系，则显示给出添加原因
					listener.showReason(stronger);
				}
			}
			break;
		}

	}

	/**
	 * 执行刷新关注按钮状态操作
	 */
	public void refleshAttention(int status) {
		// Unlike refleshFriendStatus, this touches button2 directly, so it must be called on the
		// UI thread.
		isFollow = status;
		if (status == 1) {
			button2.setText(ContextUtils.getInstance().getContext().getString(R.string.unattention));
		} else {
			button2.setText(ContextUtils.getInstance().getContext().getString(R.string.attention_ta));
		}
	}

	/**
	 * 刷新好友状态
	 * 
	 * */
	public void refleshFriendStatus(final int type) {
		// The flag is assigned inside the Runnable, so onClick keeps using the old isFriends value
		// until the posted Runnable has run.
		post(new Runnable() {
			@Override
			public void run() {
				isFriends = type;
				if (type == 1) {
					button3.setText(ContextUtils.getInstance().getContext().getString(R.string.send_message));
					button1.setVisibility(View.VISIBLE);
					button1.setText(ContextUtils.getInstance().getContext().getString(R.string.delete_ta));
				} else {
					button3.setText(ContextUtils.getInstance().getContext().getString(R.string.add_address_book));
					button1.setVisibility(View.GONE);
				}
			}
		});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Instance = null;
	}

	/**
	 * Optional; while it is null, action clicks still run their network checks but trigger
	 * nothing.
	 */
	public void setListener(ShowInfoController.onClickStrongerViewListener listener) {
		this.listener = listener;
	}

}
