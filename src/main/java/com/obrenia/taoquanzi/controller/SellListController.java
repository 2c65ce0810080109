/*
 * Opens the supply list screen. The constructor keeps only the context and ignores the fragment
 * manager, and each init call starts SupplyListActivity from that context with an explicit intent.
 */
package com.obrenia.taoquanzi.controller;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;

import com.obrenia.taoquanzi.fragment.dialog.SupplyListActivity;

public class SellListController {

    private Context context;


    public SellListController(Context context, FragmentManager fm) {
        this.context = context;
            
      
    }

    public void init() {
    	Intent intent = new Intent();
    	intent.setClass(context, SupplyListActivity.class);
    	context.startActivity(intent);
    }
    
    
}
