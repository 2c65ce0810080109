/*
 * Shows a pull-to-refresh list of purchase requests. The "tag_buylist" extra picks the variant:
 * "buy2" gives the raw-material and equipment list, and any other value falls back to "buy".
 * onCreate builds the list fragment and binds it to a CategoryApplyListController that shares the
 * adapter and the new-item markers. initData then fills the adapter from the locally serialized
 * copy. If that copy is missing or empty, it fetches page 1 over HTTP on a pool thread and caches
 * the reply. Typing in the search box hides the main list container and shows a separate search
 * fragment in a second container, and clearing the text reverses this.
 */
package com.obrenia.taoquanzi.fragment.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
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
import com.obrenia.taoquanzi.activity.ActivityPublishApply;
import com.obrenia.taoquanzi.adapter.ListItemApplyAdapter;
import com.obrenia.taoquanzi.controller.CategoryApplyListController;
import com.obrenia.taoquanzi.controller.SearchListController;
import com.obrenia.taoquanzi.data.BuyListData;
import com.obrenia.taoquanzi.data.BuyListItemData;
import com.obrenia.taoquanzi.data.JpushListExtras;
import com.obrenia.taoquanzi.http.TaoPengYouHttpHelper;
import com.obrenia.taoquanzi.http.TaoPengYouListener;
import com.obrenia.taoquanzi.widget.ProgressGuideBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 求购列表
 */
public class ApplyListActivity extends BaseFragmentActivity {
	
