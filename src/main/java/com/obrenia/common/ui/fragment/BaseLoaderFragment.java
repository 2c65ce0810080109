/*
 * Builds its view from one layout that holds two containers, one for content and one for a loader,
 * both filled by subclass factory methods during onCreateView. showLoader hides or shows only the
 * loader container and leaves the content container untouched. Loader text and progress reach the
 * loader only when it is a LoaderView.
 */
package com.obrenia.common.ui.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obrenia.common.ui.R;
import com.obrenia.common.ui.widget.LoaderView;

/**
 * 数据加载Fragment
 */
abstract public class BaseLoaderFragment extends BaseFragment {
	/** 内容view的容器 */
	private LinearLayout contentContainer = null;
	/** Loader view的容器 */
	private LinearLayout loaderContainer = null;

	/** 如果loader是LoaderView, 这里有个拷贝 */
	private LoaderView loader = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		/** 内容和Loader的容器 */
		View frame = View.inflate(getActivity(),
				R.layout.fragment_data_loader, null);
		// Both containers are looked up by id in the inflated frame; the casts assume they are
		// LinearLayouts.
		contentContainer = (LinearLayout) frame
				.findViewById(R.id.content_container);
		loaderContainer = (LinearLayout) frame
				.findViewById(R.id.loader_container);

		/** 内容 */
		{
			// Subclasses build the content first, then the loader. A null result leaves that
			// container empty.
			View content = createContentView(inflater, container,
					savedInstanceState);

			setContentView(content);
		}

		/** loader */
		{
			View loader = createLoaderView(inflater, container,
					savedInstanceState);

			setLoaderView(loader);
		}

		return frame;
	}

	/** 设定内容view */
	private void setContentView(View v) {
		if (contentContainer != null && v != null) {
			contentContainer.removeAllViews();
			contentContainer.addView(v);
			// After addView the LinearLayout has given the child layout params, so lp is not null
			// here. Both sizes are then forced to fill the container.
			ViewGroup.LayoutParams lp = v.getLayoutParams();
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
			v.setLayoutParams(lp);
		}
	}

	private void setLoaderView(View v) {
		if (loaderContainer != null && v != null) {
			if (v instanceof LoaderView) {
				// Only a LoaderView is kept, so setLoaderText and setProgress do nothing for any
				// other kind of loader view.
				loader = (LoaderView) v;
			}
			loaderContainer.removeAllViews();
			loaderContainer.addView(v);
			ViewGroup.LayoutParams lp = v.getLayoutParams();
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
			v.setLayoutParams(lp);
		}
	}

	/** 创建内容 */
	abstract protected View createContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState);

	/** 创建loader */
	abstract protected View createLoaderView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState);

	/**
	 * 显示或隐藏加载器
	 * */
	public void showLoader(boolean bShow) {
		if (loaderContainer != null) {
			// GONE, not INVISIBLE, so the hidden loader container takes no layout space.
			loaderContainer.setVisibility(bShow ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 加载进度文本
	 * <p>
	 * 仅当loader是LoaderView时有效
	 */
	public void setLoaderText(String text) {
		if (loader != null) {
			loader.setLoaderText(text);
		}
	}

	/**
	 * 加载进度
	 * <p>
	 * 仅当loader是LoaderView时有效
	 */
	public void setProgress(int progress) {
		if (loader != null) {
			loader.setProgress(progress);
		}
	}

	/**
	 * 获取内容view<br>
	 * 不过不建议轻易调用,因为它无法反映出是否加载完毕;有多个view的时候也不易处理
	 */
	public View getContentView() {
		// Needs onCreateView to have run, because contentContainer is null before then. Returns
		// only the first child, which setContentView makes the sole one.
		return contentContainer.getChildCount() > 0 ? contentContainer
				.getChildAt(0) : null;
	}

	/**
	 * 获取loader
	 * <p>
	 * 不过不建议轻易调用,因为它无法反映出是否加载完毕
	 */
	public View getLoaderView() {
		return loaderContainer.getChildCount() > 0 ? loaderContainer
				.getChildAt(0) : null;
	}

	// --------------------------
	/**
	 * 处理back按钮 或者 主动发出back按钮事件（last Fragment的按键事件可能被吃掉）
	 * */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The default returns false and handles no key; subclasses override it to react.
		return false;
	}
	// --------------------------

}
