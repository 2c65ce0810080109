/*
 * Builds and shows simple dialogs. Their content is either a vertical list of a title and
 * clickable text rows, or a layout with a title and one button. The screen width is read once in
 * the constructor and later sets the shown dialog's width. Each show call reuses the same builder
 * and replaces alertDialog, so dismissDialog closes only the most recently shown dialog.
 */
package com.obrenia.taoquanzi.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrenia.taoquanzi.R;

import java.util.List;

/**
 *<Br> 类型：GetTipsView
 *<Br> 功能描述：通用dialog：可以添加标题、按钮、点击事件等信息
 */

public class GetTipsView {
	
	private AlertDialog.Builder builder;	// 用于构建AlertDialog
    private Dialog alertDialog;			// 自定义按钮的dialog
	private WindowManager wm;				// 窗口管理变量
	/**
	 * Captured at construction, so a later rotation or display change is not reflected here.
	 */
	private int width = 0;					// 屏幕宽度
	private int height = 0;					// 屏幕高度
	
	private Context context;
	
	public GetTipsView(Context context){
		this.context = context;
		builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);	// 创建对话框
        wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth(); 			// 屏幕宽度参数
    	height = wm.getDefaultDisplay().getHeight();		// 屏幕高度参数
	}
	
	/**
	 * Adds the optional green title, then, for each of the first btnSize entries, a 2px gray
	 * divider and a black text row using the name and listener at the same index. btnNames and
	 * onclicks must each hold at least btnSize items, or get(i) throws.
	 */
	public View getDialogView(int btnSize, String title,List<String> btnNames,List<View.OnClickListener> onclicks){
		
		LinearLayout view_dialog_chat = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_chat_item, null);
		 if(title != null ){
			 
			 TextView t=new TextView(context);
			 t.setText(title);
			 t.setTextSize(20.f);
			 t.setTextColor(context.getResources().getColor(R.color.green));
			 view_dialog_chat.addView(t);
		 }
    	for (int i = 0; i < btnSize; i++) {
    		View v=new View(context);
			v.setBackgroundResource(R.color.gray);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
			lp.setMargins(10, 20, 10, 20);
			view_dialog_chat.addView(v,lp);
    		TextView t=new TextView(context);
    		t.setText(btnNames.get(i));
    		t.setTextColor(context.getResources().getColor(R.color.black));
    		t.setTextSize(18.f);
    		t.setOnClickListener(onclicks.get(i));
    		// The row's id is its index, so one shared listener can tell rows apart through
    		// View.getId().
    		t.setId(i);
    		view_dialog_chat.addView(t);
		}
    	return view_dialog_chat;
	}
	
	/**
	 * Single-row variant. Its content is centered, and the divider appears only under a title, so
	 * with a null title the row stands alone.
	 */
	public View getDialogView(String title,String btnName,View.OnClickListener onclick){
		
		LinearLayout view_dialog_chat = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_chat_item, null);
		view_dialog_chat.setGravity(Gravity.CENTER_HORIZONTAL);
		
		 if(title != null ){
			 
			 TextView t=new TextView(context);
			 t.setText(title);
			 t.setTextSize(20.f);
			 t.setTextColor(context.getResources().getColor(R.color.green));
			 view_dialog_chat.addView(t);
			 
			 View v=new View(context);
				v.setBackgroundResource(R.color.gray);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
				lp.setMargins(10, 20, 10, 20);
				view_dialog_chat.addView(v,lp);
		 }
   		TextView t=new TextView(context);
   		t.setText(btnName);
   		t.setTextColor(context.getResources().getColor(R.color.black));
   		t.setTextSize(18.f);
   		t.setOnClickListener(onclick);
   		view_dialog_chat.addView(t);
    	
		return view_dialog_chat;
	}
	
	public void showDialog(int btnSize, String title,List<String> btnNames,List<View.OnClickListener> onclicks){
		builder.setView(getDialogView(btnSize, title, btnNames, onclicks));
        alertDialog = builder.create();
        alertDialog.show();  
	    WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes(); 
	    // On a 1080px-wide screen this gives 540 + 300 = 840px. The value is in pixels, not dp,
	    // and it is set after show() on the window of the dialog just shown.
	    lp.width = width/2 + 300;
	    alertDialog.getWindow().setAttributes(lp); 
	
	}
	public void showDialog(String title,String btnName,View.OnClickListener onclick){

		builder.setView(getDialogView(title, btnName, onclick));
        alertDialog = builder.create();
        alertDialog.show();  
	    WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes(); 
	    lp.width = width/2 + 300;
	    alertDialog.getWindow().setAttributes(lp); 
	}
	/**
	 * alertDialog is null until a show method has run, so calling this first throws
	 * NullPointerException.
	 */
	public void dismissDialog(){
		alertDialog.dismiss();
	}
	
	/**
	 * Unlike showDialog, this keeps the window's default width. The inflated layout must contain
	 * views with the ids title and btn.
	 */
	public void showDialogTips(String title,String btnName,View.OnClickListener onclick){

		 View   view_dialog_chat = View.inflate(context, R.layout.layout_fenghao_dialog, null);
		 
		 TextView tvTitle = (TextView) view_dialog_chat.findViewById(R.id.title);
		 
		 tvTitle.setText(title);
		 
		 Button button = (Button) view_dialog_chat.findViewById(R.id.btn);
		 
		 button.setText(btnName);
		 
		 button.setOnClickListener(onclick);
    	
		builder.setView(view_dialog_chat);
        alertDialog = builder.create();
        alertDialog.show();  
	
	}
}
