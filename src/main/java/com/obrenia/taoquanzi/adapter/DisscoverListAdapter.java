/*
 * Binds a mixed feed of discover entries to a list view, one row per entry, in one of three
 * layouts chosen by the entry's cateid. getView maps the cateid to a type from 0 to 6 and reuses
 * or inflates the matching layout, caching its ViewHolder under a tag keyed by that layout. It
 * then sets the avatar, fills the text and thumbnails for that type, and shows a relative posting
 * time. When a known friend's nick or avatar time differs from the entry, the stored friend record
 * is updated and two refresh broadcasts are sent. The mutator methods change the caller's list in
 * place.
 */
package com.obrenia.taoquanzi.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.obrenia.common.ui.xlistview.TimeInterval;
import com.obrenia.db.data.DbFriend;
import com.obrenia.taoquanzi.MyApplication;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.controller.FriendsManager;
import com.obrenia.taoquanzi.data.DisscoverData;
import com.obrenia.taoquanzi.utils.GetSmallUrl;
import com.obrenia.taoquanzi.utils.ImageUtils;
import com.obrenia.taoquanzi.utils.SystemPhotoTools;

import java.util.ArrayList;
import java.util.List;

public class DisscoverListAdapter extends BaseAdapter {

	/**
	 * The list object passed to the constructor is kept by reference, not copied, so setDatas,
	 * addDatas, delDatas, clearDatas and isExist also change the caller's list.
	 */
	private List<DisscoverData> datas;
	private Context context;
	private MyApplication application;
	private AQuery aq;
	/**
	 * May be null; the avatar click handler checks for that before calling it.
	 */
	private onClickAvatarListener listener;
	
	/**
	 * Called with the row's entry when its avatar is tapped.
	 */
	public static interface onClickAvatarListener {
		public void onClickAvatar(DisscoverData data);
	}
	
	public DisscoverListAdapter(Context context, List<DisscoverData> datas, onClickAvatarListener listener) {
		this.datas = datas;
		this.context = context;
		application = MyApplication.getInstance();
		aq = new AQuery(context);
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// A null list yields an empty view rather than an exception.
		return datas == null ? 0 : datas.size();
	}

	@Override
	public DisscoverData getItem(int position) {
		return datas == null ? null : datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row position, so it does not follow an entry when the list changes.
		return position;
	}
	
	/**
	 * Requires a non-null cateid. Any cateid not listed falls through to 0, which is the same type
	 * as "6", so it gets the apply layout and the buy-style binding.
	 */
	public int getItemViewType(int position) {
		int result = 0;
		DisscoverData d = getItem(position);			
		if (d.getCateid().equals("6")) {
			result = 0;
		} else if (d.getCateid().equals("5")) {
			result = 1;
		} else if (d.getCateid().equals("job")) {
			result = 2;
		} else if (d.getCateid().equals("cbuy")) {
			result = 3;
		} else if (d.getCateid().equals("csell")) {
			result = 4;
		} else if (d.getCateid().equals("cjob")) {
			result = 5;
		} else if (d.getCateid().equals("ctcb")) {
			result = 6;
		}
		return result;
	}

