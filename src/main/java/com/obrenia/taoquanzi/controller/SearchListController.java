/*
 * Runs a keyword search against the server and shows the job, buy and sell results in one
 * pull-to-refresh list. A refresh or next-page request is set up on the UI thread and run on the
 * shared thread pool, and loadData posts it. The matching finish listener then stores or appends
 * the three result lists, which the adapter and the click handler share. A refresh builds a new
 * adapter over the stored lists, while a later page appends to those same lists and only notifies
 * the adapter. A click maps the flat list position back to a category and opens that item's detail
 * screen.
 */
package com.obrenia.taoquanzi.controller;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.util.provider.CachedHttpDataProvider;
import com.android.util.service.ServiceErrorCode;
import com.android.util.thread.EasyRunnable;
import com.obrenia.common.ui.fragment.FragmentPullToRefreshAdapterViewBase;
import com.obrenia.common.ui.fragment.FragmentPullToRefreshBase;
import com.obrenia.common.ui.fragment.controller.FragmentPullToRefreshBaseController;
import com.obrenia.taoquanzi.MyApplication;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.ThreadPoolManager;
import com.obrenia.taoquanzi.activity.ActivityDetailBuy;
import com.obrenia.taoquanzi.adapter.SearchListAdapter;
import com.obrenia.taoquanzi.data.BuyListItemData;
import com.obrenia.taoquanzi.data.DetailRecruitItem;
import com.obrenia.taoquanzi.data.JobListItemData;
import com.obrenia.taoquanzi.data.SearchListData;
import com.obrenia.taoquanzi.data.User;
import com.obrenia.taoquanzi.http.TaoPengYouHttpHelper;
import com.obrenia.taoquanzi.http.TaoPengYouListener;
import com.obrenia.taoquanzi.widget.MyToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * @Description: 搜索结果类
 * @File: SearchListController.java
 * @Package com.obrenia.taoquanzi.controller
 */
