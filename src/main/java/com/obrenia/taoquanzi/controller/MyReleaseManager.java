/*
 * Opens the release-list activity for the stored user and, in the same call, resets the saved
 * unread-comment count to zero and broadcasts an unread-comment intent so that listeners can
 * refresh their counts.
 */
package com.obrenia.taoquanzi.controller;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;

import com.obrenia.db.data.DbFriend;
import com.obrenia.taoquanzi.activity.ActivityMyRelease;
import com.obrenia.taoquanzi.utils.SharePreferenceUtils;

public class MyReleaseManager {
	private DbFriend user;
	private Context mContext;

	public MyReleaseManager(Context context, DbFriend user) {
		this.user = user;
		this.mContext = context;
	}

	public void showMyRelease(FragmentManager fm) {
		Intent i = new Intent();
		i.setClass(mContext, ActivityMyRelease.class);
		i.putExtra("user", user);
		mContext.startActivity(i);
		SharePreferenceUtils.getInstance().SaveUnReadComment(0);
		mContext.sendBroadcast(new Intent("com.taoquanzi.unread_comment"));
	}

}
