/*
 * Backs a share-target list in which row 0 is a group-choice button and every later row is a
 * friend entry. Friend rows show a catalog letter only where the header differs from the previous
 * row, and a divider line only where the next row has the same header, so getView reads
 * neighbouring items through getItem. setDatas swaps the list and refreshes it. Avatars come
 * either from local drawables or from Universal Image Loader with the shared options.
 */
package com.obrenia.taoquanzi.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrenia.db.data.DbFriend;
import com.obrenia.taoquanzi.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class ShareFriendListAdapter extends BaseAdapter {
	private List<DbFriend> list = null;
	private Context mContext;

	private DisplayImageOptions options;


	public ShareFriendListAdapter(Context mContext, List<DbFriend> list) {
		this.mContext = mContext;
		this.list = list;

		// Options shared by every avatar load: the default avatar while loading, for an empty URI
		// and on failure, memory and disk caching, RGB_565 bitmaps, and corners rounded with
		// radius 10.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_avator) 
		.showImageForEmptyUri(R.drawable.default_avator)
		.showImageOnFail(R.drawable.default_avator) 
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.displayer(new RoundedBitmapDisplayer(10))
		.build();

	}

	public void setDatas(List<DbFriend> list){
		this.list = list;
		notifyDataSetChanged();
	}
	@Override
	public int getItemViewType(int position) {
		return position == 0 ? 0 : 1;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public DbFriend getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ViewTag")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(getItemViewType(position) == 1) {  
			// Holders are keyed by layout id, so a recycled view whose tag lacks this layout's
			// holder is inflated afresh instead of being cast to the wrong layout.
			if (convertView == null || convertView.getTag(R.layout.item_addressbook) == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_addressbook,null);
				viewHolder.nick = ((TextView) convertView.findViewById(R.id.textid1));
				viewHolder.line = (TextView) convertView.findViewById(R.id.line);
				viewHolder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
				viewHolder.avatar = (ImageView) convertView.findViewById(R.id.imageview);
				convertView.setTag(R.layout.item_addressbook, viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag(R.layout.item_addressbook);
			}  
		}else {  
			if (convertView == null || convertView.getTag(R.layout.item_share_choose_group) == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_share_choose_group,null);
				// Only nick is bound in the group layout; the other holder fields stay null, and
				// the type 0 branch below touches only nick.
				viewHolder.nick = ((TextView) convertView.findViewById(R.id.btn_gourp));
				convertView.setTag(R.layout.item_share_choose_group, viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag(R.layout.item_share_choose_group);
			}  
		}  

		DbFriend item = getItem(position);

		if(getItemViewType(position) == 0){
			viewHolder.nick.setText(getItem(position).getNick());  
		}else{
			// Row 1 is the first friend, so its letter is always shown; when the list holds
			// exactly two items it is also the last row, and its line is made visible.
			if(position==1){
				viewHolder.tvLetter.setVisibility(View.VISIBLE);
				viewHolder.tvLetter.setText(item.getHeader());
				if(getCount() ==2){
					viewHolder.line.setVisibility(View.VISIBLE);
				}
			}else if(position == getCount() -1){
				if(item.getHeader().equals(getItem(position-1).getHeader())){
					viewHolder.tvLetter.setVisibility(View.GONE);
				}else {
					viewHolder.tvLetter.setVisibility(View.VISIBLE);
					viewHolder.tvLetter.setText(item.getHeader());
				}
				viewHolder.line.setVisibility(View.INVISIBLE);
			}else{
				if(item.getHeader().equals(getItem(position-1).getHeader())){
					viewHolder.tvLetter.setVisibility(View.GONE);
				}else {
					viewHolder.tvLetter.setVisibility(View.VISIBLE);
					viewHolder.tvLetter.setText(item.getHeader());
				}
				// position+1 always exists here because the last position takes the branch above.
				if(item.getHeader().equals(getItem(position+1).getHeader())){
					viewHolder.line.setVisibility(View.VISIBLE);
				}else {
					viewHolder.line.setVisibility(View.GONE);
				}
			}
			viewHolder.nick.setText(item.getNick());
			if(TextUtils.isEmpty(item.getAvatarpic())){
				// An entry without an avatar URL whose hxid equals the tcq_hxid string resource
				// gets the sir drawable; all others get the default avatar.
				if(item.getHxid().equals(mContext.getString(R.string.tcq_hxid))){
					viewHolder.avatar.setImageResource(R.drawable.sir);
				}else{
					viewHolder.avatar.setImageResource(R.drawable.default_avator);
				}
				
			}else {
				ImageLoader.getInstance().displayImage(item.getAvatarpic(), viewHolder.avatar, options);
			}
		}
		return convertView;

	}

	static final  class ViewHolder{
		TextView nick;
		TextView tvLetter;
		TextView line;
		ImageView avatar;
	}
}
