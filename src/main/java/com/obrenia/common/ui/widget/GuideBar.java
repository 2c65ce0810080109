/*
 * Inflates a bar layout chosen at construction and keeps its left, right and centre views, found
 * by id, so callers can set text, background, click listener and visibility for each position. The
 * layout and the three ids come either from GuideBar styleable attributes, wrapped in a
 * GuideBarLayoutCreator, or from a creator passed in directly. Each setter works through the one
 * AQuery instance bound to this bar.
 */
package com.obrenia.common.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.obrenia.common.ui.R;

/**
 * 包含三个控件的通用导航条(左,右,中间)
 */
public class GuideBar extends RelativeLayout {

	private GuideBarLayoutCreator mLayoutCreator = null;
	private AQuery aq = null;

	private View leftView = null, rightView = null, centerView = null;

	public GuideBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Attributes are read into a creator first, so both XML constructors and the code
		// constructor share one init path.
		mLayoutCreator = getLayoutCreator(context, attrs);
		init(context, attrs, mLayoutCreator);
	}

	public GuideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mLayoutCreator = getLayoutCreator(context, attrs);
		init(context, attrs, mLayoutCreator);
	}

	public GuideBar(Context context, GuideBarLayoutCreator layoutCreator) {
		super(context);

		mLayoutCreator = layoutCreator;
		init(context, null, mLayoutCreator);
	}

	private GuideBarLayoutCreator getLayoutCreator(Context context,
			AttributeSet attrs) {
		// Missing attributes give 0. The ids are copied into final locals before recycle, so the
		// anonymous creator keeps working after the TypedArray is released.
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.GuideBar);
		final int layout = ta.getResourceId(
				R.styleable.GuideBar_guidebar_layout, 0);
		final int leftView = ta.getResourceId(
				R.styleable.GuideBar_gudiebar_left_view_id, 0);
		final int rightView = ta.getResourceId(
				R.styleable.GuideBar_gudiebar_right_view_id, 0);
		final int centerView = ta.getResourceId(
				R.styleable.GuideBar_gudiebar_center_view_id, 0);
		ta.recycle();

		GuideBarLayoutCreator layoutCreator = new GuideBarLayoutCreator() {
			@Override
			public int getRightView() {
				return rightView;
			}

			@Override
			public int getLeftView() {
				return leftView;
			}

			@Override
			public int getLayout() {
				return layout;
			}

			@Override
			public int getCenterView() {
				return centerView;
			}
		};
		return layoutCreator;
	}

	private void init(Context context, AttributeSet attrs,
			GuideBarLayoutCreator layoutCreator) {
		// The layout is inflated into this view before the three ids are looked up, so that they
		// resolve inside it.
		inflate(context, layoutCreator.getLayout(), this);
		aq = new AQuery(this);

		leftView = findViewById(layoutCreator.getLeftView());
		rightView = findViewById(layoutCreator.getRightView());
		centerView = findViewById(layoutCreator.getCenterView());
	}

	public void setLeftText(String text) {
		aq.id(leftView).text(text);
	}

	public void setRightText(String text) {
		aq.id(rightView).text(text);
	}

	public void setCenterText(String text) {
		aq.id(centerView).text(text);
	}

	public void setLeftText(int text) {
		aq.id(leftView).text(text);
	}

	public void setRightText(int text) {
		aq.id(rightView).text(text);
	}

	public void setCenterText(int text) {
		aq.id(centerView).text(text);
	}

	public void setLeftIcon(int res) {
		// Sets the view's background resource, not a compound drawable.
		aq.id(leftView).background(res);
	}

	public void setRightIcon(int res) {
		aq.id(rightView).background(res);
	}

	public void setCenterIcon(int res) {
		aq.id(centerView).background(res);
	}

	public void setOnLeftViewClickListener(View.OnClickListener l) {
		aq.id(leftView).clicked(l);
	}

	public void setOnRightViewClickListener(View.OnClickListener l) {
		aq.id(rightView).clicked(l);
	}

	public void setOnCenterViewClickListener(View.OnClickListener l) {
		aq.id(centerView).clicked(l);
	}

	public void setLeftViewVisible(boolean visible) {
		// INVISIBLE keeps the view's space, so hiding one side doesn't shift the rest of the bar's
		// layout.
		aq.id(leftView).visibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	public void setRightViewVisible(boolean visible) {
		aq.id(rightView).visibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	public void setCenterViewVisible(boolean visible) {
		aq.id(centerView).visibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Supplies resource ids: the layout from getLayout is inflated into the bar, and the other
	 * three name views inside that layout.
	 */
	public interface GuideBarLayoutCreator {
		public int getLeftView();

		public int getRightView();

		public int getCenterView();

		public int getLayout();
	}
}
