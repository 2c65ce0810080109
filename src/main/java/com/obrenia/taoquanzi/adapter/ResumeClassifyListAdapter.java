/*
 * Shows resume category entries and draws the ones already clicked in a highlight colour. Clicks
 * are stored through SharePreferenceUtils as a running count plus one saved item id per slot.
 * addOnclickPosition appends to that store, and getItemViewType scans it to choose type 0
 * (clicked) or type 1 (not clicked). getView then inflates a row, fills in experience, salary,
 * address and time, and colours the row by that type.
 */
package com.obrenia.taoquanzi.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.data.ResumeClassifyItem;
import com.obrenia.taoquanzi.data.ResumeItem;
import com.obrenia.taoquanzi.utils.SharePreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class ResumeClassifyListAdapter extends BaseAdapter {
    private List<ResumeClassifyItem> datas;
    private Context context;

    public class ViewHolder {
        public TextView title, post, money, time;
    }

    public ResumeClassifyListAdapter(Context context, List<ResumeClassifyItem> datas) {
        this.datas = datas;
        this.context = context;
    }

    /**
     * Saves itemid in the slot numbered by the current count, then raises the count. For example,
     * with a count of 3 the id goes to slot 3 and the count becomes 4. Repeat clicks on the same
     * id are not checked, so each one takes a new slot.
     */
    public void addOnclickPosition(int itemid) {
        int position = SharePreferenceUtils.getInstance().getResumeClickCount();
        SharePreferenceUtils.getInstance().saveResumeClickCount(position + 1);
        SharePreferenceUtils.getInstance().saveResumeClickPosition(position, itemid);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public ResumeClassifyItem getItem(int position) {
        return datas == null ? null : datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // A null list throws here, because this method does not check datas the way getCount does.
        ResumeClassifyItem data = datas.get(position);

        int p = SharePreferenceUtils.getInstance().getResumeClickCount();
        // Scans every stored click slot for every row, so the cost grows with the length of the
        // click history.
        for (int i = 0; i < p; i++) {
            if (SharePreferenceUtils.getInstance().getResumeClickPosition(i) == data.getId()) {
                return 0;
            }
        }
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ViewHolder viewHolder = new ViewHolder();
        View mView = null;
        ResumeClassifyItem item = getItem(position);
        // A new row is inflated on each call, and convertView is not reused.
        mView = LayoutInflater.from(context).inflate(R.layout.item_resume, null);
        viewHolder.money = (TextView) mView.findViewById(R.id.textid3);
        viewHolder.title = (TextView) mView.findViewById(R.id.textid1);
        viewHolder.post = (TextView) mView.findViewById(R.id.textid2);
        // Zero or negative experience shows the "no relevant experience" text.
        if (item.getJob_age() > 0) {
            viewHolder.money.setText(item.getJob_age() + "年工作经验");
        } else {
            viewHolder.money.setText("无此相关工作经验");
        }
        viewHolder.post.setText(item.getAddress());
        // Only salaries from 1 to 29 are shown as "<n>K". A value of 0, a negative value or 30 and
        // above shows the negotiable text.
        if (item.getJob_money() > 0 && item.getJob_money() < 30) {
            viewHolder.title.setText(item.getResume_name() + "," + item.getJob_money() + "K");
        } else {
            viewHolder.title.setText(item.getResume_name() + ",面议");
        }
        viewHolder.time = (TextView) mView.findViewById(R.id.time);
        // Drops the last 9 characters of addtime. A string shorter than 9 characters throws
        // StringIndexOutOfBoundsException.
        viewHolder.time.setText(item.getAddtime().substring(0, item.getAddtime().length() - 9));

        Resources resource = context.getResources();
        if (type == 1) {
            viewHolder.title.setTextColor(resource.getColorStateList(R.color.txt_black));
            viewHolder.post.setTextColor(resource.getColorStateList(R.color.txt_gray));
            viewHolder.money.setTextColor(resource.getColorStateList(R.color.txt_gray));
        } else if (type == 0) {
            viewHolder.title.setTextColor(resource.getColorStateList(R.color.txt_onclick));
            viewHolder.post.setTextColor(resource.getColorStateList(R.color.txt_onclick));
            viewHolder.money.setTextColor(resource.getColorStateList(R.color.txt_onclick));
        }

        return mView;
    }

    public void addDatas(List<ResumeClassifyItem> mData) {
        if (datas == null) {
            datas = new ArrayList<ResumeClassifyItem>();
        }
        datas.addAll(mData);
        notifyDataSetChanged();
    }

    /**
     * This does not call notifyDataSetChanged, so the list redraws only when something else
     * triggers a refresh.
     */
    public void clearDatas() {
        if (datas != null && datas.size() > 0)
            datas.clear();
    }

    public List<ResumeClassifyItem> getDatas() {
        return datas;
    }

    /**
     * Copies the items into the adapter's own list instead of keeping the passed reference.
     */
    public void setDatas(List<ResumeClassifyItem> mData) {
        if (datas == null) {
            datas = new ArrayList<ResumeClassifyItem>();
        }
        datas.clear();
        datas.addAll(mData);
        notifyDataSetChanged();
    }

    public void remove(ResumeItem mData) {
        if (datas.contains(mData))
            datas.remove(mData);
    }

}
