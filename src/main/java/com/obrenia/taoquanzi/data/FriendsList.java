/*
 * Extends Status with a list of DbFriend entries, stored in the field list and reached through
 * setDbFriendList and getDbFriendList.
 */
package com.obrenia.taoquanzi.data;

import com.android.util.provider.data.Status;
import com.obrenia.db.data.DbFriend;

import java.util.List;

public class FriendsList extends Status {
	private List<DbFriend> list;

	public void setDbFriendList(List<DbFriend> dbData) {
		list = dbData;
	}

	public List<DbFriend> getDbFriendList() {
		return list;
	}

}
