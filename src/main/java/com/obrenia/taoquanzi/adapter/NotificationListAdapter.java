/*
 * Adapter for the notification list. updateListView replaces the data and redraws; clearDatas only
 * swaps in an empty list. Each row loads the avatar through AQuery, or shows the default image
 * when there is no URL. It then shows the nick, the reason (or the group name for a join request)
 * and a status label from getStatusText.
 */
package com.obrenia.taoquanzi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.obrenia.db.data.DbNotification;
import com.obrenia.taoquanzi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * “申请与通知”列表：每行是申请人或被邀请人的头像、昵称、申请理由（入群申请显示群名）和处理状态。
 */
public class NotificationListAdapter extends BaseAdapter {
	private Context context;
	private List<DbNotification> datas;
	private AQuery aq;

	public NotificationListAdapter(Context context, List<DbNotification> datas) {
		this.context = context;
		this.datas = datas;
		aq = new AQuery(context);
	}

	public void updateListView(List<DbNotification> datas) {
		this.datas = datas;
		// Unlike clearDatas, this redraws at once.
		notifyDataSetChanged();
	}

	/**
	 * Empties the list; the caller redraws.
	 */
	public void clearDatas() {
		// A new empty list replaces the reference, so the list the caller passed in is left as it
		// was.
		datas = new ArrayList<DbNotification>();
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public DbNotification getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_recommend_users_groups, null);
		}
		ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		TextView reason = (TextView) convertView.findViewById(R.id.abstart);
		TextView status = (TextView) convertView.findViewById(R.id.text);
		DbNotification item = getItem(position);
		if (TextUtils.isEmpty(item.getAvatarpic())) {
			avatar.setImageResource(R.drawable.default_avator);
		} else {
			// AQuery loads the URL with memory and file caching on, a target width of 200 and
			// default_avator as the fallback.
			aq.id(avatar).image(item.getAvatarpic(), true, true, 200, R.drawable.default_avator);
		}
		name.setText(item.getNick());
		// For BEAPPLYED the reason line shows the group name instead of the reason.
		if (item.getStatus() == DbNotification.NotificationStatus.BEAPPLYED) {
			reason.setText("申请加入群：" + item.getGroupName());
		} else {
			reason.setText(item.getReason());
		}
		status.setText(getStatusText(item.getStatus()));
		return convertView;
	}

	private String getStatusText(DbNotification.NotificationStatus status) {
		if (status == null) {
			// A null status shows an empty label rather than failing in the switch.
			return "";
		}
		switch (status) {
		case BEINVITEED:
		case BEAPPLYED:
			// BEINVITEED and BEAPPLYED share the "查看" label; any status not listed here shows an
			// empty label.
			return "查看";
		case BEAGREED:
			return "对方已同意";
		case BEREFUSED:
			return "对方已拒绝";
		case AGREED:
			return "已同意";
		case REFUSED:
			return "已拒绝";
		case INVITEING:
			return "等待验证";
		default:
			return "";
		}
	}
}
