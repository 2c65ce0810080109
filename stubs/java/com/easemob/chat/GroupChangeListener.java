/*
 * Stand-in for the Easemob IM SDK's GroupChangeListener (the chat cloud cannot be had here).
 * Written from the app's callers only.
 */
package com.easemob.chat;

/**
 * Group changes that concern the signed-in user, registered with EMGroupManager.
 */
public interface GroupChangeListener {

	/** someone asks to join a group that the signed-in user owns */
	void onApplicationReceived(String groupId, String groupName, String applicant, String reason);
}
