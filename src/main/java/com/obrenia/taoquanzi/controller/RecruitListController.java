/*
 * Shows a dialog with a search field for "job" entries and reacts to its text. Non-empty text
 * shows the clear button and places a fresh pull-to-refresh list, backed by a new
 * SearchListController for that text, in the dialog's container. Empty text hides the clear button
 * and the container, shows the dialog's default list again, and toggles the soft keyboard. The
 * watcher dereferences fragment, so init or getFragment must run before any text change.
 */
package com.obrenia.taoquanzi.controller;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.obrenia.common.ui.fragment.FragmentPullToRefreshListView;
import com.obrenia.taoquanzi.fragment.dialog.RecruitListDialogFragment;

public class RecruitListController {
    private Context context;
    private RecruitListDialogFragment fragment;
    private FragmentPullToRefreshListView refreshListView = null;
    private SearchListController searchController;
    private FragmentManager fm;
    
    public RecruitListController(Context context, FragmentManager fm){
        this.context = context;
        this.fm = fm;
    }
    
    /**
     * Builds a new dialog on each call, attaches the watcher and shows it under the tag "apply".
     */
    public void init(){
        fragment = new RecruitListDialogFragment();
        fragment.setSearchChangeWatch(watcher);
        fragment.show(fm, "apply");
    }

    /**
     * onTextChanged hides the default list while typing; afterTextChanged then decides whether to
     * search or restore it.
     */
    TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            FrameLayout view = fragment.getListView();
            if (view != null)
                view.setVisibility(View.INVISIBLE);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            ImageView clearView = fragment.getClearView();

            // Each non-empty change builds a new controller and list fragment, so typing "ab"
            // creates one search for "a" and another for "ab".
            if (!s.toString().equals("") && s.toString() != null) {
                clearView.setVisibility(View.VISIBLE);
                searchController = new SearchListController(context,
                        1, 12, fm, "job", s.toString());

                refreshListView = new FragmentPullToRefreshListView();
                refreshListView.setDividerLineVisible(false);
                refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                fragment.setContainerFragment(refreshListView,
                        searchController);
            } else {
                clearView.setVisibility(View.INVISIBLE);
                FrameLayout view = fragment.getListView();
                if (view != null)
                    view.setVisibility(View.VISIBLE);
                fragment.setContainerGone();
                // toggleSoftInput switches the keyboard's state rather than only hiding it.
                InputMethodManager imm = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0,
                        InputMethodManager.HIDE_NOT_ALWAYS);

            }
        }

    };

    
    /**
     * Creates the dialog lazily without showing it; a later init still replaces it with a new one.
     */
    public RecruitListDialogFragment getFragment() {
        if(fragment == null){
            fragment = new RecruitListDialogFragment();
            fragment.setSearchChangeWatch(watcher);  
        }
        return fragment;
    }
    
    
}
