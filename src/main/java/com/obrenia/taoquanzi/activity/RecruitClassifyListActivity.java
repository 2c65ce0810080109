/*
 * Lists the job postings of one category, whose id arrives as an intent extra. Pull-to-refresh
 * replaces the rows, and load-more appends the next page. The list's listener calls onRefresh or
 * onLoadMore, which call getData with refreshListener or loadMoreListener. getData posts on a
 * pooled thread, and each listener edits the shared mData list and currentPage. The type field
 * records which action started last, so each listener stops only its own indicator. The screen
 * also marks new postings from stored tags and drops a tag when its row is tapped. It offers the
 * same search overlay as the category screen and a two-option WeChat share dialog.
 */
package com.obrenia.taoquanzi.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.util.thread.EasyRunnable;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.obrenia.common.ui.activity.BaseFragmentActivity;
import com.obrenia.common.ui.dialog.BottomDialogBuilder;
import com.obrenia.common.ui.fragment.FragmentPullToRefreshListView;
import com.obrenia.common.ui.widget.GuideBar;
import com.obrenia.common.ui.xlistview.XListView;
import com.obrenia.common.ui.xlistview.XListView.IXListViewListener;
import com.obrenia.db.helper.NewsTagDbHelper;
import com.obrenia.taoquanzi.MyApplication;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.ThreadPoolManager;
import com.obrenia.taoquanzi.adapter.ListItemRecruitAdapter;
import com.obrenia.taoquanzi.controller.DetailRecruitController;
import com.obrenia.taoquanzi.controller.SearchListController;
import com.obrenia.taoquanzi.data.JobListData;
import com.obrenia.taoquanzi.data.JpushListExtras;
import com.obrenia.taoquanzi.data.User;
import com.obrenia.taoquanzi.http.TaoPengYouHttpHelper;
import com.obrenia.taoquanzi.http.TaoPengYouListener;
import com.obrenia.taoquanzi.utils.GetTipsView;
import com.obrenia.taoquanzi.widget.MyToast;
import com.obrenia.taoquanzi.widget.ShareWeChat;

import java.util.HashMap;

public class RecruitClassifyListActivity extends BaseFragmentActivity implements OnItemClickListener, IXListViewListener {

    /**
     * Intent extra keys, matching the "id" and "title" extras put by RecruitAllClassifyActivity.
     */
    public static final String TAG_ID = "id";
    public static final String TAG_TITLE = "title";
    private static final String TYPE_REFRESH = "refresh";
    private static final String TYPE_LOADMORE = "loadmore";

    private GuideBar bar = null;
    private FragmentPullToRefreshListView refreshListView = null;

    private JobListData mData;
    private XListView xlistview;
    private SearchListController searchController;

    private int resumeId;
    private String title;
    /**
     * Set by onRefresh or onLoadMore before the request. The listeners compare it so a refresh's
     * callback does not stop a load-more that started after it, and the reverse.
     */
    private String type = TYPE_REFRESH;
    /**
     * The last page loaded successfully. Refresh resets it to 1, and load-more asks for
     * currentPage + 1 and increments it only on success. For example, after refresh it is 1,
     * load-more requests 2, and on success it becomes 2.
     */
    private int currentPage = 1;

    private GetTipsView dialog;
    private ListItemRecruitAdapter mAdapter;
    private TaoPengYouHttpHelper httphelper;
    private User user;

    EditText search;
    TextView publish;
    FrameLayout containerSearch;
    ImageView search_back;

    private Dialog dlgMenu;
    /**
     * New-posting tags keyed by item id, read once in init for this category. The adapter receives
     * this same instance, and onItemClick removes entries from it.
     */
    private SparseArray<JpushListExtras> jobNewtags;

