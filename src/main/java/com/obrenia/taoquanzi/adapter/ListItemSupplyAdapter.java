/*
 * Feeds supply rows to a list view, each with a thumbnail, title, introduction and optional
 * new-tag marker, and dims rows whose item id is in a stored click history. Two histories exist in
 * SharePreferenceUtils: a "seyou" one and a sell one. The tag field selects between them for both
 * recording and lookup. addOnclickPosition sets tag from its classify argument, records the click
 * and rebinds the row. Every later getItemViewType call then reads the history named by the most
 * recent classify.
 */
package com.obrenia.taoquanzi.adapter;

import android.annotation.SuppressLint;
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

import com.android.util.MLog;
import com.androidquery.AQuery;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.data.BuyListItemData;
import com.obrenia.taoquanzi.data.JpushListExtras;
import com.obrenia.taoquanzi.utils.GetSmallUrl;
import com.obrenia.taoquanzi.utils.SharePreferenceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class ListItemSupplyAdapter extends BaseAdapter{
 
	private List<BuyListItemData> mData = null;
	private Context context;
	private AQuery aq;
	private DisplayImageOptions options;
	private Resources resource;
	private SparseArray<JpushListExtras>supplyNewtags;
	/**
	 * Starts as "gongying", which selects the sell history because only "seyou" picks the other
	 * branch.
	 */
	private String tag = "gongying";
	
	public ListItemSupplyAdapter(Context context,
			List<BuyListItemData> mData, SparseArray<JpushListExtras> supplyNewtags) {
		this.context = context;
		this.mData = mData;
		this.supplyNewtags = supplyNewtags;
		aq = new AQuery(context);
		resource = context.getResources();
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.product_default_sell)
		.showImageForEmptyUri(R.drawable.product_default_sell)
		.showImageOnFail(R.drawable.product_default_sell)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.displayer(new RoundedBitmapDisplayer(10))
		.build();
	}
	
	public List<BuyListItemData> getData(){
		return this.mData;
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

	
	/**
	 * Works like the job adapter's version: the count is raised and the id stored at index count-1
	 * of the chosen history, then the row is rebound in place through getView.
	 */
	public void addOnclickPosition(AdapterView<?> parent, View view, int position, int itemid,String classify){
		tag = classify;
		if (tag.equals("seyou")) {
			int count = SharePreferenceUtils.getInstance().getSeYouClickCount();
			SharePreferenceUtils.getInstance().saveSeYouClickCount(++count);
			SharePreferenceUtils.getInstance().saveSeYouClickPosition(count -1,itemid);
		}else{
			int count = SharePreferenceUtils.getInstance().getSellClickCount();
			SharePreferenceUtils.getInstance().saveSellClickCount(++count);
			SharePreferenceUtils.getInstance().saveSellClickPosition(count -1,itemid);
		}
		getView(position,view, parent);
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		// 1 = not in the selected history, 0 = found there.
		int flag = 1;
		BuyListItemData itemData = mData.get(position);
		if (tag.equals("seyou")) {
			int count = SharePreferenceUtils.getInstance().getSeYouClickCount();
			for(int i = 0;i < count;i++){
				if(SharePreferenceUtils.getInstance().getSeYouClickPosition(i) == itemData.getItemid()){
					flag = 0; break;                                
				}
				// A match breaks out before reaching this line, so a later non-matching entry
				// cannot turn a found row back to 1.
				flag = 1;
			}
		}else{
			int count = SharePreferenceUtils.getInstance().getSellClickCount();
			for(int i = 0;i < count;i++){
				if(SharePreferenceUtils.getInstance().getSellClickPosition(i) == itemData.getItemid()){
					flag = 0;break;                                     
				}
				flag = 1;
			}
			
		}
		return flag;
	}
	
	
	@SuppressLint("ViewTag")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ViewHolder holder;
		if(convertView != null && convertView.getTag(R.layout.item_product) != null ) {
			holder = (ViewHolder) convertView.getTag(R.layout.item_product);
		}else{
			convertView = View.inflate(context, R.layout.item_product, null);
			holder = new ViewHolder();
			//findviewbyid
			holder.image = (ImageView) convertView.findViewById(R.id.imageview);
			holder.title = (TextView) convertView.findViewById(R.id.textid1);
			holder.detail = (TextView) convertView.findViewById(R.id.textid2);
			holder.newstag = (ImageView) convertView.findViewById(R.id.new_tag);
			TextView time = (TextView) convertView.findViewById(R.id.time);
			holder.image_go = (ImageView) convertView.findViewById(R.id.go_detial);
			// INVISIBLE keeps the time field's space in the layout, whereas the job list uses
			// GONE.
			time.setVisibility(View.INVISIBLE);
			convertView.setTag(R.layout.item_product, holder);
		}
		
		BuyListItemData itemData = mData.get(position);
		if(itemData != null){
			// The image URL is whatever GetSmallUrl returns for the item's thumb, not the thumb
			// value itself.
			String avatar = GetSmallUrl.getInstance().getUrl(context, itemData.getThumb());
			ImageLoader.getInstance().displayImage(avatar, holder.image,options );
			holder.title.setText(itemData.getTitle());
			holder.detail.setText(itemData.getIntroduce());
			// supplyNewtags is read without a null check here and in delNewstag, so it must be
			// non-null.
			if(supplyNewtags.get(itemData.getItemid(), null) == null){
				holder.newstag.setVisibility(View.GONE);
			}else{
				holder.newstag.setVisibility(View.VISIBLE);
			}
		}
		
		// Same two styles as the job list, applied to the title and introduction only.
		if(type == 1){
			holder.image_go.setAlpha(255);
			holder.title.setTextColor(resource.getColorStateList(R.color.txt_black));
			holder.detail.setTextColor(resource.getColorStateList(R.color.txt_gray));
		}else if(type == 0){
			holder.image_go.setAlpha(100);
			holder.title.setTextColor(resource.getColorStateList(R.color.txt_onclick));
			holder.detail.setTextColor(resource.getColorStateList(R.color.txt_onclick));
		}
		return convertView;
	}
	
	public void setListData(List<BuyListItemData> mData){
		this.mData = mData;
		notifyDataSetChanged();
	}
	
	/**
	 * Removes the mark from the map shared with the caller, so the caller's map loses the entry
	 * too, then redraws.
	 */
	public void delNewstag(int itemid){
		  supplyNewtags.delete(itemid);
		  notifyDataSetChanged();
	}
	
	public void addData(List<BuyListItemData> mData){
		// Requires mData to be non-null; unlike the job adapter, no list is created here.
		this.mData.addAll(mData);
		// Logs the hash codes of the adapter and of its list.
		MLog.e("ListItemApplyAdapter", "hashCode=" + this.hashCode()+"mData.hashCode="+this.mData.hashCode());
		notifyDataSetChanged();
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
