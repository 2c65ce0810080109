package com.obrenia.common.ui.newslistview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewsListViewTest {

	Object loaded;
	Thread taskThread, finishThread;

	@Test
	public void autoRefreshRunsTheLoadTaskInTheBackgroundAndDeliversOnTheMainThread() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		NewsListView list = new NewsListView(activity);
		activity.setContentView(list);
		final List<String> rows = new ArrayList<String>();
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows);
		list.setAdapter(adapter);
		list.setLoadCount(2);
		list.setLoadTask(new NewsListView.LoadTask() {
			@Override
			public Object run() {
				taskThread = Thread.currentThread();
				return "page 1";
			}
		}, new NewsListView.NewsListViewListener() {
			@Override
			public int onLoadFinsh(Object data) {
				loaded = data;
				finishThread = Thread.currentThread();
				rows.add("1");
				rows.add("2");
				return LOAD_FINISH;
			}
		});

		list.autoRefresh();
		long deadline = System.currentTimeMillis() + 5000;
		while (loaded == null && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals("page 1", loaded);
		assertNotSame(Looper.getMainLooper().getThread(), taskThread);
		assertSame(Looper.getMainLooper().getThread(), finishThread);
		// header + the two rows the listener added
		assertEquals(3, list.getCount());
	}
}
