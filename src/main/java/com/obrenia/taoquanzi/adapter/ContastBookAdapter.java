/*
 * Backs a contact-list ListView that groups phone contacts under header letters, with each row
 * offering an invite for non-users or an add-friend action for registered users. The caller passes
 * the list to the constructor, then calls updateListView, which allocates the per-row change flags
 * that getView reads and writes; updata later marks one row as handled. While binding a row,
 * getView checks a phone database for a record of the mobile number, the friends cache and the
 * people name map. It then calls getSectionForPosition and getPositionForSection to decide whether
 * the header letter and the divider line are shown. Button clicks go to the listener with the
 * row's item and position.
 */
package com.obrenia.taoquanzi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.obrenia.db.data.DbFriend;
import com.obrenia.db.helper.LocationDBManager;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.activity.ConstatsPhoneActivity;
import com.obrenia.taoquanzi.controller.FriendsManager;

import java.util.HashMap;
import java.util.List;

public class ContastBookAdapter extends BaseAdapter implements SectionIndexer {

    private List<DbFriend> list = null;
    private Context mContext;
    /**
     * Maps a mobile number to the display name shown on registered-user rows; setPeople replaces
     * the whole map.
     */
    private HashMap<String, String> people;
    private AQuery aq;
    private ConstatsPhoneActivity.onClickInviteConstats listener;
    /**
     * One flag per list position, true once an invite or add request is recorded for that row;
     * sized only by updateListView, so its length follows the last list passed there.
     */
    private boolean[] change;

    public ContastBookAdapter(Context mContext, List<DbFriend> list, ConstatsPhoneActivity.onClickInviteConstats listener) {
        this.mContext = mContext;
        this.list = list;
        // people starts empty, so registered-user rows show the bare mobile number until setPeople
        // supplies names.
        aq = new AQuery(mContext);
        this.listener = listener;
        people = new HashMap<>();
    }

    public void setPeople(HashMap<String, String> people) {
        this.people = people;
    }

    /**
     * 当ListView数据发生变化时,调用此方法来更新ListView
     */
    public void updateListView(List<DbFriend> list) {
        this.list = list;
        change = new boolean[list.size()];
        notifyDataSetChanged();
    }

