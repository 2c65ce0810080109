/*
 * Runs the Discover feed and the 陶城报 screens against the local Backend: the period list in
 * ActivityTCBApply with its pull for older periods and database cache, opening an article in a web
 * view from the list, from a chat and from the feed, each share-menu entry, and the feed of my own
 * and my friends' releases with paging, item clicks and offline reloading. Accounts and data are
 * made through server calls (signUp, publish, send) and MeSession.login, and every test is
 * followed by signOut. Helpers drive the UI: discover taps the tab, text and rows read adapter
 * rows past the headers, pull fakes a downward drag, share taps a dialog entry, and waitFor
 * advances the main looper's clock while polling.
 */
package com.obrenia.taoquanzi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.obrenia.taoquanzi.MeSession.find;
import static com.obrenia.taoquanzi.MeSession.login;
import static com.obrenia.taoquanzi.MeSession.register;
import static com.obrenia.taoquanzi.MeSession.toasts;
import static com.obrenia.taoquanzi.TradeSteps.first;
import static com.obrenia.taoquanzi.TradeSteps.send;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.util.EncryptUtils;
import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.android.util.provider.data.Status;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.obrenia.common.ui.newslistview.NewsListView;
import com.obrenia.db.helper.MicrotcbDbHelper;
import com.obrenia.taoquanzi.Backend;
import com.obrenia.taoquanzi.Constant;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.controller.FriendsManager;
import com.obrenia.taoquanzi.data.DisscoverData;
import com.obrenia.taoquanzi.data.ShareArticle;
import com.obrenia.taoquanzi.data.TcbNewsList;
import com.obrenia.taoquanzi.data.TcbPerlod;
import com.obrenia.taoquanzi.data.UsernameStatus;
import com.obrenia.taoquanzi.easemob.TaoPengYouHXSDKHelper;
import com.obrenia.taoquanzi.http.TaoPengYouHttpHelper;
import com.obrenia.taoquanzi.fragment.dialog.NewsJobsTest;
import com.obrenia.taoquanzi.utils.SharePreferenceUtils;
import com.obrenia.widget.MicrotcbCardView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

/** Jobs 6.1 (Discover feed with releases and shares), 9.1 (陶城报 periods) and 9.2 (a 陶城报 article and its share menu). */
@RunWith(RobolectricTestRunner.class)
public class DiscoverJobsTest {

	/** signs out as the program does, which closes the user's databases */
	@After
	public void signOut() {
		TaoPengYouHXSDKHelper.getInstance().logout(null);
	}

	@Test
	public void periodsShowAsCardsOlderOnesComeOnPullAndAreCached() throws Exception {
		Backend.start();
		ActivityTCBApply tcb = tcb();
		final NewsListView list = (NewsListView) tcb.findViewById(R.id.microtcb_newsistView);
		// the newest three issues, oldest first; the list's header is row 0
		assertEquals(4, list.getCount());
		assertEquals("2015-03-16", card(list, 1).getDate().getText().toString());
		assertEquals("陶瓷行业新标准发布", card(list, 3).getHeadlineTitle().getText().toString());
		// an issue of one article shows it with its abstract
		assertEquals("一季度瓷砖出口订单明显回暖，中东市场需求旺盛。",
				((TextView) card(list, 2).findViewById(R.id.abs)).getText().toString());

		// Pulling at the top asks for older periods; two more rows raise the count from 4 to 6,
		// and the oldest now sits first after the header.
		pull(list);
		assertTrue(Backend.waitFor(() -> list.getCount() == 6));
		assertEquals("陶城报创刊", card(list, 1).getHeadlineTitle().getText().toString());

		// queryLatestPerlods returns the newest stored period, which the first load wrote with its
		// three articles.
		TcbPerlod cached = MicrotcbDbHelper.getInstance(list.getContext()).queryLatestPerlods();
		assertEquals(5, cached.getPerlods());
		assertEquals(3, cached.getData().size());
		assertEquals("大规格岩板成新宠", cached.getData().get(1).getTitle());

		// the server out of reach, a pull for still older periods tells the user so
		Field helper = ActivityTCBApply.class.getDeclaredField("mHelper");
		// mHelper is private, so reflection swaps its base URL for an unreachable local port,
		// making the next request fail.
		helper.setAccessible(true);
		((TaoPengYouHttpHelper) helper.get(tcb)).httpHelper.setUrl("http://127.0.0.1:1/api");
		pull(list);
		// This waitFor, not Backend.waitFor, so the looper's clock moves and the error toast gets
		// posted.
		assertTrue(waitFor(() -> toasts().contains("请检查网络")));
	}