public class SearchListController extends FragmentPullToRefreshBaseController<ListView> implements
        AdapterView.OnItemClickListener {

    /**
     * Response status that counts as success; it is also the code handed to the finish listener.
     */
    private static final int SUCCESS_CODE = 1;
    private static final String TAG_STATUS_REFRESH = "refresh";
    private static final String TAG_STATUS_LOAD = "load";
    /**
     * Page sent on every refresh; currentPage is reset to it when a refresh succeeds.
     */
    private int startPage = 0;// 起始页
    private CachedHttpDataProvider.OnFinishListener lRefreshApply = null;
    private CachedHttpDataProvider.OnFinishListener lLoadApplyNextPage = null;
    /**
     * Last page loaded. Next-page requests ask for currentPage + 1, and the counter only moves
     * when that page's success response arrives.
     */
    private int currentPage = 0;
    private SearchListAdapter mAdapter = null;
    private FragmentPullToRefreshAdapterViewBase<ListView> flv = null;
    /**
     * Stops onRefresh from starting a second refresh while one is pending.
     */
    private boolean isRefreshing = false;
    private EasyRunnable runRefresh = null;
    private EasyRunnable runLoadNextNewsPage = null;
    private int mPageSize = 0;
    /**
     * Tells loadData's response handler which message to show when the server returns a
     * non-success status.
     */
    private String tag_status = TAG_STATUS_REFRESH;// 标识加载或刷新操作
    private Context context;
    private FragmentManager fm;
    private String cate;
    private String searchStr;
    private String server;
    private String setJobList;
    private String setJobDetail;
    private String setSearchList;
    private TaoPengYouHttpHelper httpHelper;

    /**
     * Result lists shared with the adapter: a refresh replaces them, a next page appends to them,
     * and onItemClick reads their sizes.
     */
    private List<JobListItemData> jobData;
    private List<BuyListItemData> buyData;
    private List<BuyListItemData> sellData;
    private DetailRecruitItem info;
    private User user;

    public SearchListController(Context context, int startPage, int pageSize, FragmentManager fm, String cate,
            String str) {
        super();
        this.context = context;
        this.startPage = startPage;
        this.mPageSize = pageSize;
        this.fm = fm;
        this.cate = cate;
        this.searchStr = str;
        // Resource strings are read once here; of these, only setSearchList is sent in requests,
        // as "op".
        server = context.getResources().getString(R.string.server);
        setJobList = context.getResources().getString(R.string.inf_job_list);
        setJobDetail = context.getResources().getString(R.string.inf_job_detail);
        setSearchList = context.getResources().getString(R.string.inf_list_search);
        httpHelper = new TaoPengYouHttpHelper(context);
        MyApplication ap = MyApplication.getInstance();
        // User whose name is passed to the detail controllers on item click.
        user = ap.getUser_2();
        lRefreshApply = new CachedHttpDataProvider.OnFinishListener() {

            @Override
            public void onFinish(Object data, ServiceErrorCode code) {
                // On failure nothing is stored, but onFinishRefresh still runs, so the pull
                // indicator stops and the adapter is rebuilt over the previous lists.
                if (data != null && code.isDataSuccess()) {
                    currentPage = startPage;
                    SearchListData mData = (SearchListData) data;
                    if (mData != null) {
                        jobData = mData.getJob();
                        buyData = mData.getBuy();
                        sellData = mData.getSell();
                        // Empty lists replace missing categories, so the adapter, the later addAll
                        // calls and onItemClick always get a list after a successful refresh.
                        if (jobData == null) {
                            jobData = new ArrayList<JobListItemData>();
                        }
                        if (buyData == null) {
                            buyData = new ArrayList<BuyListItemData>();
                        }
                        if (sellData == null) {
                            sellData = new ArrayList<BuyListItemData>();
                        }
                    }

                }
                onFinishRefresh();

            }
        };

        lLoadApplyNextPage = new CachedHttpDataProvider.OnFinishListener() {
            @Override
            public void onFinish(Object data, ServiceErrorCode code) {
                // The counter advances for every success response passed here, even a page with no
                // items, so the next request asks for the page after it.
                currentPage = currentPage + 1;
                SearchListData mData = (SearchListData) data;
                List<JobListItemData> pageJobData = mData.getJob();
                List<BuyListItemData> pageBuyData = mData.getBuy();
                List<BuyListItemData> pageSellData = mData.getSell();

                // For example, a page with 0 jobs, 3 buys and a null sell list appends the 3 buys
                // and redraws. If all three lists are empty or null, the adapter is not notified.
                if ((pageJobData != null && pageJobData.size() > 0)
                        || (pageBuyData != null && pageBuyData.size() > 0)
                        || (pageSellData != null && pageSellData.size() > 0)) {
                    if (pageJobData != null) {
                        jobData.addAll(pageJobData);
                    }
                    if (pageBuyData != null) {
                        buyData.addAll(pageBuyData);
                    }
                    if (pageSellData != null) {
                        sellData.addAll(pageSellData);
                    }
                    // The adapter is told of the change on the UI thread.
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }

            }
        };

    }

    @Override
    public void bindFragmentPullToRefreshView(FragmentPullToRefreshBase<ListView> f) {
        super.bindFragmentPullToRefreshView(f);
        // The cast assumes an adapter-view fragment; setAdapter and item clicks need that type.
        flv = (FragmentPullToRefreshAdapterViewBase<ListView>) f;
        flv.setOnItemClickListener(this);
    }

    protected void onFinishRefresh() {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // A new adapter is built over the current lists each time, so lists replaced by
                // lRefreshApply take effect. Clearing isRefreshing here allows the next pull.
                mAdapter = new SearchListAdapter(context, jobData, buyData, sellData);
                flv.setAdapter(mAdapter);
                flv.onRefreshComplete();
                isRefreshing = false;
            }
        });

    }

    @Override
    public void onRefresh() {
        // A pull is ignored while a refresh is pending. Otherwise a leftover runnable from an
        // earlier refresh is stopped and dropped before a new one is created.
        if (!isRefreshing) {
            isRefreshing = true;
            if (runRefresh != null) {
                runRefresh.stop();
                runRefresh = null;
            }
            runOnUIThread(new EasyRunnable() {
                @Override
                protected void runBody(Object... params) {
                    runRefresh = new EasyRunnable() {
                        @Override
                        protected void runBody(Object... params) {
                            // Sends the request only if isRunning() still reports true when the
                            // body runs.
                            if (isRunning()) {
                                tag_status = TAG_STATUS_REFRESH;
                                loadData(startPage, lRefreshApply);
                            }
                        }
                    };
                    ThreadPoolManager.getInstance().execute(runRefresh);
                }
            });
        }
    }

    @Override
    public void onLoadNextPage() {
        // Cancels any pending refresh before paging, then stops and drops an earlier next-page
        // runnable.
        onCancelRefresh();
        if (runLoadNextNewsPage != null) {
            runLoadNextNewsPage.stop();
            runLoadNextNewsPage = null;
        }
        runOnUIThread(new EasyRunnable() {
            @Override
            protected void runBody(Object... params) {
                runLoadNextNewsPage = new EasyRunnable() {
                    @Override
                    protected void runBody(Object... params) {
                        tag_status = TAG_STATUS_LOAD;
                        // Asks for the page after the last one loaded. For example, after a
                        // refresh from startPage 1 it asks for page 2.
                        loadData(currentPage + 1, lLoadApplyNextPage);
                    }
                };
                ThreadPoolManager.getInstance().execute(runLoadNextNewsPage);
            }
        });
    }

    /**
     * A non-null s is passed as the completion text. The call is posted to the list view and does
     * nothing if no view is bound yet.
     */
    public void onRefreshComplete(final CharSequence s) {
        if (flv == null) {
            return;
        }
        flv.post(new Runnable() {
            public void run() {
                if (s != null) {
                    flv.onRefreshComplete(s);
                } else {
                    flv.onRefreshComplete();
                }
            }
        });
    }

    private void loadData(int page, final CachedHttpDataProvider.OnFinishListener l) {
        // The pull indicator is closed as soon as the request is sent, not when the response
        // returns.
        onRefreshComplete(null);
        isRefreshing = false;
        Map<String, Object> mParms = new HashMap<String, Object>();
        mParms.put("page", page);
        mParms.put("size", mPageSize);
        mParms.put("str", searchStr);
        mParms.put("cate", cate);
        mParms.put("op", setSearchList);
        httpHelper.setIsNeedHtmlDec(true);
        // A success status forwards the response to the given listener. Any other status cancels
        // both runnables and shows "no related data" after a refresh or "no more data for now"
        // after a next-page load.
        httpHelper.post(mParms, SearchListData.class, new TaoPengYouListener<SearchListData>() {

            @Override
            public void onGetData(int requestId, SearchListData object) {
                // A null response calls no listener and shows no message; only isRefreshing is
                // cleared.
                if (object != null) {
                    if (SUCCESS_CODE == object.getStatus()) {
                        l.onFinish(object, new ServiceErrorCode(SUCCESS_CODE));
                    } else {
                        onCancelLoadNextPage();
                        onCancelRefresh();

                        if (tag_status.equals(TAG_STATUS_REFRESH)) {
                            MyToast.makeText(context, 1, null, "无相关数据", 0);
                            MyToast.show();
                        }

                        if (tag_status.equals(TAG_STATUS_LOAD)) {
                            MyToast.makeText(context, 1, null, "暂无更多数据", 0);
                            MyToast.show();
                        }
                    }
                }
                isRefreshing = false;
            }

            @Override
            public void onError(int requestId, int ajaxStatusCode, String error) {

            }

        });
    }

    /**
     * Stops the refresh runnable but keeps the reference, which onRefresh later stops and drops.
     */
    @Override
    public void onCancelRefresh() {
        if (runRefresh != null) {
            runRefresh.stop();
        }
        isRefreshing = false;
    }

    @Override
    public void onCancelLoadNextPage() {
        if (runLoadNextNewsPage != null) {
            runLoadNextNewsPage.stop();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list is read as jobs first, then buys, then sells. For example, with 2 jobs, 3 buys
        // and 4 sells, position 4 opens buy index 2, position 6 opens sell index 1, and position 9
        // or higher does nothing.
        int jobSize = 0;
        int buySize = 0;
        int sellSize = 0;
        if (jobData != null) {
            jobSize = jobData.size();
        }
        if (buyData != null) {
            buySize = buyData.size();
        }
        if (sellData != null) {
            sellSize = sellData.size();
        }
        // 如果点击的是 招工类
        if (position < jobSize) {
            int itemid = jobData.get(position).getItemid();
            // Job and sell details open through dialog controllers, using the user name read in
            // the constructor.
            DetailRecruitController controller = new DetailRecruitController(context, fm, itemid, user.getUserName());
            controller.show();
        } else if (position < jobSize + buySize) {
            // 如果点击的是 求购类
            int itemid = buyData.get(position - jobSize).getItemid();
            // Buy details open in their own activity, with the item id passed under "itemid".
            Intent it = new Intent(context, ActivityDetailBuy.class);
            it.putExtra("itemid", itemid);
            context.startActivity(it);
        } else if (position < jobSize + buySize + sellSize) {
            // 如果点击的是 供应类
            int itemid = sellData.get(position - (jobSize + buySize)).getItemid();
            new DetialSellController(context, fm, itemid, user.getUserName()).show();
        }
    }
}
