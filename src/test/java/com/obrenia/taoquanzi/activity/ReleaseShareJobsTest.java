/*
 * Covers my releases, another person's releases, collections and sharing, using the static helpers
 * of MeSession (register, post, login, row, rowNow, dialog, toast, start, next). Data the tests
 * need but do not examine is posted straight to the request identified by an R.string id. Each
 * test registers its own mobile numbers. detailOf chains a person's card, their releases screen
 * and one job detail. share taps an entry of that detail's share sheet, so a test must call
 * detailOf before share.
 */
package com.obrenia.taoquanzi.activity;

import static com.obrenia.taoquanzi.MeSession.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.util.EncryptUtils;
import com.android.util.provider.data.Status;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.TextMessageBody;
import com.obrenia.db.data.DbFriend;
import com.obrenia.taoquanzi.Backend;
import com.obrenia.taoquanzi.ChatHelper;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.controller.FriendsManager;
import com.obrenia.taoquanzi.controller.ShowInfoController;
import com.obrenia.taoquanzi.data.CollectList;
import com.obrenia.taoquanzi.data.MyReleaseList;
import com.obrenia.taoquanzi.data.UserStatus;
import com.obrenia.taoquanzi.fragment.MeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Locale;

/** Jobs 12.1–12.4 and 13.1–13.5: releases, collections and shares, on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReleaseShareJobsTest {

	/**
	 * Password shared by every account these tests register.
	 */
	private static final String PW = "pw2020";

	/** A new account that has published a job ad; its username. */
	private static String poster(String mobile, String nick, String job) throws Exception {
		register(mobile, nick, PW);
		// The request is named by a string resource id. The job ad goes into catid 301, and the
		// company is the nickname followed by 陶瓷厂.
		Status s = post(R.string.inf_job_public, Status.class, "username", mobile, "title", job, "company", nick + "陶瓷厂",
				"address", "佛山", "truename", "王" + nick, "telephone", mobile, "introduce", "三年经验", "total", "2",
				"email", "", "is_open_phone", 1, "catid", 301);
		// Status here is parsed into Status, so it compares as the int 1.
		assertEquals(1, s.getStatus());
		return mobile;
	}

	/** The account publishes a purchase request (buy) or a supply (sell). */
	private static void trade(String mobile, int op, String title) throws Exception {
		// op is the request resource id, inf_buy_public for a purchase request or inf_sell_public
		// for a supply, so one helper posts both kinds.
		assertEquals(1, post(op, Status.class, "username", mobile, "title", title, "truename", "王五", "telephone", mobile,
				"introduce", "要现货", "amount", "20吨", "is_open_phone", 1).getStatus());
	}

	/** The releases screen that the Me tab's 我的发布 opens. */
	private static ActivityMyRelease myReleases(ActivityHome home) throws Exception {
		// The Me tab's fragment is found by its class, and its release_layout is the entry for my
		// releases.
		fragment(home.getSupportFragmentManager(), MeFragment.class).getView().findViewById(R.id.release_layout).performClick();
		// next returns the intent the home screen started, and start builds that screen from it.
		return start(ActivityMyRelease.class, next(home));
	}

	@Test
	public void myReleasesListOpenAndDelete() throws Exception {
		String a = poster("13520000101", "甲窑", "釉料技术员");
		trade(a, R.string.inf_buy_public, "高岭土");
		ActivityHome home = login(a, PW);
		ActivityMyRelease releases = myReleases(home);
		// The my_release title marks the account's own releases; another person's use ta_release.
		assertEquals(home.getString(R.string.my_release), ((TextView) releases.findViewById(R.id.title)).getText().toString());
		View buy = row(releases.getWindow().getDecorView(), "求购：高岭土");
		// The completion marker stays hidden until the release is marked finished.
		assertEquals(View.GONE, buy.findViewById(R.id.complete).getVisibility());
		// A long press on the row's content opens the action dialog for own releases.
		buy.findViewById(R.id.content).performLongClick();
		click(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "标记完成");
		// The row is looked up again on each poll, because the list rebuilds its rows after the
		// change.
		assertTrue(Backend.waitFor(() -> rowNow(releases.getWindow().getDecorView(), "求购：高岭土")
				.findViewById(R.id.complete).getVisibility() == View.VISIBLE));
		// The server confirms the change: its first release carries is_finish 1.
		assertEquals(1, post(R.string.inf_my_public, MyReleaseList.class, "time", "", "day", 15, "username", a).getList()
				.get(0).getIs_finish());

		View row = row(releases.getWindow().getDecorView(), "釉料技术员");
		// A plain tap shows the job detail as a dialog tagged job.
		row.findViewById(R.id.content).performClick();
		assertTrue(Backend.waitFor(() -> ((TextView) dialog(releases, "job").findViewById(R.id.detail_item_title)).getText().toString()
				.contains("釉料技术员")));

		row.findViewById(R.id.content).performLongClick();
		click(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "删除发布");
		toast("删除成功");
		assertNull(rowNow(releases.getWindow().getDecorView(), "釉料技术员"));
		// Only the purchase request is left on the server, so the count is one.
		assertEquals(1, post(R.string.inf_my_public, MyReleaseList.class, "time", "", "day", 15, "username", a).getList().size());
	}

	@Test
	public void anotherPersonsReleasesOpenFromTheirCard() throws Exception {
		String a = poster("13520000102", "乙窑", "压机操作工");
		register("13520000103", "乙客", PW);
		ActivityHome home = login("13520000103", PW);
		DbFriend person = new DbFriend();
		person.setUserName(a);
		person.setHxid("tpy-" + a);
		person.setNick("乙窑");
		// The card is built from a DbFriend with only a username, an hxid prefixed tpy- and a
		// nickname; both null arguments are passed as they stand.
		new ShowInfoController(home, home.getSupportFragmentManager()).showInfoDialogFragment(person, null, null);
		dialog(home, "strongerinfo").findViewById(R.id.release_layout).performClick();
		ActivityMyRelease releases = start(ActivityMyRelease.class, next(home));
		// The ta_release title shows that the screen lists someone else's releases.
		assertEquals(home.getString(R.string.ta_release), ((TextView) releases.findViewById(R.id.title)).getText().toString());
		View row = row(releases.getWindow().getDecorView(), "压机操作工");
		// Another person's releases cannot be long-pressed, so neither the complete nor the delete
		// action can be reached.
		assertTrue(!row.findViewById(R.id.content).isLongClickable());
	}

	/** As the second account: the poster's card, their releases, the job ad's detail (in the releases screen). */
	private static ActivityMyRelease detailOf(ActivityHome home, String poster, String job) throws Exception {
		DbFriend person = new DbFriend();
		person.setUserName(poster);
		person.setHxid("tpy-" + poster);
		// The card is opened from the home screen's fragment manager, and its release entry leads
		// to the poster's releases.
		new ShowInfoController(home, home.getSupportFragmentManager()).showInfoDialogFragment(person, null, null);
		dialog(home, "strongerinfo").findViewById(R.id.release_layout).performClick();
		ActivityMyRelease releases = start(ActivityMyRelease.class, next(home));
		row(releases.getWindow().getDecorView(), job).findViewById(R.id.content).performClick();
		// The detail counts as loaded once its title holds the job name, which arrives after the
		// server's reply.
		assertTrue(Backend.waitFor(() -> ((TextView) dialog(releases, "job").findViewById(R.id.detail_item_title))
				.getText().toString().contains(job)));
		return releases;
	}

	/** The share sheet of the detail shown, and a tap on one of its entries. */
	private static void share(ActivityMyRelease releases, int entry) throws Exception {
		// The detail dialog's right guide-bar button opens the share sheet, whose entries are
		// found by their view ids.
		dialog(releases, "job").findViewById(R.id.guidebar_right).performClick();
		ShadowDialog.getLatestDialog().findViewById(entry).performClick();
	}

	@Test
	public void collectedItemListedOpenedAndRemoved() throws Exception {
		String a = poster("13520000104", "丙窑", "窑炉工");
		trade(a, R.string.inf_buy_public, "长石粉");
		trade(a, R.string.inf_sell_public, "仿古砖");
		register("13520000105", "丙客", PW);
		ActivityHome home = login("13520000105", PW);
		ActivityMyRelease releases = detailOf(home, a, "窑炉工");
		// The first collect tap succeeds, and the second reports that the item is already
		// collected.
		dialog(releases, "job").findViewById(R.id.detail_collect_logo).performClick();
		toast("收藏成功");
		dialog(releases, "job").findViewById(R.id.detail_collect_logo).performClick();
		toast("已收藏");
		Backend.waitFor(() -> false, 1100); // a second click within a second is dropped
		row(releases.getWindow().getDecorView(), "供应：仿古砖").findViewById(R.id.content).performClick();
		// A supply opens its detail as a dialog tagged 5, not job.
		assertTrue(Backend.waitFor(() -> ((TextView) dialog(releases, "5").findViewById(R.id.detail_item_title)).getText()
				.toString().contains("仿古砖")));
		// The same pause as above, so the next tap is not dropped.
		Backend.waitFor(() -> false, 1100);
		row(releases.getWindow().getDecorView(), "求购：长石粉").findViewById(R.id.content).performClick();
		// A purchase request opens its own ActivityDetailBuy screen instead of a dialog.
		ActivityDetailBuy buy = start(ActivityDetailBuy.class, next(releases));
		// The supply's detail dialog is still shown on the releases screen, so it can be collected
		// too.
		dialog(releases, "5").findViewById(R.id.detail_collect_logo).performClick();
		toast("收藏成功");
		// The buy screen's collect button exists only after the screen has loaded.
		assertTrue(Backend.waitFor(() -> buy.findViewById(R.id.detail_collect_logo) != null));
		buy.findViewById(R.id.detail_collect_logo).performClick();
		toast("收藏成功");

		fragment(home.getSupportFragmentManager(), MeFragment.class).getView().findViewById(R.id.collect_layout).performClick();
		MyCollectionActivity mine = start(MyCollectionActivity.class, next(home));
		View root = mine.getWindow().getDecorView();
		ListView list = (ListView) find(root, ListView.class, null);
		View row = row(root, "窑炉工");
		// index gives the row's position in the adapter, and that position is also passed as the
		// id.
		int at = index(list, "窑炉工");
		list.performItemClick(row, at, at);
		assertTrue(Backend.waitFor(() -> ((TextView) dialog(mine, "job").findViewById(R.id.detail_item_title)).getText().toString().contains("窑炉工")));
		// Three items were collected (the job, the supply and the purchase request); header rows
		// are left out of the count.
		assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount());
		Backend.waitFor(() -> false, 1100);
		int buyAt = index(list, "长石粉");
		list.performItemClick(list.getAdapter().getView(buyAt, null, list), buyAt, buyAt);
		// A collected purchase request opens ActivityDetailBuy.
		assertEquals(ActivityDetailBuy.class.getName(), next(mine).getComponent().getClassName());
		// The long press goes straight to the listener with the job row's position.
		list.getOnItemLongClickListener().onItemLongClick(list, row, at, at);
		click(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "删除");
		toast("删除成功");
		assertNull(rowNow(root, "窑炉工"));
		// Two items remain on the server after the job is removed from the collection.
		assertEquals(2, post(R.string.inf_collect_list, CollectList.class, "page", 1, "size", 15, "username", "13520000105")
				.getList().size());
	}

	@Test
	public void sharedToWeChatAnswersNotInstalled() throws Exception {
		String a = poster("13520000106", "丁窑", "配料工");
		register("13520000107", "丁客", PW);
		ActivityMyRelease releases = detailOf(login("13520000107", PW), a, "配料工");
		// Clearing the log first makes the WXAPI counts start at zero.
		ShadowLog.clear();
		share(releases, R.id.iv_menu_personal_center);
		// Each share writes exactly one WXAPI log line. The personal-center entry shares to scene
		// 0 and the setting entry to scene 1.
		assertTrue(Backend.waitFor(() -> ShadowLog.getLogsForTag("WXAPI").size() == 1));
		share(releases, R.id.iv_menu_setting);
		assertTrue(Backend.waitFor(() -> ShadowLog.getLogsForTag("WXAPI").size() == 2));
		assertTrue(ShadowLog.getLogsForTag("WXAPI").get(0).msg.contains("not installed"));
		assertTrue(ShadowLog.getLogsForTag("WXAPI").get(0).msg.contains("scene 0"));
		assertTrue(ShadowLog.getLogsForTag("WXAPI").get(1).msg.contains("scene 1"));
		// The shared link names the job category and the item id.
		assertTrue(ShadowLog.getLogsForTag("WXAPI").get(1).msg.contains("share?cate=job&itemid="));
	}

	@Test
	public void sharedToAFriendAsACardThatOpensTheItem() throws Exception {
		String a = poster("13520000108", "戊窑", "抛光工");
		register("13520000109", "戊客", PW);
		ActivityMyRelease releases = detailOf(login("13520000109", PW), a, "抛光工");
		share(releases, R.id.iv_pengyou_add_category);
		ActivityShare pick = start(ActivityShare.class, next(releases));
		ListView friends = (ListView) pick.findViewById(R.id.listview);
		// The friend row is found by its shown name.
		int at = index(friends, "陶小二");
		friends.performItemClick(friends.getAdapter().getView(at, null, friends), at, at);
		Dialog card = ShadowDialog.getLatestDialog();
		// The card's tips text is the poster's company, then 招:, then the job title, so stripping
		// the prefix leaves the title.
		assertEquals("抛光工", ((TextView) card.findViewById(R.id.tips)).getText().toString().replace("戊窑陶瓷厂招:", ""));
		((TextView) card.findViewById(R.id.et_msg)).setText("这个岗位合适吗");
		// Sending posts the card first and then the typed message.
		card.findViewById(R.id.btn_sure).performClick();
		toast("发送成功");
		// The conversation is keyed by the hxid held in R.string.tcq_hxid.
		EMConversation chat = ChatHelper.getInstance().getConversation(releases.getString(R.string.tcq_hxid));
		// after the welcome of the service account: the card, then the message
		assertEquals(3, chat.getMsgCount());
		// The card is stored as a text message prefixed [链接] and followed by the company and job.
		assertEquals("[链接]戊窑陶瓷厂招:抛光工", ((TextMessageBody) chat.getMessage(1).getBody()).getMessage());
		assertEquals("这个岗位合适吗", ((TextMessageBody) chat.getMessage(2).getBody()).getMessage());

		// The chat screen is opened for the same friend, so message 1 is the card.
		ActivityChat open = start(ActivityChat.class, new Intent().putExtra("friend", FriendsManager.getInstance().getFriend(releases.getString(R.string.tcq_hxid))));
		ListView messages = open.getListView();
		// Tapping the card's message layout opens the shared job's detail.
		messages.getAdapter().getView(1, null, messages).findViewById(R.id.messagelayout).performClick();
		TextView title = (TextView) dialog(open, "job").findViewById(R.id.detail_item_title);
		assertTrue(Backend.waitFor(() -> title.getText().toString().contains("抛光工")));
	}

	@Test
	public void sharedToOneOfMyGroups() throws Exception {
		String a = poster("13520000110", "己窑", "检验员");
		register("13520000111", "己客", PW);
		ActivityMyRelease releases = detailOf(login("13520000111", PW), a, "检验员");
		// A private group with no members beyond the account, so it shows among the account's
		// groups.
		EMGroup group = EMGroupManager.getInstance().createPrivateGroup("瓷友群", "", new String[0], true, 50);
		share(releases, R.id.iv_pengyou_add_category);
		ActivityShare pick = start(ActivityShare.class, next(releases));
		ListView friends = (ListView) pick.findViewById(R.id.listview);
		// Row 0 of the share list leads to the group picker.
		friends.performItemClick(friends.getAdapter().getView(0, null, friends), 0, 0);
		ShareGroupsActivity groups = start(ShareGroupsActivity.class, next(pick));
		ListView list = (ListView) groups.findViewById(R.id.listview);
		int at = index(list, "瓷友群");
		list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		toast("发送成功");
		EMConversation chat = ChatHelper.getInstance().getConversation(group.getGroupId());
		// The group conversation starts empty, so the card is its only message.
		assertEquals(1, chat.getMsgCount());
		// The card's title is carried in the shareFromTPY JSON attribute, not in the message body.
		assertEquals("检验员", chat.getMessage(0).getJSONObjectAttribute("shareFromTPY").getString("shareTitle")
				.replace("己窑陶瓷厂招:", ""));
	}

	@Test
	public void sharedToMyFeedSeenInAFriendsDiscover() throws Exception {
		String a = poster("13520000112", "庚窑", "喷釉工");
		register("13520000114", "庚友", PW);
		register("13520000113", "庚客", PW);
		// The friend's hxid comes from get_user_info, whose ticket is the lowercase MD5 of tqz
		// followed by the username.
		String friend = post(R.string.inf_get_user_info, UserStatus.class, "username", "13520000114", "ticket",
				EncryptUtils.toMD5("tqz13520000114").toLowerCase(Locale.CHINA)).getHxid();
		// Adding the friend by hxid lets this account's feed reach them.
		post(R.string.inf_add_friendshxid, Status.class, "username", "13520000113", "peoplename", friend);
		ActivityHome home = login("13520000113", PW);
		ActivityMyRelease releases = detailOf(home, a, "喷釉工");
		// Sharing to the feed succeeds the first time and answers 已分享 the second time.
		share(releases, R.id.iv_menu_add_category);
		toast("分享成功");
		share(releases, R.id.iv_menu_add_category);
		toast("已分享");
		// The shared job then appears in the sharer's own releases.
		row(myReleases(home).getWindow().getDecorView(), "喷釉工");

		ActivityHome seen = login("13520000114", PW);
		ListView feed = DiscoverJobsTest.discover(seen);
		// The friend's discover feed shows the one share.
		assertTrue(DiscoverJobsTest.waitFor(() -> DiscoverJobsTest.rows(feed) == 1));
		// The row shows the job title as its content, and the sharer's nickname in its name line.
		assertEquals("招聘：喷釉工", DiscoverJobsTest.text(feed, 0, R.id.user_content));
		assertEquals("庚客分享了一个招聘", DiscoverJobsTest.text(feed, 0, R.id.user_name));
		// The first item comes after the feed's header rows.
		int at = feed.getHeaderViewsCount();
		feed.performItemClick(null, at, at);
		assertTrue(Backend.waitFor(() -> ((TextView) dialog(seen, "job").findViewById(R.id.detail_item_title)).getText()
				.toString().contains("喷釉工")));
	}
}
