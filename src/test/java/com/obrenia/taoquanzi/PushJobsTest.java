/*
 * Tests push handling against the in-process backend. Each test signs in a fresh account, then
 * fakes an incoming push by broadcasting a JPush message-received intent and running the main
 * looper. The Messages tab's counts come from NewsTagDbHelper, so tests read the totals before a
 * push and compare them after. Notifications are found by their content text and opened by sending
 * their pending intent; the next started activity is then the screen to check.
 */
package com.obrenia.taoquanzi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.webkit.WebView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.util.provider.data.Status;
import com.obrenia.db.helper.NewsTagDbHelper;
import com.obrenia.taoquanzi.activity.ActivityCommentJPush;
import com.obrenia.taoquanzi.activity.ActivityDetailBuy;
import com.obrenia.taoquanzi.activity.ActivityHome;
import com.obrenia.taoquanzi.activity.ActivityJobJPush;
import com.obrenia.taoquanzi.activity.ActivityResumeList;
import com.obrenia.taoquanzi.activity.ActivitySupplyJPush;
import com.obrenia.taoquanzi.activity.ActivityTcbJPush;
import com.obrenia.taoquanzi.data.BuyListData;
import com.obrenia.taoquanzi.data.JobListData;
import com.obrenia.taoquanzi.data.JpushListExtras;
import com.obrenia.taoquanzi.data.LoginData;
import com.obrenia.taoquanzi.data.User;
import com.obrenia.taoquanzi.fragment.dialog.DetailRecruitDialogFragment;
import com.obrenia.taoquanzi.fragment.dialog.DetailSupplyDialogFragment;
import com.obrenia.taoquanzi.utils.SharePreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/** Jobs 14.1–14.7: push registration, pushed new items and comments, and opening them. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

	/**
	 * A counter added to the clock-based number, so accounts made in one run differ even within
	 * the same microsecond.
	 */
	private static int accounts;
	private Context app;

	@Before
	public void setUp() {
		Backend.start();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Registers a new account on the stand-in as the register screens send it, and signs it in on
	 * the login screen, up to the home screen it opens.
	 */
	public static ActivityHome signIn() throws Exception {
		// Each mobile number is a fixed prefix plus four digits: microseconds plus the counter,
		// modulo 10000, zero-padded. For example, 123456789 µs and the first account give
		// 123456790 % 10000 = 6790.
		String mobile = String.format(Locale.ROOT, "1390021%04d", (System.nanoTime() / 1000 + ++accounts) % 10000);
		MeSession.register(mobile, "王" + mobile, "secret");
		Intent next = MeSession.next(MeSession.loginScreen(mobile, "secret"));
		assertEquals(ActivityHome.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(ActivityHome.class, next).setup().get();
	}

	/** 14.1: after the login the alias is my hxid and the stand-in holds this install's registration id. */
	@Test
	public void signingInRegistersForPush() throws Exception {
		// init runs here because the application's onCreate runs in full only once per process,
		// and the checks below read this helper's alias and registration id.
		JpushHelper.getInstance().init(app); // as MyApplication.onCreate, which runs in full once a process
		signIn();
		String mobile = MyApplication.getInstance().getUser_2().getUserName();
		assertEquals(MyApplication.getInstance().getUser_2().getHxid(), JpushHelper.getInstance().getAlias());
		String regid = JpushHelper.getInstance().getRegisterID();
		assertFalse(regid.isEmpty());
		assertEquals(regid, MyApplication.getInstance().getUser_2().getJpushid());
		// A fresh login answers the registration id the backend stored, which shows the app sent
		// it during sign-in.
		LoginData again = MeSession.post(R.string.inf_login, LoginData.class, "username", mobile, "password", MeSession.md5md5("secret"));
		assertEquals(regid, again.getJ_id());
	}

	/** 14.7: a custom message reaches the in-app receiver that the start registers. */
	@Test
	public void aCustomMessageReachesTheInAppReceiver() {
		JpushHelper.getInstance().init(app); // as MyApplication.onCreate, which runs in full once a process
		JpushHelper.getInstance().registerMessageReceiver();
		push("none", 1, "你好", "");
		// The last broadcast sent is taken as the relayed one, since push() idles the looper after
		// sending the original broadcast.
		Intent relayed = shadowOf((Application) app).getBroadcastIntents().get(shadowOf((Application) app).getBroadcastIntents().size() - 1);
		assertEquals(JpushHelper.MESSAGE_RECEIVED_ACTION, relayed.getAction());
		assertEquals("新信息：你好", relayed.getStringExtra(JpushHelper.KEY_MESSAGE));
		assertTrue(shadowOf((Application) app).getReceiversForIntent(relayed).get(0) instanceof JpushHelper.MessageReceiver);
	}

	private void push(String type, int id, String title, String more) {
		Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
		push.putExtra(JPushInterface.EXTRA_TITLE, title);
		push.putExtra(JPushInterface.EXTRA_MESSAGE, "新信息：" + title);
		// The extras JSON is built by hand and more is appended raw after the id, so more must be
		// empty or start with a comma and a quoted key.
		push.putExtra(JPushInterface.EXTRA_EXTRA, "{\"content_type\":\"" + type + "\",\"id\":" + id + more + "}");
		app.sendBroadcast(push);
		// Idling runs the receivers on the main looper, so notifications and counts exist by the
		// time push returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the notification that says text; answers the screen it opens. */
	private Intent openNotification(String text) throws Exception {
		for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			// Only the first notification with exactly this text is tapped, so notification texts
			// must be unique within a test.
			if (text.equals(shadowOf(n).getContentText().toString())) {
				n.contentIntent.send();
				shadowOf(Looper.getMainLooper()).idle();
				return shadowOf((Application) app).getNextStartedActivity();
			}
		}
		throw new AssertionError("no notification " + text);
	}

	/** 14.2: a push for each column is counted on its row of the Messages tab, with its digest, and its notification opens the item (14.3–14.6). */
	@Test
	public void aPushedNewItemIsCountedOnItsColumnAndItsNotificationOpensIt() throws Exception {
		ActivityHome home = signIn();
		ListView list = (ListView) home.findViewById(R.id.listview);
		String[] types = { "buy", "sell", "job", "resume", "buy2", "sell2", "tcb" };
		Class<?>[] screens = { ActivityCommentJPush.class, ActivitySupplyJPush.class, ActivityJobJPush.class,
				ActivityResumeList.class, ActivityCommentJPush.class, ActivitySupplyJPush.class, ActivityTcbJPush.class };
		for (int i = 0; i < types.length; i++) {
			// Job and resume pushes (indexes 2 and 3) are counted under the total column and carry
			// a catid; the tcb push carries a page URL instead.
			String column = i == 2 || i == 3 ? "total" : null;
			int before = NewsTagDbHelper.getInstance().getToal(types[i], column);
			push(types[i], 100 + i, "新品" + i, i == 2 || i == 3 ? ",\"catid\":3" : i == 6 ? ",\"tcburl\":\"http://127.0.0.1:18080/files/tcb.html\"" : "");
			// Rows follow the order of types, so row i of the Messages list is the column the push
			// went to. Its unread count must rise by one and its digest must show the pushed
			// message.
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(types[i], String.valueOf(before + 1), ((TextView) row.findViewById(R.id.friend_unread_num)).getText().toString());
			assertEquals("新信息：新品" + i, ((TextView) row.findViewById(R.id.message)).getText().toString());

			Intent opened = openNotification("新信息：新品" + i);
			assertEquals(types[i], screens[i].getName(), opened.getComponent().getClassName());
			// The tcb screen gets the whole extras object, the resume list gets no item id to
			// check, and the other screens get the pushed id as itemid.
			if (i == 6) {
				assertEquals(106, ((JpushListExtras) opened.getSerializableExtra("data")).getId());
			} else if (i != 3) {
				assertEquals(100 + i, opened.getIntExtra("itemid", 0));
			}
		}
		// The job push used catid 3, so that category's column also counts, and id 102 (100 plus
		// index 2) is stored as a new tag.
		assertTrue(NewsTagDbHelper.getInstance().getToal("job", "3") > 0);
		assertTrue(NewsTagDbHelper.getInstance().getNewsTag("newtag", "job", "3").get(102) != null);
	}

	/** Opens the screen a tapped notification starts, as the system would. */
	private Activity open(Intent opened) throws Exception {
		// The screen is built from the component name in the opened intent, and the looper is then
		// idled so its start-up work runs.
		Activity screen = Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	/** Whether the screen shows its detail dialog of the given class, titled title. */
	private static boolean showsDetail(FragmentActivity screen, Class<? extends Fragment> dialog, String title) {
		if (screen.getSupportFragmentManager().getFragments() == null) {
			return false;
		}
		for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
			// Only the first fragment of the dialog class that has a view decides the result; its
			// title text must match exactly.
			if (dialog.isInstance(f) && f.getView() != null) {
				return title.equals(((TextView) f.getView().findViewById(R.id.detail_item_title)).getText().toString());
			}
		}
		return false;
	}

	/** 14.3–14.6: the opened screen shows the pushed item (or its detail screen) and takes it off the counts. */
	@Test
	public void anOpenedPushShowsTheItemAndIsNoLongerCounted() throws Exception {
		ActivityHome home = signIn();
		NewsTagDbHelper tags = NewsTagDbHelper.getInstance();

		// Totals are read before the pushes, so the checks after opening can show that each opened
		// item took its count back off.
		int buy2 = tags.getToal("buy2", null), sell = tags.getToal("sell", null), job = tags.getToal("job", "total");
		User me = MyApplication.getInstance().getUser_2();
		int request = TradeSteps.publishBuy(me, "收购老窑瓷土", true);
		push("buy2", request, "原料采购", "");
		Activity screen = open(openNotification("新信息：原料采购"));
		// Opening the buy2 item removes its tag and brings the total back to its value before the
		// push.
		assertFalse(tags.isExist("newtag", "buy2", null, String.valueOf(request)));
		assertEquals(buy2, tags.getToal("buy2", null));
		final Activity detail = TradeSteps.next(screen);
		assertEquals(ActivityDetailBuy.class, detail.getClass());
		assertTrue(Backend.waitFor(() -> "求购：收购老窑瓷土".equals(((TextView) detail.findViewById(R.id.detail_item_title)).getText().toString())));

		push("comment", request, "新评论", "");
		View meTab = ((ViewGroup) home.findViewById(R.id.indicator)).getChildAt(3);
		// The comment push raises the unread badge on the fourth indicator tab; opening it sets
		// the stored unread-comment count back to zero.
		assertEquals("1", ((TextView) meTab.findViewById(R.id.tab_unread)).getText().toString());
		screen = open(openNotification("新信息：新评论"));
		assertEquals(request, shadowOf(screen).getNextStartedActivity().getIntExtra("itemid", 0));
		assertEquals(0, SharePreferenceUtils.getInstance().getUnReadComment());

		TradeSteps.send("sell_public", Status.class, "username", me.getUserName(), "origin", "景德镇", "price", "80元", "title", "青花小碗",
				"truename", "王", "telephone", me.getUserName(), "introduce", "手绘", "is_open_phone", 1);
		// The newest supply item heads the first page, so its id is the one just published.
		int supply = TradeSteps.send("sell_list", BuyListData.class, "page", 1, "size", 15).getList().get(0).getItemid();
		push("sell", supply, "供应", "");
		final FragmentActivity shown = (FragmentActivity) open(openNotification("新信息：供应"));
		assertEquals(sell, tags.getToal("sell", null));
		assertTrue(Backend.waitFor(() -> showsDetail(shown, DetailSupplyDialogFragment.class, "供应：青花小碗")));

		TradeSteps.send("job_public", Status.class, "username", me.getUserName(), "address", "佛山", "company", "陶瓷厂", "total", "2",
				"title", "窑炉工", "truename", "王", "telephone", me.getUserName(), "introduce", "三年经验", "is_open_phone", 1, "catid", 305);
		int ad = TradeSteps.send("job_list", JobListData.class, "page", 1, "size", 15).getList().get(0).getItemid();
		push("job", ad, "招聘", ",\"catid\":305");
		final FragmentActivity jobShown = (FragmentActivity) open(openNotification("新信息：招聘"));
		assertEquals(job, tags.getToal("job", "total"));
		assertTrue(Backend.waitFor(() -> showsDetail(jobShown, DetailRecruitDialogFragment.class, "招聘：窑炉工")));

		// Id 305 only names the pushed item; the screen must load the page URL from the extras.
		// The URL is matched by prefix, so anything appended to it still passes.
		push("tcb", 305, "陶城报", ",\"tcburl\":\"http://127.0.0.1:18080/files/305.html\"");
		screen = open(openNotification("新信息：陶城报"));
		WebView page = (WebView) screen.findViewById(R.id.webview);
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("http://127.0.0.1:18080/files/305.html"));
	}
}