	@Test
	public void aCardSetToTheAbstractTypeShowsTheAbstract() {
		// A card built by hand with no screen; setmType returns the card, which allows the chained
		// call, and the abstract type set before setData puts the first article's content into the
		// abs view.
		TcbPerlod period = new Gson().fromJson("{'perlods':2,'data':[{'title':'陶城报创刊','content':'摘要'}]}", TcbPerlod.class);
		MicrotcbCardView card = new MicrotcbCardView(RuntimeEnvironment.getApplication())
				.setmType(MicrotcbCardView.TYPE_NORMAL_CARD_AB);
		card.setData(period, new AQuery(card));
		assertEquals("摘要", ((TextView) card.findViewById(R.id.abs)).getText().toString());
	}

	@Test
	public void anArticleOpensInTheWebViewAndIsSharedFromItsMenu() throws Exception {
		Backend.start();
		// Logging in first gives the token whose MD5 is appended to the article URL as uid.
		login(signUp("老张"), "123456");
		ActivityTCBApply tcb = tcb();
		NewsListView list = (NewsListView) tcb.findViewById(R.id.microtcb_newsistView);
		TcbNewsList.TcbNews article = ((TcbPerlod) list.getItemAtPosition(3)).getData().get(1);
		// Position 3 is the last of the three periods after the header; the first child of its
		// card's item list shows the period's second article, the first being the headline.
		card(list, 3).getItemList().getChildAt(0).performClick();
		// A second of looper time lets delayed and posted steps of opening the detail run before
		// the frame is checked.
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
		// The second entry sends to scene 1 with title and content on separate lines, where scene
		// 0 joined title and URL with a space.
		assertTrue(logged("scene 1): " + article.getTitle() + "\n" + article.getContent()));
		// a TaoPengYou friend: the share screen gets the article
		share(detail, R.id.tv_pengyou_add_category_title);
		Intent next = shadowOf(tcb).getNextStartedActivity();
		assertEquals(ActivityShare.class.getName(), next.getComponent().getClassName());
		ShareArticle sent = (ShareArticle) next.getSerializableExtra("shareFromTPY");
		assertEquals(article.getUrl(), sent.getArticleURL());
		assertEquals(String.valueOf(article.getId()), sent.getItemId());
		// my TaoPengYou feed
		share(detail, R.id.tv_menu_add_category_title);
		// Posting to the feed is a server call, so the success toast only appears while polling
		// with the looper advancing.
		assertTrue(waitFor(() -> toasts().contains("分享成功")));
	}

	@Test
	public void anOpenArticleKeepsItsPageAndShareMenuWhenTheScreenTurns() throws Exception {
		Backend.start();
		login(signUp("老赵"), "123456");
		ActivityController<ActivityTCBApply> controller = Robolectric.buildActivity(ActivityTCBApply.class).setup();
		NewsListView list = (NewsListView) controller.get().findViewById(R.id.microtcb_newsistView);
		assertTrue(Backend.waitFor(() -> list.getCount() > 1));
		TcbNewsList.TcbNews article = ((TcbPerlod) list.getItemAtPosition(3)).getData().get(1);
		card(list, 3).getItemList().getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// the screen turns: the system makes the screen and its detail anew
		controller.recreate();
		// The fragment is looked up in the recreated activity's manager, so the detail must have
		// been restored into the same frame with its URL and share menu.
		Fragment detail = controller.get().getSupportFragmentManager().findFragmentById(R.id.microtcb_frame);
		assertEquals(article.getUrl() + "&uid=" + EncryptUtils.toMD5(SharePreferenceUtils.getInstance().getToken()),
				shadowOf((WebView) detail.getView().findViewById(R.id.webview)).getLastLoadedUrl());
		share(detail, R.id.tv_menu_personal_center_title);
		assertTrue(logged("scene 0): " + article.getTitle() + " " + article.getUrl()));
	}

