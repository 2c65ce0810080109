/*
 * Stand-in for the Easemob IM SDK's EMContactManager (the chat cloud cannot be had here).
 * Written from the app's callers only.
 */
package com.easemob.chat;

import android.text.TextUtils;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each account's contacts and black list. A friend request (addContact) becomes a contact on
 * both sides when the other account accepts it (EMChatManager.acceptInvitation).
 */
public class EMContactManager {

	private static final EMContactManager instance = new EMContactManager();

	private final Map<String, Set<String>> contacts = new HashMap<String, Set<String>>();
	private final Map<String, Set<String>> blackLists = new HashMap<String, Set<String>>();

	private EMContactManager() {
	}

	public static EMContactManager getInstance() {
		return instance;
	}

	public synchronized List<String> getContactUserNames() throws EaseMobException {
		return new ArrayList<String>(of(contacts, me()));
	}

	/** asks the user to become a contact; the request itself travels as the app's CMD message */
	public void addContact(String user, String reason) throws EaseMobException {
		// Only the checks run and no request is sent, unlike the SDK, which delivers the
		// invitation through its server; nothing changes until acceptInvitation is called on the
		// other side.
		me();
		other(user);
	}

	/** ends the contact on both sides */
	public synchronized void deleteContact(String user) throws EaseMobException {
		String me = me();
		other(user);
		of(contacts, me).remove(user);
		of(contacts, user).remove(me);
	}

	synchronized void befriend(String user) throws EaseMobException {
		String me = me();
		other(user);
		of(contacts, me).add(user);
		of(contacts, user).add(me);
	}

	public synchronized List<String> getBlackListUsernames() {
		String me = EMChatManager.getInstance().getCurrentUser();
		return me == null ? new ArrayList<String>() : new ArrayList<String>(of(blackLists, me));
	}

	/** messages from a user on the black list no longer reach the signed-in user */
	public synchronized void addUserToBlackList(String user, boolean both) throws EaseMobException {
		String me = me();
		other(user);
		of(blackLists, me).add(user);
	}

	public synchronized void deleteUserFromBlackList(String user) throws EaseMobException {
		of(blackLists, me()).remove(user);
	}

	/** whether the receiver has put the sender on its black list */
	synchronized boolean isBlocked(String receiver, String sender) {
		return of(blackLists, receiver).contains(sender);
	}

	private String me() throws EaseMobException {
		String me = EMChatManager.getInstance().getCurrentUser();
		if (me == null)
			throw new EaseMobException(EMChatManager.ERROR_NOT_LOGGED_IN, "not logged in");
		return me;
	}

	private void other(String user) throws EaseMobException {
		if (TextUtils.isEmpty(user) || user.equals(EMChatManager.getInstance().getCurrentUser()))
			throw new EaseMobException(EMChatManager.ERROR_INVALID_USER, "invalid user: " + user);
	}

	private static Set<String> of(Map<String, Set<String>> map, String user) {
		Set<String> set = map.get(user);
		if (set == null) {
			set = new LinkedHashSet<String>();
			map.put(user, set);
		}
		return set;
	}
}
