/*
 * Stand-in for the Easemob IM SDK's EMGroup (the chat cloud cannot be had here).
 * Written from the app's callers only.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A group. EMGroupManager keeps one object per group and changes it in place, so a screen that
 * holds it sees the members it adds or removes.
 */
public class EMGroup {

	final String groupId;
	String groupName;
	String description;
	String owner;
	final List<String> members = new CopyOnWriteArrayList<String>();
	int maxUsers;
	boolean isPublic;
	boolean membersOnly;
	boolean allowInvites;
	/** members who receive no messages of this group */
	final Set<String> blockedBy = new HashSet<String>();
	/** users waiting for the owner's answer to their request to join */
	final List<String> applicants = new ArrayList<String>();

	EMGroup(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getDescription() {
		return description;
	}

	public String getOwner() {
		return owner;
	}

	public List<String> getMembers() {
		return members;
	}

	public int getAffiliationsCount() {
		return members.size();
	}

	public int getMaxUsers() {
		return maxUsers;
	}

	/** joining needs the owner's approval */
	public boolean isMembersOnly() {
		return membersOnly;
	}

	/** members other than the owner may invite */
	public boolean isAllowInvites() {
		return allowInvites;
	}

	/** whether the signed-in user has blocked this group's messages */
	public synchronized boolean isMsgBlocked() {
		return blockedBy.contains(EMChatManager.getInstance().getCurrentUser());
	}

	synchronized boolean isBlockedBy(String user) {
		return blockedBy.contains(user);
	}
}
