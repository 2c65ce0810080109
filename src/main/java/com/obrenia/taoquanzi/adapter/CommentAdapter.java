/*
 * Shows the comments on a detail page, each with avatar, nickname, content and relative time, plus
 * a reply-to name when the comment has a replyer. getItemViewType splits rows into plain and reply
 * kinds, and getViewTypeCount reports both so recycled views come back with the matching kind.
 * Avatar, nickname and replyer taps open the tapped user's info dialog through ShowInfoController,
 * or ActivityUserInfo when that user is the signed-in one captured at construction. deleteItem and
 * removeAll change the shared list and refresh.
 */
package com.obrenia.taoquanzi.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.obrenia.common.ui.xlistview.TimeInterval;
import com.obrenia.taoquanzi.MyApplication;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.activity.ActivityDetailBuy;
import com.obrenia.taoquanzi.activity.ActivityUserInfo;
import com.obrenia.taoquanzi.controller.ShowInfoController;
import com.obrenia.taoquanzi.data.DetailApplyItemComment;
import com.obrenia.taoquanzi.data.User;

import java.util.List;

public class CommentAdapter extends BaseAdapter {
	private Context context;
	private List<DetailApplyItemComment> mData;
	private FragmentManager fm;
	private boolean isFriend = false;
	private User user;
	private ActivityDetailBuy.DeleteComment listener;

	public CommentAdapter(Context context, List<DetailApplyItemComment> data, ActivityDetailBuy.DeleteComment delete, FragmentManager fm) {
		super();
		this.context = context;
		this.mData = data;
		this.listener = delete;
		this.fm = fm;
		// The signed-in user is read once here, and every click and delete check compares against
		// this snapshot.
		MyApplication ap = MyApplication.getInstance();
		user = ap.getUser_2();
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// 0 means no replyer and 1 means a replyer is present; both kinds use the same holder, and
		// only the reply row's visibility differs.
		final int type = getItemViewType(position);
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_commemt, null);
			holder = new ViewHolder();
			holder.iv_avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.tv_commenter = (TextView) convertView.findViewById(R.id.tv_commenter);
			holder.tv_replyer = (TextView) convertView.findViewById(R.id.tv_replyer);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.ll_replyer = (LinearLayout) convertView.findViewById(R.id.ll_replyer);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			// The holder is stored with tag_holder_commemt as the tag key, and the else branch
			// reads it back from the same key.
			convertView.setTag(R.id.tag_holder_commemt, holder);
		} else {
			holder = (CommentAdapter.ViewHolder) convertView.getTag(R.id.tag_holder_commemt);
		}
		final DetailApplyItemComment data = mData.get(position);
		if (type == 0) {
			holder.ll_replyer.setVisibility(View.GONE);
		}
		if (type == 1) {
			holder.ll_replyer.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(data.getReplyer_passport())) {
				holder.tv_replyer.setText(data.getReplyer_passport());
			}
			// Listeners are set on every bind, so a recycled row's click handler uses the current
			// comment's data, not the previous one's.
			holder.tv_replyer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!user.getUserName().equals(data.getReplyer())) {
						ShowInfoController showInfoController = new ShowInfoController(context, fm);
						showInfoController.showInfoDialogFragment(null, data.getReplyer(), null);
					} else {
						Intent i = new Intent();
						i.setClass(context, ActivityUserInfo.class);
						context.startActivity(i);
					}
				}
			});
		}
		AQuery aq = new AQuery(context);
		if (!TextUtils.isEmpty(data.getAvatarpic())) {
			aq.id(holder.iv_avatar).image(data.getAvatarpic(), false, true);
		} else {
			aq.id(holder.iv_avatar).image(R.drawable.default_load);
		}
		if (!TextUtils.isEmpty(data.getNickname())) {
			holder.tv_commenter.setText(data.getNickname());
		} else {
			holder.tv_commenter.setText("");
		}
		if (!TextUtils.isEmpty(data.getContent())) {
			holder.tv_content.setText(data.getContent());
		} else {
			// Empty content shows the emoji placeholder text.
			holder.tv_content.setText("【表情】");
		}
		if (!TextUtils.isEmpty(data.getAddtime())) {
			String time = TimeInterval.getInterval((data.getAddtime()));
			holder.tv_time.setText(time);
		} else {
			holder.tv_time.setText("");
		}
		// When the comment is deletable (can_del "1") and was written by the signed-in user, the
		// listener receives this position on each bind; getCan_del must not be null.
		if (data.getCan_del().equals("1") && user.getUserName().equals(data.getUsername())) {
			listener.delete(position);
		}
		// Avatar and nickname taps open the comment author's profile in the same way as the
		// replyer tap.
		holder.iv_avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!user.getUserName().equals(data.getUsername())) {
					ShowInfoController showInfoController = new ShowInfoController(context, fm);
					showInfoController.showInfoDialogFragment(null, data.getUsername(), null);
				} else {
					Intent i = new Intent();
					i.setClass(context, ActivityUserInfo.class);
					context.startActivity(i);
				}
			}
		});
		holder.tv_commenter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!user.getUserName().equals(data.getUsername())) {
					ShowInfoController showInfoController = new ShowInfoController(context, fm);
					showInfoController.showInfoDialogFragment(null, data.getUsername(), null);
				} else {
					Intent i = new Intent();
					i.setClass(context, ActivityUserInfo.class);
					context.startActivity(i);
				}
			}
		});
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Drives both the view kind and whether the reply row is shown; an empty or null replyer
		// gives 0.
		return TextUtils.isEmpty(mData.get(position).getReplyer()) ? 0 : 1;
	}

	public class ViewHolder {
		ImageView iv_avatar;
		TextView tv_commenter;
		TextView tv_replyer;
		TextView tv_content;
		LinearLayout ll_replyer;
		TextView tv_time;
	}

	/**
	 * Removes by index, so the argument is a list position, not a comment id; an out-of-range
	 * value throws IndexOutOfBoundsException.
	 */
	public void deleteItem(int id) {
		mData.remove(id);
		notifyDataSetChanged();
	}

	/**
	 * Empties the list in place and refills it from data, keeping the same list object the adapter
	 * was built with.
	 */
	public void removeAll(List<DetailApplyItemComment> data) {
		mData.removeAll(mData);
		mData.addAll(data);
		notifyDataSetChanged();
	}
}
