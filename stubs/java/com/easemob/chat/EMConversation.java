/*
 * Stand-in for the Easemob IM SDK's EMConversation (the chat cloud cannot be had here).
 * Written from the app's callers only.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The messages exchanged with one user or in one group, oldest first, and how many received ones
 * are still unread. The whole history is held in memory.
 */
public class EMConversation {

	private final String userName;
	private final boolean group;
	private final List<EMMessage> messages = new CopyOnWriteArrayList<EMMessage>();
	private int unreadMsgCount = 0;

	EMConversation(String userName, boolean group) {
		this.userName = userName;
		this.group = group;
	}

	/**
	 * Adds the message in time order; a message already held (same id) is not added twice. A new
	 * received message counts as unread.
	 */
	public synchronized void addMessage(EMMessage message) {
		if (indexOf(message.getMsgId()) >= 0)
			return;
		int i = messages.size();
		while (i > 0 && messages.get(i - 1).getMsgTime() > message.getMsgTime())
			i--;
		messages.add(i, message);
		if (message.direct == EMMessage.Direct.RECEIVE)
			unreadMsgCount++;
	}

	public List<EMMessage> getAllMessages() {
		return messages;
	}

	/** null while the conversation is empty */
	public EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	public EMMessage getMessage(int position) {
		return messages.get(position);
	}

	public int getMsgCount() {
		return messages.size();
	}

	public int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	/** marks every message read */
	public synchronized void resetUnsetMsgCount() {
		unreadMsgCount = 0;
	}

	/** the other user, or the group id */
	public String getUserName() {
		return userName;
	}

	public boolean isGroup() {
		return group;
	}

	public synchronized void removeMessage(String msgId) {
		int i = indexOf(msgId);
		if (i >= 0)
			messages.remove(i);
	}

	/**
	 * Up to pageSize messages older than startMsgId (the oldest first). Adding them again does
	 * nothing, since they are held already.
	 */
	public synchronized List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
		// Nothing is read from a database: the page is cut from the in-memory list, unlike the
		// SDK, which loads older messages from its local store.
		int end = indexOf(startMsgId);
		if (end < 0)
			end = messages.size();
		return new ArrayList<EMMessage>(messages.subList(Math.max(0, end - pageSize), end));
	}

	public List<EMMessage> loadMoreGroupMsgFromDB(String startMsgId, int pageSize) {
		return loadMoreMsgFromDB(startMsgId, pageSize);
	}

	synchronized void clear() {
		messages.clear();
		unreadMsgCount = 0;
	}

	EMMessage findMessage(String msgId) {
		int i = indexOf(msgId);
		return i < 0 ? null : messages.get(i);
	}

	private int indexOf(String msgId) {
		for (int i = 0; i < messages.size(); i++) {
			if (messages.get(i).getMsgId().equals(msgId))
				return i;
		}
		return -1;
	}
}
