/*
 * Extends the support Fragment with three services: optional per-lifecycle callbacks, a UI-thread
 * Handler that tracks runnables posted through it, and a request-close hook. Each lifecycle
 * override calls super first, then its callback if one is set. onCreate makes the handler and task
 * list, and onDestroyView removes every tracked runnable still pending, so work posted through
 * post or postDelayed does not run after the view is gone. Messages sent through the send methods
 * reach the overridable handleMessage. The handler-based methods rely on onCreate having run,
 * because the handler is null before then.
 */
package com.obrenia.common.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Instrumentation;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class BaseFragment extends Fragment {

	/** in ui thread */
	private Handler handler = null;
	/** in ui thread */
	private List<Runnable> uiTasks = null;

	private FragmentCallback.OnAttachCallback cbAttach = null;

	private FragmentCallback.OnCreateCallback cbCreate = null;

	private FragmentCallback.OnActivityCreatedCallback cbActivityCreated = null;

	private FragmentCallback.OnStartCallback cbStart = null;

	private FragmentCallback.OnResumeCallback cbResume = null;

	private FragmentCallback.OnPauseCallback cbPause = null;

	private FragmentCallback.OnStopCallback cbStop = null;

	private FragmentCallback.OnDestroyViewCallback cbDestroyView = null;

	private FragmentCallback.OnDestroyCallback cbDestroy = null;

	private FragmentCallback.OnDetachCallback cbDetach = null;
	
	/**
	 * Set by whoever manages this fragment; requestClose does nothing while it is null.
	 */
	private FragmentCallback.OnRequestCloseListener request = null;
	
	public void setOnAttachCallback(FragmentCallback.OnAttachCallback cb) {
		cbAttach = cb;
	}

	public void setOnCreateCallback(FragmentCallback.OnCreateCallback cb) {
		cbCreate = cb;
	}

	public void setOnActivityCreatedCallback(FragmentCallback.OnActivityCreatedCallback cb) {
		cbActivityCreated = cb;
	}

	public void setOnStartCallback(FragmentCallback.OnStartCallback cb) {
		cbStart = cb;
	}

	public void setOnResumeCallback(FragmentCallback.OnResumeCallback cb) {
		cbResume = cb;
	}

	public void setOnPauseCallback(FragmentCallback.OnPauseCallback cb) {
		cbPause = cb;
	}

	public void setOnStopCallback(FragmentCallback.OnStopCallback cb) {
		cbStop = cb;
	}

	public void setOnDestroyViewCallback(FragmentCallback.OnDestroyViewCallback cb) {
		cbDestroyView = cb;
	}

	public void setOnDestroyCallback(FragmentCallback.OnDestroyCallback cb) {
		cbDestroy = cb;
	}

	public void setOnDetachCallback(FragmentCallback.OnDetachCallback cb) {
		cbDetach = cb;
	}

	public void setOnRequestCloseListener(FragmentCallback.OnRequestCloseListener l)
	{
		this.request = l;
	}
	
	public void requestClose()
	{
		if(request!=null)
		{
			request.onRequestClose(this);
		}
	}
	public void sendBackKey()
	{
		// The key event is injected from a new thread because Instrumentation's synchronous key
		// methods may not be called on the main thread. The back key then reaches whichever window
		// has focus.
		final Instrumentation in = new Instrumentation();
		new Thread(new Runnable() {
			@Override
			public void run() {
				in.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);				
			}
		}).start();		
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (cbAttach != null) {
			cbAttach.onAttach(activity);
		}
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created here, not at the field declaration, and shared with the handler subclass below.
		// The handler object itself serves as the lock for this list.
		uiTasks = new ArrayList<Runnable>();
		handler = new Handler() {

			@Override
			public void dispatchMessage(Message msg) {
				// super runs the posted Runnable (or handleMessage) first. A Runnable that has run
				// is then dropped from uiTasks, so onDestroyView will not try to remove it.
				super.dispatchMessage(msg);
				if (msg != null) {
					if (msg.getCallback() != null) {
						Runnable r = msg.getCallback();
						uiTasks.remove(r);
					}
				}
			}

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Only messages without a callback arrive here, because Handler runs a message's
				// Runnable instead of handleMessage.
				BaseFragment.this.handleMessage(msg);
			}

		};

		if (cbCreate != null) {
			cbCreate.onCreate(savedInstanceState);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (cbActivityCreated != null) {
			cbActivityCreated.onActivityCreated(savedInstanceState);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (cbStart != null) {
			cbStart.onStart();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (cbResume != null) {
			cbResume.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (cbPause != null) {
			cbPause.onPause();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (cbStop != null) {
			cbStop.onStop();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Takes the same lock as post, postDelayed and removeCallbacks, so no task is added while
		// the list is being emptied.
		synchronized (handler) {
			for (Runnable r : uiTasks) {
				if (r != null) {
					handler.removeCallbacks(r);
				}
			}
			uiTasks.clear();
		}

		if (cbDestroyView != null) {
			cbDestroyView.onDestroyView();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (cbDestroy != null) {
			cbDestroy.onDestroy();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			// After super.onDetach, the support Fragment's private child manager field is set to
			// null by reflection, before the detach callback runs. If the field is missing or not
			// accessible, detach fails with a RuntimeException.
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		if (cbDetach != null) {
			cbDetach.onDetach();
		}
	}

	// ------------------------------------------------------------------------------
	/**
	 * 包装callback用于添加以及移除相应的runnable
	 * */
	public void post(Runnable r) {
		synchronized (handler) {
			// Recorded before posting so the runnable is known to onDestroyView. Posting the same
			// Runnable twice stores two entries, and each run removes one of them.
			uiTasks.add(r);
			handler.post(r);
		}
	}

	/**
	 * 包装callback用于添加以及移除相应的runnable
	 * */
	public void postDelayed(Runnable r, long millis) {
		synchronized (handler) {
			uiTasks.add(r);
			handler.postDelayed(r, millis);
		}
	}

	public void removeCallbacks(Runnable r) {
		synchronized (handler) {
			uiTasks.remove(r);
			handler.removeCallbacks(r);
		}
	}
	
	/**
	 * Unlike post, these messages are not tracked, so onDestroyView does not cancel them.
	 */
	public void sendEmptyMessage(int what) {
		handler.sendEmptyMessage(what);
	}

	public void sendEmptyMessageDelayed(int what, int millis) {
		handler.sendEmptyMessageDelayed(what, millis);
	}

	public void sendMessage(Message msg) {
		handler.sendMessage(msg);
	}

	public void sendMessage(Message msg, int millis) {
		handler.sendMessageDelayed(msg, millis);
	}

	/**
	 * Called on the UI thread for every message without a Runnable that is sent through this
	 * fragment's handler. It is empty by default.
	 */
	protected void handleMessage(Message msg) {
		// Subclasses override this to handle messages sent through this fragment.
	}

	/**
	 * 获取uithread handler
	 * */
	public Handler getHandler() {
		return handler;
	}
	
}
