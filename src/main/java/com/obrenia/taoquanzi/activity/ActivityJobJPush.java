package com.obrenia.taoquanzi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.obrenia.common.ui.activity.BaseFragmentActivity;
import com.obrenia.db.helper.NewsTagDbHelper;
import com.obrenia.taoquanzi.MyApplication;
import com.obrenia.taoquanzi.controller.DetailRecruitController;
import com.obrenia.taoquanzi.data.JpushCommentData;

public class ActivityJobJPush extends BaseFragmentActivity {
	
	private DetailRecruitController controller;
	private JpushCommentData mData;
	private FragmentManager fm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication app=MyApplication.getInstance();
		fm = getSupportFragmentManager();
		int itemid=getIntent().getIntExtra("itemid", 0);
		// A zero item id, or none in the intent, leaves the activity with no controller and no
		// content.
		if(itemid==0){
			return;
			
		}
		// Clears this job's unread tag and lowers the job total by one, only if the tag is there,
		// so reopening the item never counts it twice.
		if(NewsTagDbHelper.getInstance().isExist("newtag", "job",null, String.valueOf(itemid))){
			NewsTagDbHelper.getInstance().deleteData("total", "job",null,String.valueOf(itemid));
			NewsTagDbHelper.getInstance().decTotal("job",null,1);
		}
		controller = new DetailRecruitController(ActivityJobJPush.this, fm, itemid, app.getUser_2().getUserName());
		controller.setFinishlistener(new DetailRecruitController.onRecruitFinish() {
			
			@Override
			public void onfinish() {
				finish();
			}
		});
		controller.show();	
		// Sent after the tag change so receivers see the lowered unread count.
		Intent i=new Intent("com.taoquanzi.unread_LanMu");
		sendBroadcast(i);
	}
}
