/*
 * Shows a business card upload step. Tapping the empty panel or the card image asks the listener
 * for a card picture. reflesh takes the chosen file, hides the panel, shows a scaled preview and
 * keeps the file so that next can pass it on. Username and passwd arrive through setters and go to
 * the listener on skip or next, so they should be set before the user taps. onCreateView must run
 * before reflesh, because reflesh uses the views and the AQuery that onCreateView creates.
 */
package com.obrenia.taoquanzi.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.util.DeviceUtils;
import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;
import com.obrenia.common.ui.fragment.dialog.BaseDialogFragment;
import com.obrenia.taoquanzi.ContextUtils;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.controller.RegisterController;
import com.obrenia.taoquanzi.widget.MyToast;

import java.io.File;

public class UploadCardDialogFragment extends BaseDialogFragment implements View.OnClickListener{
    private LinearLayout add_card;
    private ImageView card;
    /**
     * Only reflesh sets this; while it is null, next shows a toast and does not go on.
     */
    private File cardFile;
    private RegisterController.onClickRegisterNextListener listener;
    private String username;
    private String passwd;
    private AQuery aq;
    public void setUsername(String username){
        this.username=username;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 with a light no-title theme, so the dialog shows no title bar.
        setStyle(0, android.R.style.Theme_Light_NoTitleBar);
    }
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_load_business_card, container, false);
        aq=new AQuery(ContextUtils.getInstance().getContext());
        TextView skip=(TextView)view.findViewById(R.id.skip);
        add_card=(LinearLayout)view.findViewById(R.id.add_name_card);
        Button load=(Button)view.findViewById(R.id.next);
        card=(ImageView)view.findViewById(R.id.name_card_iv);
        // The preview starts hidden and the add panel starts visible; reflesh swaps the two once a
        // file arrives.
        card.setVisibility(View.INVISIBLE);
        card.setOnClickListener(this);
        add_card.setVisibility(View.VISIBLE);
        add_card.setOnClickListener(this);
        skip.setOnClickListener(this);
        load.setOnClickListener(this);
        return view;
    }
    public void reflesh(File file){
        final File temp=file;
        // The cardFile assignment and the view changes run later through post, not during the
        // caller's call.
        post(new Runnable() {
            @Override
            public void run() {
                cardFile=temp;
                add_card.setVisibility(View.GONE);
                card.setVisibility(View.VISIBLE);
                BitmapAjaxCallback loader=new BitmapAjaxCallback();
                loader.file(temp);
                // AQuery loads the bitmap from the file given to loader, skips the memory cache,
                // uses the file cache and scales to a target width of 200 pixels, with no fallback
                // image.
                aq.id(card).image(temp.getAbsolutePath(),false,true,200,0,loader);
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.skip:
                if(listener!=null){
                    listener.skip(passwd);
                }
                break;
            case R.id.name_card_iv:
            // The add panel and the preview both ask for a card, so a card already shown can be
            // replaced by tapping it.
            case R.id.add_name_card:
                if(listener!=null){
                    listener.addCard();
                }
                break;
            case R.id.next:
                if(cardFile==null){
                    MyToast.makeText(getActivity(), 1, null, "请添加名片", Toast.LENGTH_SHORT);
                    MyToast.show();
                }else{
                    // Going on needs both a listener and a network; if either is missing, the
                    // bad-network toast is shown instead.
                    if(listener!=null&&DeviceUtils.isNetworkAvailable(ContextUtils.getInstance().getContext())){
                        listener.goNext(username, cardFile, passwd);
                    }else{
                        MyToast.makeText(getActivity(), 1, null, ContextUtils.getInstance().getContext().getString(R.string.bad_network), Toast.LENGTH_SHORT);
                        MyToast.show();
                    }
                }

                break;
        }
    }

    public void setListener(RegisterController.onClickRegisterNextListener listener) {
        this.listener = listener;
    }
    public void setPasswd(String passwd){
        this.passwd=passwd;
    }
}
