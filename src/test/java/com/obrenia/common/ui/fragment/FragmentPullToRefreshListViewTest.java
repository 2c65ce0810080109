/*
 * Tests the pull-to-refresh list fragment and the controllers that answer its pulls. A counting
 * controller checks three things: a refresh requested before the view exists fires once the
 * fragment is shown, dragging up loads the next page, and an unbound controller gets no calls. The
 * second test pages articles through a provider manager, one per page, and checks that each pull
 * up adds a row until the total is reached. drag stands in for the finger with a down, two moves
 * and an up.
 */
package com.obrenia.common.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.android.util.provider.ceramics.article.data.Article;
import com.android.util.provider.ceramics.product.ProductProviderManager;
import com.android.util.thread.EasyThreadPool;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.obrenia.common.ui.fragment.controller.FragmentPullToRefreshBaseController;
import com.obrenia.taoquanzi.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FragmentPullToRefreshListViewTest {

	/**
	 * Counts refresh and next-page calls; the cancel callbacks do nothing.
	 */
	static class PageController extends FragmentPullToRefreshBaseController<ListView> {
		int refreshes, nextPages;

		@Override
		public void onRefresh() {
			refreshes++;
		}

		@Override
		public void onLoadNextPage() {
			nextPages++;
		}

		@Override
		public void onCancelRefresh() {
		}

		@Override
		public void onCancelLoadNextPage() {
		}
	}

	/** A finger drag over the view, as the pull-to-refresh list takes it. */
	public static void drag(View v, float fromY, float toY) {
		// All events are at x = 100 and 10 ms apart; the first move covers a tenth of the way,
		// e.g. from 300 to 60 it lands at 276, and the second reaches the end.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, toY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	@Test
	public void refreshesWhenShownThenLoadsTheNextPageWhenPulledUp() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// as the app's lists do: mode, controller and refresh are set before the view exists
		FragmentPullToRefreshListView f = new FragmentPullToRefreshListView();
		f.setMode(PullToRefreshBase.Mode.BOTH);
		PageController controller = new PageController();
		controller.bindFragmentPullToRefreshView(f);
		f.setRefreshing();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		activity.getSupportFragmentManager().executePendingTransactions();

		// Advancing 600 ms lets the pending refresh reach the controller; the fragment stays
		// REFRESHING until told it is complete.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(1, controller.refreshes);
		assertEquals(PullToRefreshBase.State.REFRESHING, f.getState());

		f.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] { "a", "b" }));
		// Completing the refresh puts the state back to RESET, which the next pull starts from.
		f.onRefreshComplete();
		assertEquals(PullToRefreshBase.State.RESET, f.getState());
		shadowOf(Looper.getMainLooper()).idle();

		// Dragging from y = 300 up to 60 pulls from the end, which mode BOTH allows, so the
		// controller is asked for the next page.
		drag(f.getPullToRefreshView(), 300, 60);
		assertEquals(1, controller.nextPages);
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_END, f.getCurrentMode());

		// unbound: pulls no longer reach the controller
		f.onRefreshComplete();
		// The state was reset just before, so the pull down that follows is accepted by the list
		// yet leaves refreshes at 1.
		controller.unbindFragmentPullToRefreshView(f);
		drag(f.getPullToRefreshView(), 60, 300);
		assertEquals(1, controller.refreshes);
	}

	@Test
	public void controllerPagesAListFromAProviderManager() {
		Backend.start();
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FragmentPullToRefreshListView f = new FragmentPullToRefreshListView();
		f.setMode(PullToRefreshBase.Mode.BOTH);
		// The proxy wraps each page's data in a plain list adapter; the controller also takes the
		// article-list provider id, two settings of 1 and a one-thread pool.
		FragmentPullToRefreshListViewController<Article> controller = new FragmentPullToRefreshListViewController<Article>(
				new FragmentPullToRefreshListViewController.AdapterProxy<Article>() {
					@Override
					public BaseAdapter createAdapter(Context context, List<Article> data) {
						return new ArrayAdapter<Article>(context, android.R.layout.simple_list_item_1, data);
					}
				}, ProductProviderManager.PROVIDER_ID_GET_ARTICLELIST, 1, 1, new EasyThreadPool(1));
		controller.setCachedHttpDataProviderManager(ProductProviderManager.getInstance());
		// Parameters are built for each request from the page and size the controller passes in,
		// plus a fixed type.
		controller.setPageParameterProxy(new FragmentPullToRefreshListViewController.PageParameterProxy() {
			@Override
			public HashMap<String, Object> createPageParameters(int page, int pageSize) {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("type", "1");
				params.put("pagenum", page);
				params.put("pagesize", pageSize);
				return params;
			}
		});
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		// bound once attached: the controller takes the fragment's activity as its context here
		controller.bindFragmentPullToRefreshView(f);
		// Starting the refresh requests the first page; idling the looper lets the result reach
		// the list.
		f.setRefreshing();
		shadowOf(Looper.getMainLooper()).idle();

		// the first page, one article a page
		ListView list = f.getRefreshableView();
		// Header views are subtracted so only article rows are counted.
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount());
		assertEquals("抛光砖怎么选", ((Article) list.getAdapter().getItem(list.getHeaderViewsCount())).getTitle());
		// The reported total is 2 articles, so one more page remains after the first.
		assertEquals(2, controller.getTotal());
		assertEquals(PullToRefreshBase.State.RESET, f.getState());

		// A pull up fetches the second page and appends it, giving 2 rows.
		drag(f.getPullToRefreshView(), 300, 60);
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount());
		// past the last page nothing is added
		f.onRefreshComplete();
		// This pull is accepted after the reset, but the count stays at 2 since the total has been
		// reached.
		drag(f.getPullToRefreshView(), 300, 60);
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount());
	}
}
