/*
 * Shows a user's resumes with two row layouts: statuses 1 and 2 get a layout with a status text
 * and the resume's state image, every other status gets one with a status icon and the resume
 * thumbnail. getItemViewType maps the status to an index into layouts, and getView inflates that
 * layout fresh on each call and fills only the views it contains.
 */
package com.obrenia.taoquanzi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.data.MyResumeItem;

import java.util.List;

public class MyResumeItemAdapter extends BaseAdapter {

	private Context context;
	private List<MyResumeItem> mData;
	private String[] resumeType;
	private AQuery aq;
	/**
	 * The index into this array is the view type, so getViewTypeCount returns 2.
	 */
	private int[] layouts = new int[] { R.layout.item_job_myresume, R.layout.item_job_myresume_unpass };

	public MyResumeItemAdapter(Context c, List<MyResumeItem> d) {
		this.context = c;
		this.mData = d;
		resumeType = c.getResources().getStringArray(R.array.resume_type);
		aq = new AQuery(context);
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int i) {
		// Unlike getCount, this expects a non-null list and an in-range index.
		return mData.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public int getViewTypeCount() {
		return layouts.length;
	}

	@Override
	public int getItemViewType(int position) {
		int type = 0;
		// status 1 and 2 use the "unpass" layout, all others the default one
		switch (mData.get(position).getStatus()) {
		case 1:
			type = 1;
			break;
		case 2:
			type = 1;
			break;
		}
		return type;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup parent) {
		int type = getItemViewType(i);
		View view = View.inflate(context, layouts[type], null);
		ImageView ivHead = (ImageView) view.findViewById(R.id.iv_head);
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
		ImageView ivStatus = null;
		TextView tvStatus = null;
		// Only the status view of the chosen layout is looked up; the other stays null and the
		// checks below skip it.
		switch (type) {
		case 0:
			ivStatus = (ImageView) view.findViewById(R.id.iv_status);
			break;
		case 1:
			tvStatus = (TextView) view.findViewById(R.id.tv_status);
			break;
		}
		MyResumeItem data = mData.get(i);
		if (data != null) {
			// An empty name leaves the layout's own text in place.
			if (!TextUtils.isEmpty(data.getResume_name()))
				tvTitle.setText(data.getResume_name());
			if (type == 0) {
				if (!TextUtils.isEmpty(data.getResume_thumb()))
					aq.id(ivHead).image(data.getResume_thumb(), true, true);
			} else {

				if (!TextUtils.isEmpty(data.getResume_state_thumb()))
					aq.id(ivHead).image(data.getResume_state_thumb(), true, true);
			}
			// Statuses 1 and 2 set the text and 3 and 4 set the icon background; any other status,
			// such as 0, leaves both untouched.
			switch (data.getStatus()) {
			case 1:
				if (tvStatus != null)
					tvStatus.setText(context.getResources().getString(R.string.job_item_resume_check).toString());
				break;
			case 2:
				if (tvStatus != null)
					tvStatus.setText(context.getResources().getString(R.string.job_item_resume_unpass).toString());
				break;
			case 3:
				if (ivStatus != null)
					ivStatus.setBackgroundResource(R.drawable.resume_pass);
				break;
			case 4:
				if (ivStatus != null)
					ivStatus.setBackgroundResource(R.drawable.headhunting);
				break;
			}

		}

		return view;
	}
}
