/*
 * Shows the recruitment categories fetched once from the server and lets the user search jobs or
 * open one category. getListData runs on a pooled thread and builds a fixed request. Its callback
 * creates the adapter over the response's own list. A search box covers that list with a
 * pull-to-refresh results fragment, which is rebuilt through setContainerFragment on every
 * non-empty edit. Tapping a category clears its stored "job" counter and starts
 * RecruitClassifyListActivity with the category's id and name. The bar's right button opens the
 * recruitment publishing screen.
 */
package com.obrenia.taoquanzi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.util.thread.EasyRunnable;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.obrenia.common.ui.activity.BaseFragmentActivity;
import com.obrenia.common.ui.fragment.FragmentPullToRefreshListView;
import com.obrenia.common.ui.widget.GuideBar;
import com.obrenia.common.ui.xlistview.XListView;
import com.obrenia.db.helper.NewsTagDbHelper;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.ThreadPoolManager;
import com.obrenia.taoquanzi.adapter.ClassifyItemAdapter;
import com.obrenia.taoquanzi.controller.SearchListController;
import com.obrenia.taoquanzi.data.ClassifyList;
import com.obrenia.taoquanzi.http.TaoPengYouHttpHelper;
import com.obrenia.taoquanzi.http.TaoPengYouListener;

import java.util.HashMap;

/**
 * 全部招聘分类
 */
public class RecruitAllClassifyActivity extends BaseFragmentActivity implements OnItemClickListener {

    private GuideBar bar = null;
    private FragmentPullToRefreshListView refreshListView = null;
    private FragmentManager fm = null;
    private FragmentTransaction ft = null;

    private ClassifyList mData;
    private XListView xlistview;

    private TaoPengYouHttpHelper httpHelper;
    private ClassifyItemAdapter mAdapter;

    /**
     * Page number sent with the category request. It starts at 1, and nothing in this class
     * changes it, so each request asks for page 1.
     */
    private int mCurrentIndex = 1;
    EditText search;
    TextView publish;
    FrameLayout containerSearch;
    ImageView search_back;
    private SearchListController searchController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recruit_classify_list);
        this.httpHelper = new TaoPengYouHttpHelper(this);
        init();
        getListData();
    }

    private void init() {
        bar = (GuideBar) findViewById(R.id.bar);
        bar.setOnLeftViewClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bar.setCenterText("企业招聘");
        bar.setOnRightViewClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(RecruitAllClassifyActivity.this, ActivityPublishRecruit.class);
                RecruitAllClassifyActivity.this.startActivity(intent);
            }
        });

        xlistview = (XListView) findViewById(R.id.xlistview);
        xlistview = (XListView) findViewById(R.id.xlistview);
        xlistview.setDivider(getResources().getDrawable(R.drawable.job_divide));
        // Paging and pull-to-refresh are both off, so the getListData call in onCreate is the only
        // load this screen makes.
        xlistview.setPullLoadEnable(false); // 是否分页
        xlistview.setPullRefreshEnable(false); // 是否刷新
        xlistview.setOnItemClickListener((OnItemClickListener) this);
        search = (EditText) findViewById(R.id.search);
        search_back = (ImageView) findViewById(R.id.search_back);
        // watcher is a field initializer, so it already exists when init runs from onCreate.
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
                // Emptying the box runs the watcher's empty-text branch. That hides the search
                // container, shows the category list again and toggles the soft keyboard.
                search.setText("");
            }
        });
        containerSearch = (FrameLayout) findViewById(R.id.search_container_job);

    }

    /**
     * Runs the request on the shared thread pool with op from a string resource, type 3, the
     * current page and the page size resource. The callback either installs the data or appends to
     * it.
     */
    private void getListData() {

        ThreadPoolManager.getInstance().execute(new EasyRunnable() {

            @Override
            protected void runBody(Object... params) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("op", getResources().getString(R.string.inf_tpyclass_getlis));
                map.put("type", 3);
                map.put("page", mCurrentIndex);
                map.put("size", getResources().getInteger(R.integer.page_size));

                httpHelper.setIsNeedUrlDec(true);
                httpHelper.post(map, // 参数
                        ClassifyList.class, // 泛型T必须得到指定
                        new TaoPengYouListener<ClassifyList>() { // 泛型T必须得到指定
                            @Override
                            public void onGetData(int requestId, ClassifyList object) {
                                if (object != null) {
                                    // The first non-null response becomes mData, and the adapter
                                    // wraps mData.getList() itself. Any later response is appended
                                    // to that same list, and notifyDataSetChanged alone redraws
                                    // it.
                                    if (mData == null) {
                                        mData = object;
                                        mAdapter = new ClassifyItemAdapter(RecruitAllClassifyActivity.this, mData.getList(), "job");
                                        xlistview.setAdapter(mAdapter);
                                    } else {
                                        mData.getList().addAll(object.getList());
                                        mAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    // A null response or an error installs an adapter with a null
                                    // list and leaves mData null.
                                    mAdapter = new ClassifyItemAdapter(RecruitAllClassifyActivity.this, null, "job");
                                    xlistview.setAdapter(mAdapter);
                                }
                            }

                            @Override
                            public void onError(int requestId, int ajaxStatusCode, String error) {
                                mAdapter = new ClassifyItemAdapter(RecruitAllClassifyActivity.this, null, "job");
                                xlistview.setAdapter(mAdapter);

                            };

                        });
            }
        });
    }

    /**
     * Binds the controller to the fragment before the commit and schedules the fragment's delayed
     * refresh. It then replaces whatever fragment the container held, so only the newest search
     * stays attached.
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

        // Every edit hides the category list, including the edit that empties the box.
        // afterTextChanged shows the list again only when the text is empty.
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
            // Each non-empty edit builds a new controller and fragment for the whole current text,
            // passing 1, 12 and "job". For example, typing "ab" swaps in two fragments, and the
            // second searches "ab".
            if (!s.toString().equals("") && s.toString() != null) { // 做一个监听，如果有搜索的内容有变化就把listview遮住
                containerSearch.setVisibility(View.VISIBLE);
                searchController = new SearchListController(RecruitAllClassifyActivity.this, 1, 12, getSupportFragmentManager(),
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

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The row id cast to int indexes the loaded list. That one entry supplies the counter key
        // here and both extras below.
        NewsTagDbHelper.getInstance().clearTotal("job", String.valueOf(mData.getList().get((int) id).getId()));

        Intent intent = new Intent();
        intent.setClass(this, RecruitClassifyListActivity.class);
        // The "id" and "title" keys match TAG_ID and TAG_TITLE, which RecruitClassifyListActivity
        // reads in init.
        intent.putExtra("id", mData.getList().get((int) id).getId());
        intent.putExtra("title", mData.getList().get((int) id).getName());
        this.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mAdapter stays null until the first response or error arrives, so the redraw on return
        // is skipped before then.
        if(null != mAdapter) {
            mAdapter.notifyDataSetChanged();
        }
    }

}
