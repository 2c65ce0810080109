/*
 * Builds the home screen as a view pager with a tab bar, using the layout and ids from
 * getLayoutCreator, and adds a banner for network loss. The banner starts invisible with a default
 * text and is slid in or out through a ViewAnimationController. setNetworkTips and showNetworkTips
 * do nothing to the view until onCreateView has run.
 */
package com.obrenia.taoquanzi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrenia.common.ui.fragment.FragmentViewPagerTabFragment;
import com.obrenia.common.ui.util.ViewAnimationController;
import com.obrenia.taoquanzi.MyApplication;
import com.obrenia.taoquanzi.R;

public class HomeFragmentViewPageTab extends FragmentViewPagerTabFragment {
    // 提示网络断线控制
    private TextView tvNetWorkTips;
    private ViewAnimationController ctrl;
    /**
     * Text passed in before the view exists is only stored here; onCreateView shows the fixed
     * default text instead.
     */
    private String sNetWorkTips;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the layout named by getLayoutCreator, so the banner id must
        // exist in that layout.
        View contentView = super.onCreateView(inflater, container, savedInstanceState);
        tvNetWorkTips = (TextView) contentView.findViewById(R.id.tv_network_tips);
        tvNetWorkTips.setText("网络不可用");
        tvNetWorkTips.setVisibility(View.INVISIBLE);
        // The controller takes the application context rather than the activity.
        ctrl = new ViewAnimationController(MyApplication.getInstance().getApplicationContext());
        ctrl.setView(tvNetWorkTips);
        ctrl.setAnimation(R.anim.fade_slide_in_from_top, R.anim.fade_slide_out_from_top);
        return contentView;
    }

    @Override
    protected ViewPagerTabFragmentLayoutCreator getLayoutCreator() {
        return new ViewPagerTabFragmentLayoutCreator() {
            @Override
            public int getViewPagerId() {
                return R.id.vp_container;
            }

            @Override
            public int getTabListBarId() {
                return R.id.indicator;
            }

            @Override
            public int getLayout() {
                return R.layout.activity_home;
            }
        };
    }

    public void setNetworkTips(String text) {
        sNetWorkTips = text;
        if (tvNetWorkTips != null) {
            tvNetWorkTips.setText(sNetWorkTips);
        }
    }

    /**
     * The visibility checks stop the show or hide animation from replaying when the banner is
     * already in that state.
     */
    public void showNetworkTips(boolean show) {
        if (tvNetWorkTips != null && ctrl != null) {
            if (show) {
                if (tvNetWorkTips.getVisibility() != View.VISIBLE) {
                    ctrl.show();
                }
            } else {
                if (tvNetWorkTips.getVisibility() == View.VISIBLE) {
                    ctrl.hide();
                }
            }
        }
    }
}
