/*
 * A ListView that loads more rows when the user drags down at the top, in the manner of a chat
 * history, and keeps the reading position after the rows arrive. A drag that starts near the top
 * moves the header from STATE_NORMAL to STATE_READY, and releasing the finger moves it to
 * STATE_LOADING and calls loadMore. Loading runs either as a LoadTask on a pool thread, with its
 * result posted back through mHandler to loadFinish(Object), or as a LoadMoreTask whose owner must
 * call loadFinish() itself. The first completed load jumps past the last row and clears isFirst;
 * only after that can a drag start a load, and later loads restore the row recorded during
 * loading.
 */
package com.obrenia.common.ui.newslistview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

import com.obrenia.common.ui.util.ThreadPoolManager;

import java.lang.reflect.Field;

public class NewsListView extends ListView implements AbsListView.OnScrollListener {

    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_LOADING = 2;
    public static final int STATE_FINISH = 3;

    /**
     * Overscroll limit in dp; initOverScroll scales it by screen density into
     * mMaxYOverscrollDistance, so on a density of 2.0 the list may overscroll 200 pixels.
     */
    private static final int MAX_Y_OVERSCROLL_DISTANCE = 100;
    private int mMaxYOverscrollDistance;

    private Context mContext;
    private NewsListViewHeader mHeaderView;

    private AbsListView.OnScrollListener mScrollListener;
    private NewsListViewListener mNewsListViewListener;

    private float mLastY = 0; // save event y
    private Scroller mScroller;
    private int mFirstVisibleItem, mVisibleItemCount, mTotalItemCount; // used to adjust listview position when load more
    /**
     * Adapter position of the row that was first visible while loading, never 0 because position 0
     * is the header; loadFinish adds loadCount to it to find the same row again.
     */
    private int mFinishVisibleItem;// load more Calculate the first visible item
    private int mFinishItemViewHight;// load more Calculate the first visible item view hight

    private int mHeaderState = STATE_NORMAL;
    @SuppressLint("HandlerLeak")
    private Handler mHandler;
    private boolean isFirst = true;
    private boolean overScroll = true;
    private boolean isTouch = false;
    private LoadMoreTask mLoadMoreTask;
    private LoadTask task;
    private ListAdapter adapter;
    /**
     * Number of rows each load adds above the existing ones; while it is 0, loadFinish updates the
     * data but never moves the list.
     */
    private int loadCount = 0;

    public boolean isOverScroll() {
        return overScroll;
    }

    public void setOverScroll(boolean overScroll) {
        this.overScroll = overScroll;
    }

