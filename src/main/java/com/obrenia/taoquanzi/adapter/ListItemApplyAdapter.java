/*
 * Shows purchase-request items with a thumbnail, a title and an amount, plus "finished" and "new"
 * badges. Items the user has tapped are dimmed. Taps are saved in SharePreferenceUtils as a
 * running count with one item id per slot; addOnclickPosition appends to that record, and
 * getItemViewType scans it to sort each row as visited (0) or unvisited (1). getView then applies
 * that type's colours and arrow alpha. The "new" badge depends on whether applyNewstags holds an
 * entry keyed by the item id.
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

import com.android.util.MLog;
import com.androidquery.AQuery;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.data.BuyListItemData;
import com.obrenia.taoquanzi.data.JpushListExtras;
import com.obrenia.taoquanzi.utils.SharePreferenceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class ListItemApplyAdapter extends BaseAdapter {
	
	private Context context ;
	private AQuery aq;
	private Resources resource;
	private List<BuyListItemData> mData = null;
	/**
	 * Keyed by item id rather than list position, so the badge stays with its item as the list
	 * grows.
	 */
	private SparseArray<JpushListExtras> applyNewstags;

	private DisplayImageOptions options;
	
	
	public class ViewHolder {
		ImageView image;
		ImageView img_go;
		TextView title;
		TextView detail;
		TextView company;
		TextView address;
		ImageView img_finish;
		ImageView new_tag;
		
	}
	public ListItemApplyAdapter(Context context,List<BuyListItemData> data,SparseArray<JpushListExtras> applyNewstags) {
		this.context = context;
		this.mData = data;
		this.applyNewstags = applyNewstags;
		aq = new AQuery(context);
		resource = context.getResources();
		// Thumbnails use the default product image while loading, for empty URIs and on failure.
		// They are cached in memory and on disk and are drawn with rounded corners of radius 10.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.product_default_apply) // 设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.product_default_apply) // 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.product_default_apply) // 设置图片加载或解码过程中发生错误显示的图片
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
		.considerExifParams(true) // 设置图片可以包含EXIF信息
		.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.displayer(new RoundedBitmapDisplayer(10))
		.build();
	}
	public void addOnclickPosition(AdapterView<?> parent, View view, int position, int itemid){
		// Stores the item id in slot count and then raises the count. For example, with 2 taps
		// already saved, slots 0 and 1 are in use, the new id goes into slot 2, and the count
		// becomes 3.
		int count = SharePreferenceUtils.getInstance().getBuyClickCount();
		SharePreferenceUtils.getInstance().saveBuyClickCount(count + 1);
		SharePreferenceUtils.getInstance().saveBuyClickPosition(count, itemid);
		
		// Redraws the tapped row at once, so it shows its dimmed style without a full list
		// refresh.
		getView(position, view, parent);
	}
	
	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}
	
	public List<BuyListItemData> getData() {
		return mData;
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
	 * Matches the two types that getItemViewType returns: 0 for visited and 1 for unvisited.
	 */
	public int getViewTypeCount(){
		
		return 2;
		
	}
	
	public int getItemViewType(int position){
		BuyListItemData data = mData.get(position);
		boolean isFind = false;
		int count = SharePreferenceUtils.getInstance().getBuyClickCount();
		int type =  1;
		// Reads every saved slot for each row, so the lookup cost grows with the number of taps
		// recorded. An item tapped several times is found at its first slot.
		for(int i = 0 ; i < count ; i++){
			if(SharePreferenceUtils.getInstance().getBuyClickPosition(i) == data.getItemid()){
				isFind = true;
				break;
			}
		}
		if(isFind){
			type = 0;
			
		}
		return type;
		
	}

	@Override	
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		int type = getItemViewType(position);
		if (convertView == null
				|| convertView.getTag(R.layout.item_product_add_finished) == null) {
			convertView = View.inflate(context, R.layout.item_product_add_finished, null);

			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.imageview);
			holder.img_go = (ImageView) convertView.findViewById(R.id.go_detial);
			holder.title = (TextView) convertView.findViewById(R.id.textid1);
			holder.detail = (TextView)convertView.findViewById(R.id.textid2);
			holder.img_finish = (ImageView)convertView.findViewById(R.id.img_finish);
			holder.new_tag = (ImageView)convertView.findViewById(R.id.new_tag);
			convertView.setTag(R.layout.item_product_add_finished, holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag(R.layout.item_product_add_finished);
			// A recycled row may still show the finished badge of its earlier item. It is hidden
			// here and shown again below only when is_finish is 1.
			holder.img_finish.setVisibility(View.INVISIBLE);
			
		}
			//按position拿到data
			BuyListItemData data = mData.get(position);
			if(data != null){
				String url = data.getThumb();
				ImageLoader.getInstance().displayImage(url, holder.image,options);
				holder.title.setText(data.getTitle());
				// A missing amount or "0" is shown as "若干" instead of a number.
				if(data.getAmount() == null || "0".equals(data.getAmount())){
					holder.detail.setText("数量："+"若干");
				}else{
					holder.detail.setText("数量："+data.getAmount());
				}
				
				if(data.getIs_finish() == 1){
					holder.img_finish.setVisibility(View.VISIBLE);
				}
				if(applyNewstags.get(data.getItemid(),null) != null){
					holder.new_tag.setVisibility(View.VISIBLE);
				}else{
					holder.new_tag.setVisibility(View.GONE);
				}
			}
			
		// Type 1 rows get full arrow alpha and normal colours. Type 0 (visited) rows get alpha 100
		// out of 255 and the tapped text colour.
		if(type == 1){
			holder.img_go.setAlpha(255);
			holder.title.setTextColor(resource.getColorStateList(R.color.txt_black));
			holder.detail.setTextColor(resource.getColorStateList(R.color.txt_gray));
		}else if(type == 0){

			holder.img_go.setAlpha(100);
			holder.title.setTextColor(resource.getColorStateList(R.color.txt_onclick));
			holder.detail.setTextColor(resource.getColorStateList(R.color.txt_onclick));
		}

		return convertView;
	}
	
	public void setListData(List<BuyListItemData> data) {
		mData = data;
		notifyDataSetChanged();
	}
	
	public void addData(List<BuyListItemData> data){
		// mData must not be null here. The new items are added to the same list object held by the
		// adapter.
		mData.addAll(data);
		MLog.e("ListItemApplyAdapter", "hashCode=" + hashCode() + "mData.hashCode=" +mData.hashCode());
		notifyDataSetChanged();
	}
}
