/*
 * Shows a recruitment job list with a category popup, a keyword search and a share dialog.
 * onCreate builds the views and opens category 0 (all jobs) at once, then fetches the category
 * list on a pool thread. The fetched list gets an extra item with id 0 at its head and backs the
 * popup adapter. Each category's list fragment and controller are built on first selection, cached
 * in a SparseArray by id, and refreshed on reselection only after five minutes. Typing in the
 * search box hides the category views and swaps a search-result fragment into its own container;
 * clearing the text restores them.
 */
package com.obrenia.taoquanzi.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.util.thread.EasyRunnable;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.obrenia.common.ui.activity.BaseFragmentActivity;
import com.obrenia.common.ui.dialog.BottomDialogBuilder;
import com.obrenia.common.ui.fragment.FragmentPullToRefreshListView;
import com.obrenia.db.helper.NewsTagDbHelper;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.ThreadPoolManager;
import com.obrenia.taoquanzi.adapter.HeadhuntJobSelectAdapter;
import com.obrenia.taoquanzi.adapter.ListItemRecruitAdapter;
import com.obrenia.taoquanzi.controller.JobAllListController;
import com.obrenia.taoquanzi.controller.JobListController;
import com.obrenia.taoquanzi.controller.SearchListController;
import com.obrenia.taoquanzi.data.ClassifyItem;
import com.obrenia.taoquanzi.data.ClassifyList;
import com.obrenia.taoquanzi.data.JobListData;
import com.obrenia.taoquanzi.data.JobListItemData;
import com.obrenia.taoquanzi.data.JpushListExtras;
import com.obrenia.taoquanzi.http.TaoPengYouHttpHelper;
import com.obrenia.taoquanzi.http.TaoPengYouListener;
import com.obrenia.taoquanzi.widget.JobSelectPopWindow;
import com.obrenia.taoquanzi.widget.ProgressGuideBar;
import com.obrenia.taoquanzi.widget.ShareWeChat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivityRecruitList extends BaseFragmentActivity implements
		View.OnClickListener {
	/** 刷新时间间隔 default 5分钟 */
	private static final long REFLESHTIME = 5 * 60 * 1000;

	private FragmentManager fm;

	/**
	 * Keyed by category id. getListData replaces it with a new array once categories arrive, so a
	 * page cached before then, such as the all page from initview, is built again on its next
	 * selection.
	 */
	private SparseArray<ResumeClassifyPage> mCategoryPages = null;

	/** 分类page加载view封装类 */
	private static class ResumeClassifyPage {
		/** 列表视图 */
		public FragmentPullToRefreshListView flv = null;
		/** 非全部分类的时候 控制器 */
		public JobListController ctrl = null;
		/** 全部分类的时候 控制器 */
		public JobAllListController alllctrl = null;
		/** 上次刷新时间 */
		public long refreshTime = -1;
	}

	private Context context;
	private TaoPengYouHttpHelper httpHelper;
	ProgressGuideBar bar;
	EditText search;
	ImageView search_back;
	FrameLayout containerSearch;
	/**
	 * Set in onCreate and cleared by the first selectPage that passes the time check, so the page
	 * opened from initview skips setRefreshing.
	 */
	private boolean firsttime;// 屏蔽第一次进入列表 刷新数据
	private TextView classify, tv_share;
	private String resumeId;
	private ClassifyList data;
	private HeadhuntJobSelectAdapter adapter;
	private JobSelectPopWindow jobSelect;
	ListItemRecruitAdapter mAdapter;

	private RelativeLayout contentlv, searchLayout, classifyLayout;
	private Handler mHandler = new Handler();
	/**
	 * Passed with mHandler to httpHelper.post in getData; it hides the progress bar on the UI
	 * thread.
	 */
	Runnable runable = new Runnable() {
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					bar.setProgressBarVisible(false);
				}
			});
		}
	};

	/**
	 * Any change hides the category list and the selector row; afterTextChanged then decides which
	 * container is visible.
	 */
	TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (contentlv != null) {
				contentlv.setVisibility(View.INVISIBLE);
				classifyLayout.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Non-empty text builds a new search controller and a new fragment on every change,
			// and setContainerFragment swaps them in. Empty text brings the category views back.
			if (!s.toString().equals("") && s.toString() != null) {
				containerSearch.setVisibility(View.VISIBLE);
				searchController = new SearchListController(
						ActivityRecruitList.this, 1, 12,
						getSupportFragmentManager(), "job", s.toString());
				refreshListView = new FragmentPullToRefreshListView();
				refreshListView.setDividerLineVisible(false);
				refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				setContainerFragment(refreshListView, searchController);
			} else {
				containerSearch.setVisibility(View.INVISIBLE);
				if (contentlv != null) {
					contentlv.setVisibility(View.VISIBLE);
				}
				if (classifyLayout != null) {
					classifyLayout.setVisibility(View.VISIBLE);
				}
				// 搜索置空 切换软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// This toggles the soft keyboard rather than only hiding it.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	};

	private RelativeLayout popbg;
	TextView publish;
	private Dialog dlgMenu;
	private SearchListController searchController;
	private ImageView select_point;
	private FragmentPullToRefreshListView refreshListView = null;

	/**
	 * fm, context and firsttime must be set before initview, because initview calls selectPage(0),
	 * which uses all three.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		firsttime = true;
		fm = getSupportFragmentManager();
		httpHelper = new TaoPengYouHttpHelper(this);
		initview();
		getListData();
	}

	@Override
	protected String getTrackPageTag() {
		return "企业招聘";
	}

	/**
	 * Posts the category request from a pool thread. Errors are ignored, so adapter stays null and
	 * the next showSelect calls this method again.
	 */
	private void getListData() {
		ThreadPoolManager.getInstance().execute(new EasyRunnable() {

			@Override
			protected void runBody(Object... parms) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("op", getResources().getString(R.string.inf_tpyclass_getlis));
				map.put("type", 3);
				map.put("page", 1);
				map.put("size", getResources().getInteger(R.integer.page_size));
				httpHelper.setIsNeedUrlDec(true);
				httpHelper.post(map, ClassifyList.class, new TaoPengYouListener<ClassifyList>() {
					@Override
					public void onError(int requestId, int ajaxStatusCode,
							String error) {
					}
					@Override
					public void onGetData(int requestId, ClassifyList object) {
						if (object != null) {
							data = object;
							if (data != null) {
								ClassifyItem item = new ClassifyItem();
								item.setId(0);
								item.setName("全部职位");
								// Inserted at index 0, so the first popup row has id 0. That id
								// matches the all page in selectPage and the "all" value of
								// resumeId.
								data.getList().add(0, item);
							}
							mCategoryPages = new SparseArray<ResumeClassifyPage>(
									data.getList().size());
							adapter = new HeadhuntJobSelectAdapter(context,
									data.getList());
							adapter.setSelectId(0);
						}
					}
				});
			}
		});
	}

	private void initview() {
		jobSelect = new JobSelectPopWindow(this);
		setContentView(R.layout.activity_job_lis);

		this.bar = (ProgressGuideBar) findViewById(R.id.guide_bar);
		this.bar.setOnLeftViewClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		this.bar.setCenterText(getString(R.string.title_job));
		this.bar.setOnRightViewClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ActivityRecruitList.this,
						ActivityPublishRecruit.class);
				startActivity(intent);
			}
		});
		LinearLayout select = (LinearLayout) findViewById(R.id.job_select);
		classify = (TextView) findViewById(R.id.job_title);
		select_point = (ImageView) findViewById(R.id.select_point);
		popbg = (RelativeLayout) findViewById(R.id.pop_background);
		select.setOnClickListener(this);

		tv_share = (TextView) findViewById(R.id.tv_share);
		tv_share.setOnClickListener(this);

		search = (EditText) findViewById(R.id.search);
		search_back = (ImageView) findViewById(R.id.search_back);
		search.addTextChangedListener(watcher);
		search_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search.setText("");
			}
		});

		containerSearch = (FrameLayout) findViewById(R.id.search_container_job);
		searchLayout = (RelativeLayout) findViewById(R.id.search_layout);
		searchLayout.setVisibility(View.VISIBLE);
		classifyLayout = (RelativeLayout) findViewById(R.id.rl_classify);
		contentlv = (RelativeLayout) findViewById(R.id.contentlv);
		this.selectPage(0);
	}

	/**
	 * Without a loaded adapter it only refetches and shows the dimmed background. Otherwise the
	 * popup is 6/7 of the bar's width and sits 1/7 in from its left. For a bar 700 px wide, that
	 * is width 600 and offset 100 (integer division: 700 / 7 * 6).
	 */
	private void showSelect() {
		select_point.setImageResource(R.drawable.job_drop_d);
		if (adapter == null) {
			getListData();
		} else {
			jobSelect.init(bar.getWidth() / 7 * 6, ViewGroup.LayoutParams.MATCH_PARENT,
					adapter, new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// A tap marks the item selected, shows its name, switches the list
							// page and stores resumeId ("all" for id 0, otherwise the id as text)
							// for the share link.
							ClassifyItem item = (ClassifyItem) parent
									.getItemAtPosition(position);
							adapter.setSelectId(item.getId());
							classify.setText(item.getName());
							selectPage(item.getId());
							if (item.getId() == 0) {
								resumeId = "all";
							} else {
								resumeId = String.valueOf(item.getId());
							}
						}
					}, new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							popbg.setVisibility(View.GONE);
							select_point.setImageResource(R.drawable.job_drop);
						}
					});
			jobSelect.showPopWindowAsLocation(bar, bar.getWidth() / 7, 0);
		}
		popbg.setVisibility(View.VISIBLE);
	}

	/** 选择子分类分类 */
	private void selectPage(int childId) {
		// Looks the page up in the cache and builds it if missing, refreshes it if stale, and
		// always puts its fragment into contentlv.
		ResumeClassifyPage page = null;

		if (mCategoryPages == null) {
			mCategoryPages = new SparseArray<ResumeClassifyPage>();
		} else {
			// 如果保存过直接取出
			page = mCategoryPages.get(childId);
		}

		if (page == null) {
			// 获取到的page为空的时候创建page结构
			page = new ResumeClassifyPage();
			page.flv = new FragmentPullToRefreshListView();
			page.flv.setDividerLineVisible(false);
			page.flv.setMode(PullToRefreshBase.Mode.BOTH);
			// 全部分类的时候使用全部分类控制器
			if (0 == childId) {
				page.alllctrl = new JobAllListController(context, childId);
				
				//获取所有的职位tag
				SparseArray<JpushListExtras> baseNewsTags = NewsTagDbHelper
						.getInstance().getNewsTag("newtag", "job",
								String.valueOf(childId));
				
				mAdapter = new ListItemRecruitAdapter(this,
						new ArrayList<JobListItemData>(), baseNewsTags);
				page.flv.setAdapter(mAdapter);
				
				page.alllctrl.setmAdapter(mAdapter, baseNewsTags);
				page.alllctrl.setCurrentPage(1);
				// 绑定
				page.alllctrl.bindFragmentPullToRefreshView(page.flv);
				bar.setProgressBarVisible(true);
				initData();
			} else {
				page.ctrl = new JobListController(context, childId);
				// 绑定
				page.ctrl.bindFragmentPullToRefreshView(page.flv);
			}

			mCategoryPages.put(childId, page);
		}

		// 判断上次刷新时间和本次时间间隔大于5分钟则刷新
		if (page.refreshTime < 0
				|| System.currentTimeMillis() - page.refreshTime > REFLESHTIME) {
			// 本次时间记录
			page.refreshTime = System.currentTimeMillis();
			// 第一次进入列表屏蔽自动刷新
			if (firsttime) {
				firsttime = false;
			} else {
				page.flv.setRefreshing();
			}
		}

		// The replace runs even for a cached page, so switching categories always swaps the
		// fragment shown in contentlv.
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.contentlv, page.flv);
		ft.commit();
	}

	/** 初始化数据 */
	private void initData() {
		getData();
	}

	/**
	 * Posts job-list page 1 with URL and HTML decoding. Both callbacks hide the progress bar on
	 * the UI thread. The list replaces mAdapter's data only when the status is 1 and the list is
	 * non-empty. mAdapter is set in selectPage before initData calls this method.
	 */
	private void getData() {
		ThreadPoolManager.getInstance().execute(new EasyRunnable() {
			@Override
			protected void runBody(Object... parms) {
				HashMap<String, Object> param = new HashMap<String, Object>();
				param.put("op", getResources().getString(R.string.inf_job_list));
				param.put("page", 1);
				param.put("size", getResources().getInteger(R.integer.page_size));
				httpHelper.setIsNeedUrlDec(true);
				httpHelper.setIsNeedHtmlDec(true);
				httpHelper.post(param, JobListData.class, new TaoPengYouListener<JobListData>() {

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
					public void onGetData(int requestId, final JobListData data) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								bar.setProgressBarVisible(false);
								if (data != null && data.getStatus() == 1) {
									List<JobListItemData> list = data.getList();
									if (list != null && list.size() > 0) {
										mAdapter.setListData(list);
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.job_select:
			showSelect();
			break;
		case R.id.tv_share:
			getShareItem();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the link as share_serve + "job_list&catid=" + resumeId, with resumeId set to "all"
	 * when no category was picked. For resumeId "5", the link ends "job_list&catid=5". Two rows of
	 * the dialog are hidden, and the other two share to WeChat chat or moments.
	 */
	public Dialog getShareItem() {
		String cate = "job_list";
		String urlFormat = getResources().getString(R.string.share_serve);
		if (resumeId == null) {
			resumeId = "all";
		}
		String shareUrl = urlFormat + cate + "&" + "catid=" + resumeId;

		final ShareWeChat shareWeChat = new ShareWeChat(this);
		View contentView = View.inflate(this, R.layout.dialog_share, null);
		// 隐藏pengyou
		LinearLayout ll_pengyou = (LinearLayout) contentView
				.findViewById(R.id.ll_pengyou);
		ll_pengyou.setVisibility(View.GONE);

		// 隐藏taopengyou
		LinearLayout llTaopengyou = (LinearLayout) contentView
				.findViewById(R.id.ll_taopengyou);
		llTaopengyou.setVisibility(View.GONE);

		// 微信分享
		ImageView ivWeixin = (ImageView) contentView
				.findViewById(R.id.iv_menu_personal_center);
		TextView tvWeixinTheme = (TextView) contentView
				.findViewById(R.id.tv_menu_personal_center_title);

		// 朋友圈分享
		ImageView ivPengyouquan = (ImageView) contentView
				.findViewById(R.id.iv_menu_setting);
		TextView tvPengyouquanTheme = (TextView) contentView
				.findViewById(R.id.tv_menu_setting_title);

		Button btnCancel = (Button) contentView.findViewById(R.id.btn_cancel);
		// 微信分享
		View.OnClickListener shareWeixin = new View.OnClickListener() {
			public void onClick(View v) {
				shareWeChat
						.wechatShare(
								0,
								getResources().getString(
										R.string.share_tips_title_job_list),
								getResources().getString(
										R.string.share_tips_subtitle_job_list),
								shareUrl);
				dlgMenu.dismiss();
			}
		};
		// 朋友圈分享
		View.OnClickListener sharePengyouquan = new View.OnClickListener() {
			public void onClick(View v) {
				shareWeChat
						.wechatShare(
								1,
								getResources().getString(
										R.string.share_tips_title_job_list),
								getResources().getString(
										R.string.share_tips_subtitle_job_list),
								shareUrl);
				dlgMenu.dismiss();
			}
		};
		ivWeixin.setOnClickListener(shareWeixin);
		tvWeixinTheme.setOnClickListener(shareWeixin);
		ivPengyouquan.setOnClickListener(sharePengyouquan);
		tvPengyouquanTheme.setOnClickListener(sharePengyouquan);

		BottomDialogBuilder builder = new BottomDialogBuilder(this);
		dlgMenu = builder.setCancelable(true).showTitle(false)
				.setCanceledOnTouchOutside(true).setContentView(contentView)
				.build();
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlgMenu.dismiss();
			}
		});
		dlgMenu.show();
		return dlgMenu;
	}

	/**
	 * Finds the container if it is not yet set, binds the controller to the fragment, starts a
	 * delayed refresh and replaces whatever the search container held. The search watcher calls
	 * this on each text change.
	 */
	public void setContainerFragment(FragmentPullToRefreshListView fragment,
			SearchListController controller) {
		if (containerSearch == null)
			containerSearch = (FrameLayout) findViewById(R.id.search_container_job);
		containerSearch.setVisibility(View.VISIBLE);
		controller.bindFragmentPullToRefreshView(fragment);
		fragment.setRefreshingDelayed();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.search_container_job, fragment).commit();
	}

}