	@SuppressLint("ViewTag")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Types 2 and 5 use item_discord, 6 uses item_discord_tcb, and the rest use
		// item_discord_apply. Each holder is stored under its own layout id as the tag key. A
		// recycled view from another layout therefore has no holder under this key and is inflated
		// again; for example, a tcb row offered to a type 2 position gets a fresh item_discord
		// view.
		switch (getItemViewType(position)) {
		case 2:
		case 5:
			if (convertView == null || convertView.getTag(R.layout.item_discord) == null) {
				// Inflating with a null parent means the root layout params from the XML are not
				// applied.
				convertView = LayoutInflater.from(context).inflate(R.layout.item_discord, null);
				holder = new ViewHolder();
				holder.company = (TextView) convertView.findViewById(R.id.company);
				holder.content_time = (TextView) convertView.findViewById(R.id.content_time);
				holder.user_content = (TextView) convertView.findViewById(R.id.user_content);
				holder.useravatar = (ImageView) convertView.findViewById(R.id.user_avatar);
				holder.username = (TextView) convertView.findViewById(R.id.user_name);
				holder.address = (TextView) convertView.findViewById(R.id.address);
				convertView.setTag(R.layout.item_discord, holder);
			} else {
				holder = (ViewHolder) convertView.getTag(R.layout.item_discord);
			}
			break;
		case 6:
			if (convertView == null || convertView.getTag(R.layout.item_discord_tcb) == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_discord_tcb, null);
				holder = new ViewHolder();
				holder.tcbsummary = (TextView) convertView.findViewById(R.id.summary);
				holder.useravatar = (ImageView) convertView.findViewById(R.id.user_avatar);
				holder.username = (TextView) convertView.findViewById(R.id.user_name);
				holder.thumb = (ImageView) convertView.findViewById(R.id.imageview);
				holder.user_content = (TextView) convertView.findViewById(R.id.titile);
				holder.content_time = (TextView) convertView.findViewById(R.id.content_time);
				convertView.setTag(R.layout.item_discord_tcb, holder);
			} else {
				holder = (ViewHolder) convertView.getTag(R.layout.item_discord_tcb);
			}
			break;
		default:
			if (convertView == null || convertView.getTag(R.layout.item_discord_apply) == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_discord_apply, null);
				holder = new ViewHolder();
				