    /**
     * Passes every argument through unchanged except the vertical limit, which is replaced with
     * the density-scaled distance.
     */
    @SuppressLint("NewApi")
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
            int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        int newScrollY = scrollY + deltaY;
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,
                mMaxYOverscrollDistance, isTouchEvent);
    }

    public NewsListView(Context context) {
        super(context);
        initView(context);
    }

    public NewsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NewsListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Registers this view as its own scroll listener through super, so callers' listeners go to
     * mScrollListener instead. The header is added as position 0, is not selectable, and starts
     * hidden.
     */
    private void initView(Context context) {
        // delivers the result of a LoadTask on the main thread
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (STATE_FINISH == msg.what && mNewsListViewListener != null) {
                    loadFinish(msg.obj);
                }
            }
        };
        super.setOnScrollListener(this);
        mScroller = new Scroller(context, new DecelerateInterpolator());
        mContext = context;
        setDivider(null);
        // init header view
        mHeaderView = new NewsListViewHeader(context);
        addHeaderView(mHeaderView, null, false);

        mHeaderView.hide();
        mHeaderState = STATE_NORMAL;
        initOverScroll();
    }

    /**
     * While overScroll is false, any requested mode becomes OVER_SCROLL_NEVER. setOverScroll alone
     * does not change the mode; it takes effect on the next call to this method.
     */
    @Override
    public void setOverScrollMode(int mode) {
        if (overScroll) {
            super.setOverScrollMode(mode);
        } else {
            super.setOverScrollMode(OVER_SCROLL_NEVER);
        }

    }

    /**
     * Reads private platform fields by reflection. If a field is missing, or its owner is null,
     * the exception is caught and printed, and the edge glow stays as the platform draws it.
     */
    private void initOverScroll() {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        float density = metrics.density;
        mMaxYOverscrollDistance = (int) (MAX_Y_OVERSCROLL_DISTANCE * density);
        setOverScrollMode(OVER_SCROLL_ALWAYS);
        try {
            // hide the edge glow of the list by replacing its drawables
            Class<?> c = Class.forName(AbsListView.class.getName());
            Field egtField = c.getDeclaredField("mEdgeGlowTop");
            Field egbBottom = c.getDeclaredField("mEdgeGlowBottom");
            egtField.setAccessible(true);
            egbBottom.setAccessible(true);

            Object egtObject = egtField.get(this);
            Object egbObject = egbBottom.get(this);

            Class<?> cc = Class.forName(egtObject.getClass().getName());

            Field mGlow = cc.getDeclaredField("mGlow");
            mGlow.setAccessible(true);
            mGlow.set(egtObject, new ColorDrawable(Color.TRANSPARENT));
            mGlow.set(egbObject, new ColorDrawable(Color.TRANSPARENT));

            Field mEdge = cc.getDeclaredField("mEdge");
            mEdge.setAccessible(true);
            mEdge.set(egtObject, new ColorDrawable(Color.TRANSPARENT));
            mEdge.set(egbObject, new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        computeScroll();

    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            postInvalidate();
        }
        super.computeScroll();
    }

    /**
     * Stores the caller's listener rather than replacing this view, so onScroll keeps receiving
     * positions while the caller is still notified.
     */
    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        mScrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    /**
     * The cached counts feed the pull check in onTouchEvent.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // send to user's listener
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        mVisibleItemCount = visibleItemCount;
        mTotalItemCount = totalItemCount;
        mFirstVisibleItem = firstVisibleItem;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // deltaY is measured from the previous event's raw Y before mLastY is updated, so a
        // positive value means the finger moved down.
        float deltaY = ev.getRawY() - mLastY;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mLastY != -1) {
                    mLastY = ev.getRawY();
                }
                isTouch = true;
                break;
            // Releasing in STATE_READY starts a load. Releasing in STATE_NORMAL does nothing, and
            // neither does a release while a load is already running.
            case MotionEvent.ACTION_UP:
                if (STATE_READY == mHeaderState) {
                    mHeaderState = STATE_LOADING;
                    loadMore();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                mLastY = ev.getRawY();
                // 第1个不是headview  ,判断状态是否是准备下拉， && 已经滚动到第一个  && headview未显示
                if (deltaY > 0 && !isFirst && (mFirstVisibleItem <= 1 || mVisibleItemCount == mTotalItemCount) && mHeaderState == STATE_NORMAL) {
                    mHeaderState = STATE_READY;
                    mHeaderView.loading();
                }
                break;
            default:
                isTouch = false;
                break;
        }

        // During a load, remember the first real row and its top offset. For example, if position
        // 5 sits 12 pixels below the top, mFinishVisibleItem is 5 and mFinishItemViewHight is 12.
        if (STATE_LOADING == mHeaderState && !isFirst) {// 防止IndexOutOfBoundsException
            mFinishVisibleItem = getFirstVisiblePosition();
            if (mFinishVisibleItem == 0) {
                mFinishVisibleItem = 1;
            }
            View itemView = getChildAt(mFinishVisibleItem - getFirstVisiblePosition());
            if (itemView != null) {
                mFinishItemViewHight = itemView.getTop();// 记录顶部偏移量便于恢复状态
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * A LoadTask takes precedence over a LoadMoreTask. It runs on the pool after a 500 ms pause,
     * and its result reaches loadFinish on the main thread only if a NewsListViewListener is set.
     * A LoadMoreTask runs on the calling thread and must end with a call to loadFinish().
     */
    private void loadMore() {
        if (task != null) {
            ThreadPoolManager.getInstance().addTask(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Object object = task.run();
                    Message message = mHandler.obtainMessage();
                    message.what = STATE_FINISH;
                    message.obj = object;
                    message.setTarget(mHandler);
                    message.sendToTarget();
                }
            });

        }  else if (mLoadMoreTask != null) {
            mLoadMoreTask.onLoad();
        }
    }

    /**
     * Works only before the first load has completed, so it serves as the initial fill; later
     * loads come from dragging.
     */
    public void autoRefresh() {
        if (isFirst && STATE_LOADING != mHeaderState) {
            mHeaderState = STATE_LOADING;
            mHeaderView.loading();
            loadMore();
        }
    }

    public void setNewsListViewListener(NewsListViewListener l) {
        mNewsListViewListener = l;
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        super.setAdapter(adapter);
    }

    /**
     * If the listener answers LOAD_UNFINISH, the header stays in STATE_LOADING and the position is
     * not restored, so no drag can start another load. Otherwise the position is restored. On the
     * first load the list jumps to adapter.getCount() + 1, one past the last row since the header
     * occupies 0. On later loads it jumps to the recorded row shifted by loadCount: with loadCount
     * 10, row 5 at offset 12 becomes row 15 at offset 12, so the visible content stays in place.
     */
    public void loadFinish(Object obj) {
        int type = NewsListViewListener.LOAD_FINISH;
        if (mNewsListViewListener != null) {
            type = mNewsListViewListener.onLoadFinsh(obj);
        }
        if (NewsListViewListener.LOAD_UNFINISH != type) {
            computeScroll();
            mHeaderState = STATE_NORMAL;
            mHeaderView.setState(STATE_NORMAL);
            if (adapter instanceof BaseAdapter) {
                ((BaseAdapter)adapter).notifyDataSetChanged();
            }
            if (loadCount != 0) {
                if (isFirst) {
                    setSelection(adapter.getCount() + 1);
                    isFirst = false;
                    mFinishVisibleItem = loadCount;
                } else {
                    setSelectionFromTop(mFinishVisibleItem + loadCount, mFinishItemViewHight);// 设置加载更多后的返回位置
                }
            }
        }
    }

    public int getLoadCount() {
        return loadCount;
    }

    public void setLoadCount(int loadCount) {
        this.loadCount = loadCount;
    }

    /**
     * Same completion as loadFinish(Object) without consulting the listener, for use by a
     * LoadMoreTask owner.
     */
    public void loadFinish( ) {
        mHeaderState = STATE_NORMAL;
        mHeaderView.setState(STATE_NORMAL);
        if (adapter instanceof BaseAdapter) {
            ((BaseAdapter)adapter).notifyDataSetChanged();
        }
        if (loadCount != 0) {
            if (isFirst) {
                setSelection(adapter.getCount() + 1);
                isFirst = false;
                mFinishVisibleItem = loadCount;
            } else {
                setSelectionFromTop(mFinishVisibleItem + loadCount, mFinishItemViewHight);// 设置加载更多后的返回位置
            }
        }
    }

    public void setLoadMoreTask(LoadMoreTask t) {
        mLoadMoreTask = t;
    }

    /**
     * Setting a LoadTask makes loadMore ignore any LoadMoreTask, and it also replaces the listener
     * set by setNewsListViewListener.
     */
    public void setLoadTask(LoadTask t, NewsListViewListener callback) {
        task = t;
        mNewsListViewListener = callback;
    }

    /**
     * onLoadFinsh runs on the main thread with the object the LoadTask returned; returning
     * LOAD_UNFINISH keeps the list in the loading state.
     */
    public interface NewsListViewListener {
        int LOAD_FINISH = 1;
        int LOAD_UNFINISH = 2;

        public int onLoadFinsh(Object data);
    }

    public interface LoadMoreTask {

        public void onLoad();
    }

    /**
     * run executes on a pool thread and must not touch views; its return value is passed unchanged
     * to onLoadFinsh.
     */
    public interface LoadTask {

        public Object run();
    }

}
