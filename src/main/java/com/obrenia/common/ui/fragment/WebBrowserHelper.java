/*
 * Builds a WebView page from a layout and applies stored settings to it. Setters may run before or
 * after createView: each one stores its value, and those that affect the view also apply it at
 * once if the WebView already exists. createView then applies every stored value when it builds
 * the view. setContext has to come before createView, since inflation uses that context. The event
 * callbacks read the listener fields each time an event arrives, so a listener set after
 * createView still takes effect.
 */
package com.obrenia.common.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obrenia.common.ui.R;

public class WebBrowserHelper {

	private Context mContext = null;

	// 布局映射
	private LayoutProxy mLayout = null;

	private WebView wv = null;
	private String url = "";
	private boolean bJavaScript = true;

	// JavaScript 接口绑定
	private Object jsInterface = null;
	private String jsInterfaceName = null;

	// 监听器
	private OverrideUrlLoadingListener lOverrideUrl = null;
	private OnProgressChangedListener lProgressChanged = null;
	private OnReceiviedTitleListener lReceiviedTitle = null;

	@SuppressLint("SetJavaScriptEnabled")
	public View createView(Bundle savedInstanceState) {

		// Without a caller-supplied proxy, the library's own fragment_web layout and its wv view
		// are used.
		if (mLayout == null) {
			mLayout = new LayoutProxy() {

				@Override
				public int getWebView() {
					return R.id.wv;
				}

				@Override
				public int getLayout() {
					return R.layout.fragment_web;
				}
			};
		}

		View contentView = View.inflate(mContext, mLayout.getLayout(), null);
		wv = (WebView) contentView.findViewById(mLayout.getWebView());
		wv.loadUrl(url);
		wv.getSettings().setJavaScriptEnabled(bJavaScript);
		// If the listener returns true, the WebView does not load the URL itself; with no
		// listener, the WebViewClient default decides.
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return lOverrideUrl != null ? lOverrideUrl.shouldOverrideUrlLoading(view, url)
						: super.shouldOverrideUrlLoading(view, url);
			}
		});
		wv.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);

				if (lProgressChanged != null) {
					lProgressChanged.onProgressChanged(view, newProgress);
				}
			}

			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);

				if (lReceiviedTitle != null) {
					lReceiviedTitle.onReceivedTitle(view, title);
				}
			}
		});
		wv.addJavascriptInterface(jsInterface, jsInterfaceName);
		return contentView;
	}

	/**
	 * <p>
	 * 设置 Context
	 * 
	 * @param context
	 */
	public void setContext(Context context) {
		mContext = context;
	}

	/**
	 * <p>
	 * 设置 URL
	 * 
	 * @param url
	 */
	public void setUrl(String url) {
		// The URL is stored for a later createView, and it is loaded straight away if the WebView
		// already exists.
		this.url = url;
		if (null != wv) {
			wv.loadUrl(this.url);
		}
	}

	/**
	 * <p>
	 * 设置布局映射表
	 * 
	 * @param proxy
	 */
	public void setLayoutProxy(LayoutProxy proxy) {
		mLayout = proxy;
	}

	/**
	 * <p>
	 * 是否运行 JavaScript 脚本
	 * 
	 * @param enable
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void setJavaScriptEnabled(boolean enable) {
		bJavaScript = enable;
		if (null != wv) {
			wv.getSettings().setJavaScriptEnabled(bJavaScript);
		}
	}

	/**
	 * <p>
	 * 添加 JavaScript 接口
	 * 
	 * @param jsInterface
	 * @param name
	 */
	public void setJavaScriptInterface(Object jsInterface, String name) {
		// The pair is kept so that createView can register it on a view built later.
		this.jsInterface = jsInterface;
		this.jsInterfaceName = name;
		if (null != wv) {
			wv.addJavascriptInterface(this.jsInterface, this.jsInterfaceName);
		}
	}

	/**
	 * <p>
	 * 当加载一个新Url时的响应事件
	 */
	public void setOverrideUrlLoadingListener(OverrideUrlLoadingListener l) {
		// This only stores the listener; the WebViewClient installed in createView looks the field
		// up on each navigation.
		lOverrideUrl = l;
	}

	/**
	 * <p>
	 * 当加载进度发生变化时的响应事件
	 */
	public void setOnProgressChangedListener(OnProgressChangedListener l) {
		lProgressChanged = l;
	}

	/**
	 * <p>
	 * 当收到页面标题时的响应事件
	 */
	public void setOnReceiviedTitleListener(OnReceiviedTitleListener l) {
		lReceiviedTitle = l;
	}

	/**
	 * <p>
	 * 设置页面布局映射接口
	 */
	public static interface LayoutProxy {
		/**
		 * Lets a caller supply its own layout: getLayout gives the layout resource to inflate, and
		 * getWebView gives the id of the WebView inside it.
		 */
		public int getLayout();

		public int getWebView();
	}

	/**
	 * <p>
	 * 当进度发生变化时的消息响应
	 */
	public static interface OnProgressChangedListener {

		/**
		 * <p>
		 * 加载进度发生变化时的消息响应
		 * 
		 * @param view
		 * @param newProgress
		 */
		public void onProgressChanged(WebView view, int newProgress);

	}

	/**
	 * <p>
	 * 当收到页面标题时的消息响应
	 */
	public static interface OnReceiviedTitleListener {

		/**
		 * <p>
		 * 收到页面标题时的消息响应
		 * 
		 * @param view
		 * @param title
		 */
		public void onReceivedTitle(WebView view, String title);

	}

	/**
	 * <p>
	 * 当加载一个新的url地址时的消息响应
	 */
	public static interface OverrideUrlLoadingListener {

		/**
		 * <p>
		 * 当加载一个新的url地址时的消息响应
		 * 
		 * @param view
		 * @param url
		 * @return 返回true表示拦截并中断处理
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url);

	}
}
