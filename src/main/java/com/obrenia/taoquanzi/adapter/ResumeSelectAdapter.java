/*
 * Shows the user's resumes as a single-choice list. selectId holds the chosen resume's id, and
 * each getView call compares every row's id against it to draw the orange name and check mark on
 * the match. setSelectId and updateListView both trigger a redraw.
 */
package com.obrenia.taoquanzi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.data.MyResumeItem;

import java.util.ArrayList;
import java.util.List;

public class ResumeSelectAdapter extends BaseAdapter {
    private List<MyResumeItem> datas;
    private Context context;
    /**
     * The starting value -1 matches no row unless some item has the id -1.
     */
    private int selectId = -1;

    public ResumeSelectAdapter(Context context, List<MyResumeItem> datas) {
        this.datas = datas;
        this.context = context;
    }

    /**
     * Redraws every row so the old selection is cleared and the new one is marked.
     */
    public void setSelectId(int id){
        this.selectId = id;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public MyResumeItem getItem(int position) {
        return datas == null ? null : datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyResumeItem item = getItem(position);
        View mView = LayoutInflater.from(context).inflate(R.layout.item_headhunt_select, null);
        TextView name = (TextView) mView.findViewById(R.id.name);
        ImageView select = (ImageView) mView.findViewById(R.id.select);
        name.setText(item.getResume_name());

        // INVISIBLE rather than GONE keeps the check mark's space, so names stay aligned whether
        // or not they are selected.
        if(selectId == item.getId()){
            name.setTextColor(context.getResources().getColor(R.color.orange));
            select.setVisibility(View.VISIBLE);
        }else{
            name.setTextColor(context.getResources().getColor(R.color.black));
            select.setVisibility(View.INVISIBLE);
        }
        return mView;
    }

    /**
     * Copies the items into the adapter's own list, creating that list if it is null.
     */
    public void updateListView(List<MyResumeItem> DateList) {
        if (datas == null) {
            datas = new ArrayList<MyResumeItem>();
        }
        datas.clear();
        datas.addAll(DateList);
        notifyDataSetChanged();
    }
}
