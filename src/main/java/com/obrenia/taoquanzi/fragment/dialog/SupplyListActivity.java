/*
 * Lists supply posts in one of two categories, chosen by the "tag_list" intent extra: "seyou"
 * selects the raw-material and equipment list, otherwise the product supply list. onCreate binds a
 * pull-to-refresh list fragment to a category controller and adapter. initData then fills the
 * adapter from a locally serialized copy or, when that is missing or empty, fetches page 1 of 15
 * items on a thread pool and caches the reply. Typing in the search box hides the category list
 * and shows a SearchListController-driven fragment in a separate container; clearing the text
 * reverses this. The right bar button opens the publish screen with the matching "classify" value.
 */
package com.obrenia.taoquanzi.fragment.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.util.thread.EasyRunnable;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.obrenia.common.ui.activity.BaseFragmentActivity;
import com.obrenia.common.ui.fragment.FragmentPullToRefreshListView;
import com.obrenia.db.helper.NewsTagDbHelper;
import com.obrenia.photo.ui.utils.Serializer;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.ThreadPoolManager;
import com.obrenia.taoquanzi.activity.ActivityPublishSupply;
import com.obrenia.taoquanzi.adapter.ListItemSupplyAdapter;
import com.obrenia.taoquanzi.controller.CategorySeyouListController;
import com.obrenia.taoquanzi.controller.CategorySupplyListController;
import com.obrenia.taoquanzi.controller.SearchListController;
import com.obrenia.taoquanzi.data.BuyListData;
import com.obrenia.taoquanzi.data.JpushListExtras;
import com.obrenia.taoquanzi.http.TaoPengYouHttpHelper;
import com.obrenia.taoquanzi.http.TaoPengYouListener;
import com.obrenia.taoquanzi.widget.ProgressGuideBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 产品供应折页
 * 
 */
public class SupplyListActivity extends BaseFragmentActivity {

	/**
	 * 导引标题栏
	 */
	private ProgressGuideBar bar = null;
	/**
	 * 数据列表
	 */
	private FragmentPullToRefreshListView refreshListView = null;
	
	/**
	 * Shared with the category controller, and used to build the initial fragment transaction.
	 */
	private FragmentManager fm = null;
	
	private FragmentTransaction ft = null;
	
	ListItemSupplyAdapter mAdapter;
	
	/**
	 * Category key from the intent; onCreate calls equals on it, so the extra must be present.
	 */
	private String tag_list;
	
	private EditText search;
	private ImageView search_back;
	
	private FrameLayout containerList, containerSearch;

	private TextView publish;
	
	private TextWatcher textWatcher;
	
	private TaoPengYouHttpHelper httpHelper;
	private Serializer serializer;
	
	/**
	 * Only TAG_VALUE_SEYOU is ever compared against, so any other key value behaves like this one.
	 */
	public static final String TAG_VALUE_LIST = "gongying";
	public static final String TAG_LIST = "tag_list";
	public static final String TAG_VALUE_SEYOU  = "seyou";//原料与设备tag
	
