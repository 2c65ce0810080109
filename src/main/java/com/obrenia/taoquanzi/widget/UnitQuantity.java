/*
 * Fills this LinearLayout with one TextView per string of a string-array resource, styled from XML
 * attributes or built-in defaults, and reports which string was tapped. The constructors run
 * setAttrs first, so the size, padding, background and text size fields are set before init
 * creates the children. setOnItemClickListener wires only the children that already exist, so it
 * must be called after init.
 */
package com.obrenia.taoquanzi.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrenia.taoquanzi.R;

public class UnitQuantity extends LinearLayout {

	public static final int DEFAULT_U_WIDTH = LayoutParams.WRAP_CONTENT;//宽度
	public static final int DEFAULT_U_HEIGHT = LayoutParams.WRAP_CONTENT;//高度
	/**
	 * A raw pixel value: it is used directly as a getDimension default, so screen density does not
	 * scale it, unlike the text size.
	 */
	public static final int DEFAULT_U_PADDING = 5;//内部边距
	public static final int DEFAULT_U_TEXTSIZE = 20;//字体大小

	private float u_width;//宽度
	private float u_height;//高度
	private float u_padding;//内部边距
	private int u_bg_id;//背景
	private int u_array_id;//所需数组——文本
	private float u_textsize;//字体大小
	private String[] stringArrays;

	private OnItemClickListener itemClickListener;
	
    public interface OnItemClickListener {

        public void onItemClick(View view,String count);

    }

	
	public UnitQuantity(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setAttrs(context, attrs);
		init(context);
	}

	public UnitQuantity(Context context) {
		super(context);
		init(context);
	}

	public UnitQuantity(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAttrs(context, attrs);
		init(context);
	}
	
	/**
	 * 获取属性
	 * @param context
	 * @param attrs
	 */
	private void setAttrs(Context context, AttributeSet attrs){
		if(attrs != null){
			TypedArray ta = context.obtainStyledAttributes(attrs,R.styleable.unitquantity);
			// Attributes are read by position within the unitquantity styleable, so these indexes
			// must follow that declaration's order. Each one falls back to the same default that
			// the null-attrs branch uses.
			u_array_id = ta.getResourceId(5, R.array.unitquantitiy_starings);
			u_bg_id = ta.getResourceId(0, R.drawable.selector_unitquantity);
			u_height = ta.getDimension(1, DEFAULT_U_HEIGHT);
			u_padding = ta.getDimension(3, DEFAULT_U_PADDING);
			// The sp default is converted to pixels here, and init applies it with COMPLEX_UNIT_PX
			// so it is not scaled twice; for example, 20sp at a scaled density of 2 becomes 40px.
			u_textsize = ta.getDimension(4, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
					DEFAULT_U_TEXTSIZE, context.getResources().getDisplayMetrics()));
			u_width = ta.getDimension(2, DEFAULT_U_WIDTH);
			ta.recycle();
		}else {
			u_array_id = R.array.unitquantitiy_starings;
			u_bg_id = R.drawable.selector_unitquantity;
			u_height = DEFAULT_U_HEIGHT;
			u_width = DEFAULT_U_WIDTH;
			u_padding = DEFAULT_U_PADDING;
			u_textsize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
					DEFAULT_U_TEXTSIZE, context.getResources().getDisplayMetrics());
		}
	}

	/**
	 * 初始化
	 * @param context
	 */
	private void init(Context context){	
		// A resource id of -1 leaves the layout with no children.
		if(-1 != u_array_id){
			stringArrays = context.getResources().getStringArray(u_array_id);
			for(String item : stringArrays){
				TextView textView = new TextView(context);
				textView.setBackgroundResource(u_bg_id);
				textView.setTextColor(Color.BLACK);
				// Width and height default to WRAP_CONTENT; storing that constant as a float and
				// casting it back keeps its value, so each item sizes to its text.
				LayoutParams params = new LayoutParams((int)u_width, (int)u_height);
				textView.setLayoutParams(params);
				textView.setPadding((int)u_padding, 0, (int)u_padding, 0);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, u_textsize);
				textView.setText(item);
				
				addView(textView);
			}
		}
	}
	
	/**
	 * 监听
	 * @param itemClickListener
	 */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
    	this.itemClickListener = itemClickListener;
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            // The loop index is copied to a final local so that each click handler reports its own
            // child's position.
            final int index = i;
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                	// The string is looked up in stringArrays at click time, so an array passed to
                	// setStringArrays later changes what is reported without changing the visible
                	// text.
                	UnitQuantity.this.itemClickListener.onItemClick(view, stringArrays[index]);
                }
            });
        }
    }
    
    public String[] getStringArrays() {
		return stringArrays;
	}

	public void setStringArrays(String[] stringArrays) {
		this.stringArrays = stringArrays;
	}
}
