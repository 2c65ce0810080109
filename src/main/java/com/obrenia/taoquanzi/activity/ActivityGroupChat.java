/*
 * Group chat screen built on the ActivityChat base. initChat reads the group id from the launching
 * Intent, sets the title and installs a GroupChatMessageAdapter. Every other hook the base calls
 * goes either to that adapter (refresh, select last, seek, load older) or to the group variants of
 * ChatHelper (the sends). initChat also sets the static Instance, so another screen can reach the
 * open page.
 */
package com.obrenia.taoquanzi.activity;

import android.content.Intent;
import android.widget.TextView;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.obrenia.taoquanzi.ChatHelper;
import com.obrenia.taoquanzi.Constant;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.adapter.GroupChatMessageAdapter;

import java.io.File;
import java.util.List;

/**
 * 群聊：同单聊的输入与操作，消息经 ChatHelper 的群组方法发送，由 GroupChatMessageAdapter 显示。
 * Intent 的 "groupId" 指定群；GroupDetailsActivity 经 Instance 清空或关闭本页。
 */
public class ActivityGroupChat extends ActivityChat {

	/** 最近打开的群聊页 */
	public static ActivityGroupChat Instance;
	/**
	 * Created only in initChat, so the refresh hooks below depend on the base calling initChat
	 * before any of them.
	 */
	private GroupChatMessageAdapter adapter;

	@Override
	protected void initChat() {
		// Each new group chat overwrites this, and nothing clears it, so it refers to the last
		// page initialized even after that page has finished.
		Instance = this;
		toChatId = getIntent().getStringExtra("groupId");
		// When the local group manager does not know the id, group is null: the title falls back
		// to the raw id and the adapter receives null.
		EMGroup group = EMGroupManager.getInstance().getGroup(toChatId);
		((TextView) findViewById(R.id.name)).setText(group != null ? group.getGroupName() : toChatId);
		adapter = new GroupChatMessageAdapter(this, toChatId, group, this);
		listView.setAdapter(adapter);
	}

	@Override
	protected void refreshList() {
		adapter.refresh();
	}

	@Override
	protected void refreshSelectLast() {
		adapter.refreshSelectLast();
	}

	@Override
	protected void refreshSeekTo(int position) {
		adapter.refreshSeekTo(position);
	}

	@Override
	protected List<EMMessage> loadMoreMessages(String msgId) {
		// Older history is paged from msgId, the message the base hands in as the starting point.
		return ChatHelper.getInstance().loadMessagesForGroup(toChatId, msgId);
	}

	@Override
	protected void sendText(String content) {
		// The trailing null leaves empty the callback slot that ShareGroupsActivity fills, so this
		// screen reacts to no send result.
		ChatHelper.getInstance().sendTextForGroup(toChatId, content, null);
	}

	@Override
	protected void sendPicture(File file) {
		ChatHelper.getInstance().sendImageForGroup(toChatId, file, null);
	}

	@Override
	protected void sendVoice(File file, int length) {
		ChatHelper.getInstance().sendVoiceForGroup(toChatId, file, length, null);
	}

	@Override
	protected void sendVideo(File file, String thumbPath, int length) {
		ChatHelper.getInstance().sendVideoFromGroup(toChatId, file, thumbPath, length, null);
	}

	@Override
	protected void sendLocation(String address, double latitude, double longitude) {
		ChatHelper.getInstance().sendLocationForGroup(toChatId, address, latitude, longitude, null);
	}

	/**
	 * 群资料：成员、改名、清空记录、退出或解散
	 */
	@Override
	protected void showDetail() {
		startActivity(new Intent(this, GroupDetailsActivity.class).putExtra("groupId", toChatId));
	}

	@Override
	protected String getTrackPageTag() {
		return Constant.ymgroupchat;
	}
}
