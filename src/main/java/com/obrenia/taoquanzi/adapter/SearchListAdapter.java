/*
 * Presents job, buy and sell search results as one flat list for an Android list view. Positions
 * run through the job entries first, then the buy entries, then the sell entries, and getView
 * turns a flat position back into one list and an offset within it. The three sizes are taken once
 * in the constructor, so the count changes only through clearData, which empties the caller's
 * lists and zeroes the sizes.
 */
package com.obrenia.taoquanzi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.data.BuyListItemData;
import com.obrenia.taoquanzi.data.JobListItemData;

import java.util.List;

public class SearchListAdapter extends BaseAdapter {

	private Context context;
	private List<JobListItemData> jobData;
	private List<BuyListItemData> buyData;
	private List<BuyListItemData> sellData;
	String dataType = "";
	/**
	 * A list passed as null leaves its size at 0, so that section adds no rows.
	 */
	int jobSize = 0;
	int buySize = 0;
	int sellSize = 0;

	public SearchListAdapter(Context context, List<JobListItemData> data1,
			List<BuyListItemData> data2, List<BuyListItemData> data3) {
		super();
		this.context = context;
		if (data1 != null) {
			jobSize = data1.size();
			this.jobData = data1;
		}
		if (data2 != null) {
			buySize = data2.size();
			this.buyData = data2;
		}

		if (data3 != null) {
			sellSize = data3.size();
			this.sellData = data3;
		}
	}

	@Override
	public int getCount() {
		return jobSize + buySize + sellSize;

	}

	@Override
	public Object getItem(int position) {

		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_search_list, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.imageview);
			holder.title = (TextView) convertView.findViewById(R.id.textid1);
			holder.company = (TextView) convertView.findViewById(R.id.textid2);
			holder.address = (TextView) convertView.findViewById(R.id.textid3);
			// The time field is hidden once, at inflation; recycled rows keep it hidden because
			// nothing shows it again.
			TextView time = (TextView) convertView.findViewById(R.id.time);
			time.setVisibility(View.GONE);
			convertView.setTag(R.id.tag_holder, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.tag_holder);
		}
		AQuery aq = new AQuery(context);

		if (position < jobSize) // job entries
		{
			JobListItemData itemData = jobData.get(position);
			// The placeholder is set before the null check, so a null job entry still replaces
			// whatever image a recycled row held.
			holder.image.setImageResource(R.drawable.morchanptu);
			if (itemData != null) {
				// AQuery loads the avatar URL with memory and file caching off, and falls back to
				// the job default drawable.
				aq.id(holder.image).image(itemData.getAvatarpic(), false, false, 0,
						R.drawable.product_default_zhaop);
				holder.title.setText(itemData.getTitle());
				holder.company.setText(itemData.getCompany());
				holder.address.setText(itemData.getAddress());
				// Address is made visible again because a recycled row may come from a buy or sell
				// entry that hid it.
				holder.address.setVisibility(View.VISIBLE);
			}

		} else if (position < jobSize + buySize) // buy entries
		{

			// Buy rows are offset by jobSize: with 2 jobs and 3 buys, position 4 reads buyData
			// index 2, and position 5 falls through to the sell branch as sellData index 0.
			BuyListItemData itemData = buyData.get(position - jobSize);
			if (itemData != null) {
				aq.id(holder.image).image(itemData.getThumb(), false, false, 0,
						R.drawable.product_default_apply);
				holder.title.setText(itemData.getTitle());
				holder.company.setText(itemData.getAmount());
				holder.address.setVisibility(View.GONE);
			}

		} else if (position < jobSize + buySize + sellSize) // sell entries
		{

			BuyListItemData itemData = sellData.get(position - jobSize - buySize);
			if (itemData != null) {
				aq.id(holder.image).image(itemData.getThumb(), false, false, 0,
						R.drawable.product_default_sell);
				holder.title.setText(itemData.getTitle());
				holder.company.setText(itemData.getAmount());
				holder.address.setVisibility(View.GONE);
			}

		}

		return convertView;
	}

	public class ViewHolder {
		ImageView image;
		TextView title;
		TextView company;
		TextView address;
		TextView detail;
	}

	/**
	 * Empties the lists handed to the constructor, which the caller shares, and zeroes the sizes;
	 * it does not call notifyDataSetChanged, so the caller must refresh the view.
	 */
	public void clearData() {
		if (jobData != null) {
			jobData.clear();
		}
		if (buyData != null) {
			buyData.clear();
		}
		if (sellData != null) {
			sellData.clear();
		}
		jobSize = 0;
		buySize = 0;
		sellSize = 0;

	};

}