    private ShareWeChat shareWeChat; // 分享到微信
    private String shareUrl; // 分享url
    private String cate = "job_list";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recruit_classify);
        httphelper = new TaoPengYouHttpHelper(this);
        shareWeChat = new ShareWeChat(this);
        MyApplication ap = MyApplication.getInstance();
        user = ap.getUser_2();
        init();
    }

    private void init() {
        // The category id defaults to -1 when the extra is absent. It is used as catid in
        // requests, in the share URL and as the new-tag key.
        resumeId = getIntent().getIntExtra(TAG_ID, -1);
        jobNewtags = NewsTagDbHelper.getInstance().getNewsTag("newtag", "job", String.valueOf(resumeId));
        String instruction = getResources().getString(R.string.share_serve);
        // The share link is the share_serve string followed by "job_list&catid=" and the id. For
        // example, id 7 gives the prefix plus "job_list&catid=7".
        shareUrl = instruction + cate + "&catid=" + resumeId;
        title = getIntent().getStringExtra(TAG_TITLE);
        bar = (GuideBar) findViewById(R.id.bar);
        bar.setOnLeftViewClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (title != null) {
            bar.setCenterText(title);
        }
        bar.setRightText("分享");
        bar.setOnRightViewClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getShareItem();
            }
        });
        xlistview = (XListView) findViewById(R.id.xlistview);
        xlistview.setDivider(getResources().getDrawable(R.drawable.job_divide));
        // With both enabled, the list calls onRefresh and onLoadMore on this activity through the
        // listener registered below.
        xlistview.setPullLoadEnable(true); // 是否分页
        xlistview.setPullRefreshEnable(true); // 是否刷新
        xlistview.setOnItemClickListener(this);
        xlistview.setXListViewListener(this);
        xlistview.setFooterDividersEnabled(false);
        xlistview.setRefreshTimeShow(true);
        // The later call wins, so this null divider replaces the drawable set above.
        xlistview.setDivider(null);
        xlistview.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                dialog = new GetTipsView(RecruitClassifyListActivity.this);
                // Returning true consumes the long press, so onItemClick does not also fire for
                // it.
                return true;
            }
        });

        // Nothing else in onCreate fetches data, so the first page depends on this refresh
        // reaching onRefresh through the listener set above.
        xlistview.autoRefresh();
        xlistview.setXListviewEmptyView(View.inflate(this, R.layout.emptyview_list, null));
        search = (EditText) findViewById(R.id.search);
        search_back = (ImageView) findViewById(R.id.search_back);
        search.addTextChangedListener(watcher);
        search.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                search.setFocusableInTouchMode(true);
            }
        });
        search_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                search.setText("");
            }
        });
        containerSearch = (FrameLayout) findViewById(R.id.search_container_job);

    }

    /**
     * Each call inflates a new share view and builds a new bottom dialog, keeps it in dlgMenu,
     * shows it and returns it. The two extra rows are hidden. The icon and the title of each
     * remaining option share one listener, and the options differ only in the first wechatShare
     * argument, 0 or 1. Both send the same title, subtitle and shareUrl.
     */
    public Dialog getShareItem() {
        View view = View.inflate(this, R.layout.dialog_share, null);
        LinearLayout llTaopengyou = (LinearLayout) view.findViewById(R.id.ll_taopengyou);
        llTaopengyou.setVisibility(View.GONE);
        LinearLayout ll_pengyou = (LinearLayout) view.findViewById(R.id.ll_pengyou);
        ll_pengyou.setVisibility(View.GONE);
        ImageView ivWeixin = (ImageView) view.findViewById(R.id.iv_menu_personal_center);
        TextView tvWeixinTheme = (TextView) view.findViewById(R.id.tv_menu_personal_center_title);
        ImageView ivPengyouquan = (ImageView) view.findViewById(R.id.iv_menu_setting);
        TextView tvPengyouquanTheme = (TextView) view.findViewById(R.id.tv_menu_setting_title);
        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        OnClickListener shareWeixin = new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareWeChat.wechatShare(0, getResources().getString(R.string.share_tips_title_job_list), getResources().getString(R.string.share_tips_subtitle_job_list), shareUrl);
                // dlgMenu is read at click time. It is assigned before show, so it refers to the
                // dialog that holds this view.
                dlgMenu.dismiss();
            }
        };
        OnClickListener sharePengyouquan = new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareWeChat.wechatShare(1, getResources().getString(R.string.share_tips_title_job_list), getResources().getString(R.string.share_tips_subtitle_job_list), shareUrl);
                dlgMenu.dismiss();
            }
        };
        ivWeixin.setOnClickListener(shareWeixin);
        tvWeixinTheme.setOnClickListener(shareWeixin);
        ivPengyouquan.setOnClickListener(sharePengyouquan);
        tvPengyouquanTheme.setOnClickListener(sharePengyouquan);
        dlgMenu = new BottomDialogBuilder(this).showTitle(false).setCancelable(true).setCanceledOnTouchOutside(true).setContentView(view).build();
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dlgMenu.dismiss();
            }
        });
        dlgMenu.show();
        return dlgMenu;
    }

    /**
     * Same flow as in the category screen. The controller is bound first, then a delayed refresh
     * is set, then the fragment replaces the one in search_container_job.
     */
    public void setContainerFragment(FragmentPullToRefreshListView fragment, SearchListController controller) {
        if (containerSearch == null) {
            containerSearch = (FrameLayout) findViewById(R.id.search_container_job);
        }
        containerSearch.setVisibility(View.VISIBLE);
        controller.bindFragmentPullToRefreshView(fragment);
        fragment.setRefreshingDelayed(); // 延时设置自动刷新
        getSupportFragmentManager().beginTransaction().replace(R.id.search_container_job, fragment).commit();
    }

    /**
     * 搜索框搜索事件
     */
    TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (xlistview != null) {
                xlistview.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // A non-empty edit starts a fresh search of the full text in a new fragment. Empty
            // text hides the container, shows the postings again and toggles the keyboard.
            if (!s.toString().equals("") && s.toString() != null) { // 做一个监听，如果有搜索的内容有变化就把listview遮住
                containerSearch.setVisibility(View.VISIBLE);
                searchController = new SearchListController(RecruitClassifyListActivity.this, 1, 12, getSupportFragmentManager(),
                        "job", s.toString());
                refreshListView = new FragmentPullToRefreshListView();
                refreshListView.setDividerLineVisible(false);
                refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                setContainerFragment(refreshListView, searchController);
            } else {
                containerSearch.setVisibility(View.INVISIBLE);
                if (xlistview != null) {
                    xlistview.setVisibility(View.VISIBLE);
                }
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    };

    /**
     * page is final, so the runnable sends the value given at call time. URL and HTML decoding are
     * switched on for the shared helper before each post. The listener passed in decides whether
     * the result replaces or extends the list.
     */
    private void getData(final int page, final TaoPengYouListener<JobListData> listener) {

        ThreadPoolManager.getInstance().execute(new EasyRunnable() {

            @Override
            protected void runBody(Object... params) {
                HashMap<String, Object> mParms = new HashMap<String, Object>();
                mParms.put("op", getResources().getString(R.string.inf_job_list));
                mParms.put("page", page);
                mParms.put("size", getResources().getInteger(R.integer.page_size));
                mParms.put("catid", resumeId);

                httphelper.setIsNeedUrlDec(true);
                httphelper.setIsNeedHtmlDec(true);
                httphelper.post(mParms,
                        JobListData.class,
                        listener);

            }
        });
    }

    @Override
    public void onRefresh() {
        type = TYPE_REFRESH;
        // When mData is null no refresh has succeeded yet, and currentPage is still 1. For
        // example, after loading up to page 3, a refresh sets it to 1 and requests page 1.
        if (mData != null) {
            currentPage = 1; // 刷新时页码恢复为1
        }
        getData(currentPage, refreshListener);
    }

    @Override
    public void onLoadMore() {
        this.type = TYPE_LOADMORE;
        // currentPage itself is not changed here. A failed or empty load-more therefore requests
        // the same page again next time.
        getData(currentPage + 1, loadMoreListener);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The row id cast to int indexes mData. The resulting itemid marks the clicked row in the
        // adapter, opens the detail view and keys the new-tag lookup.
        int itemid = mData.getList().get((int) id).getItemid();
        mAdapter.addOnclickPosition(parent, view, (int) id, itemid);

        // The detail controller gets the user name from the user read from MyApplication in
        // onCreate.
        DetailRecruitController controller = new DetailRecruitController(this, getSupportFragmentManager(), itemid, user.getUserName());
        controller.show();

        // A non-null entry means the posting is tagged as new. Removing it from the shared
        // SparseArray and notifying clears the mark on screen. Deleting the database row keeps it
        // cleared the next time init loads the tags.
        if (jobNewtags.get(itemid, null) != null) {
            jobNewtags.remove(itemid);
            mAdapter.notifyDataSetChanged();
            NewsTagDbHelper.getInstance().deleteData("newtag", "job", String.valueOf(resumeId), String.valueOf(itemid));
        }
    }

    // 刷新的回调处理
    TaoPengYouListener<JobListData> refreshListener = new TaoPengYouListener<JobListData>() {

        @Override
        public void onError(int requestId, int ajaxStatusCode, String error) {
            // The indicator is stopped only if no load-more has started since this refresh. The
            // stop is posted to the list's queue.
            if (type.equals(TYPE_REFRESH)) {
                xlistview.post(new Runnable() {
                    @Override
                    public void run() {
                        xlistview.stopRefresh();
                    }
                });
            }

        }

        @Override
        public void onGetData(int requestId, JobListData object) {
            // Status 1 means the page arrived. The first success keeps the response as mData.
            // Later ones clear and refill the same list, so the adapter's reference stays valid.
            // For example, 20 rows refreshed with a 10-row page leave 10 rows in that same list.
            if (object.getStatus() == 1) {
                if (mData == null) {
                    mData = object;
                } else {
                    mData.getList().clear();
                    mData.getList().addAll(object.getList());
                }

                // The adapter is created once, on the first successful refresh, over mData's list
                // and jobNewtags.
                if (mAdapter == null) {
                    mAdapter = new ListItemRecruitAdapter(RecruitClassifyListActivity.this, mData.getList(), jobNewtags);
                    xlistview.setAdapter(mAdapter);
                } else {
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                // Any other status keeps the current rows and shows the "暂无更多数据" toast.
                MyToast.makeText(RecruitClassifyListActivity.this, 1, null, "暂无更多数据", 0);
                MyToast.show();
            }

            // 延迟一秒恢复控件状态
            if (type.equals(TYPE_REFRESH)) {
                Runnable refresh = new Runnable() {
                    @Override
                    public void run() {
                        xlistview.stopRefresh();
                    }
                };
                xlistview.postDelayed(refresh, 1000);
            }

        }
    };

    /**
     * Load-more callback. It appends to the list built by refreshListener and advances
     * currentPage.
     */
    TaoPengYouListener<JobListData> loadMoreListener = new TaoPengYouListener<JobListData>() {

        @Override
        public void onError(int requestId, int ajaxStatusCode, String error) {
            if (type.equals(TYPE_LOADMORE)) {
                xlistview.post(new Runnable() {
                    @Override
                    public void run() {
                        xlistview.stopLoadMore();
                    }
                });
            }

        }

        @Override
        public void onGetData(int requestId, JobListData object) {
            // Load more expects a successful refresh to have already set mData and mAdapter. On a
            // status other than 1, or before any refresh has set them, currentPage stays put.
            if (object.getStatus() == 1 && mData != null && mAdapter != null) {
                mData.getList().addAll(object.getList());
                mAdapter.notifyDataSetChanged();
                // currentPage now names the page just appended, so the next onLoadMore asks for
                // the page after it.
                currentPage++;
            } else {
                MyToast.makeText(RecruitClassifyListActivity.this, 1, null, "暂无更多数据", 0);
                MyToast.show();
            }

            // 延迟一秒恢复控件状态
            if (type.equals(TYPE_LOADMORE)) {
                Runnable refresh = new Runnable() {
                    @Override
                    public void run() {
                        xlistview.stopLoadMore();
                    }
                };
                xlistview.postDelayed(refresh, 1000);
            }
        }
    };

}
