/*
 * Builds a compound input row by inflating a layout that holds a container, an EditText and a
 * right-side Button, then styling all three from the Input styleable attributes. A text watcher
 * registered during init shows the button while the field has text and hides it when the field is
 * empty. The same watcher forwards each change to an optional onInputTextListener. Clicking the
 * button clears the field first, which fires the watcher, and only then calls the caller's click
 * listener. The setters keep the last sizes, margins and gravities in fields, so layout params
 * rebuilt later reuse the values that aren't being changed.
 */
package com.obrenia.common.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.obrenia.common.ui.R;
import com.obrenia.common.ui.util.SdkCompatUtils;

public class ClearableEditText extends RelativeLayout implements
		View.OnClickListener {

	/**
	 * 单行输入文本变化事件监听器
	 * 
	 */
	public interface onInputTextListener {
		/**
		 * text is the full current content, and lengChange receives its whole length rather than
		 * the size of the edit: typing c after ab gives text abc and lengChange 3.
		 */
		void onTextChange(View view, String text, int start, int before,
				int lengChange);
	}

	/**
	 * context and attrs are kept so that getAttrs can read the styled attributes after the
	 * constructor's super call.
	 */
	Context context = null;
	AttributeSet attrs = null;
	private int containerWidth = LayoutParams.MATCH_PARENT;
	private int containerHeight = LayoutParams.WRAP_CONTENT;

	private int inputWidth = LayoutParams.MATCH_PARENT;
	private int inputHeight = 80;
	private Drawable bgInputFrame = null;

	private int buttonWidth = LayoutParams.WRAP_CONTENT;

	private int buttonHeight = 80;

	/**
	 * The caller's click listener, which runs after onClick has already cleared the input.
	 */
	private View.OnClickListener btnListener = null;

	RelativeLayout rl_container = null;
	EditText input_container = null;
	Button btn_right = null;

	RelativeLayout.LayoutParams lpContainer; // 输入框父容器布局对象
	RelativeLayout.LayoutParams lpEditText; // 文本输入框布局对象
	RelativeLayout.LayoutParams lpBtn; // 输入框按钮布局对象

	private int editGravity = Gravity.LEFT; // 输入框文本位置
	private int buttonGravity = Gravity.CENTER; // 输入框按钮文本位置

	private int inputType = InputType.TYPE_CLASS_TEXT; // 输入框类型
	// 容器的边距
	int containerMarginLeft = 0;
	/**
	 * Margins are remembered so setButtonSize and setInputSize can rebuild params. The button's
	 * left margin and the edit's right margin aren't stored, so a rebuild puts 0 there.
	 */
	int btnMarginRight;
	int btnMarginTop;
	int btnMarginBottom;
	int editMarginLeft;
	int editMarginTop;
	int editMarginBottom;
	int editPaddingLeft;
	private onInputTextListener inputTextListener;

	public ClearableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		this.attrs = attrs;

		// init must run before getAttrs, because getAttrs styles the views that init looks up.
		init();
		getAttrs();

		view = this;
	}

	public void init(){
		// Inflating with this as the root attaches the layout's views directly under this
		// RelativeLayout, so the findViewById calls below find them.
		LayoutInflater.from(context).inflate(R.layout.ui_input_container, this);
		rl_container = (RelativeLayout) findViewById(R.id.input_container);

		input_container = (EditText) findViewById(R.id.input_text);

		btn_right = (Button) findViewById(R.id.input_right_btn);
		btn_right.setOnClickListener(this);

		// Field initializers execute before the constructor body, so mTextWatcher already exists
		// here and the built-in watcher is registered.
		if(mTextWatcher != null){
			input_container.addTextChangedListener(mTextWatcher);
		}
	}

	@SuppressLint("NewApi")
	public void getAttrs() {
		// Each value below falls back to its default when the attribute is missing. Dimension
		// defaults are raw pixels: InputHeight defaults to 100 px and ButtonWidth to 30 px, while
		// inputWidth's -1 equals MATCH_PARENT.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Input);

		inputWidth = (int) a.getDimension(R.styleable.Input_InputWidth, -1);
		inputHeight = (int) a.getDimension(R.styleable.Input_InputHeight, 100);

		boolean edit_gravity_center = a.getBoolean(
				R.styleable.Input_EditGravityCenter, false);
		boolean edit_gravity_top = a.getBoolean(
				R.styleable.Input_EditGravityTop, false);
		boolean edit_gravity_bottom = a.getBoolean(
				R.styleable.Input_EditGravityBottom, false);
		bgInputFrame = a.getDrawable(R.styleable.Input_InputFrameBackGround);
		String inputHint = a.getString(R.styleable.Input_InputHint);

		int eidtHintTextColor = a.getColor(R.styleable.Input_InputTextHintColor, getResources().getColor(R.color.black));
		inputType = a.getInt(R.styleable.Input_InputType,
				InputType.TYPE_CLASS_TEXT);
		editMarginLeft = (int) a.getDimension(
				R.styleable.Input_EditMarginLeft, 0);
		editMarginTop = (int) a.getDimension(R.styleable.Input_EditMarginTop, 0);

		editMarginLeft = (int) a.getDimension(
				R.styleable.Input_EditMarginLeft, 0);
		editMarginBottom = (int) a.getDimension(
				R.styleable.Input_EditMarginBottom, 0);
		editPaddingLeft = (int) a.getDimension(
				R.styleable.Input_InputPaddingLeft, 20);

		int editTextColor = a.getColor(R.styleable.Input_InputTextColor, getResources().getColor(R.color.black));
		// The 16 sp default is converted to pixels here and applied with COMPLEX_UNIT_PX below, so
		// it is scaled only once.
		float editTextSize = a.getDimension(R.styleable.Input_InputTextSize, TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));

		buttonWidth = (int) a.getDimension(
				R.styleable.Input_ButtonWidth, 30);
		buttonHeight = (int) a.getDimension(
				R.styleable.Input_ButtonHeight, 30);
		Drawable btnBackGround = a.getDrawable(R.styleable.Input_ButtonBackground);
		btnMarginRight = (int) a
				.getDimension(R.styleable.Input_ButtonMarginRight,
						30);
		btnMarginTop = (int) a.getDimension(
				R.styleable.Input_ButtonMarginTop, 0);
		btnMarginBottom = (int) a
				.getDimension(R.styleable.Input_ButtonMarginBottom, 0);

		boolean btn_gravity_center = a.getBoolean(
				R.styleable.Input_ButtonGravityCenter, false);
		boolean btn_gravity_top = a.getBoolean(
				R.styleable.Input_ButtonGravityTop, false);
		boolean btn_gravity_bottom = a.getBoolean(
				R.styleable.Input_ButtonGravityBottom, false);
		float btnTextSize = a.getDimension(R.styleable.Input_ButtonTextSize, TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
		int btnTextColor = a.getColor(R.styleable.Input_ButtonTextColor, getResources().getColor(R.color.black));
		String btnText = a.getString(R.styleable.Input_ButtonText);
		boolean isVisible = a.getBoolean(R.styleable.Input_ButtonVisible, false);

		/** 输入框布局 */
		lpEditText = new RelativeLayout.LayoutParams(inputWidth, inputHeight);
		// -1 is RelativeLayout.TRUE, which marks the rule as a boolean flag rather than an anchor
		// view id.
		lpEditText.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		lpEditText.setMargins(editMarginLeft, editMarginTop, 0,
				editMarginBottom);

		// The flags are checked in order, so when several are true the last one wins: bottom beats
		// top, which beats center.
		if (edit_gravity_center) {
			editGravity = Gravity.CENTER;
		}
		if (edit_gravity_top) {
			editGravity = Gravity.TOP;
		}
		if (edit_gravity_bottom) {
			editGravity = Gravity.BOTTOM;
		}

		// The EditText is made transparent so that the frame drawable, which is set on the
		// container, shows through.
		input_container
				.setBackgroundResource(android.R.color.transparent);
		input_container.setGravity(editGravity);
		input_container.setGravity(editGravity | Gravity.CENTER_VERTICAL);
		input_container.setLayoutParams(lpEditText);
		input_container.setInputType(inputType);

		if (bgInputFrame != null) {
			SdkCompatUtils.setViewBackground(rl_container, bgInputFrame);
		}

		input_container.setHint(inputHint);
		input_container.setHintTextColor(eidtHintTextColor);
		input_container.setPadding(editPaddingLeft, 0, 0, 0);
		input_container.setTextColor(editTextColor);
		input_container.setTextSize(TypedValue.COMPLEX_UNIT_PX, editTextSize);

		/** 输入框按钮布局 */
		lpBtn = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
		// The left margin is fixed at 0, matching the params that setButtonSize rebuilds.
		lpBtn.setMargins(0, btnMarginTop, btnMarginRight, btnMarginBottom);
		lpBtn.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		lpBtn.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

		btn_right.setLayoutParams(lpBtn);

		if (btn_gravity_center) {
			buttonGravity = Gravity.CENTER;
		}
		if (btn_gravity_top) {
			buttonGravity = Gravity.TOP;
		}
		if (btn_gravity_bottom) {
			buttonGravity = Gravity.BOTTOM;
		}

		btn_right.setGravity(buttonGravity);

		if (btnBackGround != null) {
			SdkCompatUtils.setViewBackground(btn_right, btnBackGround);

		} else {
			// Without a ButtonBackground attribute the button_false drawable is used, so the
			// button doesn't keep the theme's default background.
			btnBackGround = getResources().getDrawable(R.drawable.button_false);
			SdkCompatUtils.setViewBackground(btn_right, btnBackGround);
		}
		btn_right.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);
		btn_right.setTextColor(btnTextColor);
		btn_right.setText(btnText);
		// 是否显示按钮
		if (isVisible) {
			btn_right.setVisibility(View.VISIBLE);

		} else {
			// INVISIBLE keeps the button's space in the layout. After this, the watcher resets
			// visibility on each text change.
			btn_right.setVisibility(View.INVISIBLE);
		}
		// Recycled only after the last read, because a recycled TypedArray must not be read again.
		a.recycle();
	}

	/** 获得输入框输入内容 */
	public String getText() {
		if (input_container != null) {
			return input_container.getText().toString();
		}
		return null;
	}

	/** 设置输入框文本 */
	public void setText(String str) {
		if (input_container != null) {
			input_container.setText(str);
		}
	}

	/** 设置输入框类型 */
	public void setInputType(int type) {
		inputType = type;
		if (input_container != null) {
			input_container.setInputType(type);
		}
	}

	/** 设置输入框父容器背景 */
	public void setContainerBackGround(int resource) {
		if (rl_container != null) {
			rl_container.setBackgroundResource(resource);
		}
	}

	/** 设置输入框父容器的大小 */
	public void setContainerSize(int width, int height) {
		containerWidth = width;
		containerHeight = height;

		lpContainer = new RelativeLayout.LayoutParams(width, height);
		// Margins restart from containerMarginLeft alone, so top, right and bottom margins set
		// earlier become 0 in the new params.
		lpContainer.setMargins(containerMarginLeft, 0, 0, 0);

		if (rl_container != null) {
			rl_container.setLayoutParams(lpContainer);
		}
	}

	/** 设置输入框父容器的边距 */
	public void setContainerMagin(int left, int top, int right, int bottom) {
		containerMarginLeft = left;
		// Created lazily with the last known size, MATCH_PARENT by WRAP_CONTENT unless
		// setContainerSize ran first.
		if (lpContainer == null) {
			lpContainer = new RelativeLayout.LayoutParams(containerWidth,
					containerHeight);
		}

		lpContainer.setMargins(left, top, right, bottom);

		if (rl_container != null) {
			rl_container.setLayoutParams(lpContainer);
		}
	}

	/** 设置输入框按钮是否显示 */
	public void setButtonVisible(int visible) {
		if (btn_right != null) {
			btn_right.setVisibility(visible);
		}
	}

	/**
	 * Button visibility follows whether the field is empty; for example, deleting the last
	 * character hides the button.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int lenChange) {
			if (TextUtils.isEmpty(input_container.getText())) {
				btn_right.setVisibility(INVISIBLE);
			} else {
				btn_right.setVisibility(VISIBLE);
			}

			if (inputTextListener != null) {
				// The widget itself, not the inner EditText, is reported as the source.
				inputTextListener.onTextChange(view, s.toString(), start,
						before, (s != null ? s.toString().length() : 0));
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	private View view;

	public void setTextWatcher(TextWatcher watcher) {
		// The new watcher is added alongside the built-in one from init, so both keep firing.
		this.mTextWatcher = watcher;

		if (btn_right != null) {
			input_container.addTextChangedListener(watcher);
		}
	}

	/** 设置输入框的大小 */
	public void setInputSize(int width, int height) {
		inputWidth = width;
		inputHeight = height;

		// A fresh params object discards any right margin set through setInputMagin; left, top and
		// bottom come from the stored fields.
		lpEditText = new RelativeLayout.LayoutParams(width, height);
		lpEditText.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		lpEditText.setMargins(editMarginLeft, editMarginTop, 0,
				editMarginBottom);

		if (input_container != null) {
			input_container.setLayoutParams(lpEditText);
		}
	}

	/** 设置输入框的边距 */
	public void setInputMagin(int left, int top, int right, int bottom) {
		editMarginLeft = left;
		editMarginTop = top;
		editMarginBottom = bottom;

		// When params already exist their rules are kept and only the margins change.
		if (lpEditText == null) {
			lpEditText = new RelativeLayout.LayoutParams(inputWidth, inputHeight);
			lpEditText.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		}

		lpEditText.setMargins(left, top, right, bottom);

		if (input_container != null) {
			input_container.setLayoutParams(lpEditText);
		}
	}

	/** 输入框的背景 */
	@SuppressLint("NewApi")
	public void setInputFrameBackGround(Drawable resource) {
		// The drawables are compared by reference, so passing the same Drawable object again does
		// nothing. The frame goes on the container, not on the EditText.
		if(bgInputFrame != resource){
			bgInputFrame = resource;
			if (input_container != null) {
				SdkCompatUtils.setViewBackground(rl_container, resource);
			}
		}
	}

	/** 设置输入文本padding */
	public void setInputPadding(int left, int top, int right, int bottom) {
		// Only the left padding is remembered.
		editPaddingLeft = left;
		if (input_container != null) {
			input_container.setPadding(left, top, right, bottom);
		}
	}

	/** 设置输入框文本字体大小 */
	public void setInputTextSize(int size) {
		if (input_container != null) {
			// TextView.setTextSize(float) takes sp, unlike the pixel value used in getAttrs, so
			// passing 16 here matches the default size.
			input_container.setTextSize(size);
		}
	}

	/** 设置输入框文本字体颜色 */
	public void setInputTextColor(int color) {
		if (input_container != null) {
			input_container.setTextColor(color);
		}
	}

	/** 设置输入框提示文本 */
	public void setInputTextHint(int hint) {
		if (input_container != null) {

			// 0 isn't a valid resource id, so it clears the hint instead.
			if (hint == 0) {
				input_container.setHint("");
			} else {
				input_container.setHint(hint);
			}

		}
	}

	/** 设置输入框提示文本 */
	public void setInputTextHint(int hint,int hintTextColor) {
		if (input_container != null) {

			if (hint == 0) {
				input_container.setHint("");
			} else {
				// 0 means keep the current hint colour, so a colour value of exactly 0 can't be
				// set through this method.
				if(hintTextColor != 0){
					input_container.setHint(hint);
					input_container.setHintTextColor(hintTextColor);
				}else{
					input_container.setHint(hint);
				}
				
			}

		}
	}

	/** 设置输入框按钮的大小 */
	public void setButtonSize(int width, int height) {
		buttonWidth = width;
		buttonHeight = height;

		// Rebuilding drops any left margin from setButtonMagin, since only the right, top and
		// bottom margins are stored.
		lpBtn = new RelativeLayout.LayoutParams(width, height);
		lpBtn.setMargins(0, btnMarginTop, btnMarginRight, btnMarginBottom);
		lpBtn.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		lpBtn.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		if (btn_right != null) {
			btn_right.setLayoutParams(lpBtn);
		}

	}

	/** 设置输入框按钮的显示位置 */
	public void setButtonGravity(int gravity) {
		buttonGravity = gravity;
		if (btn_right != null) {
			btn_right.setGravity(gravity);
		}
	}

	/** 设置输入框按钮的边距 */
	public void setButtonMagin(int left, int top, int right, int bottom) {

		btnMarginRight = right;
		btnMarginTop = top;
		btnMarginBottom = bottom;

		if (lpBtn == null) {
			lpBtn = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
			lpBtn.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
			lpBtn.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		}

		lpBtn.setMargins(left, top, right, bottom);
		if (btn_right != null) {
			btn_right.setLayoutParams(lpBtn);
		}
	}

	/** 设置输入框按钮的背景 */
	public void setButtonBackground(int bg) {
		if (btn_right != null) {
			btn_right.setBackgroundResource(bg);
		}
		
	}

	/** 设置输入框按钮文字大小 */
	public void setButtonTextSize(int size) {
		if (btn_right != null) {
			// The size is in sp, as with setInputTextSize.
			btn_right.setTextSize(size);
		}
	}

	/** 设置输入框按钮的字体颜色 */
	public void setButtonTextColor(int color) {
		if (btn_right != null) {
			btn_right.setTextColor(color);
		}
	}

	/** 设置输入框按钮的文本 */
	public void setButtonText(int name) {
		if (btn_right != null) {
			// 0 leaves the current label unchanged.
			if (name != 0) {
				btn_right.setText(name);
			}
		}
	}

	/** 设置输入框按钮点击事件 */
	public void setBtnOnClickListener(View.OnClickListener l) {

		// null is ignored. This widget stays the button's listener, so clicking still empties
		// the input before l is called.
		if (l != null) {
			// Only one caller listener is kept, and a later call replaces it.
			this.btnListener = l;
			if (btn_right != null) {
				btn_right.setOnClickListener(this);
			}
		}
	}
	/** 为输入文本框增加文本变化监听 */
	public void setInputTextListener(onInputTextListener inputTextListener) {
		this.inputTextListener = inputTextListener;
	}
	@Override
	public void onClick(View v) {
		// Clearing fires the watcher first, which hides the button and reports empty text to
		// inputTextListener, before btnListener runs.
		input_container.setText(null);
		if (btnListener != null) {
			btnListener.onClick(v);
		}
	}
}
