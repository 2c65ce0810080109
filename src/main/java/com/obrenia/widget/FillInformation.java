/*
 * Wraps a title label, an optional note label and an EditText, inflated from ui_fill_information,
 * into one form row. The XML-based constructors read attributes through setAttrs before init, so
 * init can apply the title, hint, note visibility and input type to the inflated views. The
 * setters store their value and also push it to the EditText once it exists, so values set after
 * construction take effect at once.
 */
package com.obrenia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrenia.taoquanzi.R;

public class FillInformation extends RelativeLayout{
   
	private TextView note;//logo提示
	private TextView type;//填写提示

	private EditText information;//填入信息
	
	private String txt_type;//标于左侧的标题
	private String txt_hint;//提示文字
	private String text; //输入文字	
	private boolean isVisible = false;//是否显示logo提示，默认不显示
	private boolean isFocus = true;//是否可聚焦
	private boolean isSingleline = false;//是否单行显示
	
	private OnClickListener mListener;
	
	
	private static final int PHONE = 0;
	private static final int NUMBER = 1;
	private static final int NUMBER_FLOAT = 2;
	private static final int STRING = 3;

	/**
	 * -1 matches no case in init's switch, so the EditText keeps the input type set in the layout;
	 * the one-argument constructor leaves it at -1.
	 */
	private int input_type = -1;
	
	public FillInformation(Context context){
		super(context);
		init(context);
	}
	
	public FillInformation(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAttrs(context, attrs);
		init(context);
	}
	
	public FillInformation(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setAttrs(context, attrs);
		init(context);
	}

	/**
	 * 初始化
	 * @param context
	 */
	public void init(Context context) {	
		
		// Attaches the layout's children directly to this RelativeLayout, so the findViewById
		// calls below can find them.
		LayoutInflater.from(context).inflate(R.layout.ui_fill_information,this);

		note = (TextView) findViewById(R.id.logo_note);
		type = (TextView) findViewById(R.id.fill_type);
		information = (EditText) findViewById(R.id.fill_information);
		if(mListener !=null){
			information.setOnClickListener(mListener);
		}
		
		if(txt_type != null){
			type.setText(txt_type);
		}
		if(txt_hint != null){
			information.setHint(txt_hint);
		}
		if(text != null){
			information.setText(text);
		}
		if(isVisible){
			note.setVisibility(View.VISIBLE);
		}else {
			note.setVisibility(View.GONE);
		}
		// Only true is applied here; false leaves whatever focus setting the layout declares.
		if(isFocus){
			information.setFocusableInTouchMode(isFocus);
		}
		if(isSingleline){
			information.setSingleLine(true);
		}
		switch (input_type) {
		case PHONE:
			information.setInputType(195);
			break;
		case NUMBER:
			information.setInputType(InputType.TYPE_CLASS_NUMBER);
			break;
			
		case NUMBER_FLOAT:
			information.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
			break;
		default:
			break;
		}
	}
	
	public void setAttrs(Context context, AttributeSet attrs) {
		// Attributes are read by position in the FillInformation styleable, so indexes 0 to 3 must
		// match its declaration order. A missing title or hint comes back null and is skipped in
		// init.
		TypedArray ta = context.obtainStyledAttributes(attrs,R.styleable.FillInformation);
		txt_type = ta.getString(0);
		txt_hint = ta.getString(1);
		isVisible = ta.getBoolean(2, false);
		input_type = ta.getInt(3, -1);
		ta.recycle();
	}
	
	/**获取输入文字
	 */
	public String getText(){
		// Reads what the EditText holds now, which differs from the text field once the user has
		// typed.
		String information_txt;
		information_txt = information.getText().toString();
		return information_txt;
	}
	
	/**
	 * Moves input focus to the EditText rather than changing whether it can take focus.
	 */
	public void setFocusable(){
		information.requestFocus();
	}
	
	/**
	 * 设置输入类型
	 * @param type
	 */
	public void setInputType(int type){
		information.setInputType(type);
	}
	/**设置EditText的内容
	 * @param text
	 */
	public void setText(String text){
		this.text = text;
		if(information!=null){
			information.setText(text);
		}
	}
	/**
	 * 设置监听
	 * @param listener
	 */
	public void setClickListener(OnClickListener listener){
		mListener = listener;
		if(information!=null){
			information.setOnClickListener(listener);
		}
	}
	/**
	 * 设置是否聚焦
	 * @param isFocus
	 */
	public void setIsFocus(boolean isFocus){
		this.isFocus = isFocus;
		if(information != null){
			information.setFocusableInTouchMode(isFocus);
		}
	}
	
	/**
	 * 获得EditText
	 */
	public EditText getInformation(){
		
		return information;
	}
	  
	/**
	 * 设置是否为单行显示
	 * @param isSingleLine
	 */
	public void setSingleline(boolean isSingleLine) {
		this.isSingleline = isSingleLine;
		if(information != null){
			information.setSingleLine(isSingleLine);
		}
	}
	

	
	
	
}
