/*
 * Process-wide registry that forwards a touch event to every registered GestureDetector in
 * registration order. getInstance creates the single instance lazily. Registering skips a detector
 * that is already in the list, and unregistering an absent one does nothing.
 */
package com.obrenia.common.ui.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class GestureListenerManager {
	public static GestureListenerManager manager;
	public final List<GestureDetector> list;
	private GestureListenerManager(){
		manager = this;
		this.list = new ArrayList<GestureDetector>();
	}
	/**
	 * 单例模式
	 * @return
	 */
	public static GestureListenerManager getInstance(){
		if(manager == null){
			manager = new GestureListenerManager();
		}
		return manager;
	}
	
	public void registerOnGestureListener(GestureDetector g){
		if(!list.contains(g)){
			list.add(g);
		}
	}
	
	public void unRegisterOnGestureListener(GestureDetector g){
		if(list.contains(g)){
			list.remove(g);
		}
	}
	
	public void dispatchTouchEventToOnGestureListener(MotionEvent ev){
		for(GestureDetector onGestureListener : list){
			onGestureListener.onTouchEvent(ev);
		}
	}
}
