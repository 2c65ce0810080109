/*
 * Keeps a pool of inflated microtcb_item_list rows, one per news item, and reuses or hides rows
 * instead of rebuilding them when the item count changes. setItem sizes the pool with initView,
 * then fills each row's title and image and sends its clicks to the card's OnItemClickListener.
 */
package com.obrenia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.data.TcbNewsList.TcbNews;

import java.util.List;

public class MicrotcbItemLinearView extends LinearLayout{

	private MicrotcbCardView.OnItemClickListener itemClickListener;
	
	
	public MicrotcbItemLinearView(Context context, AttributeSet attrs) {
		super(context, attrs);				
	}
	public void setItem(List<TcbNews> data,final AQuery aq){
	
		int dataSize = data.size();
	    initView(dataSize);
	    
		for(int i = 0;i < dataSize; i++ ) {
			
			final TcbNews item = data.get(i);
			View view = MicrotcbItemLinearView.this.getChildAt(i);
			
			// Rows hidden for an earlier, shorter list are shown again when they are reused.
			if(view.getVisibility() == View.GONE){
				view.setVisibility(View.VISIBLE);
			}
			((TextView) view.findViewById(R.id.item_text)).setText(item.getTitle());
			
			aq.id(view.findViewById(R.id.item_img)).image(item.getThumb(), true, true,200, R.drawable.default_avator);

			final TcbNews tcbNews = data.get(i);
			view.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// The listener is read at click time, so one set after setItem still applies.
					if(itemClickListener != null){
						itemClickListener.onItemClick(tcbNews);
					}
				}
			});
			
		}
	}

	public void initView(int dataSize) {

		int viewCount = getChildCount();
		// With no rows yet, dataSize rows are inflated; otherwise only the difference is added or
		// hidden.
		if(getChildCount() == 0){
			for(int i=0; i<dataSize; i++){
				View item = View.inflate(getContext(), R.layout.microtcb_item_list, null);;
				addView(item);
			}
		}
		else {
			
			if(dataSize < viewCount){
				for(int i=0; i<viewCount-dataSize; i++){
					// Hides rows from the end backward: with 5 rows and 3 items, rows 4 and 3
					// become GONE, and rows 0 to 2 stay for setItem.
					getChildAt(viewCount-i-1).setVisibility(View.GONE);
				}
			}else if(dataSize > viewCount){
				for(int i=0; i<dataSize-viewCount; i++){
					View item = View.inflate(getContext(), R.layout.microtcb_item_list, null);;
					addView(item);
				}
			}
		}
	}

	public void setText(int index,String text){
		
		((TextView)this.getChildAt(index).findViewById(R.id.item_text)).setText(text);
		
	}
	public ImageView getImgView(int index){
		
		return (ImageView)this.getChildAt(index).findViewById(R.id.item_img);

	}

	public int size(){		
		return  this.getChildCount();
	}
	public void setOnItemClickListener(MicrotcbCardView.OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}
}
