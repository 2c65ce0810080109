/*
 * Lists classify items for either résumés or jobs, chosen by the tag passed in, showing each
 * item's name, thumbnail and an unread badge. getView inflates a fresh row on every call and asks
 * NewsTagDbHelper for the count stored under this tag and the item's id, so badges reflect the
 * database at bind time.
 */
package com.obrenia.taoquanzi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.obrenia.db.helper.NewsTagDbHelper;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.data.ClassifyItem;

import java.util.ArrayList;

public class ClassifyItemAdapter extends BaseAdapter {
	/**
	 * Values the caller passes as tag; the tag is also the key for unread counts.
	 */
	public final static String TAG_RESUME = "resume";
	public final static String TAG_JOB = "job";

	private String tag;
	private ArrayList<ClassifyItem> mData;
	private Context context;

	private final String[] resumeType;

	public ClassifyItemAdapter(Context context, ArrayList<ClassifyItem> data, String tag) {
		super();
		this.context = context;
		this.mData = data;
		this.tag = tag;
		resumeType = context.getResources().getStringArray(R.array.resume_type);

	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = View.inflate(context, R.layout.item_job_classify, null);

		TextView unread = (TextView) v.findViewById(R.id.unread);
		ImageView iv_head = (ImageView) v.findViewById(R.id.iv_head);
		TextView tv_title = (TextView) v.findViewById(R.id.tv_title);

		ClassifyItem item = mData.get(position);
		AQuery aq = new AQuery(context);
		// A null item leaves the freshly inflated row unfilled.
		if (item != null) {
			if (item.getName() != null) {
				tv_title.setText(item.getName());
			}
			if (item.getThumb() != null) {
				aq.id(iv_head).image(item.getThumb());
			}
			int count = NewsTagDbHelper.getInstance().getToal(tag, String.valueOf(item.getId()));
			// A zero or negative count removes the badge from the layout entirely.
			if (count > 0) {
				unread.setVisibility(View.VISIBLE);
				unread.setText(String.valueOf(count));
			} else {
				unread.setVisibility(View.GONE);
			}
		}
		return v;
	}

}
