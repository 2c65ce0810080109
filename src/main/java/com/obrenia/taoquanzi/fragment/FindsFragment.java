/*
 * Hosts a pull-to-refresh list in a child container and asks a listener to load it the first time
 * the fragment resumes. The list fragment is created in onCreateView and placed into the container
 * through the child fragment manager. The first flag makes the listener's InitRefresh run once for
 * each created view.
 */
package com.obrenia.taoquanzi.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.obrenia.common.ui.fragment.BaseFragment;
import com.obrenia.common.ui.fragment.FragmentCallback;
import com.obrenia.common.ui.fragment.FragmentPullToRefreshListView;
import com.obrenia.taoquanzi.R;

public class FindsFragment extends BaseFragment {
    private FragmentPullToRefreshListView mylistView;
    private FragmentManager fm;
    private FragmentTransaction ft;
    private DisscoverfleshListViewListener listener;
    private boolean first;

    public void setListener(DisscoverfleshListViewListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset on each view creation, so a rebuilt view triggers the initial refresh again.
        first = true;

        View view = inflater.inflate(R.layout.fragment_find, container, false);
        mylistView = new FragmentPullToRefreshListView();
        mylistView.setDividerLineVisible(false);
        mylistView.setMode(PullToRefreshBase.Mode.BOTH);

        // 首次显示时触发刷新
        setOnResumeCallback(new FragmentCallback.OnResumeCallback() {
            @Override
            public void onResume() {
                // If no listener is set on the first resume, first stays true and the refresh runs
                // on a later resume once a listener exists.
                if (listener != null && first) {
                    first = false;
                    listener.InitRefresh(mylistView);
                }
            }
        });

        fm = getChildFragmentManager();
        // commit is asynchronous, so the list fragment's own views may not exist yet when
        // onCreateView returns.
        ft = fm.beginTransaction();
        ft.replace(R.id.myrelease_contenter, mylistView);
        ft.commit();
        return view;
    }

    public interface DisscoverfleshListViewListener {
        public void InitRefresh(FragmentPullToRefreshListView listView);
    }

}