	@Override
	protected String getTrackPageTag() {
		// The literal comes first, so a null tag_list still yields the supply page name here.
		return "seyou".equals(tag_list)? "原料设备直供" : "产品供应";
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_fragment_supply);
		serializer = new Serializer(this);
		httpHelper = new TaoPengYouHttpHelper(this);
		tag_list = getIntent().getStringExtra(TAG_LIST);
		bar = (ProgressGuideBar)findViewById(R.id.guide_bar_supply);
		search = (EditText)findViewById(R.id.search);
		search_back = (ImageView)findViewById(R.id.search_back);
		// watcher is a field initializer, so it already exists when onCreate registers it.
		search.addTextChangedListener(watcher);
		search_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the text fires afterTextChanged with empty text, which restores the
				// category list and hides the search container.
				search.setText("");
				search.clearFocus();
			}
		});
		containerList = (FrameLayout)findViewById(R.id.fragment_container);
		if(containerSearch==null){
			containerSearch = (FrameLayout)findViewById(R.id.search_container);
		}
		bar.setOnLeftViewClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if(tag_list.equals(TAG_VALUE_SEYOU)){
			bar.setCenterText("原料设备直供");
			search.setHint(R.string.searchtipc);
		}else{
			bar.setCenterText("产品供应");
			search.setHint(R.string.searchtipd);
		}
		bar.setOnRightViewClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(tag_list.equals(TAG_VALUE_SEYOU)){
					Intent intent = new Intent(SupplyListActivity.this, ActivityPublishSupply.class);
					intent.putExtra("classify", "seyou");
					startActivity(intent);
				}else{
					
					Intent intent = new Intent(SupplyListActivity.this, ActivityPublishSupply.class);
					intent.putExtra("classify", "gongying");
					startActivity(intent);
				}
			}
		});
		
		refreshListView = new FragmentPullToRefreshListView();
		refreshListView.setDividerLineVisible(false);
		// BOTH enables both pull-down and pull-up gestures on the list.
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		
		fm = this.getSupportFragmentManager();
		ft = fm.beginTransaction();

		if(tag_list.equals(TAG_VALUE_SEYOU)){
			// The 1 and 15 match the page and size sent by the initial fetch in initData.
			CategorySeyouListController controller = new CategorySeyouListController(this, 1, 15, fm);
			controller.bindFragmentPullToRefreshView(refreshListView);
			// New-item markers are read under "sell2" for this category and "sell" for supply; the
			// same SparseArray goes to both the adapter and the controller.
			SparseArray<JpushListExtras> applyNewtags = NewsTagDbHelper.getInstance().getNewsTag("newtag", "sell2", null);
			// The adapter starts empty; initData or the controller supplies its rows.
			mAdapter=new ListItemSupplyAdapter(this, new ArrayList<>(), applyNewtags);
			controller.setmAdapter(mAdapter, applyNewtags);
			controller.setCurrentPage(1);
		}else{
			CategorySupplyListController controller = new CategorySupplyListController(this, 1, 15, fm);
			controller.bindFragmentPullToRefreshView(refreshListView);
			// 读取标签，交给adapter解析
			SparseArray<JpushListExtras> supplyNewtags = NewsTagDbHelper.getInstance().getNewsTag("newtag", "sell", null);
			mAdapter=new ListItemSupplyAdapter(this, new ArrayList<>(), supplyNewtags);
			controller.setmAdapter(mAdapter, supplyNewtags);
			controller.setCurrentPage(1);
		}
		ft.replace(R.id.fragment_container, refreshListView).commit();
		
		refreshListView.setAdapter(mAdapter);
		// The progress bar stays visible until initData finds a cached list or a request callback
		// hides it.
		bar.setProgressBarVisible(true);
		initData();
	}
	
	public FrameLayout getListView() {
		return containerList;
	}
	
	public ImageView getClearView() {
		return search_back;
	}
	
	public void setSearchChangeWatch(TextWatcher watcher){
		textWatcher = watcher;
	}
	
	TextWatcher watcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// "隐藏页面"
			FrameLayout view = SupplyListActivity.this.getListView();
			// This runs on every edit, including the deletion that leaves the box empty;
			// afterTextChanged then makes the list visible again.
			if (view != null) {
				view.setVisibility(View.INVISIBLE);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			ImageView clearView = SupplyListActivity.this.getClearView();
			// Every non-empty edit builds a new SearchListController (key "sell" in both
			// categories, full current text) and a new fragment that replaces the previous one.
			// Typing "abc" therefore starts three searches, and the refreshListView field ends up
			// pointing at the search fragment.
			if(!s.toString().equals("")&&s.toString()!=null){
				// "显示list"
				clearView.setVisibility(View.VISIBLE);
				SearchListController searchController = new SearchListController(SupplyListActivity.this, 1, 15, fm,"sell",s.toString());
				refreshListView = new FragmentPullToRefreshListView();
				refreshListView.setDividerLineVisible(false);
				refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				SupplyListActivity.this.setContainerFragment(refreshListView, searchController);
			}else{
				clearView.setVisibility(View.INVISIBLE);
				// "隐藏list,显示页面"
				FrameLayout view = SupplyListActivity.this.getListView();
				if (view != null) {
					view.setVisibility(View.VISIBLE);
				}
				// Hides the search container and toggles the soft keyboard with HIDE_NOT_ALWAYS.
				SupplyListActivity.this.setContainerGone();
				((InputMethodManager)SupplyListActivity.this.getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS); 
			}
			
		}
	};
	
	/**
	 * The controller is bound before setRefreshingDelayed and before the fragment is committed
	 * into the search container, so the first refresh already has a controller.
	 */
	public void setContainerFragment(FragmentPullToRefreshListView fragment, SearchListController c){
		if(containerSearch==null){
			containerSearch = (FrameLayout)findViewById(R.id.search_container);
		}
		containerSearch.setVisibility(FrameLayout.VISIBLE);
		c.bindFragmentPullToRefreshView(fragment);
		fragment.setRefreshingDelayed();
		SupplyListActivity.this.getSupportFragmentManager().beginTransaction().replace(R.id.search_container, fragment).commit();
	}
	public void setContainerGone(){
		if(containerSearch!=null){
			containerSearch.setVisibility(FrameLayout.GONE);
		}
	}
	
	/**
	 * Response status value treated as success by both fetches.
	 */
	private static final int SUCCESS_CODE = 1;
	
	/**
	 * The cache keys "seyou" and "supply" match the keys the fetches serialize under. Only a
	 * cached non-empty list skips the network; a cached empty list leads to a fresh fetch.
	 */
	private void initData(){
		if(tag_list.equals(TAG_VALUE_SEYOU)){
			BuyListData data = serializer.loadLocalData(BuyListData.class, "seyou");
			if(data!= null && data.getList() != null && data.getList().size()>0){
				mAdapter.addData(data.getList());
				bar.setProgressBarVisible(false);
			}else{
				getSeYouData();
			}
		}else{
			BuyListData data = serializer.loadLocalData(BuyListData.class, "supply");
			if(data!= null && data.getList() != null && data.getList().size()>0){
				mAdapter.addData(data.getList());
				bar.setProgressBarVisible(false);
			}else{
				getData();
			}
		}
	}
	
	/**
	 * This differs from getData only in the extra "sell_class" = 1 parameter and the "seyou" cache
	 * key. The callbacks use runOnUiThread before touching bar and mAdapter, so they work whatever
	 * thread the helper calls them on.
	 */
	private void getSeYouData(){
			ThreadPoolManager.getInstance().execute(new EasyRunnable() {
				
				@Override
				protected void runBody(Object... params) {
					Map<String, Object> mParms = new HashMap<String, Object>();
					mParms.put("page", Integer.valueOf("1"));
					mParms.put("size", Integer.valueOf("15"));
					mParms.put("sell_class", Integer.valueOf("1"));
					mParms.put("op",getResources().getString(R.string.inf_sell_list));
					httpHelper.setIsNeedHtmlDec(true);
					httpHelper.post(mParms, BuyListData.class,
							new TaoPengYouListener<BuyListData>() {
	
								@Override
								public void onGetData(int requestId, final BuyListData object) {
									runOnUiThread(new Runnable() {
										public void run() {
											bar.setProgressBarVisible(false);
											// On non-success only the progress bar is hidden. On
											// success the reply is serialized even when its list
											// is empty, and initData then treats that cache as
											// missing and fetches again.
											if (object.getStatus() == SUCCESS_CODE) {
												
												if(object.getList() != null && object.getList().size() > 0){
													mAdapter.addData(object.getList());
												}
												serializer.serializeData(object, "seyou",true);
											}
										};
										
									});
								}
	
								@Override
								public void onError(int requestId,
										int ajaxStatusCode, String error) {
									runOnUiThread(new Runnable() {
										public void run() {
											bar.setProgressBarVisible(false);
										};
										
									});
								}
	
							}, handler, runable);
					
				}
			});
	}
	
	private void getData(){
		ThreadPoolManager.getInstance().execute(new EasyRunnable() {
			
			@Override
			protected void runBody(Object... params) {
				Map<String, Object> mParms = new HashMap<String, Object>();
				mParms.put("page", Integer.valueOf("1"));
				mParms.put("size", Integer.valueOf("15"));
				mParms.put("op",getResources().getString(R.string.inf_sell_list));
				httpHelper.setIsNeedHtmlDec(true);
				httpHelper.post(mParms, BuyListData.class,
						new TaoPengYouListener<BuyListData>() {

							@Override
							public void onGetData(int requestId, final BuyListData object) {
								runOnUiThread(new Runnable() {
									public void run() {
										bar.setProgressBarVisible(false);
										if (object.getStatus() == SUCCESS_CODE) {
											
											if(object.getList() != null && object.getList().size() > 0){
												mAdapter.addData(object.getList());
											}
											serializer.serializeData(object, "supply",true);
										}
									};
									
								});
							}

							@Override
							public void onError(int requestId,
									int ajaxStatusCode, String error) {
								runOnUiThread(new Runnable() {
									public void run() {
										bar.setProgressBarVisible(false);
									};
									
								});
							}

						}, handler, runable);
				
			}
		});
}
	
	/**
	 * Created on the activity's construction thread and handed with runable to every post call.
	 */
	private Handler handler = new Handler();

	/**
	 * Only hides the progress bar, wrapped in runOnUiThread so it works from any thread.
	 */
	Runnable runable = new Runnable() {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					bar.setProgressBarVisible(false);
				}
			});
		}
	};
}
