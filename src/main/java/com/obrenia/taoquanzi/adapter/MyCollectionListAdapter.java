/*
 * Shows collected entries of three kinds in one list. getItemViewType maps each entry's category
 * to 0 (buy), 1 (sell) or 2 (job). getView picks the row layout from that number: the product
 * layout for 0 and 1 and a job layout for 2. It then fills the fields for that kind and sets a
 * shared time label from the entry's add time. Only setDatas redraws, so callers must call
 * notifyDataSetChanged themselves after the other mutators.
 */
package com.obrenia.taoquanzi.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.obrenia.common.ui.xlistview.TimeInterval;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.data.CollectData;

import java.util.ArrayList;
import java.util.List;

public class MyCollectionListAdapter extends BaseAdapter {
	
	private List<CollectData> datas;
	private Context context;
	private AQuery aq;
	
	public MyCollectionListAdapter(Context context,List<CollectData> datas){
		this.datas = datas;
		this.context = context;
		this.aq = new AQuery(context);
	}
	
	@Override
	public int getCount() {
		return datas == null? 0 : datas.size();
	}

	@Override
	public CollectData getItem(int position) {
		return datas==null? null : datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * "buy" gives 0, "sell" gives 1, "job" gives 2, and any other category falls back to 0, so it
	 * is shown as a buy row. getViewTypeCount is not overridden, so a recycled row may come from
	 * another layout; getView therefore checks the tag stored under each layout id.
	 */
	@Override
	public int getItemViewType(int position) {
		int type = 0;
		CollectData data = getItem(position);
		if(data.getCate().equals("buy")){
			type = 0;
		}else if(data.getCate().equals("sell")){
			type = 1;
		}else if(data.getCate().equals("job")){
			type = 2;
		}
		return type;
	}
	
	@SuppressLint("ViewTag")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		CollectData item = getItem(position);
        View view = null;
        switch (getItemViewType(position)) {
        case 0:  
            // A recycled row is reused only if it carries a holder under the product-layout key; a
            // job-layout row fails this check and a new row is inflated.
            if(convertView != null && convertView.getTag(R.layout.item_product) != null ) {
            	view = convertView;
    			viewHolder = (ViewHolder) convertView.getTag(R.layout.item_product);
    		}else{
    			 view = LayoutInflater.from(context).inflate(
       				  R.layout.item_product, null);
    			viewHolder = new ViewHolder();
    			view.setTag(R.layout.item_product,
    					viewHolder);
    		}
        	// Views are looked up again on every bind, even when the holder was reused.
        	viewHolder.imageView = (ImageView) view
					.findViewById(R.id.imageview);
			viewHolder.textView1 = (TextView) view
					.findViewById(R.id.textid1);
			viewHolder.textView2 = (TextView) view
					.findViewById(R.id.textid2);
			 
			viewHolder.textView1.setText("求购："+item.getTitle());
			// An amount of "0" shows a placeholder quantity text instead of the number.
			if("0".equals(item.getAmount())){
				viewHolder.textView2.setText("数量：若干");
			}else{
				viewHolder.textView2.setText("数量："+item.getAmount());
			}
			
			// An empty thumb or the literal string "null" shows the default drawable without a
			// request; otherwise AQuery loads it with memory and file caching, a target width of
			// 200 and the same drawable as fallback.
			if (TextUtils.isEmpty(item.getThumb()) || "null".equals(item.getThumb())) {
				viewHolder.imageView
						.setImageResource(R.drawable.product_default_apply);
			} else {
				aq.id(viewHolder.imageView).image(item.getThumb(), true, true, 200,
						R.drawable.product_default_apply);
			}
			viewHolder.gobtn = (ImageView) view.findViewById(R.id.go_detial);
			// The detail arrow is hidden in this list.
			viewHolder.gobtn.setVisibility(View.INVISIBLE);
            break;

        case 1:
        	
        	if(convertView != null && convertView.getTag(R.layout.item_product) != null ) {
        		view = convertView;
    			viewHolder = (ViewHolder) convertView.getTag(R.layout.item_product);
    		}else{
    			view = LayoutInflater.from(context).inflate(
   					R.layout.item_product, null);
    			viewHolder = new ViewHolder();
    			view.setTag(R.layout.item_product,viewHolder);
       		}
        	viewHolder.imageView = (ImageView) view
					.findViewById(R.id.imageview);
			viewHolder.textView1 = (TextView) view
					.findViewById(R.id.textid1);
			viewHolder.textView2 = (TextView) view
					.findViewById(R.id.textid2);
			viewHolder.textView1.setText("供应："+item.getTitle());
			viewHolder.textView2.setText(item.getIntroduce());
			
			if (TextUtils.isEmpty(item.getThumb()) || "null".equals(item.getThumb())) {
				viewHolder.imageView
						.setImageResource(R.drawable.product_default_sell);
			} else {
				aq.id(viewHolder.imageView).image(item.getThumb(), true, true, 200,
						R.drawable.product_default_sell);
			}
			viewHolder.gobtn = (ImageView) view.findViewById(R.id.go_detial);
			viewHolder.gobtn.setVisibility(View.INVISIBLE);
            break;

        case 2:
        	
        	// Job rows use their own layout key, so they never reuse product rows.
        	if(convertView != null && convertView.getTag(R.layout.item_mycollect_recruiter) != null ) {
        		view = convertView;
    			viewHolder = (ViewHolder) convertView.getTag(R.layout.item_mycollect_recruiter);
    		}else{
    			view = LayoutInflater.from(context).inflate(
       				  R.layout.item_mycollect_recruiter, null);
    			viewHolder = new ViewHolder();
    			view.setTag(R.layout.item_mycollect_recruiter,viewHolder);
       		}
        	viewHolder.textView3 = (TextView) view
					.findViewById(R.id.textid3);
			viewHolder.textView1 = (TextView) view
					.findViewById(R.id.textid1);
			viewHolder.textView2 = (TextView) view
					.findViewById(R.id.textid2);
			viewHolder.imageView = (ImageView) view
					.findViewById(R.id.imageview);
			
			viewHolder.textView3.setText("工作地点："+item.getAddress());
			viewHolder.textView2.setText("公司："+item.getCompany());
			viewHolder.textView1.setText(item.getTitle());
			if (TextUtils.isEmpty(item.getAvatarpic()) || "null".equals(item.getAvatarpic())) {
				viewHolder.imageView
						.setImageResource(R.drawable.product_default_zhaop);
			} else {
				aq.id(viewHolder.imageView).image(item.getAvatarpic(), true, true, 200,
						R.drawable.product_default_zhaop);
			}
			break;

		default:
			break;
		}
        
        viewHolder.time = (TextView) view.findViewById(R.id.time);
        // Drops the last 3 characters of the add time before converting it: a 19-character value
        // passes its first 16. The add time therefore needs at least 3 characters here and 9 for
        // the fallback below.
        String times = TimeInterval.getInterval(item.getAddtime().substring(0, item.getAddtime().length() - 3));
		
		// long interval texts fall back to the shortened add time
		if (!TextUtils.isEmpty(times) && times.length() > 15) {
			// With a 19-character add time, this shows the first 10 characters.
			viewHolder.time.setText(item.getAddtime().substring(0,
					item.getAddtime().length() - 9));

		} else {
			viewHolder.time.setText(times);
		}
        
		return view;
	}

