/*
 * Shows and hides a single View, running an optional Animation for each direction and setting its
 * visibility from animation callbacks. Animations come either as anim resource ids, loaded with
 * the stored context, or as ready Animation objects; both paths end in initAinmation, which
 * attaches the listeners. The context must be set before resource ids are loaded, so the view
 * constructors assign it before calling setAnimation. When a direction has no animation, show and
 * hide set the visibility directly.
 */
package com.obrenia.common.ui.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * <pre>
 * 作用：
 *      View的动画效果帮助器，对于指定的View，提供简单的动画效果处理.
 * ViewAnimationController 加载Anim资源动画，控制View的 show/hide
 * </pre>
 */
public class ViewAnimationController {

	private Context context = null;
	private View view = null;
	private Animation animShow = null;
	private Animation animHide = null;

	/**
	 * With this constructor no view or animation is set, so show and hide do nothing until setView
	 * and setAnimation are called.
	 */
	public ViewAnimationController(Context context) {
		this.context = context;
	}

	public ViewAnimationController(View view, int animateShow, int animateHide) {
		setView(view);
		this.context = view.getContext();
		setAnimation(animateShow, animateHide);
	}

	public ViewAnimationController(View view, Animation animShow, Animation animHide) {
		setView(view);
		this.context = view.getContext();
		setAnimation(animShow, animHide);
	}

	public void setView(View view) {
		this.view = view;
	}

	/**
	 * <pre>
	 * 设置ViewAnimationController 加载Anim资源动画
	 * </pre>
	 *
	 * @param animateShow
	 *            动画显示
	 * @param animateHide
	 *            动画隐藏
	 */
	public void setAnimation(int animateShow, int animateHide) {
		this.animShow = AnimationUtils.loadAnimation(context, animateShow);
		this.animHide = AnimationUtils.loadAnimation(context, animateHide);
		initAinmation();
	}

	public void setAnimation(Animation animShow, Animation animHide) {
		this.animShow = animShow;
		this.animHide = animHide;
		initAinmation();
	}

	/**
	 * <pre>
	 * 初始化动画
	 * </pre>
	 */
	protected void initAinmation() {
		// setAnimationListener replaces any listener the Animation already carried, so passing in
		// shared Animation objects rebinds them to this controller's view.
		if (null != animShow) {
			/** 添加监听 **/
			animShow.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					if (null != view) {
						view.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {

				}
			});
		}
		if (null != animHide) {
			// The hide animation makes the view visible as it starts, so the animation can be seen
			// playing, and sets it INVISIBLE only when it ends.
			animHide.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					if (null != view) {
						view.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (null != view) {
						view.setVisibility(View.INVISIBLE);
					}
				}
			});
		}
	}

	/**
	 * <pre>
	 * 如果 【动画显示】不为空，开启动画显示视图，否则直接显示视图
	 * </pre>
	 */
	public void show() {
		if (null != view) {
			if (null != animShow) {
				view.startAnimation(animShow);
			} else {
				view.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * <pre>
	 * 说明：
	 *   如果 【动画隐藏】不为空，开启动画隐藏视图，否则直接隐藏视图
	 * </pre>
	 */
	public void hide() {
		if (null != view) {
			if (null != animHide) {
				view.startAnimation(animHide);
			} else {
				view.setVisibility(View.INVISIBLE);
			}

		}
	}

	/**
	 * <pre>
	 * 作用：
	 *      判断是否展示
	 * 展示为TRUE，不展示（View为空或INVISIBLE）为FALSE
	 * </pre>
	 *
	 * @return 是否展示状态（展示：TRUE；不展示：FALSE）
	 */
	public boolean isShowing() {
		// Only INVISIBLE is compared, which is the value hide sets; any other visibility value
		// counts as showing.
		if ((null != view) && (View.INVISIBLE != view.getVisibility())) {
			return true;
		} else {
			return false;
		}
	}
}
