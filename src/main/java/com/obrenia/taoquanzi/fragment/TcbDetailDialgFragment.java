/*
 * Shows one news item full-screen in a progress web view, with a bottom share menu and a back
 * button on a guide bar. The url and item come from a constructor, setUrl or setTcbNews before the
 * fragment is shown, and are carried across recreation through the saved-state bundle.
 * onCreateView builds the share dialog, wires the bar and loads the page with a hashed token
 * appended. The page can call back through a JavaScript bridge, which replies with the user id
 * read from the settings database at the end of onCreateView.
 */
package com.obrenia.taoquanzi.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.util.EncryptUtils;
import com.android.util.MLog;
import com.google.gson.Gson;
import com.obrenia.common.ui.dialog.BottomDialogBuilder;
import com.obrenia.common.ui.fragment.dialog.BaseDialogFragment;
import com.obrenia.common.ui.widget.GuideBar;
import com.obrenia.db.data.DbSetting;
import com.obrenia.db.helper.SettingsDbHelper;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.data.TcbNewsList;
import com.obrenia.taoquanzi.utils.AddShareAndCollect;
import com.obrenia.taoquanzi.utils.SharePreferenceUtils;
import com.obrenia.taoquanzi.widget.ProgressWebView;
import com.obrenia.taoquanzi.widget.ShareWeChat;

@SuppressLint("ValidFragment")
public class TcbDetailDialgFragment extends BaseDialogFragment {
	private GuideBar bar;
	private ProgressWebView webView;
	private View view;
	/**
	 * Settings row read at the end of onCreateView; the JavaScript callback reads its user id from
	 * here.
	 */
	private DbSetting datas;
	private SettingsDbHelper settingsDbHelper;
	private String url;
	private ShareWeChat shareWeChat;
	private TcbNewsList.TcbNews tcb;
	/**
	 * Share menu built by getShareItem; its click handlers and the share button all go through
	 * this field.
	 */
	private Dialog dlgMenu;
	/**
	 * Optional back handler; when null, the back button simply dismisses this dialog.
	 */
	private onFinishListener listener;
	private AddShareAndCollect share;
	private View shareView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A style of 0 is DialogFragment's normal style, and the light no-title theme makes the
		// dialog fill the screen.
		setStyle(0, android.R.style.Theme_Light_NoTitleBar);
		if (savedInstanceState != null) {
			url = savedInstanceState.getString("url");
			// The item was saved as JSON, so a null item round-trips as the text "null" and comes
			// back as null.
			tcb = new Gson().fromJson(savedInstanceState.getString("tcb"), TcbNewsList.TcbNews.class);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("url", url);
		outState.putString("tcb", new Gson().toJson(tcb));
	}

	public void setListener(onFinishListener listener) {
		this.listener = listener;
	}

	public TcbDetailDialgFragment() {
	}

	/**
	 * Also takes the url from the item, so a later setUrl call overrides it; both setters return
	 * this for chaining.
	 */
	public TcbDetailDialgFragment setTcbNews(TcbNewsList.TcbNews tcbNews) {
		this.tcb = tcbNews;
		this.url = tcbNews.getUrl();
		return this;
	}

	public TcbDetailDialgFragment setUrl(String url) {
		this.url = url;
		return this;
	}

