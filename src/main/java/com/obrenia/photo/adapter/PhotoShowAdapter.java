/*
 * ViewPager adapter that shows a list of image paths in PhotoView pages and loads them with
 * AQuery. Type 0 treats entries as local files and loads only those that exist, at a target width
 * of 300. Type 1 treats entries as URLs, loading them with the memory cache off and the file cache
 * on. notifyDataSetChanged records the item count, so that getItemPosition then makes the pager
 * rebuild every page.
 */
package com.obrenia.photo.adapter;

import android.content.Context;
import android.view.View;

import com.androidquery.AQuery;
import com.obrenia.common.ui.widget.adapter.CachedPagerAdapter;
import com.obrenia.photo.ui.utils.PhotoView;
import com.obrenia.taoquanzi.R;

import java.io.File;
import java.util.List;

public class PhotoShowAdapter extends CachedPagerAdapter {

	private Context                 mContext    = null;
    private List<String>			mData		= null;
    private	 int					mChildCount	= 0;
	private int type = 0;
	public PhotoShowAdapter(Context context, List<String> data,int type){
		this.mContext = context;
		this.mData = data;
		this.type = type;
	}
	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	protected boolean onDestroyItem(View convertView, int position) {
		return false;
	}

	@Override
	protected View getView(View convertView, int position) {
		// The holder is built only when a new page view is inflated, and it is stored under
		// tag_id_holder for reuse.
		if(convertView == null) {
			convertView = View.inflate(mContext, R.layout.photo_view_viewpager, null);
			convertView.setId(position);
			ViewHolder holder = new ViewHolder();
			holder.givPage = (PhotoView) convertView.findViewById(R.id.giv_photo);
			convertView.setTag(R.id.tag_id_holder, holder);
		}
			ViewHolder holder = (ViewHolder) convertView.getTag(R.id.tag_id_holder);
			AQuery aq = new AQuery(mContext);
			if(type==0){
			String path = mData.get(position);
			File fPhoto = new File(path);
			if (fPhoto.exists()) {
				aq.id(holder.givPage).image(fPhoto, 300);
			}
			}
			if(type==1){
					String path = mData.get(position);
					aq.id(holder.givPage).image(path, false, true);
			}
			return convertView;
	}

	
	private static class ViewHolder {
		public PhotoView 		givPage		; 
	}
	
	@Override
	public void notifyDataSetChanged() {
		mChildCount = getCount();
		super.notifyDataSetChanged();
	}

	@Override
	public int getItemPosition(Object object) {
		// Once any items exist, every page reports POSITION_NONE, so removed or reordered paths
		// never stay on a stale page.
		return mChildCount > 0 ? POSITION_NONE : super.getItemPosition(object);
	}
	
}
