/*
 * Drives a pull-to-refresh ListView of resume items, one page at a time. onRefresh and
 * onLoadNextPage each run a task on the ThreadPoolManager pool that calls getPage, which posts one
 * request through TaoPengYouHttpHelper. The response arrives in getPage's callback, which hops to
 * the UI thread and hands the page's list to refreshListener (replaces the adapter's data) or
 * loadModeListener (appends to it). The two tasks exclude each other: starting one stops the
 * other. mCurrentPage, isRefreshing and mAdapter are shared between those tasks, the callbacks and
 * the click handlers.
 */
package com.obrenia.taoquanzi.controller;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.util.DeviceUtils;
import com.android.util.provider.CachedHttpDataProvider;
import com.android.util.service.ServiceErrorCode;
import com.android.util.thread.EasyRunnable;
import com.obrenia.common.ui.fragment.FragmentPullToRefreshAdapterViewBase;
import com.obrenia.common.ui.fragment.FragmentPullToRefreshBase;
import com.obrenia.common.ui.fragment.controller.FragmentPullToRefreshBaseController;
import com.obrenia.photo.ui.utils.Serializer;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.ThreadPoolManager;
import com.obrenia.taoquanzi.activity.ResumeDetailActivity;
import com.obrenia.taoquanzi.adapter.ResumeListAdapter;
import com.obrenia.taoquanzi.data.ResumeItem;
import com.obrenia.taoquanzi.data.ResumeList;
import com.obrenia.taoquanzi.http.TaoPengYouHttpHelper;
import com.obrenia.taoquanzi.http.TaoPengYouListener;
import com.obrenia.taoquanzi.utils.GetTipsView;

import java.util.HashMap;
import java.util.List;

