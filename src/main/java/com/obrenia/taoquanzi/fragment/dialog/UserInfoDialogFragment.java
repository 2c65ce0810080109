/*
 * Shows a user's profile in a dialog. setUser supplies the data before the view is built, and
 * onCreateView fills in name, area, verification text, badge and avatar from it. Of the two
 * tappable areas, one closes the dialog and the other hands the fragment manager to the listener.
 * If no user is set, the layout keeps its defaults.
 */
package com.obrenia.taoquanzi.fragment.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.obrenia.common.ui.fragment.dialog.BaseDialogFragment;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.controller.UserInfoController;
import com.obrenia.taoquanzi.data.User;

public class UserInfoDialogFragment extends BaseDialogFragment implements View.OnClickListener{
    private User user;
    private UserInfoController.onClickUserInfoListener listener;
    public void setUser(User user){
        this.user=user;
    }
    public void setListener(UserInfoController.onClickUserInfoListener listener){
        this.listener=listener;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(0, android.R.style.Theme_Light_NoTitleBar);
    }
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_userinfo, container, false);
        Button button1=(Button)view.findViewById(R.id.button1);
        Button button2=(Button)view.findViewById(R.id.button2);
        Button button3=(Button)view.findViewById(R.id.button3);
        // All three buttons in the layout are hidden; this dialog uses only back and the release
        // row.
        button1.setVisibility(View.INVISIBLE);
        button2.setVisibility(View.INVISIBLE);
        button3.setVisibility(View.INVISIBLE);
        RelativeLayout back=(RelativeLayout)view.findViewById(R.id.back);
        TextView autherize=(TextView)view.findViewById(R.id.autherized);
        TextView user_name=(TextView)view.findViewById(R.id.user_name);
        ImageView user_avatar=(ImageView)view.findViewById(R.id.user_avatar);
        ImageView V_grade=(ImageView)view.findViewById(R.id.V_grade);
        TextView area=(TextView)view.findViewById(R.id.area_value);
        RelativeLayout myReleaseBtn=(RelativeLayout)view.findViewById(R.id.release_layout);
        myReleaseBtn.setOnClickListener(this);
        back.setOnClickListener(this);
        AQuery aq=new AQuery(view);
        // The user is read only here, so calling setUser after the view exists does not change
        // what is shown.
        if(user!=null){
            user_name.setText(user.getNick());
            area.setText(user.getArea());
            // One getAuthenticated check picks both the text and the badge, so the two stay in
            // step.
            autherize.setText(user.getAuthenticated()?getResources().getText(R.string.autherized):getResources().getText(R.string.unautherized));
            V_grade.setImageResource(user.getAuthenticated()?R.drawable.vp:R.drawable.vn);
            // The avatar loads only for a non-empty URL and skips both the memory and file caches;
            // otherwise the layout's own image stays.
            if(!TextUtils.isEmpty(user.getAvatar())){
                aq.id(user_avatar).image(user.getAvatar(),false,false);
            }
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                dismiss();
                break;
            case R.id.release_layout:
                if(listener!=null){
                    // Passes this fragment's manager to the listener; without a listener the tap
                    // does nothing.
                    listener.onClickMyRelease(getFragmentManager());
                }
                break;
        }
    }
}
