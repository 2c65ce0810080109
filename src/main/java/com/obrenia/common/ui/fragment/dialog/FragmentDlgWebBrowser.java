/*
 * Shows a web page inside a dialog by forwarding all setup to one WebBrowserHelper. The setters
 * store values in the helper, or apply them to its WebView if it is already built. onCreateView
 * gives the helper the activity context and returns the view it builds, so the page gets the
 * lifecycle, touch and gesture handling of BaseDialogFragment around it.
 */
package com.obrenia.common.ui.fragment.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrenia.common.ui.fragment.WebBrowserHelper;

public class FragmentDlgWebBrowser extends BaseDialogFragment {

	private WebBrowserHelper mHelper = null;

	public FragmentDlgWebBrowser() {
		// The helper is created in the constructor, so setters called before the dialog is shown
		// have a place to keep their values.
		mHelper = new WebBrowserHelper();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// This has to come before createView, which inflates the layout with this context.
		mHelper.setContext(getActivity());
		return mHelper.createView(savedInstanceState);
	}

	/**
	 * <p>
	 * 设置 URL
	 * 
	 * @param url
	 */
	public void setUrl(String url) {
		mHelper.setUrl(url);
	}

	/**
	 * <p>
	 * 设置布局 映射表
	 * 
	 * @param proxy
	 */
	public void setLayoutProxy(WebBrowserHelper.LayoutProxy proxy) {
		mHelper.setLayoutProxy(proxy);
	}

	/**
	 * <p>
	 * 是否运行 JavaScript 脚本
	 * 
	 * @param enable
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void setJavaScriptEnabled(boolean enable) {
		mHelper.setJavaScriptEnabled(enable);
	}

	/**
	 * <p>
	 * 添加 JavaScript 接口
	 * 
	 * @param jsInterface
	 * @param name
	 */
	public void setJavaScriptInterface(Object jsInterface, String name) {
		mHelper.setJavaScriptInterface(jsInterface, name);
	}

	/**
	 * <p>
	 * 当加载一个新Url时的响应事件
	 */
	public void setOverrideUrlLoadingListener(WebBrowserHelper.OverrideUrlLoadingListener l) {
		mHelper.setOverrideUrlLoadingListener(l);
	}

	/**
	 * <p>
	 * 当加载进度发生变化时的响应事件
	 */
	public void setOnProgressChangedListener(WebBrowserHelper.OnProgressChangedListener l) {
		mHelper.setOnProgressChangedListener(l);
	}

	/**
	 * <p>
	 * 当收到页面标题时的响应事件
	 */
	public void setOnReceiviedTitleListener(WebBrowserHelper.OnReceiviedTitleListener l) {
		mHelper.setOnReceiviedTitleListener(l);
	}
}
