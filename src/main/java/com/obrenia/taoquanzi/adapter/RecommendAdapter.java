/*
 * Backs a list with two labelled sections: a "user recommendation" header, one row per recommended
 * user, a "group recommendation" header, then one row per recommended group. getItemViewType and
 * getItem both work out which section a position falls in from the current user count, and getView
 * inflates the matching layout. The add button in each data row passes that row's user or group to
 * the onClickRecommendListener given at construction. setDatas and clearDatas change the lists and
 * refresh the view.
 */
package com.obrenia.taoquanzi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.data.RecommendGroups;
import com.obrenia.taoquanzi.data.RecommendUsers;

import java.util.List;

public class RecommendAdapter extends BaseAdapter {
    private List<RecommendUsers> users;
    private List<RecommendGroups> groups;
    private Context context;
    private onClickRecommendListener listener;
    private AQuery aq;

    public class ViewHolder {
        public TextView head, name, abstart, btn;
        public ImageView imageView;
        public RelativeLayout add;
    }


    public RecommendAdapter(Context context, List<RecommendUsers> users, List<RecommendGroups> groups, onClickRecommendListener listener) {
        this.context = context;
        this.users = users;
        this.groups = groups;
        this.aq = new AQuery(context);
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // The two header rows are always counted, so the count is 2 even when both lists are null
        // or empty. With U users and G groups the positions are: 0 for the user header, 1..U for
        // users, U+1 for the group header, and U+2..U+G+1 for groups.
        return getUsersSize() + getGroupsSize() + 2;
    }

    private int getUsersSize() {
        return users != null ? users.size() : 0;
    }

    private int getGroupsSize() {
        return groups != null ? groups.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        Object mObject = null;
        // Header positions have no backing object, so they return null.
        if (position == 0) {
            //用户推荐头
            return null;
        } else if (position < getUsersSize() + 1) {
            //用户推荐数据
            mObject = users != null ? users.get(position - 1) : null;
        } else if (position == getUsersSize() + 1) {
            //群组推荐头
            return null;
        } else {
            //群组推荐数据
            mObject = groups != null ?
                    groups.get(getGroupsSize() - (getCount() - position)) : null;
        }
        return mObject;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The types are 0 for the user header, 1 for a user, 2 for the group header and 3 for a
        // group, using the same position bounds as getItem.
        if (position == 0) {
            return 0;
        } else if (position < getUsersSize() + 1) {
            return 1;
        } else if (position == getUsersSize() + 1) {
            return 2;
        }
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused, so each call inflates a new row. The holder only groups the
        // view lookups made within this call.
        final ViewHolder viewHolder = new ViewHolder();
        View mView = null;
        switch (getItemViewType(position)) {
            case 0:
                mView = LayoutInflater.from(context).inflate(R.layout.item_recommend_head, null);
                viewHolder.head = (TextView) mView.findViewById(R.id.head);
                viewHolder.head.setText("用户推荐");
                return mView;
            case 1:
                mView = LayoutInflater.from(context).inflate(R.layout.item_recommend_users_groups, null);
                viewHolder.imageView = (ImageView) mView.findViewById(R.id.avatar);
                viewHolder.name = (TextView) mView.findViewById(R.id.name);
                viewHolder.abstart = (TextView) mView.findViewById(R.id.abstart);
                viewHolder.add = (RelativeLayout) mView.findViewById(R.id.buttom);
                viewHolder.btn = (TextView) mView.findViewById(R.id.text);
                viewHolder.btn.setText("加好友");
                // This is final so the click listener below captures this row's user.
                final RecommendUsers user = (RecommendUsers) getItem(position);
                // An empty avatar, or the literal text "null", falls back to the default avatar
                // drawable.
                if (TextUtils.isEmpty(user.getAvatarpic()) || "null".equals(user.getAvatarpic())) {
                    viewHolder.imageView.setImageResource(R.drawable.default_avator);
                } else {
                    // AQuery loads the URL with memory and file caching, a target width of 200 and
                    // the default avatar as the fallback image.
                    aq.id(viewHolder.imageView).image(user.getAvatarpic(), true, true, 200, R.drawable.default_avator);
                }
                viewHolder.name.setText(user.getPassport());
                //用户简介
                viewHolder.abstart.setText("");
                viewHolder.add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no listener set, clicks do nothing.
                        if (listener != null) listener.addUser(user);
                    }
                });
                return mView;
            case 2:
                mView = LayoutInflater.from(context).inflate(R.layout.item_recommend_head, null);
                viewHolder.head = (TextView) mView.findViewById(R.id.head);
                viewHolder.head.setText("群组推荐");
                return mView;
            case 3:
                mView = LayoutInflater.from(context).inflate(R.layout.item_recommend_users_groups, null);
                viewHolder.imageView = (ImageView) mView.findViewById(R.id.avatar);
                viewHolder.name = (TextView) mView.findViewById(R.id.name);
                viewHolder.abstart = (TextView) mView.findViewById(R.id.abstart);
                viewHolder.add = (RelativeLayout) mView.findViewById(R.id.buttom);
                viewHolder.btn = (TextView) mView.findViewById(R.id.text);
                viewHolder.btn.setText("加入");
                // Group rows always show the fixed group icon and never load an image.
                viewHolder.imageView.setImageResource(R.drawable.group_icon);
                final RecommendGroups group = (RecommendGroups) getItem(position);
                viewHolder.name.setText(group.getGroup_name());
                //群组简介
                viewHolder.abstart.setText("");
                viewHolder.add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) listener.addGroup(group);
                    }
                });
                return mView;
            default:
                break;
        }
        // Only reached if a type outside 0..3 appears, and then it returns null.
        return mView;
    }

    /**
     * The stored lists are cleared in place, so any list the caller passed in is emptied as well.
     * Both header rows stay visible.
     */
    public void clearDatas() {
        if (users != null && users.size() > 0)
            users.clear();
        if (groups != null && groups.size() > 0)
            groups.clear();
        notifyDataSetChanged();
    }

    /**
     * Either list may be null; it is then counted as size 0.
     */
    public void setDatas(List<RecommendUsers> users, List<RecommendGroups> groups) {
        this.users = users;
        this.groups = groups;
        notifyDataSetChanged();
    }

    public interface onClickRecommendListener {

        public void addUser(RecommendUsers user);

        public void addGroup(RecommendGroups group);
    }
}
