/*
 * Shows a full-screen page with a text field and a guide bar whose left button dismisses it.
 */
package com.obrenia.taoquanzi.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obrenia.common.ui.fragment.dialog.BaseDialogFragment;
import com.obrenia.common.ui.widget.GuideBar;
import com.obrenia.taoquanzi.R;

public class AddNewsTips  extends BaseDialogFragment{
	GuideBar bar;
	EditText info;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(0, android.R.style.Theme_Light_NoTitleBar);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the root view gets no layout params from a container.
		View view = inflater.inflate(R.layout.add_news_tips, null);
		info=(EditText) view.findViewById(R.id.txt_info);
		info.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Makes the field focusable once it is tapped, so later touches can focus it for
				// typing.
				info.setFocusable(true);  
				info.setFocusableInTouchMode(true);
			}
		});
		bar = (GuideBar) view.findViewById(R.id.guide_bar_news_tips);
		
		bar.setOnLeftViewClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return view;
	}
	
}