	/**
	 * Creates the list if needed; null or empty input is ignored, and nothing is redrawn.
	 */
	public void addDatas(List<CollectData> mData) {
		if (mData != null && mData.size() > 0) {
			if(this.datas ==null){
				datas = new ArrayList<CollectData>();
			}
			datas.addAll(mData);
		}
	}
	
	public void clearDatas(){
		if(this.datas != null && this.datas.size()>0){
			datas.clear();
		}
	}

	/**
	 * Removes by equals, the first match only, without redrawing.
	 */
	public void delData(CollectData item){
		if(this.datas != null && this.datas.size()>0){
			datas.remove(item);
		}
	}
	
	public List<CollectData> getDatas() {
		return datas;
	}

	/**
	 * Copies the items into the adapter's own list, then redraws.
	 */
	public void setDatas(List<CollectData> mData) {
		if(this.datas ==null){
			datas = new ArrayList<CollectData>();
		}
		datas.clear();
		datas.addAll(mData);
		this.notifyDataSetChanged();
	}

	/**
	 * Requires datas to be non-null.
	 */
	public void remove(CollectData mData){
		if(datas.contains(mData)){
			datas.remove(mData);
		}
	}
	
	
	/**
	 * Fields are refilled on every bind, and which ones are set depends on the row's kind.
	 */
	public class ViewHolder {
		public ImageView gobtn;
		public TextView time;
		public ImageView imageView;
		public TextView textView1;
		public TextView textView2;
		public TextView textView3;
	}
}
