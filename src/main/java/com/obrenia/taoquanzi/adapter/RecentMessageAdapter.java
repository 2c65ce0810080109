/*
 * Joins two lists into one: positions below mData.size() are push columns, and the rest index
 * conversations after that size is subtracted. getCount, getItem and getView all apply the same
 * split, so both lists must keep that order and match what the list was last notified of. Column
 * rows take their badge count from NewsTagDbHelper using the LANMU entry at the same position.
 * Conversation rows look up a group name through EMGroupManager or a friend through
 * FriendsManager, and fall back to the raw user name.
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
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.util.DateUtils;
import com.obrenia.db.data.DbFriend;
import com.obrenia.db.helper.NewsTagDbHelper;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.controller.FriendsManager;
import com.obrenia.taoquanzi.data.JpushListData;
import com.obrenia.taoquanzi.utils.MessageUtils;
import com.obrenia.taoquanzi.utils.SmileUtils;

import java.util.Date;
import java.util.List;

/**
 * 消息页的列表：先是各栏目（mData，顺序同 MessageController.getData），后面是按时间排好的会话。
 * 栏目行显示标题、最新一条和新信息数；会话行显示对方（或群）、最后一条消息、时间和未读数。
 */
public class RecentMessageAdapter extends BaseAdapter {
	/** 各栏目在 NewsTagDbHelper 中的类型和分类，顺序同 mData */
	private static final String[][] LANMU = { { "buy", null }, { "sell", null }, { "job", "total" },
			{ "resume", "total" }, { "buy2", null }, { "sell2", null }, { "tcb", null } };

	private Context context;
	private List<EMConversation> conversations;
	/**
	 * Each index here must line up with LANMU, because row i reads LANMU[i] for its badge.
	 */
	private List<JpushListData> mData;
	private AQuery aq;

	public RecentMessageAdapter(Context context, List<EMConversation> conversations, List<JpushListData> mData) {
		this.context = context;
		this.conversations = conversations;
		this.mData = mData;
		aq = new AQuery(context);
	}

	@Override
	public int getCount() {
		// Both lists must be non-null. For example, 7 columns and 3 conversations give 10 rows.
		return mData.size() + conversations.size();
	}

	@Override
	public Object getItem(int position) {
		// With 7 columns, position 8 returns conversations.get(1).
		return position < mData.size() ? mData.get(position) : conversations.get(position - mData.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_recent_message, null);
		}
		ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
		TextView nick = (TextView) convertView.findViewById(R.id.friend_nick);
		TextView message = (TextView) convertView.findViewById(R.id.message);
		TextView time = (TextView) convertView.findViewById(R.id.time);
		TextView unread = (TextView) convertView.findViewById(R.id.friend_unread_num);
		int count;
		if (position < mData.size()) {
			JpushListData item = mData.get(position);
			nick.setText(item.getTitle());
			message.setText(item.getMsg_content());
			// Column rows show no time. The text is still cleared because the row view may be
			// recycled from a conversation row.
			time.setText("");
			showImage(avatar, item.getUrl(), R.drawable.ic_launcher);
			// A column past LANMU's length, such as an eighth one, gets a count of 0 and so no
			// badge. LANMU's second value, null or "total", is passed to getToal as it stands.
			count = position < LANMU.length
					? NewsTagDbHelper.getInstance().getToal(LANMU[position][0], LANMU[position][1]) : 0;
		} else {
			EMConversation conversation = conversations.get(position - mData.size());
			String username = conversation.getUserName();
			if (conversation.isGroup()) {
				EMGroup group = EMGroupManager.getInstance().getGroup(username);
				// Falls back to the group id when the group is not known locally.
				nick.setText(group != null ? group.getGroupName() : username);
				avatar.setImageResource(R.drawable.group_icon);
			} else {
				DbFriend friend = FriendsManager.getInstance().getData(username);
				nick.setText(friend != null ? friend.getNick() : username);
				// The one account whose hxid equals the tcq_hxid string resource always gets the
				// fixed sir avatar, not a profile picture.
				if (username.equals(context.getString(R.string.tcq_hxid))) {
					avatar.setImageResource(R.drawable.sir);
				} else {
					showImage(avatar, friend != null ? friend.getAvatarpic() : null, R.drawable.default_avator);
				}
			}
			// getLastMessage is read only when the count is above zero; an empty conversation
			// clears both text fields instead.
			if (conversation.getMsgCount() > 0) {
				// MessageUtils reduces the last message to a digest, which goes through SmileUtils
				// before it is shown. The time is formatted from the message's millisecond
				// timestamp.
				EMMessage last = conversation.getLastMessage();
				message.setText(SmileUtils.getSmiledText(context, MessageUtils.getMessageDigest(last, context)));
				time.setText(DateUtils.getTimestampString(new Date(last.getMsgTime())));
			} else {
				message.setText("");
				time.setText("");
			}
			count = conversation.getUnreadMsgCount();
		}
		// MessageController reads the count back from this text while it is visible.
		if (count > 0) {
			unread.setText(String.valueOf(count));
			unread.setVisibility(View.VISIBLE);
		} else {
			// A count of zero or less hides the badge but leaves its old text in place, so only a
			// visible badge holds a current number.
			unread.setVisibility(View.GONE);
		}
		return convertView;
	}

	private void showImage(ImageView view, String url, int defaultId) {
		// A null or empty url shows the default drawable at once with no load. Otherwise AQuery
		// loads the image with caching and a width of 200, and falls back to the default.
		if (TextUtils.isEmpty(url)) {
			view.setImageResource(defaultId);
		} else {
			aq.id(view).image(url, true, true, 200, defaultId);
		}
	}
}
