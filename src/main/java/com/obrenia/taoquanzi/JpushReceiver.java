package com.obrenia.taoquanzi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.obrenia.taoquanzi.activity.ActivityCommentJPush;
import com.obrenia.taoquanzi.activity.ActivityJobJPush;
import com.obrenia.taoquanzi.activity.ActivitySupplyJPush;
import com.obrenia.taoquanzi.activity.ActivityTcbJPush;
import com.obrenia.taoquanzi.data.JpushListExtras;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 极光推送的广播：注册号交给JpushHelper；自定义消息转给JpushHelper的应用内接收器；
 * 点开的通知按其extras打开对应栏目的详情页。
 */
public class JpushReceiver extends BroadcastReceiver {

	/** the extras key naming the column: buy, buy2, sell, sell2, job, tcb, or comment */
	public static final String KEY_CONTENT_TYPE = "content_type";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			JpushHelper.getInstance().setRegisterID(intent.getStringExtra(JPushInterface.EXTRA_REGISTRATION_ID));
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Intent msgIntent = new Intent(JpushHelper.MESSAGE_RECEIVED_ACTION);
			msgIntent.putExtra(JpushHelper.KEY_MESSAGE, intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
			msgIntent.putExtra(JpushHelper.KEY_EXTRAS, intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
			context.sendBroadcast(msgIntent);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			openNotification(context, intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
		}
	}

	/**
	 * A purchase request (buy, buy2) or a comment on one opens ActivityCommentJPush, a supply
	 * ActivitySupplyJPush, a job ActivityJobJPush, all with the item's id; a tcb article opens
	 * ActivityTcbJPush with the whole extras. Other columns open nothing.
	 */
	private void openNotification(Context context, String extras) {
		if (TextUtils.isEmpty(extras)) {
			return;
		}
		String type;
		try {
			type = new JSONObject(extras).optString(KEY_CONTENT_TYPE);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		JpushListExtras data = new Gson().fromJson(extras, JpushListExtras.class);
		Intent intent = new Intent();
		if (Constant.BuyJpush.equals(type) || Constant.BuySeyouJpush.equals(type) || "comment".equals(type)) {
			intent.setClass(context, ActivityCommentJPush.class);
			intent.putExtra("itemid", data.getId());
			intent.putExtra("type", type);
		} else if (Constant.SellJpush.equals(type) || Constant.Sell2Jpush.equals(type)) {
			intent.setClass(context, ActivitySupplyJPush.class);
			intent.putExtra("itemid", data.getId());
		} else if (Constant.JobJpush.equals(type)) {
			intent.setClass(context, ActivityJobJPush.class);
			intent.putExtra("itemid", data.getId());
		} else if (Constant.TcbJpush.equals(type)) {
			intent.setClass(context, ActivityTcbJPush.class);
			intent.putExtra("data", data);
		} else {
			return;
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
