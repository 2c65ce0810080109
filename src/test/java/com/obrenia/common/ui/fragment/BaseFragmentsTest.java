/*
 * Covers the base fragment and dialog fragment classes. Lifecycle callbacks set on a fragment
 * append step names to one shared list, so a test can assert the order of attach, create, resume,
 * destroy-view and detach. The tests check a web fragment that loads its URL and asks its host to
 * close it, and dialog fragments whose text or URL can be set before or after showing. They also
 * check a dialog that closes on a rightward swipe from the left edge and a dialog whose view is
 * only a frame holding a text.
 */
package com.obrenia.common.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obrenia.common.ui.R;
import com.obrenia.common.ui.fragment.dialog.BaseDialogFragment;
import com.obrenia.common.ui.fragment.dialog.FragmentDlgLoading;
import com.obrenia.common.ui.fragment.dialog.FragmentDlgWebBrowser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentsTest {

	final List<String> steps = new ArrayList<String>();

	/**
	 * Registers one callback per lifecycle step; steps not registered here, such as start, are
	 * never recorded.
	 */
	void record(BaseFragment f) {
		f.setOnAttachCallback(new FragmentCallback.OnAttachCallback() {
			public void onAttach(Activity activity) {
				steps.add("attach");
			}
		});
		f.setOnCreateCallback(new FragmentCallback.OnCreateCallback() {
			public void onCreate(Bundle savedInstanceState) {
				steps.add("create");
			}
		});
		f.setOnResumeCallback(new FragmentCallback.OnResumeCallback() {
			public void onResume() {
				steps.add("resume");
			}
		});
		f.setOnDestroyViewCallback(new FragmentCallback.OnDestroyViewCallback() {
			public void onDestroyView() {
				steps.add("destroyView");
			}
		});
		f.setOnDetachCallback(new FragmentCallback.OnDetachCallback() {
			public void onDetach() {
				steps.add("detach");
			}
		});
	}

	@Test
	public void webFragmentReportsItsLifeAndAsksItsHostToCloseIt() {
		final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		final FragmentWebBrowser f = new FragmentWebBrowser();
		record(f);
		// The fragment does not remove itself; this listener commits the removal, and that removal
		// produces destroyView and detach.
		f.setOnRequestCloseListener(new FragmentCallback.OnRequestCloseListener() {
			public void onRequestClose(Fragment closing) {
				steps.add("close");
				activity.getSupportFragmentManager().beginTransaction().remove(closing).commit();
			}
		});
		f.setUrl("http://127.0.0.1:18080/files/a.html");
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		WebView wv = (WebView) f.getView().findViewById(R.id.wv);
		assertEquals("http://127.0.0.1:18080/files/a.html", shadowOf(wv).getLastLoadedUrl());
		// Once the view exists, a new URL is loaded straight into the same web view.
		f.setUrl("http://127.0.0.1:18080/files/b.html");
		assertEquals("http://127.0.0.1:18080/files/b.html", shadowOf(wv).getLastLoadedUrl());

		final int[] ran = new int[1];
		// One task runs at once and adds 1; the other is delayed 10 s and adds 10, so ran[0] shows
		// which of them ran.
		f.post(new Runnable() {
			public void run() {
				ran[0]++;
			}
		});
		f.postDelayed(new Runnable() {
			public void run() {
				ran[0] += 10;
			}
		}, 10000);
		// Runs only the immediate task and leaves the delayed one pending.
		shadowOf(Looper.getMainLooper()).idle();
		f.requestClose();
		// Advancing 20 s passes the delayed task's time, but the close has removed the view by
		// then, so ran stays 1.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(20));
		assertEquals("[attach, create, resume, close, destroyView, detach]", steps.toString());
		assertEquals("a task still pending when the view goes is dropped", 1, ran[0]);
	}

	@Test
	public void dialogFragmentsShowTheirContent() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FragmentDlgLoading loading = FragmentDlgLoading.newInstance();
		// Shares the same steps list; only start and destroy are registered on this dialog.
		final List<String> dlgSteps = steps;
		loading.setOnStartCallback(new FragmentCallback.OnStartCallback() {
			public void onStart() {
				dlgSteps.add("start");
			}
		});
		loading.setOnDestroyCallback(new FragmentCallback.OnDestroyCallback() {
			public void onDestroy() {
				dlgSteps.add("destroy");
			}
		});
		// Text set before show appears once the message view exists, and later calls update that
		// same view.
		loading.setText("正在保存");
		loading.show(activity.getSupportFragmentManager(), "loading");
		activity.getSupportFragmentManager().executePendingTransactions();
		TextView message = (TextView) loading.getView().findViewById(R.id.message);
		assertEquals("正在保存", message.getText().toString());
		assertTrue(loading.getDialog().isShowing());
		loading.setText("加载完成");
		assertEquals("加载完成", message.getText().toString());
		loading.dismiss();
		activity.getSupportFragmentManager().executePendingTransactions();
		assertFalse(loading.isAdded());
		// Dismissing fires destroy after start, and the dialog is no longer added.
		assertEquals("[start, destroy]", steps.toString());

		FragmentDlgWebBrowser web = new FragmentDlgWebBrowser();
		web.setUrl("http://127.0.0.1:18080/files/c.html");
		web.show(activity.getSupportFragmentManager(), "web");
		activity.getSupportFragmentManager().executePendingTransactions();
		WebView wv = (WebView) web.getView().findViewById(R.id.wv);
		assertEquals("http://127.0.0.1:18080/files/c.html", shadowOf(wv).getLastLoadedUrl());
		// The web dialog's owner activity is the activity that showed it.
		assertSame(activity, web.getDialog().getOwnerActivity());
	}

	@Test
	public void dialogClosesOnASwipeRightFromTheLeftEdge() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FragmentDlgLoading loading = FragmentDlgLoading.newInstance();
		loading.show(activity.getSupportFragmentManager(), "loading");
		activity.getSupportFragmentManager().executePendingTransactions();
		View v = loading.getView();
		long t = SystemClock.uptimeMillis();
		// Touches go straight to the dialog's root view: down at x = 10 by the left edge, then
		// moves to 150 and up at 300.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 300, 100, 0));
		// Execute pending transactions so the removal is applied before isAdded is checked.
		activity.getSupportFragmentManager().executePendingTransactions();
		assertFalse(loading.isAdded());
	}

	/**
	 * Minimal dialog whose view is a frame with one empty TextView child.
	 */
	public static class TextDialog extends BaseDialogFragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			FrameLayout v = new FrameLayout(getActivity());
			v.addView(new TextView(getActivity()));
			return v;
		}
	}

	@Test
	public void dialogWhoseContainerHoldsOnlyATextShows() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		TextDialog d = new TextDialog();
		d.show(activity.getSupportFragmentManager(), "text");
		activity.getSupportFragmentManager().executePendingTransactions();
		assertTrue(d.getDialog().isShowing());
	}
}
