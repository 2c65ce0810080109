/*
 * Shows the per-conversation settings screen for one chat partner: pin-to-top and do-not-disturb
 * switches, plus view-history and clear-history actions. The caller passes the partner id and both
 * switch states through setFriend and the callback through setListener. Every user action is
 * forwarded to that listener with the stored userid, and nothing is persisted here; when no
 * listener is set, actions are silently ignored.
 */
package com.obrenia.taoquanzi.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.obrenia.common.ui.fragment.dialog.BaseDialogFragment;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.controller.ConvertionDetialController;

public class ChatDetailDialogFragment extends BaseDialogFragment implements View.OnClickListener {
	private SwitchButton nobother;
	private TextView lookrecord;
	private TextView clearrecord;
	private ConvertionDetialController.onConvertionSettingListener listener;
	private SwitchButton chat_top;
	private String userid;
	/**
	 * Initial switch states only; these fields are not updated when the user toggles a switch.
	 */
	private boolean top;
	private boolean bother;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(0, android.R.style.Theme_Light_NoTitleBar);
	}	
	/**
	 * Call before the view is created, since the values are read only in onCreateView; later calls
	 * don't change switches already shown.
	 */
	public void setFriend(String userid,  boolean top,  boolean bother){
		this.userid = userid;
		this.top = top;
		this.bother = bother;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_chat_detail, container, false);
		chat_top = (SwitchButton)view.findViewById(R.id.chat_top);
		nobother = (SwitchButton)view.findViewById(R.id.message_no_bother);
		lookrecord = (TextView)view.findViewById(R.id.look_chat_records);
		clearrecord = (TextView)view.findViewById(R.id.clear_chat_records);
		clearrecord.setOnClickListener(this);
		lookrecord.setOnClickListener(this);
		RelativeLayout back = (RelativeLayout)view.findViewById(R.id.back);
		ImageView number2 = (ImageView)view.findViewById(R.id.number2);
		number2.setOnClickListener(this);
		back.setOnClickListener(this);
		// Initial states are applied before the change listeners below are attached, so these
		// setChecked calls don't echo back to the listener.
		nobother.setChecked(bother);
		chat_top.setChecked(top);
		chat_top.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(listener!=null){
					// Passes the new checked state straight through; the dialog keeps no copy of
					// it.
					listener.onClickConvertionTop(userid, isChecked);
				}
			}
		});
		nobother.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(listener!=null){
					listener.onClickMessageBorder(userid, isChecked);
				}
			}
		});
		return view;
	}
	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.back:
			dismiss();
			break;
		case R.id.look_chat_records:
			if(listener!=null){
				listener.onClickSeeConvertionList(userid);
			}
			break;
		case R.id.clear_chat_records:
			if(listener!=null){
				listener.onClickClearConvertion(userid);
			}
			break;
		}
		
	}
	public void setListener(ConvertionDetialController.onConvertionSettingListener listener) {
		this.listener = listener;
	}
	

}