	@Test
	public void anArticleOpenedFromAChatKeepsItsPageAndShareMenuWhenTheScreenTurns() throws Exception {
		Backend.start();
		ActivityHome home = login(signUp("老钱"), "123456");
		// The first article of period 1, taken straight from the server without opening the period
		// list.
		TcbNewsList.TcbNews article = send("tcb_list", TcbNewsList.class, "perlods", 1).getData().get(0).get(0);
		// The chat is opened with the friend stored under the app's tcq_hxid string.
		ActivityController<ActivityChat> controller = Robolectric.buildActivity(ActivityChat.class, new Intent()
				.putExtra("friend", FriendsManager.getInstance().getFriend(home.getString(R.string.tcq_hxid)))).setup();
		// the article's card in the chat is tapped
		controller.get().onclickShare(Constant.SHARE_DETAIL_TCB, String.valueOf(article.getId()), article.getTitle(),
				article.getContent(), article.getThumb(), article.getUrl());
		shadowOf(Looper.getMainLooper()).idle();
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		// After recreation the detail is found by its tag, tcb, the same tag the feed's shared
		// article uses.
		Fragment shown = controller.get().getSupportFragmentManager().findFragmentByTag("tcb");
		assertEquals(article.getUrl() + "&uid=" + EncryptUtils.toMD5(SharePreferenceUtils.getInstance().getToken()),
				shadowOf((WebView) shown.getView().findViewById(R.id.webview)).getLastLoadedUrl());
		share(shown, R.id.tv_menu_personal_center_title);
		assertTrue(logged("scene 0): " + article.getTitle() + " " + article.getUrl()));
	}

