/*
 * Starts ApplyListActivity from the stored context. The tag given to the constructor is passed as
 * the "tag_buylist" extra.
 */
package com.obrenia.taoquanzi.controller;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;

import com.obrenia.taoquanzi.fragment.dialog.ApplyListActivity;

public class ApplyListController {
    private Context context;
    private FragmentManager fm;
    private String tag;

    public ApplyListController(Context context, FragmentManager fm, String tag) {
        this.context=context;
        this.fm=fm;
        this.tag=tag;
    }
    /**
     * Each call starts a new activity with a fresh Intent.
     */
    public void init(){
        Intent i=new Intent();
        i.setClass(context, ApplyListActivity.class);
        i.putExtra("tag_buylist",tag);
        context.startActivity(i);
    }

}
