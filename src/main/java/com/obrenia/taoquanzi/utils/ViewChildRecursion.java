/*
 * Searches a view tree depth-first for the first descendant that is an instance of any given
 * class. A second variant also sets a touch listener on each child it visits along the way.
 * isSameView does the class test for both.
 */
package com.obrenia.taoquanzi.utils;

import android.view.View;
import android.view.ViewGroup;

public class ViewChildRecursion {
    
    /**
     * Each child is tested before the search descends into it, so a matching ViewGroup is returned
     * without looking inside it. Returns null when nothing matches or when no classes are passed.
     */
    public static View recursiveView(ViewGroup parent,Class<?>... cls){
        View vfvs = null;
        int childCount=parent.getChildCount();
        for(int i=0; i<childCount;i++){
            View child = parent.getChildAt(i);
            if(isSameView(child, cls)){
                return child;
            }else if(ViewGroup.class.isInstance(child)) {
                vfvs = recursiveView((ViewGroup) child, cls);
                if(vfvs!=null)
                    return vfvs;
            }
        }
        return vfvs;
    }
    public static View recursiveViewAndSetOnTouchListener(ViewGroup parent,View.OnTouchListener otl,Class<?>... cls){
        View vfvs = null;
        int childCount=parent.getChildCount();
        for(int i=0; i<childCount;i++){
            View child = parent.getChildAt(i);
            // The listener is set on every child visited up to and including the match; children
            // after the match keep their existing listener.
            child.setOnTouchListener(otl);
            if(isSameView(child, cls)){
                return child;
            }else if(ViewGroup.class.isInstance(child)) {
                vfvs = recursiveViewAndSetOnTouchListener((ViewGroup) child,otl, cls);
                if(vfvs!=null)
                    return vfvs;
            }
        }
        return vfvs;
    }
    
    private static boolean isSameView(View newView,Class<?>... cls){
        boolean isSame = false;
        for(Class<?> type : cls){
            if(type.isInstance(newView)){
                isSame = true;
                break;
            }
        }
        return isSame;
    }
}
