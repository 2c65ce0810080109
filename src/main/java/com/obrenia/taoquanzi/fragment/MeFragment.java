package com.obrenia.taoquanzi.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.obrenia.common.ui.fragment.BaseFragment;
import com.obrenia.taoquanzi.MyApplication;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.controller.MeController;
import com.obrenia.taoquanzi.data.User;
import com.obrenia.taoquanzi.utils.SharePreferenceUtils;
import com.obrenia.taoquanzi.utils.SystemPhotoTools;

public class MeFragment extends BaseFragment implements View.OnClickListener {

    private MeController.onClickMeViewListener listener;
    private FragmentManager fm;
    private AQuery aq;

    private TextView userName, unread, autherize;
    private ImageView userAvatar, VGrade;

    private MyApplication application;
    private User user;

    public void setListener(MeController.onClickMeViewListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_me, container, false);
        fm = getFragmentManager();
        aq = new AQuery(getActivity());
        application = MyApplication.getInstance();
        user = application.getUser_2();

        userAvatar = (ImageView) view.findViewById(R.id.user_avatar);
        VGrade = (ImageView) view.findViewById(R.id.V_grade);
        autherize = (TextView) view.findViewById(R.id.autherized);
        userName = (TextView) view.findViewById(R.id.user_name);
        unread = (TextView) view.findViewById(R.id.unread);


        int cont = SharePreferenceUtils.getInstance().getUnReadComment();
        if (cont > 0) {
            unread.setVisibility(View.VISIBLE);
            unread.setText(String.valueOf(cont));
        } else {
            unread.setVisibility(View.INVISIBLE);
        }

        RelativeLayout infoLayout = (RelativeLayout) view.findViewById(R.id.info_layout);
        RelativeLayout myReleaseBtn = (RelativeLayout) view.findViewById(R.id.release_layout);
        RelativeLayout myCollectBtn = (RelativeLayout) view.findViewById(R.id.collect_layout);
        RelativeLayout myAttentionBtn = (RelativeLayout) view.findViewById(R.id.attention_layout);
        RelativeLayout settingsBtn = (RelativeLayout) view.findViewById(R.id.settings_layout);

        infoLayout.setOnClickListener(this);
        settingsBtn.setOnClickListener(this);
        myAttentionBtn.setOnClickListener(this);
        myCollectBtn.setOnClickListener(this);
        myReleaseBtn.setOnClickListener(this);

        if (user != null) {
            userName.setText(user.getNick());
            autherize.setText(user.getAuthenticated() ? getResources().getText(R.string.autherized) : getResources().getText(R.string.unautherized));
            VGrade.setImageResource(user.getAuthenticated() ? R.drawable.vp : R.drawable.vn);
            
            if (SystemPhotoTools.isExistCopeAvatarFile()) {
                userAvatar.setImageBitmap(SystemPhotoTools.getCropImageBitmap(getActivity(), 0));
            } else {
                if (!TextUtils.isEmpty(user.getAvatar())) {
                    aq.id(userAvatar).image(user.getAvatar(), false, false, 200, R.drawable.default_avator);
                } else {
                    userAvatar.setImageResource(R.drawable.default_avator);
                }
            }
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 刷新
     */
    public void reflesh() {
        post(new Runnable() {

            @Override
            public void run() {
                //头像
                User temp = application.getUser_2();
                if (userAvatar != null) {
                    if (SystemPhotoTools.isExistCopeAvatarFile() && SystemPhotoTools.getCropImageBitmap(getActivity(), 0) != null) {
                        userAvatar.setImageBitmap(SystemPhotoTools.getCropImageBitmap(getActivity(), 0));
                    } else {
                        if (TextUtils.isEmpty(temp.getAvatar())) {
                            userAvatar.setImageResource(R.drawable.default_avator);
                        } else {
                            aq.id(userAvatar).image(temp.getAvatar(), false, false, 200, R.drawable.default_avator);
                        }
                    }
                }

                //用户名
                userName.setText(temp.getNick());
                
                //认证状态
                autherize.setText(temp.getAuthenticated() ? getResources().getText(R.string.autherized) : getResources().getText(R.string.unautherized));
                VGrade.setImageResource(temp.getAuthenticated() ? R.drawable.vp : R.drawable.vn);
            }
        });

    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            switch (v.getId()) {
                case R.id.release_layout:
                    //我的发布
                    listener.onClickMyRelease(fm);
                    break;
                case R.id.info_layout:
                    // 用户信息
                    listener.onClickUserInfo(fm);
                    break;
                case R.id.collect_layout:
                    // 我的收藏
                    listener.onClickMyCollection(fm);
                    break;
                case R.id.attention_layout:
                    // 我的关注 
                    listener.onClickMyAttention(fm);
                    break;
                case R.id.settings_layout:
                    // 设置
                    listener.onClickSettings(fm);
                    break;
            }

        }
    }

    /**
     * 刷新未读数
     */
    public void refleshMyRelease(int cont) {
        if (cont > 0) {
            unread.setVisibility(View.VISIBLE);
            unread.setText(String.valueOf(cont));
        } else {
            unread.setVisibility(View.INVISIBLE);
        }
    }
}
