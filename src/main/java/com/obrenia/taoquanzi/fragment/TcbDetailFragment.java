/*
 * Displays one news item's page in a JavaScript-enabled WebView and offers a bottom share menu for
 * the same item. onCreateView builds the share dialog, then loads the page with an MD5 of the
 * stored token appended as uid. It also exposes a "stub" object that the page's script calls to
 * open an info dialog. The share handlers read tcb and shareWeChat only when tapped, so both only
 * need to be ready by the first tap, not when the dialog is built. The guide bar's back button
 * goes to the onFinishListener when one is set, and otherwise to the activity's back press.
 */
package com.obrenia.taoquanzi.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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
import com.obrenia.common.ui.widget.GuideBar;
import com.obrenia.db.data.DbSetting;
import com.obrenia.db.helper.SettingsDbHelper;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.activity.ActivityShare;
import com.obrenia.taoquanzi.controller.ShowInfoController;
import com.obrenia.taoquanzi.data.ShareArticle;
import com.obrenia.taoquanzi.data.TcbNewsList;
import com.obrenia.taoquanzi.utils.AddShareAndCollect;
import com.obrenia.taoquanzi.utils.SharePreferenceUtils;
import com.obrenia.taoquanzi.widget.ProgressWebView;
import com.obrenia.taoquanzi.widget.ShareWeChat;

/**
 * Shows one news item in a WebView and offers a bottom share menu. The url and the item are kept
 * in fields and in the saved instance state, not in the arguments Bundle, so they must be set
 * through the constructor, setUrl or setTcbNews before onCreateView runs; a fragment the system
 * recreates gets them back in onCreate.
 */
@SuppressLint("ValidFragment")
public class TcbDetailFragment extends Fragment{
	private View view;
	private View shareView;
	private ProgressWebView webView;
	private String url;
	private GuideBar bar;
	private TcbNewsList.TcbNews tcb;
	private ShareWeChat shareWeChat;
    /**
     * Created lazily by clickOnAndroid on the first script call and reused after that, so only one
     * controller tracks whether its dialog is showing.
     */
    public ShowInfoController showInfoController;
	private DbSetting datas;
	private SettingsDbHelper settingsDbHelper;
	
	public TcbDetailFragment(){}
	
	public TcbDetailFragment(String url){
		this.url=url;
	}
	
	
	
	public void setListener(onFinishListener listener) {
		this.listener = listener;
	}
	public TcbDetailFragment setTcbNews(TcbNewsList.TcbNews tcbNews){
		tcb = tcbNews;
		return this;
	}
	public TcbDetailFragment setUrl(String url){
			this.url=url;
			return this;
	}
	private Dialog dlgMenu;

	private LinearLayout vMenuPengyou;
	private ImageView ivMenuPengyou;
	private TextView tvMenuPengyouTitle;

	private ImageView ivMenuTaopengyou;
	private TextView tvMenuTaopengyouTitle;

	private ImageView ivMenuWeixin;
	private TextView tvMenuWeixinTitle;

	private ImageView ivMenuPengyouquan;
	private TextView tvMenuPengyouquanTitle;
	
