/*
 * A RelativeLayout compound control that inflates an input layout holding a single-line EditText
 * plus a Button and a TextView on the right. It styles these children from XML attributes and
 * exposes setters to change them later. The constructor runs init, which inflates the layout and
 * looks up the child views, before getAttrs, which needs those views to apply the attributes; in
 * the other order the fields would still be null. The Button and the TextView share one
 * LayoutParams, gravity, background, text and click listener, and setButtonVisible shows exactly
 * one of them. Size and margin setters keep values in fields and rebuild the LayoutParams from
 * them.
 */
package com.obrenia.common.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrenia.common.ui.R;

/**
 * <pre>
 * 作用：基础控件---EditView和ButtonView的组合控件的
 *  
 * 使用场景：应用到图文控件中，作为
 *          1、编辑段落文字+提交按钮
 *          2、字体项目编辑栏
 * </pre>
 */
public class ButtonEditText extends RelativeLayout {

    EditText input_container;
    RelativeLayout rl_container;
    Button btn_right;
    TextView tv_right;
    Context context;
    /**
     * Holds the last value passed to setButtonVisible.
     */
    boolean Visibility = true;
    private int containerWidth = LayoutParams.MATCH_PARENT;
    private int containerHeight = LayoutParams.WRAP_CONTENT;
    private int inputWidth = LayoutParams.MATCH_PARENT;
    /**
     * Sizes are in pixels or LayoutParams constants; getAttrs overwrites the input and button
     * values from attributes, so these 80 px defaults hold only until it runs.
     */
    private int inputHeight = 80;
    private int buttonWidth = LayoutParams.WRAP_CONTENT;
    private int buttonHeight = 80;
    private OnClickListener btnListener = null;

    private int editGravity = Gravity.LEFT;
    private int buttonGravity = Gravity.CENTER;
    private int inputType = InputType.TYPE_CLASS_TEXT;

    /**
     * Resource id of the background drawn on rl_container; 0 when the attribute is absent.
     */
    private int bgInputFrame;
    /**
     * Margins and the left padding are kept in fields so that setInputSize and setButtonSize can
     * rebuild LayoutParams with the current margins.
     */
    int editMarginLeft;
    int editMarginTop;
    int editMarginBottom;
    int btnMarginTop;
    int btnMarginBottom;
    int btnMarginRight;
    int containerMarginLeft;
    int editPaddingLeft;
    /**
     * The last LayoutParams built for each part; margin setters reuse them when present, or else
     * create them from the stored sizes.
     */
    RelativeLayout.LayoutParams lpEditText;
    RelativeLayout.LayoutParams lpBtn;
    RelativeLayout.LayoutParams lpContainer;

    /**
     * 文本监听器，用于即时跟踪  input_container 变化
     */
    TextWatcher mTextWatcher = new TextWatcher() {

        // The default watcher does nothing; init registers it, and setTextWatcher adds further
        // watchers alongside it rather than replacing it, since addTextChangedListener keeps a
        // list.
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * 初始化
     *
     * 1、Context上下文环境
     * 2、AttributeSet，属性读取接口，读取对应的xml属性
     */
    public ButtonEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Kept in a field because getAttrs takes no parameters and reads the attributes from here.
        this.attrs = attrs;
        init();
        getAttrs();
    }

    AttributeSet attrs;

    /**
     * <pre>
     * 作用：初始化
     *
     * </pre>
     *
     */
    public void init() {
        // Inflating with this as the root attaches the layout's views to this control, so the
        // findViewById calls below search the new children.
        LayoutInflater.from(context).inflate(R.layout.ui_input_container, this);
        this.rl_container = (RelativeLayout) this.findViewById(R.id.input_container);
        this.input_container = (EditText) this.findViewById(R.id.input_text);
        this.btn_right = (Button) this.findViewById(R.id.input_right_btn);
        this.tv_right = (TextView) this.findViewById(R.id.input_right_tv);
        input_container.setSingleLine();
        // During construction btnListener is still null, so click listeners reach the views only
        // through setBtnOnClickListener.
        if (null != btnListener) {
            btn_right.setOnClickListener(btnListener);
            tv_right.setOnClickListener(btnListener);
        }
        if (null != mTextWatcher) {
            input_container.addTextChangedListener(mTextWatcher);
        }

    }