	public TcbDetailDialgFragment(String url) {
		this.url = url;
	}

/**
 * 获取分享视图
 */
	public Dialog getShareItem() {
		View contentView = View.inflate(getActivity(), R.layout.dialog_share,
				null);

		LinearLayout layout = (LinearLayout) contentView
				.findViewById(R.id.ll_taopengyou);
		ImageView ivTaopengyou = (ImageView) contentView
				.findViewById(R.id.iv_menu_add_category);
		TextView tvTaopengyouTheme = (TextView) contentView
				.findViewById(R.id.tv_menu_add_category_title);

		ImageView ivWeixin = (ImageView) contentView
				.findViewById(R.id.iv_menu_personal_center);
		TextView tvWeixinTheme = (TextView) contentView
				.findViewById(R.id.tv_menu_personal_center_title);

		ImageView ivPengyouquan = (ImageView) contentView
				.findViewById(R.id.iv_menu_setting);
		TextView tvPengyouquanTheme = (TextView) contentView
				.findViewById(R.id.tv_menu_setting_title);

		Button btnCancel = (Button) contentView.findViewById(R.id.btn_cancel);

		// Each target has an icon and a title, and both get the same listener. The handlers read
		// dlgMenu, tcb and shareWeChat only when clicked, so those may still be assigned after
		// this method returns.
		View.OnClickListener shareTaopengyou = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 淘朋友分享
				share = new AddShareAndCollect(getActivity(), "tcb",
						0, null, null, null, null, tcb);
				share.addCollectorShare(2, 3);
				dlgMenu.dismiss();
			}
		};
		View.OnClickListener shareWeixin = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 微信分享
				shareWeChat.wechatShare(0, tcb.getTitle(),
						tcb.getContent(), tcb.getUrl());
				dlgMenu.dismiss();
			}
		};
		View.OnClickListener sharePengyouquan = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 朋友圈
				shareWeChat.wechatShare(1, tcb.getTitle() + "\n"
						+ tcb.getContent(), tcb.getContent(),
						tcb.getUrl());
				dlgMenu.dismiss();
			}
		};

		ivTaopengyou.setOnClickListener(shareTaopengyou);
		tvTaopengyouTheme.setOnClickListener(shareTaopengyou);
		ivWeixin.setOnClickListener(shareWeixin);
		tvWeixinTheme.setOnClickListener(shareWeixin);
		ivPengyouquan.setOnClickListener(sharePengyouquan);
		tvPengyouquanTheme.setOnClickListener(sharePengyouquan);

		/* 没有标题的菜单定制 */
		dlgMenu = new BottomDialogBuilder(getActivity()).showTitle(false)
				.setCancelable(true).setCanceledOnTouchOutside(true)
				.setContentView(contentView).build();

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlgMenu.dismiss();
			}
		});

		return dlgMenu;

	}

	@SuppressLint({ "InflateParams", "SetJavaScriptEnabled" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_microtcb_detail, null);
		
		// The menu is built before shareWeChat exists; that works only because the share handlers
		// read it at click time.
		dlgMenu = getShareItem();
		
		shareView = view.findViewById(R.id.share);
		shareWeChat = new ShareWeChat(getActivity());

		shareView.setVisibility(View.VISIBLE);
		shareView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlgMenu.show();

			}
		});

		bar = (GuideBar) view.findViewById(R.id.microtcb_bar);
		bar.setCenterText(R.string.microtcb_guide_title);
		bar.setOnLeftViewClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onfinish();
				} else {
					dismiss();
				}
			}
		});
		
		webView = (ProgressWebView) view.findViewById(R.id.webview);
		webView.setOnTouchListener(onTouchListener);
		// 设置 UTF-8 编码
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.getSettings().setJavaScriptEnabled(true);
		// Pages reach JavaScriptInterface under the name "stub"; JavaScript must already be
		// enabled for that.
		webView.addJavascriptInterface(new JavaScriptInterface(), "stub");
		String token = SharePreferenceUtils.getInstance().getToken();
		token = EncryptUtils.toMD5(token);
		// The hashed token is added with "&", so the url is expected to carry a query string
		// already, e.g. "a?id=1" becomes "a?id=1&uid=<md5>".
		String unrl = url + "&uid=" + token;
		MLog.e("TcbDetailFragment", "url=" + url);
		webView.loadUrl(unrl);
		webView.setWebViewClient(new WebViewClient());
		settingsDbHelper = new SettingsDbHelper(getActivity());
		datas = settingsDbHelper.getDatas();
		return view;
    }
	
	/**
	 * Removing the children of the root first detaches the web view, so it is no longer attached
	 * when destroy is called.
	 */
	@Override
	public void onDestroyView() {
		((ViewGroup) view).removeAllViews();
		if (webView != null) {
			webView.destroy();
		}
		super.onDestroyView();
	}

	/**
	 * Bridge for page scripts: sendJava answers by calling the page's sendUseridPraise with the
	 * stored user id.
	 */
	private final class JavaScriptInterface {
		@JavascriptInterface
		public void sendJava() {
			MLog.e("TcbDetailFragment", "sendJava()");
			// JavascriptInterface methods run on a WebView background thread, so the reply to the
			// page is wrapped in a Runnable passed to post.
			post(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl("javascript:sendUseridPraise(" + datas.getUserid()
							+ ")");
				}
			});
		}
	}
	
	/**
	 * Lets the host handle the back button instead of this fragment dismissing itself.
	 */
	public interface onFinishListener {
		void onfinish();
	}
}
