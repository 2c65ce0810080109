/*
 * Lists friends for picking, one row per DbFriend with a checkbox, and collects the hxids the user
 * ticks. getView shows the header letter only on the first row of each letter group, which it
 * finds by pairing getSectionForPosition with getPositionForSection. Each checkbox takes its state
 * from two sources: exitingMembers pins a row on and disables it, and addNumlist holds the new
 * picks. The caller reads the picks back through getAddNumlist once the user is done, and
 * updateListView swaps in a new list without clearing the picks already made.
 */
package com.obrenia.taoquanzi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.obrenia.db.data.DbFriend;
import com.obrenia.taoquanzi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 建群或加群成员时挑选好友：按首字母分段，每行一个勾选框。已在群里的成员勾着且不能取消。
 */
public class PickAddressBookAdapter extends BaseAdapter {
	private Context context;
	private List<DbFriend> list;
	/**
	 * getView calls contains on this for every row, so it must be non-null even when the group has
	 * no members yet.
	 */
	private List<String> exitingMembers;
	/** hxids newly ticked, in the order they were ticked */
	private List<String> addNumlist = new ArrayList<String>();
	private AQuery aq;

	public PickAddressBookAdapter(Context context, List<DbFriend> list, List<String> exitingMembers) {
		this.context = context;
		this.list = list;
		this.exitingMembers = exitingMembers;
		aq = new AQuery(context);
	}

	/**
	 * Picks in addNumlist survive the swap, so a friend ticked earlier still counts even if the
	 * new list no longer shows them.
	 */
	public void updateListView(List<DbFriend> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Returns the live list, not a copy, so the caller's reference also sees ticks made after this
	 * call.
	 */
	public List<String> getAddNumlist() {
		return addNumlist;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public DbFriend getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_pick_addressbook, null);
		}
		TextView catalog = (TextView) convertView.findViewById(R.id.catalog);
		ImageView avatar = (ImageView) convertView.findViewById(R.id.imageview);
		TextView nick = (TextView) convertView.findViewById(R.id.textid1);
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
		final DbFriend item = getItem(position);
		// 每段的第一行显示字母
		if (position == getPositionForSection(getSectionForPosition(position))) {
			// Example: headers A, A, B give first rows 0 and 2. Row 1 maps to section 'A', whose
			// first row is 0, so its letter is hidden. A lookup that returns -1 never equals a
			// position, so such a row also hides its letter.
			catalog.setVisibility(View.VISIBLE);
			catalog.setText(item.getHeader());
		} else {
			catalog.setVisibility(View.GONE);
		}
		nick.setText(item.getNick());
		if (TextUtils.isEmpty(item.getAvatarpic())) {
			avatar.setImageResource(R.drawable.default_avator);
		} else {
			// AQuery loads the avatar with memory and file caching on and a target width of 200.
			// It shows the default drawable while the image loads and if the load fails.
			aq.id(avatar).image(item.getAvatarpic(), true, true, 200, R.drawable.default_avator);
		}
		final String hxid = item.getHxid();
		// A member row is pinned: its box is checked and disabled, and its hxid is never added to
		// addNumlist.
		final boolean isMember = exitingMembers.contains(hxid);
		// The listener goes before setChecked, so a recycled row does not report the old friend.
		checkBox.setOnCheckedChangeListener(null);
		checkBox.setChecked(isMember || addNumlist.contains(hxid));
		checkBox.setEnabled(!isMember);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// A member row cannot lose its tick. If it is unticked anyway, it is set back on,
				// which calls this listener again with isChecked true, and that call ends here.
				if (isMember) {
					buttonView.setChecked(true);
				} else if (isChecked) {
					// The contains check keeps one entry per hxid when a row is bound again and
					// ticked a second time.
					if (!addNumlist.contains(hxid)) {
						addNumlist.add(hxid);
					}
				} else {
					addNumlist.remove(hxid);
				}
			}
		});
		return convertView;
	}

	/**
	 * The section is the first character of the row's header letter.
	 */
	public int getSectionForPosition(int position) {
		// Returns the char code as an int, so header "B" gives 66. The header must be non-empty
		// and non-null, or charAt throws.
		return list.get(position).getHeader().charAt(0);
	}

	/**
	 * First row whose header starts with the section character, or -1.
	 */
	public int getPositionForSection(int section) {
		// Scans from the top on every call, so each bound row costs one pass over the list. The
		// header's first char is upper-cased before it is compared to section.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getHeader();
			if (sortStr.toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}
}
