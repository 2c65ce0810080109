/*
 * Runs a pull-to-refresh list of discovery items. A refresh or next-page load runs on the thread
 * pool and posts to the server with a time cursor. Each returned page is saved in the local
 * database under a page index, then read back and handed to the list adapter on the UI thread.
 * Shared state is mPage (cache page index), time (server cursor), isRefreshing (one request at a
 * time) and refleshTime (when the last request started). The user header is added to the list
 * once, tracked by first. Item taps open a detail screen or dialog chosen by category, and the
 * dialogs report deleted items back through errorListener.
 */
package com.obrenia.taoquanzi.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.util.DeviceUtils;
import com.android.util.provider.CachedHttpDataProvider;
import com.android.util.service.ServiceErrorCode;
import com.android.util.thread.EasyRunnable;
import com.androidquery.AQuery;
import com.obrenia.common.ui.fragment.FragmentPullToRefreshBase;
import com.obrenia.common.ui.fragment.controller.FragmentPullToRefreshBaseController;
import com.obrenia.db.helper.LocationDBManager;
import com.obrenia.taoquanzi.MyApplication;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.ThreadPoolManager;
import com.obrenia.taoquanzi.activity.ActivityDetailBuy;
import com.obrenia.taoquanzi.activity.ActivityHome;
import com.obrenia.taoquanzi.adapter.DisscoverListAdapter;
import com.obrenia.taoquanzi.data.DisscoverData;
import com.obrenia.taoquanzi.data.DisscoverList;
import com.obrenia.taoquanzi.data.TcbNewsList;
import com.obrenia.taoquanzi.data.User;
import com.obrenia.taoquanzi.fragment.FindsFragment;
import com.obrenia.taoquanzi.fragment.TcbDetailDialgFragment;
import com.obrenia.taoquanzi.fragment.dialog.DetailRecruitaDialogFragment;
import com.obrenia.taoquanzi.fragment.dialog.DetailSupplyADialogFragment;
import com.obrenia.taoquanzi.http.DisscoverHttphelper;
import com.obrenia.taoquanzi.http.TaoPengYouListener;
import com.obrenia.taoquanzi.utils.SystemPhotoTools;
import com.obrenia.taoquanzi.widget.MyToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DisscoverController extends FragmentPullToRefreshBaseController<ListView> implements
        DisscoverListAdapter.onClickAvatarListener,View.OnClickListener,AdapterView.OnItemClickListener,
        View.OnLongClickListener{
    /**
     * Reset to 0 by each refresh task. Advanced by one every time a page is read from the database
     * in getPage, so offline scrolling walks through the cached pages in order.
     */
    private int mPage = 0;//数据请求页数索引
    /**
     * Sent unchanged as the "day" parameter of every request.
     */
    private int day = 0;
    private FragmentPullToRefreshBase<ListView> mfPullToRefresh = null;
    private Context mContext = null;
    private FindsFragment fragment;
    /**
     * True until the header view has been added to the current list. Whichever of
     * bindFragmentPullToRefreshView or onFinishRefresh builds the header clears it, so the header
     * is added only once per bound view.
     */
    private boolean first = true;
    /**
     * Set to the size of a refresh result and increased by the size of each loaded page.
     */
    private int mTotal = 0;//数据总个数
    /**
     * Holds only the latest page, not the whole list. onFinishRefresh builds a new adapter from
     * it, and loadModeListener appends it to the existing adapter.
     */
    private List<DisscoverData> mData;
    /**
     * -1 means no request has started, or the last one was abandoned (offline, or runable ran).
     * Otherwise it holds the start time in milliseconds, which DisscoverManager compares against
     * its refresh interval.
     */
    private long refleshTime = -1;
    /**
     * Cursor from the last successful response, sent as "time" by onLoadNextPage. A refresh passes
     * 0 instead, which getPage sends as an empty string.
     */
    private int time = 0;
    private DisscoverListAdapter mAdapter = null;
    /**
     * Guard that makes onRefresh and onLoadNextPage ignore calls while another request is in
     * flight. It is cleared on completion, on error, offline, and in onCancelRefresh.
     */
    private boolean isRefreshing = false;
    private EasyRunnable loadMoreRunnable = null;
    private EasyRunnable refreshRunnable = null;
    private AQuery aq;
    private User user;
    private TextView userName;
    private ImageView userAvatar;
    private ActivityHome activity;
    private MyApplication application;
    private long lasttime= 0;//item时间间隔
    private long delaytime = 1000;//超过1s能点击
    private DisscoverHttphelper httpHelper;
    /**
     * Created on the constructing thread and given to the HTTP helper together with runable.
     */
    private Handler mHandler = new Handler();
    /**
     * Handed to httpHelper.post along with mHandler. When run, it stops the pull animation, clears
     * the guard, cancels both tasks, resets refleshTime to -1 and shows a "no more data" toast on
     * the UI thread.
     */
    Runnable runable = new Runnable() {
        @Override
        public void run() {
            runOnUIThread(new Runnable() {

                @Override
                public void run() {
                    onRefreshComplete(null);
                    isRefreshing = false;
                    onCancelLoadNextPage();
                    onCancelRefresh();
                    setRefleshTime(-1);
                    MyToast.makeText(mContext, 1, null, "无更多数据",
                            0);
                    MyToast.show();
                }
            });
        }
    };
    
    /**
     * The context is cast to ActivityHome, so it must be that activity. The user is captured once
     * here and is used for user names in dialogs and for the avatar-URL checks.
     */
    public DisscoverController(Context context , int day){
        mContext = context;
        this.activity = (ActivityHome) mContext;
        this.application = MyApplication.getInstance();
        this.day = day;
        aq = new AQuery(context);
        httpHelper = new DisscoverHttphelper(context);
        first = true;
        user = application.getUser_2();
    }
    
    public void setRefleshTime(long time){
        refleshTime = time;
    }
    
    public long getRefleshTime(){
        return refleshTime;
    }
    
    /**
     * Attaches the list view. If an adapter already exists because data loaded before this view
     * was bound, the header is built here and the adapter is re-attached. Otherwise first stays
     * true and onFinishRefresh adds the header on the first result. The listeners are set in both
     * cases.
     */
    @Override
    public void bindFragmentPullToRefreshView(FragmentPullToRefreshBase<ListView> mView) {
        first = true;
        this.mfPullToRefresh = mView;
        super.bindFragmentPullToRefreshView(mView);
        if(mAdapter != null){
            View headView = LayoutInflater.from(mContext).inflate(R.layout.item_discord_myrelease_head,
                    null);
            RelativeLayout mRelativeLayout = (RelativeLayout) headView.findViewById(R.id.layout);
            mRelativeLayout.setEnabled(false);
            userAvatar = (ImageView) headView.findViewById(R.id.user_avatar);
            userName = (TextView) headView.findViewById(R.id.user_name);
            userName.setText(application.getUser_2().getNick());
            // Avatar precedence: a cropped local bitmap if one exists, then the remote avatar URL
            // loaded through AQuery with memory and file caching off, a target width of 200 and
            // the default image as fallback, and the default image otherwise.
            if(SystemPhotoTools.isExistCopeAvatarFile()
                    && SystemPhotoTools.getCropImageBitmap(mContext, 0) != null){
                userAvatar.setImageBitmap(SystemPhotoTools.getCropImageBitmap(mContext, 0));
            }else if(!TextUtils.isEmpty(user.getAvatar())){
                aq.id(userAvatar).image(application.getUser_2().getAvatar(),false,false,200,R.drawable.default_avator);
            }else{
                userAvatar.setImageResource(R.drawable.default_avator);
            }
            
            if(SystemPhotoTools.isExistCopeAvatarFile()
                    && SystemPhotoTools.getCropImageBitmap(mContext, 0) != null){
                userAvatar.setImageBitmap(SystemPhotoTools.getCropImageBitmap(mContext, 0));
            }else if(!TextUtils.isEmpty(user.getAvatar())){
                aq.id(userAvatar).image(application.getUser_2().getAvatar(),false,false,200,R.drawable.default_avator);
            }else{
                userAvatar.setImageResource(R.drawable.default_avator);
            }
            
            ImageView mHeadSkin = (ImageView) headView.findViewById(R.id.head_skin);
            
            // The header is added as not selectable, and before setAdapter, because older ListView
            // versions reject addHeaderView after an adapter is set.
            mfPullToRefresh.getPullToRefreshView().getRefreshableView()
            .addHeaderView(headView, null, false);
            mfPullToRefresh.getPullToRefreshView()
                    .getRefreshableView().setAdapter(mAdapter);
            first = false;
        }
        mfPullToRefresh.getPullToRefreshView().getRefreshableView()
        .setOnItemClickListener(this);
        mfPullToRefresh.getPullToRefreshView().getRefreshableView()
        .setFastScrollEnabled(false);
        mfPullToRefresh.getPullToRefreshView().getRefreshableView()
        .setVerticalScrollBarEnabled(false);
        mfPullToRefresh.getPullToRefreshView().getRefreshableView()
        .setOnLongClickListener(this);
    }

    /**
     * Posts to the view's own thread so it can be called from background code. A non-null s uses
     * the variant that takes a label. It does nothing before a view is bound.
     */
    public void onRefreshComplete(final CharSequence s) {
        if (null != mfPullToRefresh) {
            mfPullToRefresh.post(new Runnable() {

                @Override
                public void run() {
                    if (null != s) {
                        mfPullToRefresh.onRefreshComplete(s);
                    } else {
                        mfPullToRefresh.onRefreshComplete();
                    }
                }

            });
        }
    }
    
    /**
     * The posted work adds the header if it is still missing, then replaces the whole list with a
     * new adapter over mData. It needs a bound mfPullToRefresh. isRefreshing is cleared at once,
     * before the posted work runs.
     */
    protected void onFinishRefresh() {
        runOnUIThread(new Runnable() {

            @Override
            public void run() {
                if(first){
                    View headView = LayoutInflater.from(mContext).inflate(R.layout.item_discord_myrelease_head,
                            null);
                    userAvatar = (ImageView) headView.findViewById(R.id.user_avatar);
                    RelativeLayout mRelativeLayout = (RelativeLayout) headView.findViewById(R.id.layout);
                    mRelativeLayout.setEnabled(false);
                    userName = (TextView) headView.findViewById(R.id.user_name);
                    userName.setText(application.getUser_2().getNick());
                    if(SystemPhotoTools.isExistCopeAvatarFile()
                            && SystemPhotoTools.getCropImageBitmap(mContext, 0) != null){
                        userAvatar.setImageBitmap(SystemPhotoTools.getCropImageBitmap(mContext, 0));
                    }else if(!TextUtils.isEmpty(user.getAvatar())){
                        aq.id(userAvatar).image(application.getUser_2().getAvatar(),false,false,200,R.drawable.default_avator);
                    }else{
                        userAvatar.setImageResource(R.drawable.default_avator);
                    }

                    ImageView mHeadSkin = (ImageView) headView.findViewById(R.id.head_skin);

                    mfPullToRefresh.getPullToRefreshView().getRefreshableView()
                    .addHeaderView(headView, null, false);

                    first = false;
                }
                mAdapter = new DisscoverListAdapter(mContext,
                        mData,DisscoverController.this);
                mfPullToRefresh.getPullToRefreshView()
                        .getRefreshableView().setAdapter(mAdapter);
            }
        });

        isRefreshing = false;
    }

    @Override
    public void onRefresh() {
        if (!isRefreshing) {
            isRefreshing = true;
            // Stops any pending page load so its result cannot append to the list after it has
            // been refreshed.
            cancelLoadNextPage();
            if(refreshRunnable != null){
                refreshRunnable.stop();
                refreshRunnable = null;
            }
            refleshTime = System.currentTimeMillis();
            ArrayList<DisscoverData> list = LocationDBManager.getInstance()
                    .getDiscoverDbHelper().getFriendsList(mPage);
            if(list != null && list.size() > 0){
                if(mAdapter == null){
                    mData = list;
                    onFinishRefresh();
                }else{
                    mAdapter.setDatas(list);
                    mAdapter.notifyDataSetChanged();
                }
            }
            // Runs in the background: it resets the page index and asks with time 0, so the
            // request carries an empty cursor and starts from the top.
            refreshRunnable = new EasyRunnable() {
                
                @Override
                protected void runBody(Object... params) {
                    mPage = 0;//mPage == 0表示刷新
                    getPage(0,refreshListener);
                }
            };
            ThreadPoolManager.getInstance().execute(refreshRunnable);
        }
    }

    @Override
    public void onLoadNextPage() {
        if (!isRefreshing) {
            isRefreshing = true;
            if(refreshRunnable != null){
               refreshRunnable.stop();
               refreshRunnable = null;
            }
            if(loadMoreRunnable != null){
                loadMoreRunnable.stop();
                loadMoreRunnable = null;
            }
            refleshTime = System.currentTimeMillis();
            loadMoreRunnable = new EasyRunnable() {
                
                @Override
                protected void runBody(Object... params) {
                    getPage(time,loadModeListener);
                }
            };
            ThreadPoolManager.getInstance().execute(loadMoreRunnable);
            
        }
    }
    
    public int getTotal(){
        return mTotal;
    }
    
    /**
     * Returns the list's selected position, or 0 when no view is bound.
     */
    public int getCuttent(){
        return (mfPullToRefresh != null) ? mfPullToRefresh.getPullToRefreshView()
                .getRefreshableView().getSelectedItemPosition() : 0;
    }
    
    /**
     * Replaces the whole list with the result and resets mTotal to its size. A failed, null or
     * empty result leaves the list as it is.
     */
    CachedHttpDataProvider.OnFinishListener refreshListener = new CachedHttpDataProvider.OnFinishListener() {

        @Override
        public void onFinish(Object data, ServiceErrorCode errorCode) {
            if(errorCode.isDataSuccess() && data != null){
                mData = (List<DisscoverData>) data;
                if(mData.size() > 0){
                    mTotal = mData.size();
                    onFinishRefresh();
                }
            }
        }
    };
    
    /**
     * Appends the page to the existing adapter on the UI thread. If no adapter exists yet, it
     * builds one from this page through onFinishRefresh instead.
     */
    CachedHttpDataProvider.OnFinishListener loadModeListener = new CachedHttpDataProvider.OnFinishListener() {

        @Override
        public void onFinish(Object data, ServiceErrorCode errorCode) {
            if(errorCode.isDataSuccess() && data != null){
                mData = (List<DisscoverData>) data;
                if(mData.size() > 0){
                    mTotal += mData.size();
                    if(mAdapter == null){
                        onFinishRefresh();
                    }else{
                        runOnUIThread(new Runnable() {
                            
                            @Override
                            public void run() {
                                mAdapter.addDatas(mData);
                                mAdapter.notifyDataSetChanged();
                            }
                        });
                    }


                }
            }
        }
    };
    
    /**
     * With no network, it ends the request state and sets refleshTime to -1. If the database holds
     * page mPage, it delivers that page to the listener with code 1 and advances mPage. Otherwise
     * the listener is not called at all.
     */
    private void getPage(final int t, final CachedHttpDataProvider.OnFinishListener l) {
        if(!DeviceUtils.isNetworkAvailable(mContext)){
            onRefreshComplete(null);
            isRefreshing = false;
            onCancelLoadNextPage();
            onCancelRefresh();
            refleshTime = -1;
            if(LocationDBManager.getInstance()
                    .getDiscoverDbHelper().isExist(mPage)){
                ArrayList<DisscoverData> list = LocationDBManager.getInstance()
                        .getDiscoverDbHelper().getFriendsList(mPage);
                mPage ++ ;
                l.onFinish(list, new ServiceErrorCode(1));
            }
            return;
        }
        refleshTime = System.currentTimeMillis();
        HashMap<String, Object> param = new HashMap<String, Object>();
        // Example: t = 0 sends "time" as "", while t = 1234 sends the number 1234.
        param.put("time", t == 0 ? "" : t);
        param.put("day", day);
        param.put("username", application.getUser_2().getUserName());
        // The operation name comes from a string resource.
        param.put("op", mContext.getString(R.string.inf_discovery));
        httpHelper.setIsNeedHtmlDec(false);
        httpHelper.setIsNeedUrlDec(false);
        httpHelper.post(param, DisscoverList.class,
                new TaoPengYouListener<DisscoverList>() {
                    @Override
                    public void onError(int requestId, int errorCode, String errorMsg) {
                        // Resets the request state on the UI thread. The "check network" toast
                        // appears only if the network is found to be down at that moment.
                        runOnUIThread(new Runnable() {

                            @Override
                            public void run() {
                                onRefreshComplete(null);
                                isRefreshing = false;
                                onCancelLoadNextPage();
                                onCancelRefresh();
                                if(!DeviceUtils.isNetworkAvailable(mContext)){
                                    MyToast.makeText(mContext, 1, null, "请检查网络",
                                            0);
                                    MyToast.show();
                                }
                            }
                        });
                    }
                    @Override
                    public void onGetData(int requestId, final DisscoverList data) {
                        runOnUIThread(new Runnable() {

                            @Override
                            public void run() {
                                onRefreshComplete(null);
                                isRefreshing = false;
                                // This local copy shadows the field. It stays null when neither
                                // branch matches, and both listeners drop null data.
                                List<DisscoverData> mData = null;
                                if (data != null
                                        && data.getStatus() == 1) {
                                    time = data.getTime();
                                    LocationDBManager.getInstance()
                                            .getDiscoverDbHelper().saveDisscoverDatas(data.getList(), mPage);
                                    mData =  LocationDBManager.getInstance()
                                            .getDiscoverDbHelper().getFriendsList(mPage);
                                    mPage ++;
                                    
                                }else if(LocationDBManager.getInstance()
                                        .getDiscoverDbHelper().isExist(mPage)){
                                    mData =  LocationDBManager.getInstance()
                                            .getDiscoverDbHelper().getFriendsList(mPage);
                                    mPage ++;
                                }
                                // Code 1 is passed whichever branch supplied the data.
                                l.onFinish(mData, new ServiceErrorCode(1));
                            }
                        });
                    }
                }, mHandler,runable);  

    }

    @Override
    public void onCancelRefresh() {
        if(refreshRunnable != null){
            refreshRunnable.stop();
            refreshRunnable = null;
         }
        isRefreshing = false;
    }

    @Override
    public void onCancelLoadNextPage() {
        if(loadMoreRunnable != null){
            loadMoreRunnable.stop();
            loadMoreRunnable = null;
        }
    }

    /**
     * The fragment is used to post UI work in onClick, onMyAvatarAndNickReflesh, errorListener and
     * onRefleshFromMyRelease. Only errorListener checks it for null, so it must be set before the
     * others run.
     */
    public void bingFragment(FindsFragment findsFragment) {
        this.fragment = findsFragment;

    }

    @Override
    public void onClickAvatar(DisscoverData data) {
    }

    /**
     * Called by detail dialogs with the adapter index of an item found to be deleted.
     */
    public interface onErrorInfoListener{
        void onError(int position);
    }
    
    @Override
    public void onClick(View v) {
        fragment.post(new Runnable() {
            
            @Override
            public void run() {
                Toast.makeText(mContext, "skin", Toast.LENGTH_SHORT).show();
                
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        if(System.currentTimeMillis() - lasttime >= delaytime){
            lasttime = System.currentTimeMillis();
            DisscoverData data = (DisscoverData) parent.getItemAtPosition(position);
            if(data != null ){
                if(data.getCateid().equals("6")){
                    Intent it = new Intent(mContext, ActivityDetailBuy.class);
                    it.putExtra("itemid", data.getItemid());
                    mContext.startActivity(it);
                }else if(data.getCateid().equals("5")){
                    DetailSupplyADialogFragment detailSupplyADialogFragment = new DetailSupplyADialogFragment();
                    // The list position minus 2 becomes the index that errorListener later passes
                    // to mAdapter.getItem.
                    detailSupplyADialogFragment.setErrorListener(position - 2, errorListener);
                    detailSupplyADialogFragment.setParams(data.getItemid(), user.getUserName(),
                            activity.getSupportFragmentManager());
                    detailSupplyADialogFragment.show(
                            activity.getSupportFragmentManager(), "5");
                }else if(data.getCateid().equals("job")){
                    DetailRecruitaDialogFragment detailRecruitaDialogFragment = new DetailRecruitaDialogFragment();
                    detailRecruitaDialogFragment.setParams(data.getItemid(), user.getUserName(),
                            activity.getSupportFragmentManager());
                    detailRecruitaDialogFragment.setErrorListener(position - 2, errorListener);
                    detailRecruitaDialogFragment.show(
                            activity.getSupportFragmentManager(), "job");
                }else if(data.getCateid().equals("cbuy")){
                    Intent it = new Intent(mContext, ActivityDetailBuy.class);
                    it.putExtra("itemid", data.getItem_id());
                    mContext.startActivity(it);
                }else if(data.getCateid().equals("csell")){
                    DetailSupplyADialogFragment detailSupplyADialogFragment = new DetailSupplyADialogFragment();
                    detailSupplyADialogFragment.setErrorListener(position - 2, errorListener);
                    detailSupplyADialogFragment.setParams(data.getItem_id(), user.getUserName(),
                            activity.getSupportFragmentManager());
                    detailSupplyADialogFragment.show(
                            activity.getSupportFragmentManager(), "5");
                }else if(data.getCateid().equals("cjob")){
                    DetailRecruitaDialogFragment detailRecruitaDialogFragment = new DetailRecruitaDialogFragment();
                    detailRecruitaDialogFragment.setParams(data.getItem_id(), user.getUserName(),
                            activity.getSupportFragmentManager());
                    detailRecruitaDialogFragment.setErrorListener(position - 2, errorListener);
                    detailRecruitaDialogFragment.show(
                            activity.getSupportFragmentManager(), "job");
                }else if(data.getCateid().equals("ctcb")){
                    // Copies the item's URL, title, thumbnail and id into a TcbNews, the type the
                    // news dialog takes.
                    TcbNewsList.TcbNews tcbNews = new TcbNewsList().new TcbNews();
                    tcbNews.setUrl(data.getUrl());
                    tcbNews.setTitle(data.getTitle());
                    tcbNews.setThumb(data.getThumb());
                    tcbNews.setId(data.getItem_id());
                    TcbDetailDialgFragment TcbDialgFragment =  new TcbDetailDialgFragment();
                    TcbDialgFragment.setTcbNews(tcbNews);
                    TcbDialgFragment.show(activity.getSupportFragmentManager(),"tcb");
                }
            }
        }    
    }
    /**
     * Redraws the header after a profile change, with the same avatar precedence but reading the
     * current application user. The null checks cover the case where the header has not been built
     * yet.
     */
    public void onMyAvatarAndNickReflesh() {
        fragment.post(new Runnable () {

            @Override
            public void run() {
                if(userAvatar != null){               
                    if(SystemPhotoTools.isExistCopeAvatarFile()
                            && SystemPhotoTools.getCropImageBitmap(mContext, 0) != null){
                        userAvatar.setImageBitmap(SystemPhotoTools.getCropImageBitmap(mContext, 0));
                    }else if(TextUtils.isEmpty(application.getUser_2().getAvatar())){
                        userAvatar.setImageResource(R.drawable.default_avator);
                    }else{
                        aq.id(userAvatar).image(application.getUser_2().getAvatar(),false,false,200,R.drawable.default_avator);
                    }
                }
                if(userName != null){
                    userName.setText(application.getUser_2().getNick());
                }
                if(mAdapter != null && mAdapter.getCount() > 0){
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

    }

   /**
    * Shows a "deleted" toast, then removes the item at that adapter index from both the database
    * cache and the adapter, so a later offline read does not bring it back.
    */
   onErrorInfoListener errorListener = new onErrorInfoListener() {
        @Override
        public void onError(final int pos) {
            if(fragment != null){
                fragment.post(new Runnable() {

                    @Override
                    public void run() {
                        MyToast.makeText(mContext, 1, null, "该信息已删除",
                                0);
                        MyToast.show();
                        if(mAdapter != null && mAdapter.getCount() > 0){
                            DisscoverData temp = mAdapter.getItem(pos);
                            if(temp != null){
                                LocationDBManager.getInstance()
                                .getDiscoverDbHelper().deleteData(temp);
                                mAdapter.delDatas(temp);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
            }
        }
    };
    /**
     * The list is redrawn only when the adapter reports that an item with this id and category
     * exists.
     */
    public void onRefleshFromMyRelease(final int itemid,final String cateid) {
        fragment.post(new Runnable() {
            
            @Override
            public void run() {
              if(mAdapter != null && mAdapter.getCount() > 0){
                  if (mAdapter.isExist(itemid,cateid)) {
                      mAdapter.notifyDataSetChanged();
                 }
              }
            }
        });
    
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }
}
