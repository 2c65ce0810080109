/*
 * Backs a sectioned contact list that mixes fixed rows with friend rows. Rows whose hxid is
 * new_notification, item_groups or item_total get special layouts, and every other row is a friend
 * grouped by the first character of its header. getItemViewType picks the kind, getView inflates
 * or reuses the matching layout and then binds it, and the section methods decide where letter
 * headings and divider lines appear. The list belongs to the caller and is swapped with
 * updateListView, while refleshNewfriends assumes the notification row sits at index 0.
 */
package com.obrenia.taoquanzi.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.obrenia.db.data.DbFriend;
import com.obrenia.taoquanzi.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class AddressBookAdapter extends BaseAdapter implements SectionIndexer {
	private List<DbFriend> list = null;
	private Context mContext;
	private AQuery aq;
	private DisplayImageOptions options;

	public AddressBookAdapter(Context mContext, List<DbFriend> list) {
		this.mContext = mContext;
		this.list = list;
		aq = new AQuery(mContext);
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_avator).showImageForEmptyUri(R.drawable.default_avator)
				.showImageOnFail(R.drawable.default_avator).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).displayer(new RoundedBitmapDisplayer(10)).build();
	}

	public void updateListView(List<DbFriend> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	/**
	 * Replaces the row at index 0, so the list must be non-empty; an empty list throws
	 * IndexOutOfBoundsException.
	 */
	public void refleshNewfriends(DbFriend newFriend) {
		list.remove(0);
		list.add(0, newFriend);
		this.notifyDataSetChanged();
	}

	public int getCount() {
		return this.list.size();
	}

	public DbFriend getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		DbFriend item = getItem(position);
		// Codes 1 to 3 are the fixed rows, and any other hxid gives 4, an ordinary friend row.
		return "new_notification".equals(item.getHxid()) ? 1 : "item_groups".equals(item.getHxid()) ? 2 : "item_total".equals(item.getHxid()) ? 3 : 4;
	}

	@SuppressLint("ViewTag")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		switch (getItemViewType(position)) {
		case 1:
		case 2:
			// Each layout stores its holder under its own layout id as the tag key. A recycled
			// view inflated for another row kind has no tag under this key, so a fresh layout is
			// inflated instead of reusing the wrong holder.
			if (convertView == null || convertView.getTag(R.layout.item_addressbook_myattention) == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_addressbook_myattention, null);
				viewHolder.godetail = (ImageView) convertView.findViewById(R.id.go_detial);
				viewHolder.nick = (TextView) convertView.findViewById(R.id.textid1);
				viewHolder.line = (TextView) convertView.findViewById(R.id.line);
				viewHolder.avatar = (ImageView) convertView.findViewById(R.id.imageview);
				viewHolder.unreadiv = (TextView) convertView.findViewById(R.id.unreadiv);
				convertView.setTag(R.layout.item_addressbook_myattention, viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag(R.layout.item_addressbook_myattention);
			}
			break;
		case 3:
			if (convertView == null || convertView.getTag(R.layout.item_addressbook_food) == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_addressbook_food, null);
				viewHolder.foodText = (TextView) convertView.findViewById(R.id.total);
				convertView.setTag(R.layout.item_addressbook_food, viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag(R.layout.item_addressbook_food);
			}
			break;
		case 4:
			if (convertView == null || convertView.getTag(R.layout.item_addressbook) == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_addressbook, null);
				viewHolder.nick = (TextView) convertView.findViewById(R.id.textid1);
				viewHolder.line = (TextView) convertView.findViewById(R.id.line);
				viewHolder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
				viewHolder.avatar = (ImageView) convertView.findViewById(R.id.imageview);
				convertView.setTag(R.layout.item_addressbook, viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag(R.layout.item_addressbook);
			}
			break;
		}
		DbFriend item = getItem(position);
		switch (getItemViewType(position)) {
		case 1:
			viewHolder.godetail.setVisibility(View.INVISIBLE);
			viewHolder.nick.setText(item.getNick());
			viewHolder.avatar.setImageResource(R.drawable.newfriend);
			if (item.getUnreadMsgCount() > 0) {
				viewHolder.unreadiv.setVisibility(android.view.View.VISIBLE);
			} else {
				viewHolder.unreadiv.setVisibility(android.view.View.INVISIBLE);
			}
			break;
		case 2:
			viewHolder.godetail.setVisibility(View.INVISIBLE);
			viewHolder.nick.setText(item.getNick());
			// The groups row hides its divider when more rows follow it and shows it when the list
			// holds at most two rows.
			if (getCount() > 2) {
				viewHolder.line.setVisibility(android.view.View.INVISIBLE);
			} else {
				viewHolder.line.setVisibility(android.view.View.VISIBLE);
			}
			viewHolder.avatar.setImageResource(R.drawable.group);
			break;
		case 3:
			viewHolder.foodText.setText(item.getNick());
			break;
		case 4:
			// The divider under a friend is hidden when it is the last row, when the totals row
			// follows, or when the next row opens a new section; with exactly three rows it is
			// shown. If rows 4 and 5 have headers A and B, row 4 loses its divider because row 5
			// is the first B.
			if (getCount() == 3) {
				viewHolder.line.setVisibility(android.view.View.VISIBLE);
			} else if (getCount() == position + 1) {
				viewHolder.line.setVisibility(android.view.View.INVISIBLE);
			} else if ("item_total".equals(getItem(position + 1).getHxid())) {
				viewHolder.line.setVisibility(android.view.View.INVISIBLE);
			} else {
				int i = getSectionForPosition(position + 1);
				if (getPositionForSection(i) == position + 1) {
					viewHolder.line.setVisibility(android.view.View.INVISIBLE);
				} else {
					viewHolder.line.setVisibility(android.view.View.VISIBLE);
				}
			}
			int section = getSectionForPosition(position);
			// Only the first friend of a section shows the letter heading.
			if (position == getPositionForSection(section)) {
				viewHolder.tvLetter.setVisibility(View.VISIBLE);
				viewHolder.tvLetter.setText(item.getHeader());
			} else {
				viewHolder.tvLetter.setVisibility(View.GONE);
			}
			viewHolder.nick.setText(item.getNick());
			// Without an avatar URL, the friend whose hxid equals the tcq_hxid string gets the sir
			// drawable and others get the default; with a URL, ImageLoader loads it using the
			// rounded, cached options built in the constructor.
			if (TextUtils.isEmpty(item.getAvatarpic())) {
				if (item.getHxid().equals(mContext.getString(R.string.tcq_hxid))) {
					viewHolder.avatar.setImageResource(R.drawable.sir);
				} else {
					viewHolder.avatar.setImageResource(R.drawable.default_avator);
				}
			} else {
				ImageLoader.getInstance().displayImage(item.getAvatarpic(), viewHolder.avatar, options);
			}
			break;
		}
		return convertView;
	}

	static final class ViewHolder {
		TextView line;
		TextView tvLetter;
		TextView nick;
		ImageView avatar;
		TextView foodText;
		ImageView godetail;
		TextView unreadiv;
	}

	/**
	 * Returns the character code of the header's first character, so header "Bob" gives 66; the
	 * header must be non-empty.
	 */
	public int getSectionForPosition(int position) {
		return list.get(position).getHeader().charAt(0);
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	/**
	 * Scans from index 2 up to but not including the last row and returns the first row whose
	 * uppercased header starts with the given code, or -1. With six rows whose headers at indices
	 * 2 to 4 are A, B, B, section 66 returns 3.
	 */
	public int getPositionForSection(int section) {
		for (int i = 2; i < getCount() - 1; i++) {
			String sortStr = list.get(i).getHeader();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Maps the first non-space character to itself uppercased when it is a Latin letter, otherwise
	 * to "#"; " bob" gives "B" and "3x" gives "#".
	 */
	private String getAlpha(String str) {
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		if (sortStr.matches("[A-Z]")) {
			return sortStr.toUpperCase();
		} else {
			return "#";
		}
	}
}