	private ProgressGuideBar bar = null;
	private Serializer serializer;
	private TaoPengYouHttpHelper httpHelper;
	/**
	 * Status value in a BuyListData reply that counts as success. Any other status leaves both the
	 * adapter and the local cache untouched.
	 */
	private static final int SUCCESS_CODE = 1;
	private FragmentPullToRefreshListView refreshListView = null;
	private FragmentManager fm = null;
	private FragmentTransaction ft = null;
	/**
	 * containerList holds the category list fragment. containerSearch is looked up in
	 * setContainerFragment, so it stays null until the first non-empty search text.
	 */
	private FrameLayout containerList,containerSearch;
	/**
	 * Category key, either "buy2" or "buy" once defaulted. It picks the title, search hint, cache
	 * key and the buy_class request parameter, and it is passed on to the publish screen.
	 */
	private String tag = null;
	private EditText search;
	private ImageView search_back;
	private TextView publish;
	ListItemApplyAdapter mAdapter;
	private TextWatcher textWatcher;	
	private Handler mHandler = new Handler();
	/**
	 * Handed to httpHelper.post together with mHandler. It only hides the progress bar, posting
	 * through runOnUiThread so it can be run from any thread.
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
	
	onloadListener listener  = new onloadListener() {
		@Override
		public void onLoad() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					bar.setProgressBarVisible(false);
				}
			});
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_fragment_apply);
		serializer = new Serializer(this);
		httpHelper = new TaoPengYouHttpHelper(this);
		bar = (ProgressGuideBar) findViewById(R.id.guide_bar_apply);
		search = (EditText)findViewById(R.id.search);
		search_back = (ImageView)findViewById(R.id.search_back);
		search.addTextChangedListener(watcher);
		search_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search.setText("");
				search.clearFocus();
			}
		});
		containerList = (FrameLayout)findViewById(R.id.fragment_container);
		if (null != containerSearch) {
			containerSearch = (FrameLayout)findViewById(R.id.search_container);
		}
		
		bar.setOnLeftViewClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// getExtras() must be non-null, so the starting Intent has to carry extras. A missing or
		// empty tag falls back to "buy".
		tag = getIntent().getExtras().getString("tag_buylist");
		if (TextUtils.isEmpty(tag)) {
			tag = "buy";
		}
		if (tag.equals("buy2")) {
			bar.setCenterText("原料设备采购");
			search.setHint(R.string.searchtipc);
		} else {
			bar.setCenterText("产品求购");
			search.setHint(R.string.searchtipd);
		}
		
		// The right-hand button opens the publish screen and passes it the same tag.
		bar.setOnRightViewClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ApplyListActivity.this, ActivityPublishApply.class);
				intent.putExtra("tag_buylist", tag);
				startActivity(intent);
			}
		});
		
		refreshListView = new FragmentPullToRefreshListView();
		refreshListView.setDividerLineVisible(false);
		// Mode.BOTH lets the list be pulled from both its start and its end.
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		
		fm = getSupportFragmentManager();
		ft = fm.beginTransaction();
		
		tag = getIntent().getExtras().getString("tag_buylist");
		if (TextUtils.isEmpty(tag)) {
			tag = "buy";
		}
		// The controller starts on page 1 with 15 items per page, the same paging that getData
		// requests. It is bound to the fragment before the fragment is committed.
		CategoryApplyListController ListController = new CategoryApplyListController(ApplyListActivity.this, 1, 15, fm, tag);
		ListController.bindFragmentPullToRefreshView(refreshListView);
		
	    ft.replace(R.id.fragment_container, refreshListView).commit();
		
	    // New-item markers are read for the tag shown ("buy" or "buy2", as the push stores them). The
	    // adapter and the controller share this same SparseArray.
	    SparseArray<JpushListExtras> points = NewsTagDbHelper.getInstance().getNewsTag("newtag", tag, null);
		mAdapter = new ListItemApplyAdapter(this, new ArrayList<BuyListItemData>(), points);
		
		// The controller and the list view get the same adapter instance and the same marker
		// array.
		ListController.setmAdapter(mAdapter, points);
		refreshListView.setAdapter(mAdapter);
		ListController.setCurrentPage(1);
		// Shown here and hidden again by initData on a cache hit, or by the network callbacks
		// otherwise.
		bar.setProgressBarVisible(true);
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Once these are null, an onGetData arriving after destruction fails its
		// adapter/serializer check and skips the update and the caching.
		mAdapter = null;
		mHandler = null;
		runable = null;
		
		serializer = null;
	}

	private void initData() {
		BuyListData searchData = null;
		// Each tag has its own cache key: "buy_seyou" for "buy2" and "buy" otherwise. These match
		// the keys written in onGetData.
		if(tag.equals("buy2")){
			searchData = serializer.loadLocalData(BuyListData.class, "buy_seyou");
		}else{
			searchData = serializer.loadLocalData(BuyListData.class, "buy");
		}
		// Only a non-empty cached list counts as a hit. A null object, a null list or zero items
		// all fall through to a network fetch. On a hit, no request is made here.
		if (searchData != null && searchData.getList() != null && searchData.getList().size() > 0) {
			mAdapter.addData(searchData.getList());
			bar.setProgressBarVisible(false);
		} else {
			getData();
		}
	}
	
	private void getData() {
		// Runs on a pool thread, and every UI change in the callbacks goes through runOnUiThread.
		ThreadPoolManager.getInstance().execute(new EasyRunnable() {
			@Override
			protected void runBody(Object... arg0) {
				Map<String, Object> mParms = new HashMap<String, Object>();
				// Always the first page of 15. For example, tag "buy2" sends page=1, size=15,
				// buy_class=1 and the op name from resources, while "buy" omits buy_class.
				mParms.put("page", 1);
				mParms.put("size", 15);
				if(tag.equals("buy2")){
					mParms.put("buy_class", 1);
				}
				mParms.put("op", getResources().getString(R.string.inf_buy_list));
				httpHelper.setIsNeedHtmlDec(true);
				httpHelper.post(mParms, BuyListData.class, new TaoPengYouListener<BuyListData>() {
					
					@Override
					public void onError(int requestId, int ajaxStatusCode, String error) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								bar.setProgressBarVisible(false);
							}
						});
					}
					
					@Override
					public void onGetData(int requestId, final BuyListData object) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								bar.setProgressBarVisible(false);
								// The progress bar is hidden in every case. The reply is cached
								// under the tag's key even when its list is empty, but only a
								// non-empty list is added to the adapter.
								if (mAdapter != null && serializer != null && object != null && object.getStatus() == SUCCESS_CODE) {
									List<BuyListItemData> list = object.getList();
									if (list != null && list.size() > 0) {
										mAdapter.addData(list);
									}
									if(tag.equals("buy2")){
										serializer.serializeData(object, "buy_seyou", true);
									}else{
										serializer.serializeData(object, "buy", true);
									}
								}
							}
						});
					}
				}, mHandler, runable);
			}
		});
	}

	@Override
	protected String getTrackPageTag() {
		return "产品求购";
	}
	
	/**
	 * Any edit hides the category list at once. afterTextChanged then either restores the list or
	 * opens a new search.
	 */
	TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			FrameLayout list = getListView();
			if (list != null) {
				list.setVisibility(View.INVISIBLE);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			ImageView clear = getClearView();
			// Empty text hides the clear icon, shows the category list again, hides the search
			// container and toggles the soft keyboard.
			if (s.toString().equals("") || s.toString()==null) {
				clear.setVisibility(View.INVISIBLE);
				FrameLayout list = getListView();
				if (list != null) {
					list.setVisibility(View.VISIBLE);
				}
				setContainerGone();
				InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			} else {
				clear.setVisibility(View.VISIBLE);
				
				// Every non-empty edit builds a new controller for the current text (page 1, size
				// 12, tag "buy") and a new fragment. The refreshListView field then points at the
				// search fragment rather than the category one.
				SearchListController searchListController = new SearchListController(ApplyListActivity.this, 1, 12, fm, "buy", s.toString());
				
				refreshListView = new FragmentPullToRefreshListView();
				refreshListView.setDividerLineVisible(false);
				refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				setContainerFragment(refreshListView, searchListController);
			}
		}
	};
	
	public void setSearchChangeWatch(TextWatcher watcher) {
		textWatcher = watcher;
	}
	
	public FrameLayout getListView() {
		return containerList;
	}
	
	public ImageView getClearView() {
		return search_back;
	}
	
	
	/**
	 * Looks up the search container on first use and makes it visible. It then binds the
	 * controller before starting the delayed refresh, and swaps the fragment into that container.
	 */
	public void setContainerFragment(FragmentPullToRefreshListView fragment, SearchListController ListController) {
		if (null == containerSearch) {
			containerSearch = (FrameLayout)findViewById(R.id.search_container);
		}
		containerSearch.setVisibility(View.VISIBLE);
		ListController.bindFragmentPullToRefreshView(fragment);
		fragment.setRefreshingDelayed();
		getSupportFragmentManager().beginTransaction()
			.replace(R.id.search_container, fragment).commit();
	}
	
	/**
	 * Does nothing before the first search, because containerSearch is still null until then.
	 */
	public void setContainerGone() {
		if (null != containerSearch) {
			containerSearch.setVisibility(View.GONE);
		}
	}
	
	public interface onloadListener{
		public void onLoad();
	}
}
