/*
 * Drives a pull-to-refresh ListView of resume items for one resume type (parentId) and an optional
 * subtype (childrenId). Refresh and load-more each hand runOnUIThread a task that starts a
 * runnable on the shared thread pool, and that runnable posts a page request. The response comes
 * back on the UI thread and goes to refreshListener or loadModeListener. Refresh replaces mData
 * and rebuilds the adapter; load-more appends to the adapter, or builds it when none exists yet.
 * mTotal and mCurrentPage decide which page is requested next.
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

public class HeadHuntJobController extends FragmentPullToRefreshBaseController<ListView> implements
        AdapterView.OnItemLongClickListener,AdapterView.OnItemClickListener {
	
    /**
     * Sent as the resume_type request parameter.
     */
    private int parentId;
	/**
	 * Sent as good_resume_type only when non-zero; 0 leaves the parameter out.
	 */
	private int childrenId;//传这个值代表传type的值

    private List<ResumeItem> mData;
    private int mPageSize = 15;// 加载的数据长度
    private FragmentPullToRefreshAdapterViewBase<ListView> mfPullToRefresh = null;
    private Context mContext = null;
    private TaoPengYouHttpHelper httpHelper;
    private int mTotal = 0;// 总共有多少数据
    private int mCurrentPage = 1;// 请求到第几页了
    private ResumeListAdapter mAdapter = null;
    /**
     * Stops onRefresh from starting a second refresh. It is cleared on completion, error, network
     * loss and cancel.
     */
    private boolean isRefreshing = false;// 是否正在刷新
    private EasyRunnable loadMoreRunnable = null;
    private EasyRunnable refreshRunnable = null;
    
    
    public HeadHuntJobController(Context context, int parentId, int childrenId){
    	mContext = context;
    	this.parentId = parentId; 
    	this.childrenId = childrenId;
        httpHelper = new TaoPengYouHttpHelper(mContext);
    }

    /**
     * The view passed in must be a FragmentPullToRefreshAdapterViewBase, or the cast throws; the
     * click listeners are attached to it.
     */
    @Override
    public void bindFragmentPullToRefreshView(FragmentPullToRefreshBase<ListView> pullToRefresh){
        super.bindFragmentPullToRefreshView(pullToRefresh);
        mfPullToRefresh = (FragmentPullToRefreshAdapterViewBase<ListView>)pullToRefresh;
        mfPullToRefresh.setOnItemClickListener(this);
        mfPullToRefresh.setOnItemLongClickListener(this);
    }
    
    /**
     * Posts to the view, so it can be called from any thread; null text selects the completion
     * call that takes no argument.
     */
    public void onRefreshComplete(final CharSequence charSequence) {
        if (mfPullToRefresh != null) {
            mfPullToRefresh.post(new Runnable() {
                @Override
                public void run() {
                    if (charSequence != null) {
                        mfPullToRefresh.onRefreshComplete(charSequence);
                    }else {
                        mfPullToRefresh.onRefreshComplete();
                    }
                }
            });
        }
    }

    /**
     * The adapter is rebuilt on the UI thread from whatever mData holds when that task runs, while
     * isRefreshing is cleared at once on the calling thread.
     */
    protected void onFinishRefresh() {

        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                    mAdapter = new ResumeListAdapter(mContext, mData);
                    mfPullToRefresh.setAdapter(mAdapter);
            };
        });
        isRefreshing = false;
    }

    /**
     * Only a non-empty successful result replaces the list and resets paging; for example, 15
     * items give mTotal 15 and mCurrentPage 1. A null or empty result leaves the shown list and
     * counters unchanged.
     */
    CachedHttpDataProvider.OnFinishListener refreshListener = new CachedHttpDataProvider.OnFinishListener() {
        @Override
        public void onFinish(Object data, ServiceErrorCode errorCode) {
            if (errorCode.isDataSuccess()) {
                if(data != null) {
                    List<ResumeItem> list = (List<ResumeItem>)data;
                    if(list.size() > 0){
                        mData = list;
                    	mCurrentPage = 1;//重置
                        mTotal = mData.size();
                    	onFinishRefresh();
                    }
                }
            }
        }
    };

    /**
     * Ignored while a refresh is running. A pending load-more and any earlier refresh runnable are
     * stopped first, then page 1 is requested.
     */
    @Override
    public void onRefresh() {
        if (!isRefreshing) {
            isRefreshing = true;
            cancelLoadNextPage();

            if (refreshRunnable != null) {
                refreshRunnable.stop();
                refreshRunnable = null;
            }
            runOnUIThread(new EasyRunnable(){
                @Override
                protected void runBody(Object... params) {
                    refreshRunnable =  new EasyRunnable(){
                        @Override
                        protected void runBody(Object... params) {
                            getPage(1, refreshListener);
                        }
                    };
                    ThreadPoolManager.getInstance().execute(refreshRunnable);
                }
            },1500);
        }
    }

    /**
     * For example, with mTotal 15 and mCurrentPage 1, a further page of 15 sets mCurrentPage to 2
     * and mTotal to 30. With mTotal 0 the page is counted as page 1.
     */
    CachedHttpDataProvider.OnFinishListener loadModeListener = new CachedHttpDataProvider.OnFinishListener() {// 下一页
        @Override
        public void onFinish(Object data, ServiceErrorCode errorCode) {
            if (errorCode.isDataSuccess()) {
                if(data != null) {
                    final List<ResumeItem> page = (List<ResumeItem>)data;
                    if(page.size() > 0){
                    	mCurrentPage = (mTotal == 0) ? 1 : mCurrentPage + 1;
                        mTotal += page.size();
                        if(mAdapter == null){
                            mData = page;
                            onFinishRefresh();
                        }else{
                            runOnUIThread(new Runnable(){
                                @Override
                                public void run() {
                                    mAdapter.addDatas(page);
                                    mAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                }
            }
        }
    };



    @Override
    public void onLoadNextPage() {
        // Any pending refresh is cancelled first, so a refresh result cannot replace the list
        // while a page is being appended.
        onCancelRefresh();


        if (loadMoreRunnable != null) {
            loadMoreRunnable.stop();
            loadMoreRunnable = null;
        }

        runOnUIThread(new EasyRunnable(){
            @Override
            protected void runBody(Object... params) {
                loadMoreRunnable =  new EasyRunnable(){
                    @Override
                    protected void runBody(Object... params) {
                        // Asks for page 1 when nothing is loaded, otherwise for the page after
                        // mCurrentPage, which only moves forward when a response arrives.
                        getPage((mTotal == 0)?1:mCurrentPage+1, loadModeListener);
                    }
                };
                ThreadPoolManager.getInstance().execute(loadMoreRunnable);
            }
        },1500);

    }

    public int getTotal() {
        return mTotal;
    }


    /**
     * Without a network connection, the spinner is ended and both jobs are cancelled without
     * calling the listener. The helper is set to URL-decode and HTML-decode the response.
     */
    private void getPage(final int requestPage,final CachedHttpDataProvider.OnFinishListener listener){
        if(!DeviceUtils.isNetworkAvailable(mContext)){
            onRefreshComplete(null);
            isRefreshing = false;
            onCancelLoadNextPage();
            onCancelRefresh();
            return;
        }

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("page", requestPage);
        params.put("size", mPageSize);
        params.put("resume_type", parentId);
        params.put("op",
                mContext.getString(R.string.inf_resume_alllist));
        if(childrenId != 0)
        	params.put("good_resume_type", childrenId);
        httpHelper.setIsNeedUrlDec(true);
        httpHelper.setIsNeedHtmlDec(true);
        httpHelper.post(params, ResumeList.class, new TaoPengYouListener<ResumeList>() {
            @Override
            public void onError(int requestId, int ajaxStatusCode, String errorMsg) {
                onRefreshComplete(null);
                isRefreshing = false;
                onCancelLoadNextPage();
                onCancelRefresh();
            }

            @Override
            public void onGetData(int requestId, final ResumeList data) {

                runOnUIThread(new Runnable(){
                    @Override
                    public void run() {
                        onRefreshComplete(null);
                        isRefreshing = false;

                        List<ResumeItem> dataList = null;
                        if(data != null && data.getStatus() == 1){
                            dataList = data.getList();
                        }

                        ServiceErrorCode code = new ServiceErrorCode(1);
                        listener.onFinish(dataList, code);
                    }
                });
            }
        });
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
	/**
	 * position indexes mData directly. The resume id is passed to both the adapter's click record
	 * and the detail screen, together with the tag_type extra.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ResumeItem item = mData.get(position);
        if(item != null){
            int id1 = item.getId();
            
            mAdapter.addOnclickPosition(parent, view, position, id1);
            	
            Intent intent = new Intent();
            intent.setClass(mContext, ResumeDetailActivity.class);
            intent.putExtra("id", id1);
            intent.putExtra("tag_type", "tag_headhunting");
            mContext.startActivity(intent);
        }
	}

	/**
	 * Returning true consumes the long press, so no item click follows it.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		GetTipsView mTips = new GetTipsView(mContext);
		final ResumeItem itemAtPosition = (ResumeItem)parent.getItemAtPosition(position);
		
		return true;
	}
}
