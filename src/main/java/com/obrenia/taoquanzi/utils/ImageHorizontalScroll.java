/*
 * Sizes a GridView as one horizontal row of image tiles, with one column per image. In TYPE_ADD
 * mode an extra add tile is counted while the image_count limit is not yet reached.
 */
package com.obrenia.taoquanzi.utils;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.obrenia.taoquanzi.R;

/**
 *<Br> 类型：ImageHorizontalScroll
 *<Br> 功能描述：
 */

public class ImageHorizontalScroll {
	// 仅展示图片
	public static int TYPE_SHOW = 1;
	// 末尾带加号
	public static int TYPE_ADD = 2;

	public void getGridViewWidth(Activity act, GridView gridView, int type, int count) {
		// 判断是否添加加号
		if (type == TYPE_ADD && count < act.getResources().getInteger(R.integer.image_count)) count+= 1;
		
		gridView.setNumColumns(count);				// 设置列数量=列表集合数
		
        int length = 60;
        
        DisplayMetrics dm = new DisplayMetrics();   
        act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
        float density  = dm.density; 
        // Each tile takes 64dp of row width but only 60dp of column width. At density 2 with 3
        // tiles the grid is 384px wide and each column is 120px. The spacing of 5 below is raw
        // pixels.
        int gridviewWidth = (int) (count * 64 * density); 
        
		int itemWidth = (int) (length * density); // 子项宽度
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		gridView.setLayoutParams(params);
		gridView.setColumnWidth(itemWidth); // 设置列宽

		gridView.setHorizontalSpacing(5);   // 设置列表项水平间距  
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);   
	}
}