	@Test
	public void myAndMyFriendsReleasesShowInDiscoverPageOnAndOpen() throws Exception {
		Backend.start();
		// Three accounts; only the friend is added below, so the stranger's request must never
		// show.
		String friend = signUp("老王"), stranger = signUp("路人"), me = signUp("老李");
		publish(friend, "buy", "青花瓷瓶");
		publish(stranger, "buy", "路人的求购");
		// my friend shares a 陶城报 article to the feed, as its detail's menu sends it
		TcbNewsList.TcbNews article = send("tcb_list", TcbNewsList.class, "perlods", 1).getData().get(0).get(0);
		assertEquals(1, send("add_collect", Status.class, "username", friend, "thumb", "", "cate", "tcb", "url",
				article.getUrl(), "title", "陶城报创刊", "itemid", article.getId(), "cfrom", 2).getStatus());
		// a second later, the newest page's five
		Thread.sleep(1100);
		// The sleep before these five keeps their times after the share and the older request, so
		// they fill the first page of five and the other two come only on the next page.
		for (String title : new String[] { "釉料", "窑具", "高岭土" }) {
			publish(friend, "buy", title);
		}
		publish(me, "sell", "仿古砖");
		publish(me, "sell", "抛光砖");
		// The friend request needs the friend's hxid, looked up by mobile.
		String hxid = send("get_username", UsernameStatus.class, "str", friend).getHxid();
		assertEquals(1, send("add_friendshxid", Status.class, "username", me, "peoplename", hxid).getStatus());

		ActivityHome home = login(me, "123456");
		final ListView list = discover(home);
		// Five rows: my two supplies and the friend's three newest requests.
		assertTrue(waitFor(() -> rows(list) == 5));
		// my header is the list's last header row
		assertEquals("老李" + me.substring(7), text(list, -1, R.id.user_name));
		assertEquals(new HashSet<String>(Arrays.asList("求购：釉料", "求购：窑具", "求购：高岭土", "供应：仿古砖", "供应：抛光砖")),
				new HashSet<String>(Arrays.asList(text(list, 0, R.id.user_content), text(list, 1, R.id.user_content),
						text(list, 2, R.id.user_content), text(list, 3, R.id.user_content), text(list, 4, R.id.user_content))));
		// Pulling the refresh view that wraps the list brings the older two rows, the share and
		// then the request, in at the bottom.
		PullToRefreshBase<?> ptr = first(home.findViewById(R.id.myrelease_contenter), PullToRefreshBase.class);
		NewsJobsTest.pull(ptr);
		assertTrue(waitFor(() -> rows(list) == 7));
		assertEquals("陶城报创刊", text(list, 5, R.id.titile));
		// A nick is the given name plus the mobile's last four digits, as signUp registers it; a
		// share row adds a suffix to it.
		assertEquals("老王" + friend.substring(7) + "分享了一个链接", text(list, 5, R.id.user_name));
		assertEquals("求购：青花瓷瓶", text(list, 6, R.id.user_content));
		assertEquals("老王" + friend.substring(7), text(list, 6, R.id.user_name));

		// the shared article opens in its web view
		int position = list.getHeaderViewsCount() + 5;
		list.performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
		Fragment shared = home.getSupportFragmentManager().findFragmentByTag("tcb");
		// On this route the stored URL is URL-decoded before uid is appended, while the period
		// list appends to the URL as it comes.
		assertEquals(URLDecoder.decode(article.getUrl(), "UTF-8") + "&uid="
				+ EncryptUtils.toMD5(SharePreferenceUtils.getInstance().getToken()),
				shadowOf((WebView) shared.getView().findViewById(R.id.webview)).getLastLoadedUrl());
		// a purchase request opens its detail (a tap a second after the last)
		Thread.sleep(1000);
		position++;
		int itemid = ((DisscoverData) list.getItemAtPosition(position)).getItemid();
		list.performItemClick(null, position, position);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(ActivityDetailBuy.class.getName(), next.getComponent().getClassName());
		assertEquals(itemid, next.getIntExtra("itemid", 0));

		// offline, the home screen shows the feed it keeps
		shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// A new ActivityHome with no active network must still fill five rows from what the first
		// home kept.
		final ListView kept = discover(Robolectric.buildActivity(ActivityHome.class).setup().get());
		assertTrue(waitFor(() -> rows(kept) == 5));
	}

