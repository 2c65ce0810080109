/*
 * Shows a news card in one of two layouts: a headline with a list of further items, or a headline
 * with an abstract. initView inflates the layout for the chosen type and caches its child views,
 * and setData fills them from a TcbPerlod, using its first item as the headline. Click listeners
 * hand the tapped TcbNews to the card's OnItemClickListener, which must be set before setData for
 * the list rows to receive it.
 */
package com.obrenia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.data.TcbNewsList.TcbNews;
import com.obrenia.taoquanzi.data.TcbPerlod;

import java.util.ArrayList;
import java.util.List;

public class MicrotcbCardView extends RelativeLayout{
	
	public final static int TYPE_NORMAL_CARD = 0;// 普通卡片
	public final static int TYPE_NORMAL_CARD_AB = 1;// 带摘要的卡片
	
	/**
	 * Starts at -1 so that the constructors' initView(0) call sees a changed type and inflates the
	 * normal card.
	 */
	private int mType = -1;
	private  RelativeLayout card;
	
	private  OnItemClickListener itemClickListener;
	
	public interface OnItemClickListener {
		
		public void onItemClick(TcbNews data);
		
	}
	
	
	private TextView abs;
	private TextView headlineTitle;//标题
	private TextView date;//日期

	private  ImageView headlineImg;//标题图片

	private  MicrotcbItemLinearView itemList;//item
	
	
	public MicrotcbCardView(Context context) {
		super(context);
		initView(0);
	}
	
	public MicrotcbCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initView(0);

	}
	
	public int getmType() {
		return mType;
	}

	public MicrotcbCardView setmType(int mType) {
		// initView builds the card for a new type, so it runs before the type is taken.
		initView(mType);
		this.mType = mType;
		return this;
	}
	
	public MicrotcbCardView initView( int type) {
		// Repeating the current type keeps the existing views; a new type discards them and
		// inflates the other layout.
		if(type != mType){
			try {
				this.removeAllViews();
			} catch (Exception e) {
			}
			mType = type;
			if(type == TYPE_NORMAL_CARD){
				
				card = (RelativeLayout)inflate(getContext(), R.layout.microtcb_card, null);
				date = (TextView) card.findViewById(R.id.date);
				headlineImg = (ImageView) card.findViewById(R.id.headline_img);
				headlineTitle = (TextView) card.findViewById(R.id.headline_title);
				itemList = (MicrotcbItemLinearView) card.findViewById(R.id.item_list);

			}else if(TYPE_NORMAL_CARD_AB == type){
				
				card = (RelativeLayout)inflate(getContext(), R.layout.microtcb_card_ab, null);
				date = (TextView) card.findViewById(R.id.date);
				headlineImg = (ImageView) card.findViewById(R.id.headline_img);
				headlineTitle = (TextView) card.findViewById(R.id.headline_title);
				abs = (TextView) card.findViewById(R.id.abs);
				
			}
			addView(card);
		}
		
		return this;
	}

	
	public void setData(TcbPerlod data,AQuery aq){
		
		List<TcbNews> tcbPerlodData = data.getData();
		
		// At least one item is required, because get(0) throws on an empty list. The first item is
		// the headline in both layouts.
		final TcbNews tcbNews = data.getData().get(0);
		if(mType == TYPE_NORMAL_CARD){
			
			ArrayList<TcbNews> arrayList = new ArrayList<TcbNews>();
			arrayList.addAll(tcbPerlodData);
			
			
			setHeaderData(aq, tcbNews);

			// Removing the headline from the copy leaves the rest for the row list. With five
			// items, the header shows the first and four rows show the others, and the caller's
			// list is left unchanged.
			arrayList.remove(tcbNews);
			
			itemList.initView(arrayList.size());
			
			// The card's listener is handed over here, so a listener set on the card after setData
			// reaches the header but not the rows.
			itemList.setOnItemClickListener(itemClickListener);
			itemList.setItem(arrayList, aq);			

			
		}else if(TYPE_NORMAL_CARD_AB == mType){
			
			TcbNews tcbNews1 = tcbPerlodData.get(0);
			
			setHeaderData(aq, tcbNews1);
			abs.setText(tcbNews1.getContent());
		}
	
	}
	
	private void setHeaderData(AQuery aq, final TcbNews tcbNews) {
		
		if(tcbNews != null){
			date.setText(tcbNews.getAddtime());	
			// AQuery loads the thumbnail with memory and file caching and shows default_image if
			// loading fails.
			aq.id(headlineImg).image(tcbNews.getThumb(), true, true, 0, R.drawable.default_image);	
			headlineTitle.setText(tcbNews.getTitle());


			card.findViewById(R.id.headline_layout).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// The listener field is checked at click time, so the header uses whichever
					// listener is current.
					if(itemClickListener != null){
						itemClickListener.onItemClick(tcbNews);
					}
				}
			});
		}
	}
	
	
	public void setHeadlineImg(Bitmap bitmap){
		headlineImg.setImageBitmap(bitmap);	
	}
	
	public void setHeadlineText(String text){
		headlineTitle.setText(text);	
	}
	
	public void setDate(String text){
		date.setText(text);
	}
	
	public TextView getHeadlineTitle() {
		return headlineTitle;
	}

	public TextView getDate() {
		return date;
	}
	
	
	public ImageView getHeadlineImgView(){
		return headlineImg;	
	}
	
	public MicrotcbItemLinearView getItemList() {
		return itemList;
	}
	
	public RelativeLayout getCard() {
		return card;
	}
	
	
	public void initNewsList(int size){
		itemList.initView(size);
	}

	public void setOnItemClickListener(OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}
	
}
