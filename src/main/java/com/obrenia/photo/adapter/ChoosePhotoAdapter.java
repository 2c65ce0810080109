/*
 * Grid adapter over file names in mDirPath, where position 0 is a fixed camera cell and every
 * other cell loads mDirPath/item with a tick overlay. Clicking an image cell toggles its full path
 * in the adapter's own listUrl. Every click, position 0 included, forwards the path, holder and
 * position to the SelectPhoto listener. On each bind, cells whose path is in listUrl are drawn
 * with the selected tick and a dark filter.
 */
package com.obrenia.photo.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obrenia.photo.utils.CommonAdapter;
import com.obrenia.photo.utils.ViewHolder;
import com.obrenia.taoquanzi.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ChoosePhotoAdapter extends CommonAdapter<String> {
	
	private String mDirPath;
	private int mCreenWidth = 0;
	private SelectPhoto listener;
	public static List<String> mSelectedImage = new LinkedList<String>();
	private Activity act;
	private List<String> listUrl = new ArrayList<String>();
	
	public ChoosePhotoAdapter(Activity act,Context context, List<String> mDatas, int itemLayoutId,
			String dirPath,SelectPhoto listener) {
		super(context, mDatas, itemLayoutId,0);
		mDirPath = dirPath;
		this.act = act;
		DisplayMetrics outMetrics = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay()
				.getMetrics(outMetrics);
		mCreenWidth = outMetrics.widthPixels;
		this.listener = listener;
	}

	@Override
	public void convert(final ViewHolder helper, final String item,final int position) {
		final ImageView mImageView = helper.getView(R.id.id_item_image);
		// Cells are square and a third of the screen wide, so a 1080-pixel screen gives 360-pixel
		// cells.
		mImageView.setLayoutParams(new RelativeLayout.LayoutParams(mCreenWidth/3, mCreenWidth/3));
		final ImageView mSelect = (ImageView) helper.getView(R.id.id_item_select);
		if(position == 0){ 
			helper.setImageResource(R.id.id_item_image, R.drawable.make_photo);
			mSelect.setVisibility(View.GONE);
		}else if(position>0){ // 设置图片
			mSelect.setVisibility(View.VISIBLE);
			// Resets the placeholder, the unselected tick and the colour filter, so a cell that is
			// reused does not keep an earlier image's look.
			helper.setImageResource(R.id.id_item_image, R.drawable.takephoto);
			helper.setImageResource(R.id.id_item_select, R.drawable.select_no);
			helper.setImageByUrl(R.id.id_item_image, mDirPath + "/" + item);
			mImageView.setColorFilter(null);
		}
		
		
		// 设置ImageView的点击事件
		mImageView.setOnClickListener(new View.OnClickListener() {
			// 切换图片的选中状态
			@Override
			public void onClick(View v) {
				// The camera cell is only darkened and never added to listUrl.
				if(position==0){
					mImageView.setColorFilter(Color.parseColor("#77000000"));
				}else{
					if (listUrl.contains(mDirPath + "/" + item)) {
						listUrl.remove(mDirPath + "/" + item);
					} else {
						listUrl.add(mDirPath + "/" + item);
					}
				}
				listener.onClick(mDirPath + "/" + item,helper,position);
			}
		});

		/** 已经选择过的图片，显示出选择过的效果 **/
		if (listUrl.contains(mDirPath + "/" + item)) {
			mSelect.setImageResource(R.drawable.select_yes);
			mImageView.setColorFilter(Color.parseColor("#77000000"));
		}

	}
	
	public interface SelectPhoto{
		void onClick(String path,ViewHolder viewHodler,int postion);
	}

}