public class ResumeAllListContorller extends
        FragmentPullToRefreshBaseController<ListView> implements
        AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {
    /********************
     * 数据
     *********************/
    private static long lastRefreshTiem = 0;
    private List<ResumeItem> mData;
    /** 每一页显示的条目数 */
    private int mPageSize = 15;
    /** 拉动刷新对象 */
    private FragmentPullToRefreshAdapterViewBase<ListView> mfPullToRefresh = null;
    /** 上下文引用 */
    private Context mContext = null;
    /** 列表总数 */
    private int mTotal = 0;
    /** 现在的列表页 */
    private int mCurrentPage = 0;
    /** 适配器对象 */
    private ResumeListAdapter mAdapter = null;
    /** 是否处于刷新的状态 */
    private boolean isRefreshing = false;
    /** 获取更多线程 */
    private EasyRunnable loadMoreRunnable = null;
    /** 刷新的线程 */
    private EasyRunnable refreshRunnable = null;

    private Serializer serializer;

    /**
     * Sent as resume_type only when childrenId is 0.
     */
    private int parentId;

    /**
     * Chooses the request filters in getPage: 0 means filter by parentId alone, 999 sends
     * resume_type 999 with no good_resume_type, and any other value sends itself as both
     * resume_type and good_resume_type.
     */
    private int childrenId;

    private boolean isLoadCache = true;

    private TaoPengYouHttpHelper httpHelper;

    private int cachePage = 1;

    private boolean isFirstIn = true;

    /**
     * No adapter is made here. Both page listeners call mAdapter without a null check, so
     * setmAdapter has to be called before the first response comes back.
     */
    public ResumeAllListContorller(Context context, int parentId,
            int childrenId) {
        super();
        this.serializer = new Serializer(context);
        this.mContext = context;
        this.parentId = parentId;
        this.childrenId = childrenId;
        httpHelper = new TaoPengYouHttpHelper(context);
    }

    @Override
    public void bindFragmentPullToRefreshView(
            FragmentPullToRefreshBase<ListView> fPullToRefresh) {
        super.bindFragmentPullToRefreshView(fPullToRefresh);
        // The cast requires an adapter-view based fragment. Registering this controller on it
        // routes item taps and long presses to onItemClick and onItemLongClick.
        mfPullToRefresh = (FragmentPullToRefreshAdapterViewBase<ListView>) fPullToRefresh;
        mfPullToRefresh.setOnItemClickListener(this);
        mfPullToRefresh.setOnItemLongClickListener(this);
    }

    public void onRefreshComplete(final CharSequence message) {
        if (mfPullToRefresh != null) {
            // The completion is posted onto the view's queue, so getPage may call this from the
            // pool thread (no-network branch) as well as from the UI thread.
            mfPullToRefresh.post(new Runnable() {
                @Override
                public void run() {
                    if (message != null) {
                        mfPullToRefresh.onRefreshComplete(message);
                    } else {
                        mfPullToRefresh.onRefreshComplete();
                    }
                }
            });
        }
    }

    /**
     * 刷新完成
     */
    protected void onFinishRefresh() {
        // Creates and attaches an adapter over mData only when none exists yet; otherwise it just
        // refreshes the existing one. Either way it ends the pull indicator and clears
        // isRefreshing.
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mAdapter == null) {
                    mAdapter = new ResumeListAdapter(mContext, mData);
                    mfPullToRefresh.setAdapter(mAdapter);
                } else {
                    mAdapter.notifyDataSetChanged();
                }
                mfPullToRefresh.onRefreshComplete();
                isRefreshing = false;
            }
        });
    }

    @Override
    public void onRefresh() {
        // isRefreshing blocks a second refresh while one is in flight; it is cleared by
        // onFinishRefresh, onCancelRefresh, or getPage's success, error and no-network paths.
        if (!isRefreshing) {
            isRefreshing = true;
            // 停止加载获取更多的线程
            cancelLoadNextPage();
            // 取消之前的线程
            if (refreshRunnable != null) {
                refreshRunnable.stop();
                refreshRunnable = null;
            }
            refreshRunnable = new EasyRunnable() {
                @Override
                protected void runBody(Object... args) {
                    // Resetting to 0 means a successful page-1 response raises it to 1, so the
                    // next load-more asks for page 2.
                    mCurrentPage = 0;
                    getPage(1, refreshListener);
                }
            };
            ThreadPoolManager.getInstance().execute(refreshRunnable);
        }
    }

    @Override
    public void onLoadNextPage() {
        // Loading more cancels any running refresh and clears isRefreshing, so a later pull can
        // start a new refresh.
        onCancelRefresh();
        // 停止之前的线程
        if (loadMoreRunnable != null) {
            loadMoreRunnable.stop();
            loadMoreRunnable = null;
        }
        loadMoreRunnable = new EasyRunnable() {
            @Override
            protected void runBody(Object... args) {
                // mCurrentPage is read when the task runs, not when it is queued. For example,
                // after pages 1 and 2 succeeded it is 2 and page 3 is requested; after a failed
                // response it is unchanged, so the same page is asked for again.
                getPage(mCurrentPage + 1, loadModeListener);
            }
        };
        ThreadPoolManager.getInstance().execute(loadMoreRunnable);
    }

    /**
     * 获取列表总数
     */
    public int getTotal() {
        return mTotal;
    }

    /**
     * Replaces the adapter's data with the fetched page. A null or empty list leaves whatever is
     * already shown.
     */
    CachedHttpDataProvider.OnFinishListener refreshListener = new CachedHttpDataProvider.OnFinishListener() {

        @Override
        public void onFinish(Object data, ServiceErrorCode errorCode) {
            List<ResumeItem> list = null;
            if (errorCode.isDataSuccess() && data != null) {
                list = (List<ResumeItem>) data;
                if (list != null && list.size() > 0) {
                    mAdapter.setDatas(list);
                }
            }
        }
    };

    /**
     * Appends the fetched page to the adapter's data. An empty or null page adds nothing, so
     * reaching the end of the list is silent.
     */
    CachedHttpDataProvider.OnFinishListener loadModeListener = new CachedHttpDataProvider.OnFinishListener() {

        @Override
        public void onFinish(Object data, ServiceErrorCode errorCode) {
            List<ResumeItem> list = null;
            if (errorCode.isDataSuccess() && data != null) {
                list = (List<ResumeItem>) data;
                if (list != null && list.size() > 0) {
                    mAdapter.addData(list);
                }
            }
        }
    };

    private void getPage(final int page,
            final CachedHttpDataProvider.OnFinishListener onFinishListener) {
        // Without a network nothing is sent: the indicator is closed and both tasks are stopped,
        // so a later pull or load-more can start cleanly.
        if (!DeviceUtils.isNetworkAvailable(mContext)) {
            onRefreshComplete(null);
            isRefreshing = false;
            onCancelLoadNextPage();
            onCancelRefresh();
            return;
        } else {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("page", page);
            map.put("size", mPageSize);
            // For example, parentId 3 with childrenId 0 sends resume_type 3; parentId 3 with
            // childrenId 7 sends resume_type 7.
            if (childrenId == 0) {
                map.put("resume_type", parentId);
            } else {
                map.put("resume_type", childrenId);
            }
            map.put("op", mContext.getString(R.string.inf_resume_alllist));
            // 判断好简历类型
            if (childrenId != 0 && childrenId != 999) {
                // 0 (no child chosen) and 999 are the two values that skip good_resume_type.
                map.put("good_resume_type", childrenId);
            }

            httpHelper.setIsNeedUrlDec(true);
            httpHelper.setIsNeedHtmlDec(true);
            httpHelper.post(map, ResumeList.class,
                    new TaoPengYouListener<ResumeList>() {

                        @Override
                        public void onError(int requestCode,
                                int ajaxStatusCode, String errorMsg) {
                            // Same cleanup as the no-network branch. Neither listener is called,
                            // so the adapter keeps its current items.
                            onRefreshComplete(null);
                            isRefreshing = false;
                            onCancelLoadNextPage();
                            onCancelRefresh();
                            return;
                        }

                        @Override
                        public void onGetData(int requestCode,
                                final ResumeList data) {
                            // The response is handled on the UI thread because the listeners touch
                            // the adapter.
                            runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    onRefreshComplete(null);
                                    isRefreshing = false;
                                    List<ResumeItem> list = null;
                                    if (data != null && data.getStatus() == 1) {
                                        // The page counter moves only when status is 1; any other
                                        // status leaves list null and the page number unchanged.
                                        mCurrentPage++;
                                        list = data.getList();
                                        if (page == 1 && list != null
                                                && list.size() > 0) {
                                        }
                                    }
                                    // The listener is called whatever the status was; on failure
                                    // it gets a null list, which both listeners skip.
                                    onFinishListener.onFinish(list,
                                            new ServiceErrorCode(1));
                                }
                            });
                        }

                    });
        }
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, final View v,
            int position, long id) {
        GetTipsView getTipsView = new GetTipsView(mContext);
        ResumeItem resume = (ResumeItem) parent.getItemAtPosition(position);
        return true;
    }

    @Override
    public void onCancelRefresh() {
        if (refreshRunnable != null) {
            refreshRunnable.stop();
            refreshRunnable = null;
        }
        isRefreshing = false;
    }

    @Override
    public void onCancelLoadNextPage() {
        if (loadMoreRunnable != null) {
            loadMoreRunnable.stop();
            loadMoreRunnable = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Looks the item up in the adapter's own list at the tapped position, so it matches the
        // rows that are displayed.
        ResumeItem item = mAdapter.getDatas().get(position);
        if (item != null) {
            int getId = item.getId();
            mAdapter.addOnclickPosition(parent, view, position, getId);
            Intent intent = new Intent();
            intent.setClass(mContext, ResumeDetailActivity.class);
            intent.putExtra("id", getId);
            // Headhunting detail is picked per item from its own resume_type string, not from the
            // controller's childrenId.
            if (item.getResume_type().equals("999")) {
                intent.putExtra("tag_type", "tag_headhunting");
            } else {
                intent.putExtra("tag_type", "tag_usual");
            }
            mContext.startActivity(intent);
        }
    }

    /**
     * Must be called before any page response arrives; see the constructor note.
     */
    public void setmAdapter(ResumeListAdapter mAdapter) {
        this.mAdapter = mAdapter;
    }

    /**
     * Sets the base for load-more: after setCurrentPage(n), the next onLoadNextPage requests page
     * n + 1.
     */
    public void setCurrentPage(int currentPage) {
        this.mCurrentPage = currentPage;
    }

}
