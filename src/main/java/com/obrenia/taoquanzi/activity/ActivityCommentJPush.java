/*
 * Handles a push-notification tap without showing any UI of its own. It adjusts the stored unread
 * state, opens ActivityDetailBuy for the "itemid" extra, broadcasts a refresh and then finishes. A
 * "comment" type lowers the unread-comment counter in SharePreferenceUtils. Any other type removes
 * the item's newtag row and lowers that type's total, but only when the row exists.
 */
package com.obrenia.taoquanzi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.obrenia.common.ui.activity.BaseFragmentActivity;
import com.obrenia.db.helper.NewsTagDbHelper;
import com.obrenia.taoquanzi.data.JpushCommentData;
import com.obrenia.taoquanzi.utils.SharePreferenceUtils;

public class ActivityCommentJPush extends BaseFragmentActivity {

	private JpushCommentData mData;
	private FragmentManager fm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fm=getSupportFragmentManager();
		Intent it= getIntent();
		// An itemid of 0 means there is no item. In the non-comment path, that skips everything
		// except finish.
		int itemid=it.getIntExtra("itemid", 0);
		String type= it.getStringExtra("type");
		if (!TextUtils.isEmpty(type)&&"comment".equals(type)) {
			//未读评论
			//未读评论减1
			int mNum=SharePreferenceUtils.getInstance().getUnReadComment();
			// The counter is clamped at zero, so a stored 0 stays 0 rather than becoming -1.
			if (mNum>0) {
				SharePreferenceUtils.getInstance().SaveUnReadComment(mNum-1);
			}else {
				//不会有小于0的情况
				SharePreferenceUtils.getInstance().SaveUnReadComment(0);
			}
			Intent it1=new Intent(ActivityCommentJPush.this,ActivityDetailBuy.class);
			it1.putExtra("itemid", itemid);
			startActivity(it1);
			Intent intent=new Intent("com.taoquanzi.unread_comment");
			sendBroadcast(intent);
		}else {
			//未读列表
			if (itemid!=0) {
				if (NewsTagDbHelper.getInstance().isExist("newtag", type, null, String.valueOf(itemid))) {
					NewsTagDbHelper.getInstance().deleteData("newtag", type, null, String.valueOf(itemid));
					NewsTagDbHelper.getInstance().decTotal(type, null, 1);
				}
				Intent it1=new Intent(ActivityCommentJPush.this,ActivityDetailBuy.class);
				it1.putExtra("itemid", itemid);
				startActivity(it1);
				Intent intent=new Intent("com.taoquanzi.unread_LanMu");
				sendBroadcast(intent);
			}
		}
		
		// This runs on every path, so the activity never stays on screen.
		finish();
	}

}