	private AddShareAndCollect share;
	/**
	 * Inflates the share layout and wires each icon and its title to the same handler, so tapping
	 * either one does the same thing. It wraps the layout in a cancelable bottom dialog, stores it
	 * in dlgMenu and returns it. Every handler dismisses through the dlgMenu field, so the
	 * handlers close whichever dialog was built last.
	 */
	public Dialog getShareItem() {
		View contentView = View.inflate(getActivity(), R.layout.dialog_share, null);
		vMenuPengyou = (LinearLayout) contentView.findViewById(R.id.ll_taopengyou);
		ivMenuPengyou = (ImageView) contentView.findViewById(R.id.iv_pengyou_add_category);
		tvMenuPengyouTitle = (TextView) contentView.findViewById(R.id.tv_pengyou_add_category_title);
		ivMenuTaopengyou = (ImageView) contentView.findViewById(R.id.iv_menu_add_category);
		tvMenuTaopengyouTitle = (TextView) contentView.findViewById(R.id.tv_menu_add_category_title);
		ivMenuWeixin = (ImageView) contentView.findViewById(R.id.iv_menu_personal_center);
		tvMenuWeixinTitle = (TextView) contentView.findViewById(R.id.tv_menu_personal_center_title);
		ivMenuPengyouquan = (ImageView) contentView.findViewById(R.id.iv_menu_setting);
		tvMenuPengyouquanTitle = (TextView) contentView.findViewById(R.id.tv_menu_setting_title);
		Button cancel = (Button) contentView.findViewById(R.id.btn_cancel);

		View.OnClickListener shareTaopengyou = new View.OnClickListener() {

			@Override
			public void onClick(View vv) {
				// A new AddShareAndCollect is built on each tap with type "tcb" and the current
				// item, so a tcb set after the dialog was built is still used.
				share = new AddShareAndCollect(getActivity(), "tcb",
						0, null, null, null, null, tcb);
				share.addCollectorShare(2, 3);
				dlgMenu.dismiss();
			}
		};
		View.OnClickListener shareWeixin = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Target 0 gets the title and content as separate title and description.
				shareWeChat.wechatShare(0,tcb.getTitle(),tcb.getContent(),tcb.getUrl());
				dlgMenu.dismiss();
				
				}

		};
		View.OnClickListener sharePengyouquan = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Target 1 gets the title and content joined by a newline in the title slot, with
				// the content repeated as the description.
				shareWeChat.wechatShare(1,tcb.getTitle()+"\n"+tcb.getContent(),tcb.getContent(),tcb.getUrl());
				dlgMenu.dismiss();
			}

		};
		View.OnClickListener sharePengyou = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Packs the item into a ShareArticle with content type 4 and hands it to
				// ActivityShare under the extra "shareFromTPY".
				ShareArticle article = new ShareArticle();
				article.setArticleURL(tcb.url);
				article.setItemId(String.valueOf(tcb.id));
				article.setShareContentType(4);
				article.setShareSummary(tcb.getContent());
				article.setThumbURLString(tcb.thumb);
				article.setShareTitle(tcb.title);
				Intent intent = new Intent();
				intent.setClass(getActivity(), ActivityShare.class);
				intent.putExtra("shareFromTPY", article);
				getActivity().startActivity(intent);
				dlgMenu.dismiss();
			}
		};
		ivMenuPengyou.setOnClickListener(sharePengyou);
		tvMenuPengyouTitle.setOnClickListener(sharePengyou);
		ivMenuTaopengyou.setOnClickListener(shareTaopengyou);
		tvMenuTaopengyouTitle.setOnClickListener(shareTaopengyou);
		ivMenuWeixin.setOnClickListener(shareWeixin);
		tvMenuWeixinTitle.setOnClickListener(shareWeixin);
		ivMenuPengyouquan.setOnClickListener(sharePengyouquan);
		tvMenuPengyouquanTitle.setOnClickListener(sharePengyouquan);
		BottomDialogBuilder builder = new BottomDialogBuilder(getActivity());
		dlgMenu = builder.showTitle(false).setCancelable(true).setCanceledOnTouchOutside(true).setContentView(contentView).build();
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlgMenu.dismiss();
			}
		});
		return dlgMenu;
	}
	
	
	
	/**
	 * Restores url and tcb written by onSaveInstanceState. tcb makes a round trip through Gson
	 * JSON, so a null item is saved as "null" and comes back as null.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			url = savedInstanceState.getString("url");
			tcb = new Gson().fromJson(savedInstanceState.getString("tcb"), TcbNewsList.TcbNews.class);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("url", url);
		outState.putString("tcb", new Gson().toJson(tcb));
	}

	@Override
	@SuppressLint({ "InflateParams", "SetJavaScriptEnabled" })
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the root view gets no layout params from container.
		view=inflater.inflate(R.layout.fragment_microtcb_detail, null);
		// The dialog is built once for each view creation, and the share button only shows it.
		dlgMenu=getShareItem();
		shareView=view.findViewById(R.id.share);
		shareWeChat = new ShareWeChat(getActivity());
		shareView.setVisibility(View.VISIBLE);
		shareView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dlgMenu.show();
			}
		});
		bar=(GuideBar) view.findViewById(R.id.microtcb_bar);
		bar.setCenterText(R.string.microtcb_guide_title);
		bar.setOnLeftViewClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener!=null) {
					listener.onfinish();
				} else {
					FragmentActivity activity=getActivity();
					activity.onBackPressed();
				}
				
			}
		});
		webView=(ProgressWebView) view.findViewById(R.id.webview);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.getSettings().setJavaScriptEnabled(true) ;
		webView.addJavascriptInterface(javaScriptInterface , "stub" ); 
		String token=SharePreferenceUtils.getInstance().getToken();
		token=EncryptUtils.toMD5(token);
		String unrl=url+"&uid="+token;
		MLog.e("TcbDetailFragment", "url="+url);
		webView.loadUrl(unrl);
		// With a plain WebViewClient set, links the page opens load inside this WebView instead of
		// going to an external browser.
		webView.setWebViewClient(new  WebViewClient());
		 settingsDbHelper = new SettingsDbHelper(getActivity());
		datas=settingsDbHelper.getDatas();
		return view;
	}


	 
	/**
	 * The children are detached from the root and the WebView is destroyed before super runs, so
	 * the page does not outlive the view.
	 */
	@Override
	public void onDestroyView() {
		 ((ViewGroup) view).removeAllViews();
		if (webView != null)
			webView.destroy();
		super.onDestroyView();
	}



	/**
	 * Called when the guide bar's back button is tapped, in place of the activity's back press.
	 */
	public interface onFinishListener {
		void onfinish();
	}
      
	private onFinishListener listener;
	
	//与js交互时用到的对象  
    private final JavaScriptInterface javaScriptInterface = new JavaScriptInterface();  
  
    //供js脚本调用的方法所在的类
    private final class JavaScriptInterface {  
  
        /**
         * Called by page script as stub.clickOnAndroid(id). It does nothing when the fragment is
         * detached, and it opens the info dialog for id only when none is already showing, so
         * repeated taps do not stack dialogs.
         */
        @JavascriptInterface  
        public void clickOnAndroid(final String id) {  
        	MLog.e("TcbDetailFragment", "clickOnAndroid( "+id+" )");
        	FragmentActivity activity=getActivity();
	        	if (activity!=null) {
	        		if (showInfoController==null) {
	        			showInfoController = new ShowInfoController(
	        					activity,
	        					activity.getSupportFragmentManager());
					} 
	        		if (!showInfoController.isDialogShowing()) {
	        			showInfoController.showInfoDialogFragment(null, null, id);
					}
	        		
				}
        }  
      
    }  

}
