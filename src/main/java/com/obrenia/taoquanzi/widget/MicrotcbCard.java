/*
 * ListView subclass that adds no behaviour. Its three constructors pass straight to ListView, so
 * it can be created from code or inflated from XML, with or without a default style.
 */
package com.obrenia.taoquanzi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MicrotcbCard extends ListView{
	public MicrotcbCard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public MicrotcbCard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public MicrotcbCard(Context context) {
		super(context);
	}

   
}
