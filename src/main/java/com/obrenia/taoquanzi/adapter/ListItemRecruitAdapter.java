/*
 * Feeds job rows to a list view, each with an image, title, company and address, plus an optional
 * new-tag marker. getView reuses or inflates a row and fills it from mData. It then asks
 * getItemViewType whether the row's item id appears in the click history kept by
 * SharePreferenceUtils and picks normal or dimmed colours from the answer. addOnclickPosition
 * appends a clicked id to that history and then rebinds the clicked row, so the history must be
 * written before the redraw for the row to come out dimmed.
 */
package com.obrenia.taoquanzi.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.data.JobListItemData;
import com.obrenia.taoquanzi.data.JpushListExtras;
import com.obrenia.taoquanzi.utils.SharePreferenceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for job rows. Each row is drawn normal or dimmed, depending on whether its item id is in
 * the click history kept in SharePreferenceUtils. The new-tag map is shared with the caller; a null
 * map marks no row as new.
 */
public class ListItemRecruitAdapter extends BaseAdapter {
	/**
	 * May be null. getCount then reports 0 and addData creates a list, but getItem and getView
	 * index it directly. When it is passed in, it is the caller's own list.
	 */
	private List<JobListItemData> mData = null;
	private Context context;
	private AQuery aq;
	private DisplayImageOptions options;
	private Resources resource;
	/**
	 * Keyed by item id; any entry present for an id shows the new tag on that row.
	 */
	private SparseArray<JpushListExtras>jobNewtags;
	
	public ListItemRecruitAdapter(Context context,
			List<JobListItemData> mData, SparseArray<JpushListExtras> jobNewtags) {
		this.context = context;
		this.mData = mData;
		this.jobNewtags = jobNewtags;
		resource = context.getResources();
		aq = new AQuery(context);
		// The same placeholder is used while loading, for an empty URL and on failure; images get
		// rounded corners of radius 10.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.product_default_zhaop)
		.showImageForEmptyUri(R.drawable.product_default_zhaop)
		.showImageOnFail(R.drawable.product_default_zhaop)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.displayer(new RoundedBitmapDisplayer(10))
		.build();
	}
	
	/**
	 * Appends itemid as the next history slot: with a stored count of 3, the count becomes 4 and
	 * the id is saved at index 3. The row is then rebound through getView on the given view; the
	 * returned view is dropped, so the redraw only shows when that view already carries the holder
	 * tag and its widgets are updated in place.
	 */
	public void addOnclickPosition(AdapterView<?> parent, View view, int position, int itemid){
		int count = SharePreferenceUtils.getInstance().getJobClickCount();
		SharePreferenceUtils.getInstance().saveJobClickCount(++count);
		SharePreferenceUtils.getInstance().saveJobClickPosition(count -1,itemid);
		getView(position,view, parent);
	}
	
	@Override
	public int getViewTypeCount() {
		// Matches the two values getItemViewType returns, 0 and 1.
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		// 1 means not clicked (normal colours); 0 means the id was found in the history (dimmed).
		// Every stored click is scanned on each call.
		int flag = 1;
		JobListItemData itemData = mData.get(position);
		int count = SharePreferenceUtils.getInstance().getJobClickCount();
		for(int i = 0;i < count;i++){
			if(SharePreferenceUtils.getInstance().getJobClickPosition(i) == itemData.getItemid()){
				flag = 0;break;                                     
			}
		}
		return flag;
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
		// The row position serves as the id, not the item id.
		return position;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 int type = getItemViewType(position);
		ViewHolder holder;
		// The holder is stored under the layout id as key, so a recycled view without that keyed
		// tag is replaced by a fresh inflate.
		if(convertView != null && convertView.getTag(R.layout.item_recruiter) != null ) {
			holder = (ViewHolder) convertView.getTag(R.layout.item_recruiter);
		}else{
			convertView = View.inflate(context, R.layout.item_recruiter, null);
			holder = new ViewHolder();
			//findviewbyid
			holder.image = (ImageView) convertView.findViewById(R.id.imageview);
			holder.title = (TextView) convertView.findViewById(R.id.textid1);
			holder.company = (TextView) convertView.findViewById(R.id.textid2);
			holder.address = (TextView) convertView.findViewById(R.id.textid3);
			holder.newstag = (ImageView)convertView.findViewById(R.id.new_tag);
			holder.image_go = (ImageView) convertView.findViewById(R.id.go_detial);
			TextView time = (TextView) convertView.findViewById(R.id.time);
			// The time field is hidden in this list.
			time.setVisibility(View.GONE);
			convertView.setTag(R.layout.item_recruiter, holder);
		}
		
		JobListItemData itemData = mData.get(position);
		// A null item leaves the row's previous texts and image in place; the colours below are
		// still applied.
		if(itemData != null){
			ImageLoader.getInstance().displayImage(
					itemData.getAvatarpic(), holder.image,options );
			holder.title.setText(itemData.getTitle());
			holder.company.setText("公司："+itemData.getCompany());
			holder.address.setText("工作地点："+itemData.getAddress());
			if(jobNewtags != null && jobNewtags.get(itemData.getItemid(), null) != null){
				holder.newstag.setVisibility(View.VISIBLE);
			}else{
				holder.newstag.setVisibility(View.GONE);
			}
		}
		
	 	// Type 1 keeps the arrow fully opaque (255) with black and gray text; type 0 sets it to
	 	// alpha 100 of 255 with the clicked colour on all three texts.
	 	if(type == 1){
			holder.image_go.setAlpha(255);
			holder.title.setTextColor(resource.getColorStateList(R.color.txt_black));
			holder.company.setTextColor(resource.getColorStateList(R.color.txt_gray));
			holder.address.setTextColor(resource.getColorStateList(R.color.txt_gray));
		}else if(type == 0){
			holder.image_go.setAlpha(100);
			holder.title.setTextColor(resource.getColorStateList(R.color.txt_onclick));
			holder.company.setTextColor(resource.getColorStateList(R.color.txt_onclick));
			holder.address.setTextColor(resource.getColorStateList(R.color.txt_onclick));
		}
		return convertView;
	}
	
	/**
	 * Keeps the given list by reference and redraws.
	 */
	public void setListData(List<JobListItemData> mData){
		this.mData = mData;
		notifyDataSetChanged();
	}
	
	/**
	 * Appends into the current list, which may be the caller's list from the constructor.
	 */
	public void addData(List<JobListItemData> mData){
		if(this.mData == null){
			this.mData = new ArrayList<JobListItemData>();
		}
		this.mData.addAll(mData);
		notifyDataSetChanged();
	}
	
	public List<JobListItemData> getData(){
		return this.mData;
	}
	
	public class ViewHolder{
		ImageView image;
		TextView title;
		TextView company;
		TextView address;
		TextView detail;
		ImageView newstag,image_go;
	}
}