    /**
     * <pre>
     * 作用：获取属性attrs
     *    从context获取xml的Input属性信息
     * </pre>
     *
     */
    public void getAttrs() {
        // Values are fetched by numeric index, so each index must keep matching the position of
        // its attribute in the Input styleable declaration.
        TypedArray input = context.obtainStyledAttributes(attrs, R.styleable.Input);
        // Black is the fallback for every color attribute read below.
        int black = context.getResources().getColor(R.color.black);
        // edit
        int editWidth = (int) input.getDimension(1, LayoutParams.MATCH_PARENT);
        inputWidth = editWidth;
        // Dimension defaults here are raw pixel counts, e.g. a 100 px input height, whereas the 18
        // sp text size defaults are converted to pixels with the display metrics.
        int editHeight = (int) input.getDimension(2, 100);
        inputHeight = editHeight;
        this.inputType = input.getInt(0, InputType.TYPE_CLASS_TEXT);
        boolean editGravityCenter = input.getBoolean(17, false);
        boolean editGravityTop = input.getBoolean(18, false);
        boolean editGravityBottom = input.getBoolean(19, false);
        // With no attribute this is 0, and setBackgroundResource(0) on rl_container then clears
        // its background.
        this.bgInputFrame = input.getResourceId(3, 0);
        // getString returns null when the attribute is absent, which leaves the hint empty.
        String editHint = input.getString(4);
        int eidtHintTextColor = input.getColor(5, black);
        editMarginLeft = (int) input.getDimension(6, 0);
        editMarginTop = (int) input.getDimension(7, 0);
        editMarginLeft = (int) input.getDimension(6, 0);
        editMarginBottom = (int) input.getDimension(8, 0);
        editPaddingLeft = (int) input.getDimension(9, 20);
        int editTextColor = input.getColor(13, black);
        float editTextSize = input.getDimension(20, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                context.getResources().getDisplayMetrics()));

        // btn
        int btnWidth = (int) input.getDimension(21, LayoutParams.WRAP_CONTENT);
        buttonWidth = btnWidth;
        int btnHeight = (int) input.getDimension(22, 32);
        buttonHeight = btnHeight;
        int btnBackGround = input.getResourceId(29, 0);
        // The right margin defaults to 30 px; the top and bottom margins default to 0.
        btnMarginRight = (int) input.getDimension(24, 30);
        btnMarginTop = (int) input.getDimension(23, 0);
        btnMarginBottom = (int) input.getDimension(25, 0);
        boolean buttonGravityCenter = input.getBoolean(14, false);
        boolean buttonGravityTop = input.getBoolean(15, false);
        boolean buttonGravityBottom = input.getBoolean(16, false);

