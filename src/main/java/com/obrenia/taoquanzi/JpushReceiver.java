/*
 * Handles three JPush broadcasts: the registration id, a custom message and an opened
 * notification. receiveMessage builds its own notification, and its PendingIntent is a broadcast
 * back to this receiver with ACTION_NOTIFICATION_OPENED, so a tap goes through openNotification
 * just like JPush's own notifications. Both paths read the same extras string twice: org.json
 * gives content_type and catid, and Gson gives a JpushListExtras with the id and thumb. A custom
 * message is rebroadcast to in-app listeners after it has been recorded.
 */
package com.obrenia.taoquanzi;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.obrenia.db.helper.NewsTagDbHelper;
import com.obrenia.taoquanzi.activity.ActivityCommentJPush;
import com.obrenia.taoquanzi.activity.ActivityJobJPush;
import com.obrenia.taoquanzi.activity.ActivityResumeList;
import com.obrenia.taoquanzi.activity.ActivitySupplyJPush;
import com.obrenia.taoquanzi.activity.ActivityTcbJPush;
import com.obrenia.taoquanzi.controller.MessageController;
import com.obrenia.taoquanzi.data.JpushListData;
import com.obrenia.taoquanzi.data.JpushListExtras;
import com.obrenia.taoquanzi.utils.SharePreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 极光推送的广播：注册号交给JpushHelper；自定义消息（栏目的新信息或新评论）记下并发出通知，
 * 再转给JpushHelper的应用内接收器；点开的通知按其extras打开对应栏目的详情页。
 */
public class JpushReceiver extends BroadcastReceiver {

	/** the extras key naming the column: buy, buy2, sell, sell2, job, resume, tcb, or comment */
	public static final String KEY_CONTENT_TYPE = "content_type";
	/** the extras key of a job's or a resume's category */
	public static final String KEY_CATID = "catid";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			JpushHelper.getInstance().setRegisterID(intent.getStringExtra(JPushInterface.EXTRA_REGISTRATION_ID));
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			receiveMessage(context, intent);
			// The rebroadcast happens even when receiveMessage returned early because the extras
			// were empty or invalid or the type was unknown.
			Intent msgIntent = new Intent(JpushHelper.MESSAGE_RECEIVED_ACTION);
			msgIntent.putExtra(JpushHelper.KEY_MESSAGE, intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
			msgIntent.putExtra(JpushHelper.KEY_EXTRAS, intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
			context.sendBroadcast(msgIntent);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			openNotification(context, intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
		}
	}

	/**
	 * A new item of a column: its new-item tag and its counted row go to NewsTagDbHelper, the
	 * column's unread count grows by one (job and resume count their column under the category
	 * "total", and their own category besides), and the Messages tab's column row becomes this
	 * item. A new comment adds one unread comment. Either shows a notification, which opens as
	 * JPush's own do (openNotification).
	 */
	private void receiveMessage(Context context, Intent intent) {
		String extras = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
		// With empty or unparsable extras nothing is counted and no notification is shown.
		if (TextUtils.isEmpty(extras)) {
			return;
		}
		JSONObject json;
		try {
			json = new JSONObject(extras);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		String type = json.optString(KEY_CONTENT_TYPE);
		JpushListExtras item = new Gson().fromJson(extras, JpushListExtras.class);
		if ("comment".equals(type)) {
			// Reads the stored count, adds one and writes it back, then broadcasts so that
			// listening screens refresh the unread comment badge.
			SharePreferenceUtils.getInstance().SaveUnReadComment(SharePreferenceUtils.getInstance().getUnReadComment() + 1);
			context.sendBroadcast(new Intent(Constant.Broad_UnRead_Comment));
		} else if (Constant.BuyJpush.equals(type) || Constant.BuySeyouJpush.equals(type) || Constant.SellJpush.equals(type)
				|| Constant.Sell2Jpush.equals(type) || Constant.JobJpush.equals(type) || Constant.ResumeJpush.equals(type)
				|| Constant.TcbJpush.equals(type)) {
			String itemid = String.valueOf(item.getId());
			// A missing catid or an explicit JSON null both give null; a numeric catid becomes its
			// string form through optString.
			String cateid = json.isNull(KEY_CATID) ? null : json.optString(KEY_CATID);
			boolean byCategory = Constant.JobJpush.equals(type) || Constant.ResumeJpush.equals(type);
			NewsTagDbHelper tags = NewsTagDbHelper.getInstance();
			// The same item is saved under both modes: Mode_NewTag for its new-item tag and
			// Mode_Total for its counted row.
			tags.saveData(Constant.Mode_NewTag, type, cateid, itemid);
			tags.saveData(Constant.Mode_Total, type, cateid, itemid);
			// A job item with catid "7" adds one under "total" and one under "7". A sell item adds
			// one under a null category only. A job with no catid adds only the "total" count.
			tags.addTotal(type, byCategory ? "total" : null, 1);
			if (byCategory && !TextUtils.isEmpty(cateid)) {
				tags.addTotal(type, cateid, 1);
			}
			JpushListData data = new JpushListData();
			data.setTitle(intent.getStringExtra(JPushInterface.EXTRA_TITLE));
			data.setMsg_content(intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
			data.setContent_type(type);
			data.setUrl(item.getThumb());
			data.setExtras(item);
			// When MessageController has no instance, only the database and the broadcast record
			// the item.
			if (MessageController.instance != null) {
				MessageController.instance.refresh(data);
			}
			context.sendBroadcast(new Intent(Constant.Broad_LanMu));
		} else {
			return;
		}
		Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
		// The explicit class makes the broadcast come back to this receiver, where onReceive sends
		// it to openNotification.
		opened.setClass(context, JpushReceiver.class);
		opened.putExtra(JPushInterface.EXTRA_EXTRA, extras);
		// The id comes from the type plus the item id. A repeat push for the same item reuses the
		// id, so it replaces the earlier notification, and FLAG_UPDATE_CURRENT refreshes its
		// extras. Different items get separate notifications unless their hashes collide.
		int id = (type + item.getId()).hashCode();
		Notification.Builder builder = new Notification.Builder(context).setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(intent.getStringExtra(JPushInterface.EXTRA_TITLE))
				.setContentText(intent.getStringExtra(JPushInterface.EXTRA_MESSAGE)).setAutoCancel(true)
				.setContentIntent(PendingIntent.getBroadcast(context, id, opened, PendingIntent.FLAG_UPDATE_CURRENT));
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(id, builder.getNotification());
	}

	/**
	 * A purchase request (buy, buy2) or a comment on one opens ActivityCommentJPush, a supply
	 * ActivitySupplyJPush, a job ActivityJobJPush, all with the item's id; a tcb article opens
	 * ActivityTcbJPush with the whole extras, a resume the resume list (as the Messages tab's column
	 * does). Other columns open nothing.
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
		// The type comes from the JSON field, and data comes from the same string parsed by Gson.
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
		} else if (Constant.ResumeJpush.equals(type)) {
			intent.setClass(context, ActivityResumeList.class);
		} else {
			return;
		}
		// NEW_TASK is set because the activity is started from a receiver's context, not from an
		// activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