    /**
     * Sets the row's flag so its next bind shows the sent status instead of the button; position
     * must be below the size of the list last passed to updateListView.
     */
    public void updata(int position) {
        change[position] = true;
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View view, ViewGroup arg2) {
        final DbFriend mContent = list.get(position);
        // The new holder is only kept when a view is inflated; a recycled view brings back its own
        // holder from the tag.
        ViewHolder viewHolder = new ViewHolder();
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_contact_book, null);
            viewHolder.add = (Button) view.findViewById(R.id.add);
            viewHolder.status = (TextView) view.findViewById(R.id.status);
            viewHolder.constats = (TextView) view.findViewById(R.id.textid1);
            viewHolder.nick = (TextView) view.findViewById(R.id.textid2);
            viewHolder.line = (TextView) view.findViewById(R.id.line);
            viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
            viewHolder.avatar = (ImageView) view.findViewById(R.id.imageview);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // A stored phone-database record for this mobile overrides the flag: an expired record is
        // deleted and the flag cleared, otherwise the flag is set, so recorded invites show again
        // after the list is rebuilt.
        if (LocationDBManager.getInstance().getPhoneDbHelper().isExist(mContent.getMobile())) {
            if (LocationDBManager.getInstance().getPhoneDbHelper().isTimeOut(null, mContent.getMobile())) {
                LocationDBManager.getInstance().getPhoneDbHelper().deletePeopleFromPhone(null, mContent.getMobile());
                change[position] = false;
            } else {
                change[position] = true;
            }
        }
        if (mContent.getIs_user() == 0) {
            viewHolder.nick.setVisibility(View.GONE);
            viewHolder.constats.setVisibility(View.VISIBLE);
            // Falls back to the mobile number when the nick is empty.
            viewHolder.constats.setText(TextUtils.isEmpty(mContent.getNick()) ? mContent.getMobile() : mContent.getNick());
            if (change[position]) {
                viewHolder.add.setVisibility(View.GONE);
                viewHolder.status.setText("已邀请");
                viewHolder.status.setVisibility(View.VISIBLE);
            } else {
                viewHolder.add.setVisibility(View.VISIBLE);
                viewHolder.add.setText("邀请");
                viewHolder.status.setVisibility(View.GONE);
                // The handler captures this row's item and position and is set again on every
                // bind, so a recycled button reports the row it now shows.
                viewHolder.add.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.inviteConstats(mContent, position);
                        }
                    }
                });
            }
            viewHolder.avatar.setImageResource(R.drawable.default_avator);
        } else {
            viewHolder.constats.setVisibility(View.VISIBLE);
            viewHolder.nick.setVisibility(View.VISIBLE);
            viewHolder.constats.setText(people.get(mContent.getMobile()) == null ? mContent.getMobile() : people.get(mContent.getMobile()));
            viewHolder.nick.setText("陶朋友：" + list.get(position).getNick());
            // Membership in the friends cache, keyed by hxid, wins over the flag, so an existing
            // friend shows the added status whatever the flag says.
            if (FriendsManager.friendsCache.containsKey(mContent.getHxid())) {
                viewHolder.add.setVisibility(View.GONE);
                viewHolder.status.setText("已添加");
                viewHolder.status.setVisibility(View.VISIBLE);
            } else if (change[position]) {
                viewHolder.add.setVisibility(View.GONE);
                viewHolder.status.setText("等待验证");
                viewHolder.status.setVisibility(View.VISIBLE);
            } else {
                viewHolder.add.setVisibility(View.VISIBLE);
                viewHolder.add.setText("添加");
                viewHolder.status.setVisibility(View.GONE);
                viewHolder.add.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.addFriend(mContent, position);
                        }
                    }
                });
            }
            aq.id(viewHolder.avatar).image(mContent.getAvatarpic(), false, false, 0, R.drawable.default_avator);
        }
        // A single row keeps its divider and the last row hides it; any other row hides it when
        // the next row opens a new section. With headers A, A, B, row 1 sees section 'B' at row 2
        // and getPositionForSection('B') returns 2, so its divider is hidden.
        if (getCount() == 1) {
            viewHolder.line.setVisibility(View.VISIBLE);
        } else if (getCount() == (position + 1)) {
            viewHolder.line.setVisibility(View.INVISIBLE);
        } else {
            int section1 = getSectionForPosition(position + 1);
            if (getPositionForSection(section1) == (position + 1)) {
                viewHolder.line.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.line.setVisibility(View.VISIBLE);
            }
        }
        // The header letter is shown only on the first row of its section.
        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setText(mContent.getHeader());
        } else {
            viewHolder.tvLetter.setVisibility(View.GONE);
        }

        return view;

    }

    final static class ViewHolder {
        ImageView avatar;
        TextView line;
        TextView tvLetter;
        TextView constats;
        TextView nick;
        Button add;
        TextView status;
    }


    @Override
    public int getSectionForPosition(int position) {
        // Returns the header's first character as its char code, without upper-casing, whereas
        // getPositionForSection compares upper-cased characters.
        return list.get(position).getHeader().charAt(0);
    }

    @Override
    public int getPositionForSection(int section) {
        // The first item whose upper-cased header starts with the section character wins, and -1
        // comes back when none matches.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getHeader();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Takes the first non-space character, upper-cased, and returns it when it is A to Z,
     * otherwise "#"; " bob" gives "B" and "3x" gives "#". The trimmed string needs at least one
     * character for substring(0, 1).
     */
    private String getAlpha(String str) {
        String sortStr = str.trim().substring(0, 1).toUpperCase();
        // 正则表达式，判断首字母是否是英文字母
        if (sortStr.matches("[A-Z]")) {
            return sortStr;
        } else {
            return "#";
        }
    }

    @Override
    public Object[] getSections() {
        // No section array is supplied, so the indexer gives no section labels.
        return null;
    }
}
