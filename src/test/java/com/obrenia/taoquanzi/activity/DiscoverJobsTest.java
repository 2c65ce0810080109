package com.obrenia.taoquanzi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.util.EncryptUtils;
import com.obrenia.common.ui.newslistview.NewsListView;
import com.obrenia.db.helper.BaseDatabaseHelper;
import com.obrenia.db.helper.MicrotcbDbHelper;
import com.obrenia.taoquanzi.Backend;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.data.ShareArticle;
import com.obrenia.taoquanzi.data.TcbNewsList;
import com.obrenia.taoquanzi.data.TcbPerlod;
import com.obrenia.taoquanzi.utils.SharePreferenceUtils;
import com.obrenia.widget.MicrotcbCardView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Jobs 6.1 (Discover feed), 9.1 (陶城报 periods) and 9.2 (a 陶城报 article and its share menu). */
@RunWith(RobolectricTestRunner.class)
public class DiscoverJobsTest {

	@After
	public void closeDatabases() {
		MicrotcbDbHelper.CloseDb();
		BaseDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).closeDB();
	}

	@Test
	public void periodsShowAsCardsOlderOnesComeOnPullAndAreCached() throws Exception {
		Backend.start();
		final NewsListView list = (NewsListView) tcb().findViewById(R.id.microtcb_newsistView);
		// the newest three issues, oldest first; the list's header is row 0
		assertEquals(4, list.getCount());
		assertEquals("2015-03-16", card(list, 1).getDate().getText().toString());
		assertEquals("陶瓷行业新标准发布", card(list, 3).getHeadlineTitle().getText().toString());
		// an issue of one article shows it with its abstract
		assertEquals("一季度瓷砖出口订单明显回暖，中东市场需求旺盛。",
				((TextView) card(list, 2).findViewById(R.id.abs)).getText().toString());

		pull(list);
		assertTrue(Backend.waitFor(() -> list.getCount() == 6));
		assertEquals("陶城报创刊", card(list, 1).getHeadlineTitle().getText().toString());

		TcbPerlod cached = MicrotcbDbHelper.getInstance(list.getContext()).queryLatestPerlods();
		assertEquals(5, cached.getPerlods());
		assertEquals(3, cached.getData().size());
		assertEquals("大规格岩板成新宠", cached.getData().get(1).getTitle());
	}

	@Test
	public void anArticleOpensInTheWebViewAndIsSharedFromItsMenu() throws Exception {
		Backend.start();
		ActivityTCBApply tcb = tcb();
		NewsListView list = (NewsListView) tcb.findViewById(R.id.microtcb_newsistView);
		TcbNewsList.TcbNews article = ((TcbPerlod) list.getItemAtPosition(3)).getData().get(1);
		card(list, 3).getItemList().getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, tcb.findViewById(R.id.microtcb_frame).getVisibility());
		Fragment detail = tcb.getSupportFragmentManager().findFragmentById(R.id.microtcb_frame);
		WebView web = (WebView) detail.getView().findViewById(R.id.webview);
		assertEquals(article.getUrl() + "&uid=" + EncryptUtils.toMD5(SharePreferenceUtils.getInstance().getToken()),
				shadowOf(web).getLastLoadedUrl());

		// WeChat: the stand-in answers as WeChat does when it is not installed
		share(detail, R.id.tv_menu_personal_center_title);
		assertTrue(logged("WeChat is not installed; not sent (app YOUR_WECHAT_APP_ID, scene 0): " + article.getTitle()
				+ " " + article.getUrl()));
		share(detail, R.id.tv_menu_setting_title);
		assertTrue(logged("scene 1): " + article.getTitle() + "\n" + article.getContent()));
		// a TaoPengYou friend: the share screen gets the article
		share(detail, R.id.tv_pengyou_add_category_title);
		Intent next = shadowOf(tcb).getNextStartedActivity();
		assertEquals(ActivityShare.class.getName(), next.getComponent().getClassName());
		ShareArticle sent = (ShareArticle) next.getSerializableExtra("shareFromTPY");
		assertEquals(article.getUrl(), sent.getArticleURL());
		assertEquals(String.valueOf(article.getId()), sent.getItemId());
	}

	/** ActivityTCBApply once its first periods are shown. */
	static ActivityTCBApply tcb() throws Exception {
		ActivityTCBApply tcb = Robolectric.buildActivity(ActivityTCBApply.class).setup().get();
		final NewsListView list = (NewsListView) tcb.findViewById(R.id.microtcb_newsistView);
		assertTrue(Backend.waitFor(() -> list.getCount() > 1));
		return tcb;
	}

	static MicrotcbCardView card(ListView list, int position) {
		return (MicrotcbCardView) list.getAdapter().getView(position, null, list);
	}

	/** Opens the detail's share menu and taps one of its entries. */
	static void share(Fragment detail, int entry) {
		detail.getView().findViewById(R.id.share).performClick();
		ShadowDialog.getLatestDialog().findViewById(entry).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static boolean logged(String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}

	/** A finger scrolls the list to its top and pulls it down. */
	static void pull(ListView list) {
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		long t = SystemClock.uptimeMillis();
		int[] ys = { 100, 150, 200, 300, 300 };
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, 100, ys[i], 0));
		}
	}

	/** The texts that MyToast shows now. */
	public static List<String> toasts() {
		List<String> texts = new ArrayList<String>();
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			TextView tip = (TextView) v.findViewById(R.id.tv_tip);
			if (tip != null) {
				texts.add(tip.getText().toString());
			}
		}
		return texts;
	}
}
