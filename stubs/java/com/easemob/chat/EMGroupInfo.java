/*
 * Stand-in for the Easemob IM SDK's EMGroupInfo (the chat cloud cannot be had here).
 * Written from the app's callers only.
 */
package com.easemob.chat;

import java.io.Serializable;

/**
 * A public group as listed by EMGroupManager.getPublicGroupsFromServer; travels in Intents.
 */
public class EMGroupInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String groupId;
	private final String groupName;

	public EMGroupInfo(String groupId, String groupName) {
		this.groupId = groupId;
		this.groupName = groupName;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}
}