        float btnTextSize = input.getDimension(26, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                context.getResources().getDisplayMetrics()));
        int btnTextColor = input.getColor(27, black);
        String btnText = input.getString(28);

        // By default the Button is visible and the TextView is gone.
        boolean isBtnVisible = input.getBoolean(30, true);

        boolean isTVVisible = input.getBoolean(31, false);

        // edit widget

        lpEditText = new RelativeLayout.LayoutParams(inputWidth, inputHeight);
        /** 垂直居中对齐 **/
        lpEditText.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        // Only the left, top and bottom margins come from attributes; the right margin is fixed at
        // 0.
        lpEditText.setMargins(editMarginLeft, editMarginTop, 0, editMarginBottom);

        // When several gravity flags are true, the last check wins: bottom beats top, and top
        // beats center.
        if (editGravityCenter) {
            editGravity = Gravity.CENTER;
        }

        if (editGravityTop) {
            editGravity = Gravity.TOP;
        }

        if (editGravityBottom) {
            editGravity = Gravity.BOTTOM;
        }

        input_container.setGravity(editGravity);
        // This call replaces the previous one, so CENTER_VERTICAL is always added; e.g. with only
        // the top flag the text gets TOP | CENTER_VERTICAL.
        input_container.setGravity(editGravity | Gravity.CENTER_VERTICAL);
        input_container.setLayoutParams(lpEditText);
        input_container.setInputType(inputType);
        // a background on the EditText would cover bgInputFrame, so make it transparent
        input_container.setBackgroundResource(android.R.color.transparent);
        rl_container.setBackgroundResource(bgInputFrame);
        input_container.setHint(editHint);
        input_container.setHintTextColor(eidtHintTextColor);
        // Only the left padding is configurable; the other three sides become 0, overriding the
        // EditText's default padding.
        input_container.setPadding(editPaddingLeft, 0, 0, 0);
        input_container.setTextColor(editTextColor);
        // getDimension already returns pixels, so the PX unit keeps the size from being scaled a
        // second time.
        input_container.setTextSize(TypedValue.COMPLEX_UNIT_PX, editTextSize);

        // Button

        lpBtn = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
        lpBtn.setMargins(0, btnMarginTop, btnMarginRight, btnMarginBottom);
        lpBtn.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        lpBtn.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // Both views receive the same LayoutParams instance, so they always share size, margins
        // and placement rules.
        btn_right.setLayoutParams(lpBtn);
        tv_right.setLayoutParams(lpBtn);

        if (buttonGravityCenter) {
            buttonGravity = Gravity.CENTER;
        }
        if (buttonGravityTop) {
            buttonGravity = Gravity.TOP;
        }
        if (buttonGravityBottom) {
            buttonGravity = Gravity.BOTTOM;
        }
        btn_right.setGravity(buttonGravity);
        tv_right.setGravity(buttonGravity);
        // 0 means the attribute was absent, in which case both views keep the backgrounds from the
        // inflated layout.
        if (0 != btnBackGround) {
            btn_right.setBackgroundResource(btnBackGround);
            tv_right.setBackgroundResource(btnBackGround);
        }

        btn_right.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);
        tv_right.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);
        btn_right.setTextColor(btnTextColor);
        tv_right.setTextColor(btnTextColor);
        // btnText is null when the attribute is absent, which leaves both views without text.
        btn_right.setText(btnText);
        tv_right.setText(btnText);

        // Each view's visibility comes from its own attribute, so both or neither may show here;
        // setButtonVisible later shows exactly one of them.
        if (isBtnVisible == true) {
            btn_right.setVisibility(View.VISIBLE);
        } else {
            btn_right.setVisibility(View.GONE);
        }

        if (isTVVisible == true) {
            tv_right.setVisibility(View.VISIBLE);
        } else {
            tv_right.setVisibility(View.GONE);
        }
        /** 终止该 TypedArray 的使用 **/
        input.recycle();
    }

    /**
     * 获取输入框的文本内容，input_container 为空时返回 null
     *
     * @return 输入框的文本
     */
    public String getText() {
        // The EditText returns an Editable, so toString yields the raw text, not trimmed as it is
        // in getEditText.
        return (null == input_container) ? null : input_container.getText().toString();
    }

    /**
     * 设置文本内容
     *
     * @param val 文本内容
     */
    public void setText(String val) {
        if (input_container != null) {
            input_container.setText(val);
        }
    }

    /**
     * 设置输入框的输入类型
     *
     * @param inputType 输入类型
     */
    public void setInputType(int inputType) {
        // The value is stored as well as applied to input_container.
        this.inputType = inputType;

        if (input_container != null) {
            input_container.setInputType(inputType);
        }
    }

    /**
     * 设置容器背景
     *
     * @param valResId 容器背景值
     */
    public void setContainerBackGround(int valResId) {
        // Takes a drawable or color resource id, not a color value.
        if (rl_container != null) {
            rl_container.setBackgroundResource(valResId);
        }
    }

    /**
     * 设置容器大小
     *
     * @param val_width  容器宽
     * @param val_height 容器高
     */
    public void setContainerSize(int val_width, int val_height) {
        // The new params carry only the stored left margin, so top, right and bottom container
        // margins set earlier are reset to 0.
        this.containerWidth = val_width;
        this.containerHeight = val_height;
        this.lpContainer = new RelativeLayout.LayoutParams(val_width, val_height);
        lpContainer.setMargins(containerMarginLeft, 0, 0, 0);
        if (rl_container != null) {
            rl_container.setLayoutParams(lpContainer);
        }
    }

    /**
     * 设置容器的边界大小
     *
     * @param val_left   左边界
     * @param val_top    上边界
     * @param val_right  右边界
     * @param val_bottom 下边界
     */
    public void setContainerMagin(int val_left, int val_top, int val_right, int val_bottom) {
        // Only the left margin is remembered, for setContainerSize; existing params are reused so
        // that the container size they hold is kept.
        containerMarginLeft = val_left;
        if (null == lpContainer) {
            lpContainer = new RelativeLayout.LayoutParams(containerWidth, containerHeight);
        }
        lpContainer.setMargins(val_left, val_top, val_right, val_bottom);
        if (rl_container != null) {
            rl_container.setLayoutParams(lpContainer);
        }
    }

    /**
     * 设置按钮是否可见
     *
     * @param isVisible TRUE是可见的，FALSE对应为隐藏
     */
    public void setButtonVisible(Boolean isVisible) {

        // isVisible must not be null, since it is unboxed here and in the check below.
        this.Visibility = isVisible;
        // true shows the Button and hides the TextView; false does the reverse.
        if (isVisible) {
            btn_right.setVisibility(View.VISIBLE);
            tv_right.setVisibility(View.GONE);
        } else {
            btn_right.setVisibility(View.GONE);
            tv_right.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 输入框变化的监听器
     *
     * @param val 文本输入框变化监听器业务
     */
    public void setTextWatcher(TextWatcher val) {
        // The field is assigned before the check, and the watcher is added on top of the default
        // one and any earlier one.
        this.mTextWatcher = val;
        if (btn_right == null || tv_right == null) {
            return;
        }
        this.input_container.addTextChangedListener(mTextWatcher);
    }

    /**
     * 设置输入框大小
     *
     * @param val_w 输入框宽
     * @param val_h 输入框高
     */
    public void setInputSize(int val_w, int val_h) {
        this.inputWidth = val_w;
        this.inputHeight = val_h;
        // The params are rebuilt from the stored margins with a right margin of 0, so a right
        // margin set through setInputMagin is dropped.
        this.lpEditText = new RelativeLayout.LayoutParams(val_w, val_h);
        lpEditText.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        lpEditText.setMargins(editMarginLeft, editMarginTop, 0, editMarginBottom);
        if (input_container != null) {
            input_container.setLayoutParams(lpEditText);
        }
    }

    /**
     * 设置输入框的边界大小
     *
     * @param val_left   左边界
     * @param val_top    上边界
     * @param val_right  右边界
     * @param val_bottom 下边界
     */
    public void setInputMagin(int val_left, int val_top, int val_right, int val_bottom) {
        // Left, top and bottom are stored for setInputSize; the right margin is applied only to
        // the current params.
        editMarginLeft = val_left;
        editMarginTop = val_top;
        editMarginBottom = val_bottom;
        // Reusing lpEditText when it exists keeps its size and vertical-centre rule.
        if (null == lpEditText) {
            lpEditText = new RelativeLayout.LayoutParams(inputWidth, inputHeight);
            lpEditText.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        }
        lpEditText.setMargins(val_left, val_top, val_right, val_bottom);
        if (input_container != null) {
            input_container.setLayoutParams(lpEditText);
        }
    }

    /**
     * 设置输入框背景
     *
     * @param val 输入框资源ID
     */
    public void setInputFrameBackGround(int val) {
        // Nothing happens when the id equals the stored one.
        if (this.bgInputFrame != val) {
            this.bgInputFrame = val;
            if (null != input_container) {
                input_container.setBackgroundResource(val);
            }
        }

    }

    /**
     * 设置输入框边距属性
     *
     * @param val_left   左
     * @param val_top    上
     * @param val_right  右
     * @param val_bottom 底
     */
    public void setInputPadding(int val_left, int val_top, int val_right, int val_bottom) {
        // Only the left padding is remembered in a field; all four values are applied.
        editPaddingLeft = val_left;
        if (input_container != null) {
            input_container.setPadding(val_left, val_top, val_right, val_bottom);
        }
    }

    /**
     * 设置输入框文字大小
     *
     * @param val 文字大小
     */
    public void setInputTextSize(int val) {

        if (input_container != null) {
            // setTextSize(float) takes sp units, unlike getAttrs, which sets text sizes in pixels.
            input_container.setTextSize(val);
        }

    }

    /**
     * 设置输入框文字颜色
     *
     * @param val_res 文字颜色
     */
    public void setInputTextColor(int val_res) {
        if (input_container != null) {
            input_container.setTextColor(val_res);
        }
    }

    /**
     * 设置输入框提示文字
     *
     * @param val_res 提示文字
     */
    public void setInputTextHint(int val_res) {
        if (input_container != null) {
            // A 0 id clears the hint, since 0 is not a valid string resource to look up.
            if (val_res == 0) {
                input_container.setHint("");
            } else {
                input_container.setHint(val_res);
            }
        }
    }

    /**
     * 设置输入框提示文字，同时设置提示文字颜色
     *
     * @param val_res      提示文字
     * @param textColorRes 提示文字颜色
     */
    public void setInputTextHint(int val_res, int textColorRes) {
        if (input_container != null) {
            if (val_res == 0) {
                input_container.setHint("");
            } else if (textColorRes != 0) {
                input_container.setHint(val_res);
                input_container.setHintTextColor(textColorRes);
            } else {
                input_container.setHint(val_res);
            }
        }
    }

    /**
     * 设置按钮大小
     *
     * @param val_w 按钮宽
     * @param val_h 按钮高
     */
    public void setButtonSize(int val_w, int val_h) {
        buttonWidth = val_w;
        buttonHeight = val_h;
        // The rebuilt params take the stored top, right and bottom margins with a left margin of
        // 0.
        lpBtn = new RelativeLayout.LayoutParams(val_w, val_h);
        lpBtn.setMargins(0, btnMarginTop, btnMarginRight, btnMarginBottom);
        lpBtn.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        lpBtn.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // lpBtn is stored even when the views are missing, so setButtonMagin can reuse it later.
        if (btn_right == null || tv_right == null) {
            return;
        }
        btn_right.setLayoutParams(lpBtn);
        tv_right.setLayoutParams(lpBtn);
    }

    /**
     * 设置按钮文字的对齐方式
     *
     * @param val 重力参数
     */
    public void setButtonGravity(int val) {
        buttonGravity = val;
        if (btn_right == null || tv_right == null) {
            return;
        }
        btn_right.setGravity(val);
        tv_right.setGravity(val);
    }

    /**
     * 设置按钮的边界大小
     *
     * @param val_left   左边界
     * @param val_top    上边界
     * @param val_right  右边界
     * @param val_bottom 下边界
     */
    public void setButtonMagin(int val_left, int val_top, int val_right, int val_bottom) {

        // The left margin is not stored, so a later setButtonSize rebuilds the params with a left
        // margin of 0.
        btnMarginRight = val_right;
        btnMarginTop = val_top;
        btnMarginBottom = val_bottom;
        // Reusing lpBtn when it exists keeps its size and rules; otherwise new params are built
        // from the stored size.
        if (null == lpBtn) {
            lpBtn = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
            lpBtn.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            lpBtn.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        }
        lpBtn.setMargins(val_left, val_top, val_right, val_bottom);
        if (btn_right == null || tv_right == null) {
            return;
        }
        // Both views are given the same params again so the new margins take effect on each.
        tv_right.setLayoutParams(lpBtn);

        btn_right.setLayoutParams(lpBtn);

    }

    /**
     * 设置按钮背景
     *
     * @param val_res 按钮背景
     */
    public void setButtonBackground(int val_res) {
        // The same resource goes to both views so they look alike whichever of them is visible.
        if (btn_right == null || tv_right == null) {
            return;
        }
        tv_right.setBackgroundResource(val_res);
        btn_right.setBackgroundResource(val_res);
    }

    /**
     * 设置按钮文字大小
     *
     * @param val 按钮文字大小
     */
    public void setButtonTextSize(int val) {
        if (btn_right == null || tv_right == null) {
            return;
        }
        // setTextSize(float) takes sp units, unlike the pixel sizes applied in getAttrs.
        btn_right.setTextSize(val);
        tv_right.setTextSize(val);
    }

    /**
     * 设置按钮文字颜色
     *
     * @param val 按钮文字颜色
     */
    public void setButtonTextColor(int val) {
        if (btn_right == null || tv_right == null) {
            return;
        }
        btn_right.setTextColor(val);
        tv_right.setTextColor(val);
    }

    /**
     * 设置控件按钮文字
     *
     * @param val 控件按钮文字
     */
    public void setButtonText(int val) {
        if (btn_right == null) {
            return;
        }
        // A 0 id is ignored instead of clearing the text, since 0 is not a valid string resource.
        if (val == 0) {
            return;
        }
        if (tv_right == null) {
            return;
        }
        btn_right.setText(val);
        tv_right.setText(val);
    }

    /**
     * 设置按钮点击监听器
     *
     * @param listener 按钮点击监听器
     */
    public void setBtnOnClickListener(OnClickListener listener) {
        // A null listener is ignored, so this method cannot remove a listener that is already set.
        if (listener != null) {
            this.btnListener = listener;
            if (btn_right == null || tv_right == null) {
                return;
            }
            btn_right.setOnClickListener(listener);
            tv_right.setOnClickListener(listener);
        }

    }

    /**
     * 获取文本输入框的文字（去除首尾空白）
     *
     * @return 文本框的文字
     */
    public String getEditText() {
        // Surrounding whitespace is trimmed, e.g. "  ab " gives "ab".
        return input_container.getText() != null ? input_container.getText().toString().trim() : null;
    }
}
