/*
 * Base dialog fragment that forwards each lifecycle step to an optional callback, owns a UI
 * Handler, and routes touches into swipe-gesture detection. Every lifecycle override calls the
 * superclass first and then the matching callback, if one is set. onCreate builds the Handler, the
 * task list and the gesture objects, so the post, send and gesture methods rely on onCreate having
 * run. onDestroyView cancels every runnable recorded by post and postDelayed, and onDestroy drops
 * the gesture objects.
 */
package com.obrenia.common.ui.fragment.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Instrumentation;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;

import com.obrenia.common.ui.R;
import com.obrenia.common.ui.activity.SwipGestureListener;
import com.obrenia.common.ui.fragment.FragmentCallback;

import java.util.ArrayList;
import java.util.List;

public class BaseDialogFragment extends DialogFragment {

	protected SwipGestureListener swipGestureListener;

	private GestureDetector mGestureDetector;

	private Handler handler = null;
	/**
	 * Holds every runnable passed to post or postDelayed, including ones that already ran, until
	 * onDestroyView cancels them and clears the list.
	 */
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
	 * Each setter keeps one callback; passing null switches that lifecycle notification off.
	 */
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

	/**
	 * <p>
	 * 模拟按下返回键
	 */
	public void sendBackKey() {
		// sendKeyDownUpSync waits for the key to be handled and may not be called on the main
		// thread, so it runs on a new thread.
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

		// 创建线程消息队列
		handler = new Handler(new Handler.Callback() {
			// The callback returns true, so dispatch never reaches the Handler's own
			// handleMessage; every message goes to this fragment's handleMessage, which subclasses
			// override.
			@Override
			public boolean handleMessage(Message msg) {
				BaseDialogFragment.this.handleMessage(msg);
				return true;
			}
		}) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}
		};
		uiTasks = new ArrayList<Runnable>();

		if (cbCreate != null) {
			cbCreate.onCreate(savedInstanceState);
		}
		// initGesture needs the activity to build the detector; if the activity is null, only the
		// listener is created.
		initGesture(getActivity());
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

		// 清除所有Handler消息
		synchronized (handler) {
			// This uses the same lock as post and postDelayed, so no runnable can be added between
			// the removal loop and the clear.
			for (Runnable r : uiTasks) {
				if (null != r) {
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
		// 取消手势探测
		mGestureDetector = null;
		swipGestureListener = null;
		
	}

	@Override
	public void onDetach() {
		super.onDetach();

		if (cbDetach != null) {
			cbDetach.onDetach();
		}
	}

	/**
	 * <p>
	 * 提交UI线程
	 * 
	 * @param r
	 */
	public void post(Runnable r) {
		synchronized (handler) {
			uiTasks.add(r);
			handler.post(r);
		}
	}

	/**
	 * <p>延迟提交UI线程
	 * 
	 * @param r
	 * @param millis 延迟时间(毫秒)
	 */
	public void postDelayed(Runnable r, long millis) {
		synchronized (handler) {
			uiTasks.add(r);
			handler.postDelayed(r, millis);
		}
	}

	/**
	 * <p>
	 * 清除 UI 线程
	 */
	public void removeCallbacks(Runnable r) {
		// Only the handler queue is touched here; r stays in uiTasks until onDestroyView.
		synchronized (handler) {
			handler.removeCallbacks(r);
		}
	}

	/**
	 * <p>
	 * 发送 UI 空消息
	 * 
	 * @param what
	 */
	public void sendEmptyMessage(int what) {
		synchronized (handler) {
			handler.sendEmptyMessage(what);
		}
	}

	/**
	 * <p>
	 * 延迟发送 UI 空消息
	 * 
	 * @param what
	 * @param millis 延迟时间(毫秒)
	 */
	public void sendEmptyMessageDelayed(int what, int millis) {
		synchronized (handler) {
			handler.sendEmptyMessageDelayed(what, millis);
		}
	}

	/**
	 * <p>
	 * 发送 UI 消息
	 * 
	 * @param msg
	 */
	public void sendMessage(Message msg) {
		synchronized (handler) {
			handler.sendMessage(msg);
		}
	}

	/**
	 * <p>
	 * 延迟发送 UI 消息
	 * 
	 * @param msg
	 * @param millis
	 */
	public void sendMessage(Message msg, int millis) {
		synchronized (handler) {
			handler.sendMessageDelayed(msg, millis);
		}
	}

	/**
	 * <p>
	 * UI 线程消息响应
	 * 
	 * @param msg
	 */
	protected void handleMessage(Message msg) {
		// Without an override, this ends in the Handler's base handleMessage, which does nothing,
		// so sent messages have no effect until a subclass overrides this method.
		synchronized (handler) {
			handler.handleMessage(msg);
		}
	}

	/**
	 * <p>
	 * 获取UI线程消息处理
	 * 
	 * @return
	 */
	public Handler getHandler() {
		return handler;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		/**绑定滑动手势监听**/
		view.setOnTouchListener(onTouchListener);
		// The root is cast to ViewGroup, and the loop walks down while a group has exactly one
		// child that is itself a group. For example, for a FrameLayout holding one LinearLayout
		// with a ScrollView and a Button, it stops at the LinearLayout.
		ViewGroup vGroup = (ViewGroup) view;
		int childCount = vGroup.getChildCount();
		while (0 != childCount && 1 == childCount && vGroup.getChildAt(0) instanceof ViewGroup) {
			vGroup = (ViewGroup) vGroup.getChildAt(0);
			childCount = vGroup.getChildCount();
		}
		// Only the first ScrollView or ListView found among those children gets the listener.
		for (int i = 0 ; i < childCount ; i++) {
			View child = vGroup.getChildAt(i);
			if (child instanceof ScrollView ) {
				child.setOnTouchListener(onTouchListener);
				break;
			}else if (child instanceof ListView) {
				child.setOnTouchListener(onTouchListener);
				break;
			}
		}
		/**动画渐出**/
		getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogFragmentAnimation;
		// The host activity is set as the dialog's owner after the window's animation style has
		// been placed in its attributes.
		getDialog().setOwnerActivity(getActivity());
	}
	/**
	 * Every touch is fed to the gesture detector. When the swipe listener's toGesture flag is set,
	 * the view handles the event itself and its result is returned; otherwise the event is
	 * consumed.
	 */
	protected View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			mGestureDetector.onTouchEvent(event);
			return swipGestureListener.toGesture ? v.onTouchEvent(event):true;
		}

	};
	/**
	 * <p>
	 * 初始化手势
	 */
	public void initGesture(Activity activity) {
		// The listener is always created, but the detector is created only when an activity is
		// supplied.
		swipGestureListener = new SwipGestureListener(this);
		if (activity != null)
			mGestureDetector = new GestureDetector(activity, swipGestureListener);
	}
	/**
	 * <p>
	 * 手势状态
	 */
	public void toDispatchGesture(boolean to) {
		// Both gesture-state methods delegate to the swipe listener, so they need onCreate to have
		// run.
		swipGestureListener.toDispatchGesture(to);
	}

	public boolean isDispatchGesture() {
		return swipGestureListener.isDispatchGesture();
	}
}
