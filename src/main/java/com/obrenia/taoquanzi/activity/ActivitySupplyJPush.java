/*
 * Opens a sell-item detail screen from a push intent. With a nonzero itemid extra, it removes the
 * item's unread rows under the "sell" and "sell2" tags, lowering each tag's total by one. It then
 * shows the detail controller for the current user, finishes when the controller reports it is
 * done, and sends an unread broadcast. With itemid missing or 0, nothing is shown and the activity
 * stays open.
 */
package com.obrenia.taoquanzi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.obrenia.common.ui.activity.BaseFragmentActivity;
import com.obrenia.db.helper.NewsTagDbHelper;
import com.obrenia.taoquanzi.MyApplication;
import com.obrenia.taoquanzi.controller.DetialSellController;

public class ActivitySupplyJPush extends BaseFragmentActivity {
	private FragmentManager fm;
	private DetialSellController controller;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication app = MyApplication.getInstance();
		fm = getSupportFragmentManager();
		Intent intent = getIntent();
		int itemid = intent.getIntExtra("itemid", 0);
		if(itemid!=0){
			if(NewsTagDbHelper.getInstance().isExist("total", "sell", null, String.valueOf(itemid))){
				NewsTagDbHelper.getInstance().deleteData("total", "sell", null, String.valueOf(itemid));
				NewsTagDbHelper.getInstance().decTotal("sell", null, 1);
			}
			 if(NewsTagDbHelper.getInstance().isExist("total", "sell2", null, String.valueOf(itemid))){
				 NewsTagDbHelper.getInstance().deleteData("total", "sell2", null, String.valueOf(itemid));
					NewsTagDbHelper.getInstance().decTotal("sell2", null, 1);
			}
		
			// Requires a logged-in user object in the app; a null getUser_2() would throw here.
			controller = new DetialSellController(ActivitySupplyJPush.this,fm,itemid, app.getUser_2().getUserName());
			controller.setFinishlistener(new DetialSellController.onDetailFinish() {
				
				@Override
				public void finish() {
					ActivitySupplyJPush.this.finish();
				}
			});
			controller.show();
			// Broadcast is sent after the unread rows are removed, so listeners of this action see
			// the updated counts.
			Intent i = new Intent("com.taoquanzi.unread_LanMu");
	         sendBroadcast(i);
		}
	}

}