	@Test
	public void aRowWithoutPicturesReusedForARequestWithPicturesShowsThem() throws Exception {
		Backend.start();
		String me = signUp("老陈");
		publish(me, "buy", "白泥");
		// A second request carrying a picture URL; the one from publish has none.
		assertEquals(1, send("buy_public", Status.class, "username", me, "title", "青瓷", "truename", "张三", "telephone", me,
				"introduce", "描述", "amount", "10", "thumb", "http://127.0.0.1:18080/files/qingci.jpg").getStatus());
		final ListView list = discover(login(me, "123456"));
		assertTrue(waitFor(() -> rows(list) == 2));
		// The feed order of the two is not fixed, so bare is the row without pictures, 0 or 1, and
		// 1 - bare is the other.
		int bare = "求购：白泥".equals(text(list, 0, R.id.user_content)) ? 0 : 1;
		// Binding the bare row first and then passing its view as convertView for the pictured row
		// checks that reuse turns the image layout back on.
		View row = list.getAdapter().getView(list.getHeaderViewsCount() + bare, null, list);
		row = list.getAdapter().getView(list.getHeaderViewsCount() + 1 - bare, row, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.image_layout).getVisibility());
	}

	/** The Discover tab, tapped; its list. */
	static ListView discover(ActivityHome home) {
		// find locates the tab's label; the loop climbs to the first ancestor with a click
		// listener, because the label itself may have none.
		View tab = find(home.getWindow().getDecorView(), TextView.class, "发现");
		while (!tab.hasOnClickListeners()) {
			tab = (View) tab.getParent();
		}
		tab.performClick();
		return first(home.findViewById(R.id.myrelease_contenter), ListView.class);
	}

	/** the rows of the list's data, its header rows left out */
	public static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount();
	}

	/** the text of a view in the data row (-1: the last header row) */
	public static String text(ListView list, int row, int id) {
		// Each call binds a fresh row with no view to reuse, so reading several rows never mixes
		// their texts; row -1 lands on the last header because header rows come first in the
		// adapter.
		View v = list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Seeded from the clock so runs against one backend get different mobiles; within a run it
	 * counts up.
	 */
	static int seq = (int) (System.nanoTime() % 10000000);

	/** Registers a new account as the registration screens do; answers its mobile. */
	static String signUp(String nick) throws Exception {
		// %08d pads seq to eight digits, so seq 1234 gives mobile 13900001234; substring(7) is
		// then 1234, which also ends the nick.
		String mobile = "139" + String.format("%08d", seq++);
		register(mobile, nick + mobile.substring(7), "123456");
		return mobile;
	}

	/** user publishes a purchase request ("buy") or a supply ("sell"), as the publishing screens send it */
	static void publish(String user, String what, String title) throws Exception {
		Object[] p = { "username", user, "title", title, "truename", "张三", "telephone", user, "introduce", "描述" + title,
				"amount", "10" };
		// Arrays.copyOf(p, 10) drops the last pair, amount and 10, so a supply is sent without an
		// amount.
		assertEquals(1, send(what + "_public", Status.class, what.equals("buy") ? p : Arrays.copyOf(p, 10)).getStatus());
	}

	/** Runs the main looper, its clock included, until done holds. */
	public static boolean waitFor(final Callable<Boolean> done) throws Exception {
		return Backend.waitFor(() -> {
			// Each poll first lets 200 ms of looper time pass, so delayed posts and toasts happen
			// while the backend is awaited.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return done.call();
		});
	}

	/** ActivityTCBApply once its first periods are shown. */
	static ActivityTCBApply tcb() throws Exception {
		ActivityTCBApply tcb = Robolectric.buildActivity(ActivityTCBApply.class).setup().get();
		final NewsListView list = (NewsListView) tcb.findViewById(R.id.microtcb_newsistView);
		// The count passes 1 once periods appear after the header row.
		assertTrue(Backend.waitFor(() -> list.getCount() > 1));
		return tcb;
	}

	static MicrotcbCardView card(ListView list, int position) {
		// Binds a fresh card for the adapter position, header included, so position 1 is the first
		// period.
		return (MicrotcbCardView) list.getAdapter().getView(position, null, list);
	}

	/** Opens the detail's share menu and taps one of its entries. */
	static void share(Fragment detail, int entry) {
		// The share button opens a dialog; the entry is tapped on the newest dialog and the looper
		// idled so its action runs.
		detail.getView().findViewById(R.id.share).performClick();
		ShadowDialog.getLatestDialog().findViewById(entry).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static boolean logged(String text) {
		// Searches every log message so far for the text as a substring.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}

	/** A finger scrolls the list to its top and pulls it down. */
	static void pull(ListView list) {
		// Selecting row 0 and a second of looper time bring the list to its top, where a downward
		// drag counts as a pull.
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		long t = SystemClock.uptimeMillis();
		// Five events 20 ms apart at x 100: DOWN at y 100, moves to 150, 200 and 300, and UP at
		// 300, a 200 px drag.
		int[] ys = { 100, 150, 200, 300, 300 };
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, 100, ys[i], 0));
		}
	}
}
