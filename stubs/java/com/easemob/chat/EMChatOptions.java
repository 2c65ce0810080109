/*
 * Stand-in for the Easemob IM SDK's EMChatOptions (the chat cloud cannot be had here).
 * Written from the app's callers only.
 */
package com.easemob.chat;

/**
 * How new messages are announced; the app reads it from EMChatManager, changes it and hands it
 * back with setChatOptions.
 */
public class EMChatOptions {

	private boolean notificationEnable = true;
	private boolean noticeBySound = true;
	private boolean noticedByVibrate = true;

	EMChatOptions() {
	}

	/**
	 * Only stored; nothing here reads them, unlike the SDK's notifier.
	 */
	public void setNotificationEnable(boolean enable) {
		notificationEnable = enable;
	}

	public void setNoticeBySound(boolean enable) {
		noticeBySound = enable;
	}

	public void setNoticedByVibrate(boolean enable) {
		noticedByVibrate = enable;
	}
}
