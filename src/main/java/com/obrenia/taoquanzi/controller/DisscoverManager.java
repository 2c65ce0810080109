/*
 * Creates the discovery fragment and its controller, and hands the fragment's list view to the
 * controller once the fragment reports it through InitRefresh. reflesh starts a new
 * pull-to-refresh only when the controller's last request time is unset or older than the refresh
 * interval. Profile and release updates are passed straight to the controller.
 */
package com.obrenia.taoquanzi.controller;

import android.content.Context;

import com.obrenia.common.ui.fragment.FragmentPullToRefreshListView;
import com.obrenia.taoquanzi.fragment.FindsFragment;

public class DisscoverManager implements FindsFragment.DisscoverfleshListViewListener{

    private Context mContext;
    private DisscoverController disscoverController;
    private FindsFragment findsFragment;
    /**
     * 5 * 60 * 1000 = 300000 ms, five minutes.
     */
    public static final long REFRESH_INTERVAL = 5*60*1000;//给定一个刷新周期时间
    
    private FragmentPullToRefreshListView view;

    public DisscoverManager(Context context) {
        this.mContext = context;
        // The value 5 becomes the controller's "day" request parameter.
        disscoverController = new DisscoverController(mContext,5);
    }
    /**
     * Builds the fragment once and links it to this listener and the controller. Later calls
     * return the same fragment.
     */
    public FindsFragment showFindsFragment() {
        if(findsFragment == null){
            findsFragment = new FindsFragment();
            this.findsFragment.setListener(this);
            disscoverController.bingFragment(findsFragment);
        }
        return findsFragment;
        
    }
    @Override
    public void InitRefresh(FragmentPullToRefreshListView view) {
        this.view = view;
        disscoverController.bindFragmentPullToRefreshView(view);
    }
    public void reflesh() {
        if (view != null && disscoverController != null) {
            long current = System.currentTimeMillis();
            // Example: a request started at 100000 and checked at 350000 gives 250000 ≤ 300000, so
            // nothing happens; at 400001 the gap exceeds the interval and a refresh starts. A
            // value of -1 always triggers one.
            if(disscoverController.getRefleshTime() < 0 || ((current - disscoverController.getRefleshTime() > REFRESH_INTERVAL))){
                view.setRefreshingDelayed();
            }
            
        }
    }
    public void onMyAvatarAndNickReflesh() {
        if(disscoverController != null){
            disscoverController.onMyAvatarAndNickReflesh();
        }
        
    }
    public void onRefleshFromMyRelease(int itemid,String cateid) {
        if(disscoverController != null){
            disscoverController.onRefleshFromMyRelease(itemid,cateid);
        }
        
    }

}