				holder.amount = (TextView) convertView.findViewById(R.id.amount);
				holder.content_time = (TextView) convertView.findViewById(R.id.content_time);
				holder.thumb_layout = (LinearLayout) convertView.findViewById(R.id.image_layout);
				holder.thumb = (ImageView) convertView.findViewById(R.id.imageview);
				holder.thumb1 = (ImageView) convertView.findViewById(R.id.imageview1);
				holder.thumb2 = (ImageView) convertView.findViewById(R.id.imageview2);
				holder.user_content = (TextView) convertView.findViewById(R.id.user_content);
				holder.useravatar = (ImageView) convertView.findViewById(R.id.user_avatar);
				holder.username = (TextView) convertView.findViewById(R.id.user_name);
				convertView.setTag(R.layout.item_discord_apply, holder);
			} else {
				holder = (ViewHolder) convertView.getTag(R.layout.item_discord_apply);
			}
			break;
		}
		final DisscoverData item = getItem(position);
		// The poster is looked up among stored friends by hxid to decide how the avatar is loaded
		// and whether the stored friend data is stale.
		DbFriend friend = FriendsManager.getInstance().getFriend(item.getHxid());
		
		if (friend != null) {
			String nick = friend.getNick();
			String avtime = friend.getAvtime();
			// Nick and avatar time both match the stored friend, so the entry's avatar URL is
			// taken as current and loaded with AQuery memory and file caching at width 200,
			// falling back to the default avatar.
			if (nick.equals(item.getNickname()) && isEquals(avtime, item.getAvtime())) {
				if (TextUtils.isEmpty(item.getAvatarpic())) {
					holder.useravatar.setImageResource(R.drawable.default_avator);
				} else {
					aq.id(holder.useravatar)
							.image(item.getAvatarpic(), true, true, 200, R.drawable.default_avator);
				}
			} else {
				// The stored nick is replaced only when it does not end with the entry's nickname;
				// for example, a stored "ab" is kept when the entry says "b".
				if (!friend.getNick().endsWith(item.getNickname())) {
					friend.setNick(item.getNickname());
				}
				if (!isEquals(friend.getAvtime(), item.getAvtime())) {
					friend.setAvtime(item.getAvtime());
				}
				// The avatar is loaded through ImageUtils here instead of the cached AQuery call,
				// because this branch runs when the avatar time differs.
				ImageUtils.showImagebyUrl(context, holder.useravatar, item.getAvatarpic());

				// The corrected friend is saved, then two refresh broadcasts are sent so that
				// receivers of those actions can reload.
				FriendsManager.getInstance().updataData(friend);

				Intent reflesh = new Intent("com.taoquanzi.BOOK_REFLESH_ACTION");
				context.sendBroadcast(reflesh);
				
				Intent reflesh1 = new Intent("com.taoquanzi.HISTOTY_REFLESH_ACTION");
				context.sendBroadcast(reflesh1);
			}
		} else {
			// The poster is the logged-in user, who is not in the friends store. A locally cropped
			// avatar file is shown first if it exists and decodes.
			if (item.getHxid().equals(application.getUser_2().getHxid())) {
				if (SystemPhotoTools.isExistCopeAvatarFile() && SystemPhotoTools.getCropImageBitmap(context, 0) != null) {
					holder.useravatar.setImageBitmap(SystemPhotoTools.getCropImageBitmap(context, 0));
				} else if (!TextUtils.isEmpty(item.getAvatarpic())) {
					// The user's own remote avatar is loaded with both caches off, so a newly
					// changed picture is not masked by a cached copy.
					aq.id(holder.useravatar).image(item.getAvatarpic(), false, false, 200, R.drawable.default_avator);
				} else {
					holder.useravatar.setImageResource(R.drawable.default_avator);
				}
			} else {
				if (TextUtils.isEmpty(item.getAvatarpic())) {
					holder.useravatar.setImageResource(R.drawable.default_avator);
				} else {
					aq.id(holder.useravatar)
							.image(item.getAvatarpic(), true, true, 200, R.drawable.default_avator);
				}
			}
		}
		
		// Each case touches only views that its layout's holder found. Types 0, 1, 3 and 4 use
		// amount and the thumbnail row, 2 and 5 use company and address, and 6 uses tcbsummary and
		// a single thumb. Holder fields from other layouts are null.
		switch (getItemViewType(position)) {
		case 0:
			holder.user_content.setText("求购："+item.getTitle());
			// The whole thumbnail row is hidden when all three thumbs are empty. Otherwise each
			// slot is shown or hidden on its own. Visibility is set in both directions because a
			// recycled row keeps its old state.
			if (TextUtils.isEmpty(item.getThumb())&&TextUtils.isEmpty(item.getThumb1())&&TextUtils.isEmpty(item.getThumb2())) {
				holder.thumb_layout.setVisibility(View.GONE);
			} else {
				holder.thumb_layout.setVisibility(View.VISIBLE);
				if (TextUtils.isEmpty(item.getThumb())) {
					holder.thumb.setVisibility(View.GONE);
				} else {
					holder.thumb.setVisibility(View.VISIBLE);
					// Thumbs are fetched through GetSmallUrl, which rewrites the URL for context,
					// rather than as stored.
					aq.id(holder.thumb).image(GetSmallUrl.getInstance().getUrl(context,item.getThumb()), true, true, 200, R.drawable.signin_local_gallry);
				}
				if (TextUtils.isEmpty(item.getThumb1())) {
					holder.thumb1.setVisibility(View.GONE);
				} else {
					holder.thumb1.setVisibility(View.VISIBLE);
					aq.id(holder.thumb1).image(GetSmallUrl.getInstance().getUrl(context,item.getThumb1()), true, true, 200, R.drawable.signin_local_gallry);
				}
				if (TextUtils.isEmpty(item.getThumb2())) {
					holder.thumb2.setVisibility(View.GONE);
				} else {
					holder.thumb2.setVisibility(View.VISIBLE);
					aq.id(holder.thumb2).image(GetSmallUrl.getInstance().getUrl(context,item.getThumb2()), true, true, 200, R.drawable.signin_local_gallry);
				}
			}
			// An amount of "0" is shown as an unspecified quantity label instead of the number.
			if ("0".equals(item.getAmount())) {
				holder.amount.setText("数量：若干");
			} else {
				holder.amount.setText("数量："+item.getAmount());
			}
			// The user's own entries show the nick held by the application, not the nickname
			// stored in the entry.
			if (application.getUser_2().getHxid().equals(item.getHxid())) {
				holder.username.setText(application.getUser_2().getNick());
			} else {
				holder.username.setText(item.getNickname());
			}
			break;
		case 1:
			// An empty introduce clears the text so that a recycled row does not keep the previous
			// entry's description.
			if(TextUtils.isEmpty(item.getIntroduce())){
                holder.amount.setText("");
            }else{
                holder.amount.setText("供应描述："+item.getIntroduce());
            }
            holder.user_content.setText(("供应"+"："+item.getTitle()));
            if (TextUtils.isEmpty(item.getThumb())&&TextUtils.isEmpty(item.getThumb1())&&TextUtils.isEmpty(item.getThumb2())) {
				holder.thumb_layout.setVisibility(View.GONE);
			} else {
				holder.thumb_layout.setVisibility(View.VISIBLE);
				if (TextUtils.isEmpty(item.getThumb())) {
					holder.thumb.setVisibility(View.GONE);
				} else {
					holder.thumb.setVisibility(View.VISIBLE);
					aq.id(holder.thumb).image(GetSmallUrl.getInstance().getUrl(context,item.getThumb()), true, true, 200, R.drawable.signin_local_gallry);
				}
				if (TextUtils.isEmpty(item.getThumb1())) {
					holder.thumb1.setVisibility(View.GONE);
				} else {
					holder.thumb1.setVisibility(View.VISIBLE);
					aq.id(holder.thumb1).image(GetSmallUrl.getInstance().getUrl(context,item.getThumb1()), true, true, 200, R.drawable.signin_local_gallry);
				}
				if (TextUtils.isEmpty(item.getThumb2())) {
					holder.thumb2.setVisibility(View.GONE);
				} else {
					holder.thumb2.setVisibility(View.VISIBLE);
					aq.id(holder.thumb2).image(GetSmallUrl.getInstance().getUrl(context,item.getThumb2()), true, true, 200, R.drawable.signin_local_gallry);
				}
			}
            // As in type 0, the user's own entries use the current nick from the application.
            if (item.getHxid().equals(application.getUser_2().getHxid())) {
				holder.username.setText(application.getUser_2().getNick());
			} else {
				holder.username.setText(item.getNickname());
			}
			break;
		case 2:
			holder.content_time = (TextView) convertView.findViewById(R.id.content_time);
			// Types 2 and 5 share the item_discord layout and differ only in the name suffix that
			// type 5 adds.
			holder.user_content.setText("招聘：" + item.getTitle());
			holder.address.setText("工作地点：" + item.getAddress());
			holder.company.setText("公司：" + item.getCompany());
			if (item.getHxid().equals(application.getUser_2().getHxid())) {
				holder.username.setText(application.getUser_2().getNick());
			} else {
				holder.username.setText(item.getNickname());
			}
			break;
		case 3:
			holder.user_content.setText("求购："+item.getTitle());
			if (TextUtils.isEmpty(item.getThumb())&&TextUtils.isEmpty(item.getThumb1())&&TextUtils.isEmpty(item.getThumb2())) {
				holder.thumb_layout.setVisibility(View.GONE);
			} else {
				holder.thumb_layout.setVisibility(View.VISIBLE);
				if (TextUtils.isEmpty(item.getThumb())) {
					holder.thumb.setVisibility(View.GONE);
				} else {
					holder.thumb.setVisibility(View.VISIBLE);
					aq.id(holder.thumb).image(GetSmallUrl.getInstance().getUrl(context,item.getThumb()), true, true, 200, R.drawable.signin_local_gallry);
				}
				if (TextUtils.isEmpty(item.getThumb1())) {
					holder.thumb1.setVisibility(View.GONE);
				} else {
					holder.thumb1.setVisibility(View.VISIBLE);
					aq.id(holder.thumb1).image(GetSmallUrl.getInstance().getUrl(context,item.getThumb1()), true, true, 200, R.drawable.signin_local_gallry);
				}
				if (TextUtils.isEmpty(item.getThumb2())) {
					holder.thumb2.setVisibility(View.GONE);
				} else {
					holder.thumb2.setVisibility(View.VISIBLE);
					aq.id(holder.thumb2).image(GetSmallUrl.getInstance().getUrl(context,item.getThumb2()), true, true, 200, R.drawable.signin_local_gallry);
				}
			}
			// Types 3, 4, 5 and 6 bind like their base types but append a "shared a ..." suffix to
			// the name, marking a reposted entry.
			if ("0".equals(item.getAmount())) {
				holder.amount.setText("数量：若干");
			} else {
				holder.amount.setText("数量："+item.getAmount());
			}
			item.getHxid();
			if (item.getHxid().equals(application.getUser_2().getHxid())) {
				holder.username.setText(application.getUser_2().getNick() + "分享了一个求购");
			} else {
				holder.username.setText(item.getNickname() + "分享了一个求购");
			}
			break;
		case 4:
			if(TextUtils.isEmpty(item.getIntroduce())){
                holder.amount.setText("");
            }else{
                holder.amount.setText("供应描述："+item.getIntroduce());
            }
            holder.user_content.setText((("供应"+"："+item.getTitle())));
            if (TextUtils.isEmpty(item.getThumb())&&TextUtils.isEmpty(item.getThumb1())&&TextUtils.isEmpty(item.getThumb2())) {
				holder.thumb_layout.setVisibility(View.GONE);
			} else {
				holder.thumb_layout.setVisibility(View.VISIBLE);
				if (TextUtils.isEmpty(item.getThumb())) {
					holder.thumb.setVisibility(View.GONE);
				} else {
					holder.thumb.setVisibility(View.VISIBLE);
					aq.id(holder.thumb).image(GetSmallUrl.getInstance().getUrl(context,item.getThumb()), true, true, 200, R.drawable.signin_local_gallry);
				}
				if (TextUtils.isEmpty(item.getThumb1())) {
					holder.thumb1.setVisibility(View.GONE);
				} else {
					holder.thumb1.setVisibility(View.VISIBLE);
					aq.id(holder.thumb1).image(GetSmallUrl.getInstance().getUrl(context,item.getThumb1()), true, true, 200, R.drawable.signin_local_gallry);
				}
				if (TextUtils.isEmpty(item.getThumb2())) {
					holder.thumb2.setVisibility(View.GONE);
				} else {
					holder.thumb2.setVisibility(View.VISIBLE);
					aq.id(holder.thumb2).image(GetSmallUrl.getInstance().getUrl(context,item.getThumb2()), true, true, 200, R.drawable.signin_local_gallry);
				}
			}
            if (item.getHxid().equals(application.getUser_2().getHxid())) {
				holder.username.setText(application.getUser_2().getNick() + "分享了一个供应");
			} else {
				holder.username.setText(item.getNickname() + "分享了一个供应");
			}
			break;
		case 5:
			holder.content_time = (TextView) convertView.findViewById(R.id.content_time);
			holder.user_content.setText("招聘：" + item.getTitle());
			holder.address.setText("工作地点：" + item.getAddress());
			holder.company.setText("公司：" + item.getCompany());
			if (item.getHxid().equals(application.getUser_2().getHxid())) {
				holder.username.setText(application.getUser_2().getNick() + "分享了一个招聘");
			} else {
				holder.username.setText(item.getNickname() + "分享了一个招聘");
			}
			break;
		case 6:
			// The tcb layout's title view was stored in user_content, so the plain title goes
			// there with no category prefix.
			holder.user_content.setText(item.getTitle());
			if (TextUtils.isEmpty(item.getIntroduce())) {
				holder.tcbsummary.setVisibility(View.GONE);
			} else {
				holder.tcbsummary.setVisibility(View.VISIBLE);
				holder.tcbsummary.setText(item.getIntroduce());
			}
			// Unlike the apply layout, this thumb is loaded from the raw URL without GetSmallUrl,
			// and it is never hidden.
			aq.id(holder.thumb)
					.image(item.getThumb(), true, true, 200, R.drawable.signin_local_gallry);
			if (item.getHxid().equals(application.getUser_2().getHxid())) {
				holder.username.setText(application.getUser_2().getNick() + "分享了一个链接");
			} else {
				holder.username.setText(item.getNickname() + "分享了一个链接");
			}
			break;
		default:
			break;
		}
		// A new listener is attached on every bind and captures this position's entry, so a
		// recycled view always reports the entry it currently shows.
		holder.useravatar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClickAvatar(item);
				}
			}
		});
		
		// Requires addtime to have at least 9 characters. The last 3 characters are dropped before
		// computing the interval. If the interval text is longer than 15 characters, the addtime
		// minus its last 9 characters is shown instead; for a 19-character addtime, the interval
		// gets the first 16 characters and the fallback shows the first 10.
		String times = TimeInterval.getInterval(item.getAddtime().substring(0, item.getAddtime()
				.length() - 3));
		if (!TextUtils.isEmpty(times) && times.length()>15) {
			holder.content_time.setText(item.getAddtime().substring(0, item.getAddtime()
					.length() - 9));
		} else {
			holder.content_time.setText(times);
		}
		
		
		return convertView;
	}

	/**
	 * Holds the looked-up views of one inflated layout. Fields that the layout lacks stay null,
	 * which is why binding is split by type.
	 */
	public class ViewHolder {
		public TextView user_content;
		public TextView company;
		public TextView address;
		public ImageView useravatar;
		public TextView username;
		public TextView amount;
		public ImageView thumb;
		public ImageView thumb1;
		public ImageView thumb2;
		public LinearLayout thumb_layout;
		public TextView content_time;
		public TextView tcbsummary;
		public int type;
	}

	/**
	 * Null or empty input is ignored, so this cannot empty the list; use clearDatas for that. The
	 * list must be non-null. The caller has to call notifyDataSetChanged for the view to redraw.
	 */
	public void setDatas(List<DisscoverData> mData) {
		if (mData != null && mData.size() > 0) {
			datas.clear();
			datas.addAll(mData);
		}
	}

	/**
	 * Appends to the end. Null or empty input is ignored.
	 */
	public void addDatas(List<DisscoverData> mData) {
		if (mData != null && mData.size() > 0) {
			datas.addAll(mData);
		}
	}
	
	/**
	 * Removes the first element equal to item by its equals method. It does nothing when the list
	 * is null or empty.
	 */
	public void delDatas(DisscoverData item) {
		if (datas != null && datas.size() > 0) {
			datas.remove(item);
		}
	}

	public void clearDatas() {
		datas.clear();
	}
	
	// Two empty strings count as equal; an empty and a non-empty one do not.
	private boolean isEquals(String a, String b) {
		boolean result = false;
		if (TextUtils.isEmpty(b)&&TextUtils.isEmpty(a)) {
			result = true;
		} else {
			if (!TextUtils.isEmpty(b)&&TextUtils.isEmpty(a)) {
				result = false;
			} else if(TextUtils.isEmpty(b)&&!TextUtils.isEmpty(a)) {
				result = false;
			} else if (a.equals(b)) {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Removes every entry for an item id in category cateid, together with its shared counterpart:
	 * "6" pairs with cbuy, "5" with csell and job with cjob. Originals match on getItemid and
	 * cateid, and shared entries match on getItem_id. Returns true if anything was removed. The
	 * list must be non-null, and every entry's cateid must be non-null.
	 */
	public boolean isExist(int itemid, String cateid) {
		boolean temp = false;
		String shareid = "";
		switch (cateid) {
		case "6":
			shareid = "cbuy";
			break;
		case "5":
			shareid = "csell";
			break;
		case "job":
			shareid = "cjob";
			break;

		default:
			break;
		}
		// Matches are collected first and removed after the loop, because removing during the
		// for-each iteration would throw ConcurrentModificationException.
		ArrayList<DisscoverData> dellist = new ArrayList<>();
		for (DisscoverData item : datas) {
			if (item.getItemid() == itemid && item.getCateid().equals(cateid)) {
				dellist.add(item);
				temp = true;
			}
			if (item.getItem_id() == itemid && shareid.equals(item.getCateid())) {
				dellist.add(item);
				temp = true;
			}
		}
		
		if (temp) {
			// Each removal drops the first element equal to delitem. An entry added to dellist
			// twice is therefore removed once and then not found again.
			for (DisscoverData delitem : dellist) {
				datas.remove(delitem);
			}
		}
		
		return temp;
	}

}
