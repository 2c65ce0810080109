/*
 * Shows resume entries and highlights the ones already clicked, using the same
 * SharePreferenceUtils click store as the category list: a count plus one id per slot. Rows are
 * reused through a ViewHolder stored as a view tag. addOnclickPosition records a click and then
 * rebinds only the clicked row by calling getView on that row's view. Experience and salary are
 * strings here, and the time column shows the first word of a TimeInterval result.
 */
package com.obrenia.taoquanzi.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrenia.common.ui.xlistview.TimeInterval;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.data.ResumeItem;
import com.obrenia.taoquanzi.utils.SharePreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class ResumeListAdapter extends BaseAdapter {
    private List<ResumeItem> datas;
    private Context context;
    /**
     * Cached once, so getView does not look up resources on every row.
     */
    private Resources resource;

    public class ViewHolder {
        public TextView title, post, money, time;
    }

    public ResumeListAdapter(Context context, List<ResumeItem> datas) {
        this.datas = datas;
        this.context = context;
        this.resource = context.getResources();
    }

    /**
     * This does not notify the adapter. Because the clicked view already carries the holder tag,
     * getView rebinds that same view in place with the new colour, and the returned view can be
     * discarded.
     */
    public void addOnclickPosition(AdapterView<?> parent, View view, int position, int itemid) {
        int p = SharePreferenceUtils.getInstance().getResumeClickCount();
        SharePreferenceUtils.getInstance().saveResumeClickCount(p + 1);
        SharePreferenceUtils.getInstance().saveResumeClickPosition(p, itemid);
        this.getView(position, view, parent);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // A null list throws here, because this method does not check datas the way getCount does.
        ResumeItem data = datas.get(position);

        int p = SharePreferenceUtils.getInstance().getResumeClickCount();
        for (int i = 0; i < p; i++) {
            if (SharePreferenceUtils.getInstance().getResumeClickPosition(i) == data.getId()) {
                return 0;
            }
        }
        return 1;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public ResumeItem getItem(int position) {
        return datas == null ? null : datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ViewHolder viewHolder;
        View mView = null;
        ResumeItem item = getItem(position);
        // Reuse is keyed on the R.layout.item_resume tag. A recycled view without that tag gets a
        // fresh inflate and a new holder.
        if (convertView != null && convertView.getTag(R.layout.item_resume) != null) {
            viewHolder = (ViewHolder) convertView.getTag(R.layout.item_resume);
            mView = convertView;
        } else {
            viewHolder = new ViewHolder();
            mView = LayoutInflater.from(context).inflate(R.layout.item_resume, null);
            viewHolder.money = (TextView) mView.findViewById(R.id.textid3);
            viewHolder.title = (TextView) mView.findViewById(R.id.textid1);
            viewHolder.post = (TextView) mView.findViewById(R.id.textid2);
            viewHolder.time = (TextView) mView.findViewById(R.id.time);
            mView.setTag(R.layout.item_resume, viewHolder);
        }
        // An empty value or the exact string "0" shows the "no relevant experience" text.
        if (TextUtils.isEmpty(item.getJob_age()) || item.getJob_age().equals("0")) {
            viewHolder.money.setText("无此相关工作经验");
        } else {
            viewHolder.money.setText(item.getJob_age() + "年工作经验");
        }
        viewHolder.post.setText(item.getAddress());

        // An empty value, "0" or "30" shows the negotiable text. Any other string is shown as-is
        // with a "K" suffix.
        if (TextUtils.isEmpty(item.getJob_money()) || item.getJob_money().equals("0") || item.getJob_money().equals("30")) {
            viewHolder.title.setText(item.getResume_name() + ",面议");
        } else {
            viewHolder.title.setText(item.getResume_name() + "," + item.getJob_money() + "K");
        }
        // Keeps only the text before the first space in the interval string.
        String s[] = TimeInterval.getInterval(item.getAddtime()).split(" ");
        viewHolder.time.setText(s[0]);

        // Both branches set all three colours because views are recycled. Skipping one would leave
        // the previous row's highlight on a reused view.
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

    public void addDatas(List<ResumeItem> mData) {
        if (datas == null) {
            datas = new ArrayList<ResumeItem>();
        }
        datas.addAll(mData);
        notifyDataSetChanged();
    }

    /**
     * This does not call notifyDataSetChanged, so the caller has to trigger a refresh.
     */
    public void clearDatas() {
        if (datas != null && datas.size() > 0)
            datas.clear();
    }

    public List<ResumeItem> getDatas() {
        return datas;
    }

    public void setDatas(List<ResumeItem> mData) {
        if (datas == null) {
            datas = new ArrayList<ResumeItem>();
        }
        datas.clear();
        datas.addAll(mData);
        notifyDataSetChanged();
    }

    public void remove(ResumeItem mData) {
        if (datas.contains(mData))
            datas.remove(mData);
    }

    /**
     * Behaves the same as addDatas: it creates the list if it is null, then appends and refreshes.
     */
    public void addData(List<ResumeItem> data) {
        if (datas == null) {
            datas = new ArrayList<ResumeItem>();
        }
        datas.addAll(data);
        notifyDataSetChanged();
    }
}
