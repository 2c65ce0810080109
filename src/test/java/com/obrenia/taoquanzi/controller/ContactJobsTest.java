package com.obrenia.taoquanzi.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.util.provider.data.Status;
import com.easemob.EMCallBack;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupInfo;
import com.easemob.chat.EMGroupManager;
import com.obrenia.db.data.DbFriend;
import com.obrenia.db.data.DbNotification;
import com.obrenia.taoquanzi.Backend;
import com.obrenia.taoquanzi.ChatHelper;
import com.obrenia.taoquanzi.Constant;
import com.obrenia.taoquanzi.MeSession;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.activity.ActivityHome;
import com.obrenia.taoquanzi.activity.ActivityShowUserBigAvatar;
import com.obrenia.taoquanzi.activity.ConstatsPhoneActivity;
import com.obrenia.taoquanzi.activity.GroupSimpleDetailActivity;
import com.obrenia.taoquanzi.activity.GroupsActivity;
import com.obrenia.taoquanzi.data.AvatarStatus;
import com.obrenia.taoquanzi.data.CodeStatus;
import com.obrenia.taoquanzi.data.UseridStatus;
import com.obrenia.taoquanzi.fragment.AddressBookFragment;
import com.obrenia.taoquanzi.fragment.MeFragment;
import com.obrenia.taoquanzi.http.TaoPengYouListener;
import com.obrenia.taoquanzi.http.TaoPengYouPictureHttpHelper;
import com.obrenia.taoquanzi.DeviceProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Contacts and friends (jobs 2.6, 4.1–4.10, 16.4), with accounts registered on the backend stand-in
 * and logged in on the login screen, one after the other on this device.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {

	/**
	 * The one password every account uses: register stores it through MeSession.md5md5, and login
	 * types it in plain on the login screen.
	 */
	private static final String PASS = "pw1515";
	private Context app;
	/**
	 * The home activity of the account logged in last. login tears it down before building the
	 * next one, and page and dialog read from it, so both need a prior login.
	 */
	private ActivityController<ActivityHome> home;

	@Before
	public void setUp() {
		Backend.start();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Registers the account as the register screens do (code, verify, info); its true name is its nick
	 * (a friend request's default reason shows it).
	 */
	private static void register(String mobile, String nick) throws Exception {
		// The code request comes first, then verification, as on the register screens; the verify
		// reply's user id is what update_info needs.
		MeSession.post(R.string.inf_mobile_code, CodeStatus.class, "mobile", mobile);
		UseridStatus id = MeSession.post(R.string.inf_mobile_verify, UseridStatus.class, "mobile", mobile);
		MeSession.post(R.string.inf_update_info, Status.class, "userid", id.getUserid(), "password", MeSession.md5md5(PASS),
				"nickname", nick, "truename", nick, "aid", 0, "identity", "1");
	}

	/** Logs the last account out (as 设置 → 退出登录 does), then in on the login screen. */
	private ActivityHome login(String mobile) throws Exception {
		// The previous home is paused, stopped and destroyed before the next is built, as a logout
		// would end it; on the first login there is none.
		if (home != null) {
			home.pause().stop().destroy();
		}
		// The intent MeSession.next takes from the login screen becomes ActivityHome's launch
		// intent, and setup runs the activity through create, start and resume.
		home = Robolectric.buildActivity(ActivityHome.class, MeSession.next(MeSession.loginScreen(mobile, PASS))).setup();
		return home.get();
	}

	/**
	 * Looks up the fragment of that type in home's support fragment manager and returns its root
	 * view, so the current account's page is used.
	 */
	private <F extends Fragment> View page(Class<F> type) {
		return MeSession.fragment(home.get().getSupportFragmentManager(), type).getView();
	}

	/** The view of the dialog shown under the tag, once it is there. */
	private View dialog(String tag) throws Exception {
		return MeSession.dialog(home.get(), tag);
	}

	/** The contact rows: "header:nick". */
	private static List<String> rows(ListView list) {
		// Each adapter item is cast to DbFriend, so the fixed entries and the count footer are
		// DbFriend rows too; they show an empty header, as in ":2位联系人".
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			DbFriend f = (DbFriend) list.getAdapter().getItem(i);
			rows.add(f.getHeader() + ":" + f.getNick());
		}
		return rows;
	}

	private static void click(ListView list, int position) {
		// Fires the item click with a null row view and the position as the id, so only listeners
		// that use position or id see a real value.
		list.performItemClick(null, position, position);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * The same lookup on an activity, for screens built outside home, such as the group card.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Two accounts that the stand-in holds as friends (the second agreed to the first's request). */
	private void friends(String mobile1, String nick1, String mobile2, String nick2) throws Exception {
		register(mobile1, nick1);
		register(mobile2, nick2);
		// Asking the backend about the first account, as seen by the second, yields its hxid,
		// which add_friendshxid takes as peoplename; no UI is involved.
		DbFriend first = MeSession.post(R.string.inf_get_people_info, DbFriend.class, "username", mobile2, "peoplename", mobile1);
		MeSession.post(R.string.inf_add_friendshxid, Status.class, "username", mobile2, "peoplename", first.getHxid());
	}

	/** A picture uploaded as the account's avatar, as ActivitySetAvatar does: its URL. */
	private String avatar(String mobile) throws Exception {
		File photo = File.createTempFile("avatar", ".png");
		// A 16×16 RGB image is written as PNG to a temp file and uploaded under the "avatar" file
		// key.
		ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", photo);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("op", app.getString(R.string.inf_set_avatar));
		params.put("username", mobile);
		HashMap<String, Object> files = new HashMap<String, Object>();
		files.put("avatar", photo);
		// A one-slot array lets the anonymous listener hand back its reply; onError leaves it
		// null, so waitFor times out and assertTrue fails.
		final AvatarStatus[] reply = new AvatarStatus[1];
		new TaoPengYouPictureHttpHelper(app).post(params, files, AvatarStatus.class, new TaoPengYouListener<AvatarStatus>() {
			public void onGetData(int requestId, AvatarStatus object) {
				reply[0] = object;
			}

			public void onError(int requestId, int ajaxStatusCode, String error) {
			}
		});
		assertTrue(Backend.waitFor(() -> reply[0] != null));
		// The returned URL is later compared with the big-avatar intent's imgurl extra.
		return reply[0].getAvatarpic();
	}

	@Test
	public void aRequestWithAReasonIsAgreedAndBothContactListsShowTheFriend() throws Exception {
		register("13515000001", "钱瓷甲");
		register("13515000002", "孙窑乙");
		login("13515000001");
		page(AddressBookFragment.class).findViewById(R.id.addfriends).performClick();
		dialog("newfriends").findViewById(R.id.add_friend).performClick();
		final ListView hub = (ListView) dialog("addfriends").findViewById(R.id.listview);
		// More than three rows means the hub's recommendations have loaded; row 0 opens search,
		// row 1 opens phone contacts and row 3 holds the first recommended user.
		assertTrue(Backend.waitFor(() -> hub.getAdapter().getCount() > 3));
		click(hub, 0);
		View search = dialog("searchfriends");
		EditText keyword = (EditText) search.findViewById(R.id.keyword);
		final ListView found = (ListView) search.findViewById(R.id.listview);
		keyword.setText("13515000999");
		// Clicking result row 0 runs the search for the typed keyword; an unknown number yields
		// only a toast.
		click(found, 0);
		MeSession.toast("用户13515000999不存在");
		keyword.setText("13515000002");
		// The first click searches; once row 0 carries a non-empty hxid, a second click on the
		// same row opens that user's card.
		click(found, 0);
		assertTrue(Backend.waitFor(() -> !((DbFriend) found.getAdapter().getItem(0)).getHxid().isEmpty()));
		click(found, 0);
		View card = dialog("strongerinfo");
		assertEquals("孙窑乙", text(card, R.id.user_name));
		// On the card of someone who is not yet a friend, button3 offers adding.
		assertEquals("加为好友", text(card, R.id.button3));
		card.findViewById(R.id.button3).performClick();
		View reason = dialog("reason");
		((EditText) reason.findViewById(R.id.edit_reason)).setText("我是钱瓷甲，想加你");
		reason.findViewById(R.id.send).performClick();
		MeSession.toast("发送请求成功，等待对方验证");

		login("13515000002");
		page(AddressBookFragment.class).findViewById(R.id.addfriends).performClick();
		View newFriends = dialog("newfriends");
		// The request the first account sent shows as one unread in the new-friends dialog.
		assertEquals("1", text(newFriends, R.id.unread_num));
		newFriends.findViewById(R.id.apply_friend).performClick();
		ListView requests = (ListView) dialog("peopleapply").findViewById(R.id.listview);
		DbNotification request = (DbNotification) requests.getAdapter().getItem(0);
		assertEquals("钱瓷甲", request.getNick());
		// BEINVITEED marks a received request that is still unanswered.
		assertEquals(DbNotification.NotificationStatus.BEINVITEED, request.getStatus());
		click(requests, 0);
		View info = dialog("applyinfo");
		assertEquals("我是钱瓷甲，想加你", text(info, R.id.reason));
		// In applyinfo, button2 agrees; the refusal test uses button1.
		info.findViewById(R.id.button2).performClick();
		final ListView bList = (ListView) page(AddressBookFragment.class).findViewById(R.id.listview);
		// The contact list reloads asynchronously after agreeing, so it is polled until the
		// requester appears under its letter header.
		assertTrue(Backend.waitFor(() -> rows(bList).contains("Q:钱瓷甲")));
		assertTrue(MeSession.toasts().contains("同意成功"));

		login("13515000001");
		final ListView aList = (ListView) page(AddressBookFragment.class).findViewById(R.id.listview);
		assertTrue(Backend.waitFor(() -> rows(aList).contains("S:孙窑乙")));
		// The whole list holds two fixed entries with empty headers, then contacts ordered by
		// header, then a footer; the T row is counted in the footer, so the count is 2.
		assertEquals("[:申请与通知, :群组, S:孙窑乙, T:陶小二, :2位联系人]", rows(aList).toString());
		// Row 1 is the groups entry, and clicking it starts GroupsActivity.
		click(aList, 1);
		assertEquals(GroupsActivity.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theCardShowsTheAvatarFullSizeFollowsUnfollowsAndDeletesTheFriend() throws Exception {
		friends("13515000011", "周釉丙", "13515000012", "吴坯丁");
		String url = avatar("13515000012");
		login("13515000011");
		View book = page(AddressBookFragment.class);
		final ListView list = (ListView) book.findViewById(R.id.listview);
		((EditText) book.findViewById(R.id.keyword)).setText("wu");
		assertEquals("[W:吴坯丁]", rows(list).toString());
		click(list, 0);
		View card = dialog("strongerinfo");
		// For a friend, button1 offers deletion instead of an add button.
		assertEquals("删除好友", text(card, R.id.button1));

		// The avatar click starts the full-size viewer with the uploaded URL as imgurl; it is
		// built from that intent and polled until its image loads, and a click on the view
		// finishes it.
		card.findViewById(R.id.user_avatar).performClick();
		Intent big = shadowOf(home.get()).getNextStartedActivity();
		assertEquals(url, big.getStringExtra("imgurl"));
		final ActivityShowUserBigAvatar avatar = Robolectric.buildActivity(ActivityShowUserBigAvatar.class, big).setup().get();
		assertTrue(Backend.waitFor(() -> ((android.widget.ImageView) avatar.findViewById(R.id.image)).getDrawable() != null));
		avatar.findViewById(R.id.view).performClick();
		assertTrue(avatar.isFinishing());

		// button2 toggles follow and unfollow; its label is polled because each switch waits for
		// the server's reply.
		final TextView follow = (TextView) card.findViewById(R.id.button2);
		follow.performClick();
		assertTrue(Backend.waitFor(() -> "取消关注".equals(follow.getText().toString())));
		assertTrue(MeSession.toasts().contains("添加关注成功"));
		follow.performClick();
		assertTrue(Backend.waitFor(() -> "关注TA".equals(follow.getText().toString())));
		assertTrue(MeSession.toasts().contains("取消关注成功"));

		// After the delete toast, clearing the keyword restores the full list, and the server is
		// asked from the other side to confirm the friendship is gone.
		card.findViewById(R.id.button1).performClick();
		MeSession.toast("删除成功");
		((EditText) book.findViewById(R.id.keyword)).setText("");
		assertEquals("[:申请与通知, :群组, T:陶小二, :1位联系人]", rows(list).toString());
		DbFriend seen = MeSession.post(R.string.inf_get_people_info, DbFriend.class, "username", "13515000012", "peoplename", "13515000011");
		assertEquals(0, seen.getIsfriend());
	}

	@Test
	public void myFollowsAreListedSearchedOpenedAndUnfollowed() throws Exception {
		register("13515000021", "郑泥戊");
		register("13515000022", "冯窑己");
		register("13515000023", "陈瓷庚");
		// Both follows are set up on the server before login, so the follows dialog loads them
		// from there.
		MeSession.post(R.string.inf_add_follow, Status.class, "username", "13515000021", "peoplename", "13515000022");
		MeSession.post(R.string.inf_add_follow, Status.class, "username", "13515000021", "peoplename", "13515000023");
		login("13515000021");
		page(MeFragment.class).findViewById(R.id.attention_layout).performClick();
		View follows = dialog("myattention");
		final ListView list = (ListView) follows.findViewById(R.id.listview);
		// Both follows must load before filtering, or the count checks below would race the load.
		assertTrue(Backend.waitFor(() -> list.getAdapter().getCount() == 2));
		((EditText) follows.findViewById(R.id.keyword)).setText("chen");
		assertEquals(1, list.getAdapter().getCount());
		click(list, 0);
		View card = dialog("strongerinfo");
		assertEquals("陈瓷庚", text(card, R.id.user_name));
		// A followed user's card shows unfollow on button2.
		assertEquals("取消关注", text(card, R.id.button2));
		card.findViewById(R.id.button2).performClick();
		// The filtered row disappears once the unfollow reply arrives; clearing the filter then
		// leaves the other follow, and the server confirms isfollow is 0.
		assertTrue(Backend.waitFor(() -> list.getAdapter().getCount() == 0));
		assertTrue(MeSession.toasts().contains("取消关注成功"));
		((EditText) follows.findViewById(R.id.keyword)).setText("");
		assertEquals(1, list.getAdapter().getCount());
		DbFriend seen = MeSession.post(R.string.inf_get_people_info, DbFriend.class, "username", "13515000021", "peoplename", "13515000023");
		assertEquals(0, seen.getIsfollow());
	}

	/** The phone's address book: display name and number of each entry. */
	public static class PhoneBook extends DeviceProvider {
		/**
		 * Three entries: one number written with dashes that is not registered in the test, one
		 * registered under another nick, and the device owner's own number.
		 */
		static final String[][] ENTRIES = { { "老林", "135-1500-0039" }, { "褚师傅", "13515000032" }, { "我", "13515000031" } };

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { Phone.DISPLAY_NAME, Phone.NUMBER });
			for (String[] e : ENTRIES) {
				c.addRow(e);
			}
			return c;
		}
	}

	@Test
	public void phoneContactsSplitIntoMembersToAddAndNumbersToInvite() throws Exception {
		register("13515000031", "卫瓷壬");
		register("13515000032", "褚窑辛");
		// PhoneBook is registered for the contacts authority before login, so the phone-contacts
		// screen reads these entries.
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		login("13515000031");
		page(AddressBookFragment.class).findViewById(R.id.addfriends).performClick();
		dialog("newfriends").findViewById(R.id.add_friend).performClick();
		// Hub row 1 starts the phone-contacts activity, which is then built from the intent home
		// started.
		click((ListView) dialog("addfriends").findViewById(R.id.listview), 1);
		ConstatsPhoneActivity phone = Robolectric.buildActivity(ConstatsPhoneActivity.class,
				shadowOf(home.get()).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) phone.findViewById(R.id.listview);
		// Only two rows load: the owner's own number is left out.
		assertTrue(Backend.waitFor(() -> list.getAdapter().getCount() == 2));
		// The registered contact is row 0, with the app nick in textid2; the unregistered number
		// is row 1 with an invite button.
		View member = list.getAdapter().getView(0, null, list);
		assertEquals("C", text(member, R.id.catalog));
		assertEquals("褚师傅", text(member, R.id.textid1));
		assertEquals("陶朋友：褚窑辛", text(member, R.id.textid2));
		View invitee = list.getAdapter().getView(1, null, list);
		assertEquals("L", text(invitee, R.id.catalog));
		assertEquals("老林", text(invitee, R.id.textid1));
		assertEquals("邀请", text(invitee, R.id.add));

		// After each toast, the row is re-read with a fresh getView so the adapter's updated
		// status is shown, not the old row view.
		invitee.findViewById(R.id.add).performClick();
		MeSession.toast("邀请成功");
		assertEquals("已邀请", text(list.getAdapter().getView(1, null, list), R.id.status));
		member.findViewById(R.id.add).performClick();
		MeSession.toast("发送请求成功，等待对方验证");
		assertEquals("等待验证", text(list.getAdapter().getView(0, null, list), R.id.status));
	}

	@Test
	public void aRecommendedUserIsAskedFromTheHubAndRefusesThenClearsTheRequests() throws Exception {
		register("13515000041", "蒋坯癸");
		register("13515000042", "沈釉子");
		login("13515000041");
		page(AddressBookFragment.class).findViewById(R.id.addfriends).performClick();
		dialog("newfriends").findViewById(R.id.add_friend).performClick();
		final ListView hub = (ListView) dialog("addfriends").findViewById(R.id.listview);
		assertTrue(Backend.waitFor(() -> hub.getAdapter().getCount() > 3));
		// Row 3 is the first recommended user, past the fixed hub entries; its "buttom" button
		// opens that user's card.
		View recommended = hub.getAdapter().getView(3, null, hub);
		assertEquals("沈釉子", text(recommended, R.id.name));
		recommended.findViewById(R.id.buttom).performClick();
		dialog("strongerinfo").findViewById(R.id.button3).performClick();
		// The request is sent without typing a reason, so the receiver sees the default reason
		// built from the sender's true name.
		dialog("reason").findViewById(R.id.send).performClick();
		MeSession.toast("发送请求成功，等待对方验证");
		assertEquals("已请求", text(hub.getAdapter().getView(3, null, hub), R.id.text));

		login("13515000042");
		ListView book = (ListView) page(AddressBookFragment.class).findViewById(R.id.listview);
		// Row 0 of the contact list is the requests-and-notifications entry.
		click(book, 0);
		View apply = dialog("peopleapply");
		ListView requests = (ListView) apply.findViewById(R.id.listview);
		assertEquals("我是蒋坯癸", ((DbNotification) requests.getAdapter().getItem(0)).getReason());
		click(requests, 0);
		dialog("applyinfo").findViewById(R.id.button1).performClick();
		MeSession.toast("成功拒绝");
		// Delete asks for confirmation in an AlertDialog; after the positive button the main
		// looper is idled, so posted work finishes before the count is read.
		apply.findViewById(R.id.delete).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, requests.getAdapter().getCount());

		login("13515000041");
		click((ListView) page(AddressBookFragment.class).findViewById(R.id.listview), 0);
		requests = (ListView) dialog("peopleapply").findViewById(R.id.listview);
		// Back on the requester's side, the request it sent shows as refused.
		assertEquals("对方已拒绝", text(requests.getAdapter().getView(0, null, requests), R.id.text));
	}

	@Test
	public void aRequestToJoinAnApprovalGroupIsAgreedByItsOwnerUnderRequests() throws Exception {
		register("13515000061", "秦窑主");
		register("13515000062", "尤画工");
		login("13515000061");
		// The test expects 0 from createPublicGruoup; the group it makes is then taken from the
		// chat manager's group list.
		assertEquals(0, ChatHelper.getInstance().createPublicGruoup("粉彩群", "", null, true));
		// The same EMGroup object is read again at the end to count members after the owner
		// agrees.
		final EMGroup group = EMGroupManager.getInstance().getAllGroups().get(0);
		login("13515000062");
		// The group card is built directly from an EMGroupInfo for that id, not opened through
		// home.
		final GroupSimpleDetailActivity card = Robolectric.buildActivity(GroupSimpleDetailActivity.class,
				new Intent().putExtra("groupinfo", new EMGroupInfo(group.getGroupId(), "粉彩群"))).setup().get();
		// The name line shows the member count over a limit; 1 member means the owner alone.
		assertTrue(Backend.waitFor(() -> text(card, R.id.name).equals("粉彩群 (1/500)")));
		card.findViewById(R.id.btn_add_to_group).performClick();
		// The reason dialog belongs to the card activity, so MeSession.dialog is given the card,
		// not home.
		View reason = MeSession.dialog(card, "reason");
		((EditText) reason.findViewById(R.id.edit_reason)).setText("想学粉彩");
		reason.findViewById(R.id.send).performClick();
		MeSession.toast("发送请求成功，等待验证");

		login("13515000061");
		// the chat service hands the request over after the sign-in; its applicant's name comes from the server
		assertTrue(Backend.waitFor(() -> MyNotificationManager.getInstance().getNotification().size() == 1
				&& "尤画工".equals(MyNotificationManager.getInstance().getNotification().get(0).getNick())));
		click((ListView) page(AddressBookFragment.class).findViewById(R.id.listview), 0);
		final ListView requests = (ListView) dialog("peopleapply").findViewById(R.id.listview);
		assertTrue(Backend.waitFor(() -> "尤画工".equals(((DbNotification) requests.getAdapter().getItem(0)).getNick())));
		// The abstract line marks the request as one to join the named group, not a friend
		// request.
		assertEquals("申请加入群：粉彩群", text(requests.getAdapter().getView(0, null, requests), R.id.abstart));
		click(requests, 0);
		View info = dialog("applyinfo");
		assertEquals("想学粉彩", text(info, R.id.reason));
		info.findViewById(R.id.button2).performClick();
		MeSession.toast("同意成功");
		// After agreeing, the group holds two members: the owner and the applicant.
		assertEquals(2, group.getMembers().size());
		assertTrue(Backend.waitFor(() -> "已同意".equals(text(requests.getAdapter().getView(0, null, requests), R.id.text))));
	}

	@Test
	public void oneCannotBefriendOrFollowOneselfAndAFriendTheServerNoLongerHoldsIsKept() throws Exception {
		friends("13515000051", "韩泥丑", "13515000052", "杨瓷寅");
		login("13515000051");
		// meanwhile the friend ends the friendship on another phone
		DbFriend first = MeSession.post(R.string.inf_get_people_info, DbFriend.class, "username", "13515000052", "peoplename", "13515000051");
		MeSession.post(R.string.inf_del_friendshxid, Status.class, "username", "13515000052", "peoplename", first.getHxid());
		// The account searches for its own number and opens its own card.
		page(AddressBookFragment.class).findViewById(R.id.addfriends).performClick();
		dialog("newfriends").findViewById(R.id.add_friend).performClick();
		click((ListView) dialog("addfriends").findViewById(R.id.listview), 0);
		View search = dialog("searchfriends");
		final ListView found = (ListView) search.findViewById(R.id.listview);
		((EditText) search.findViewById(R.id.keyword)).setText("13515000051");
		click(found, 0);
		assertTrue(Backend.waitFor(() -> !((DbFriend) found.getAdapter().getItem(0)).getHxid().isEmpty()));
		click(found, 0);
		View card = dialog("strongerinfo");
		// Following oneself and adding oneself are both refused with toasts.
		card.findViewById(R.id.button2).performClick();
		MeSession.toast("不能关注自己");
		card.findViewById(R.id.button3).performClick();
		dialog("reason").findViewById(R.id.send).performClick();
		MeSession.toast("不能加自己为好友");

		final ListView book = (ListView) page(AddressBookFragment.class).findViewById(R.id.listview);
		int row = rows(book).indexOf("Y:杨瓷寅");
		// The long-click listener is called directly with a null view, and the row found by rows
		// serves as both position and id.
		book.getOnItemLongClickListener().onItemLongClick(book, null, row, row);
		MeSession.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除好友");
		MeSession.toast("删除失败");
		// The server no longer holds the friendship, so deletion fails and the row stays in the
		// list.
		assertTrue(rows(book).contains("Y:杨瓷寅"));
	}

	@Test
	public void aFriendshipTheServerRefusesIsNotShownAgreed() throws Exception {
		register("13515000071", "许窑辰");
		// The account's own hxid, fetched by asking the backend about itself, is where the chat
		// command is sent.
		String hxid = MeSession.post(R.string.inf_get_people_info, DbFriend.class, "username", "13515000071", "peoplename", "13515000071")
				.getHxid();
		// a chat account that has no account on the server asks to be a friend
		final List<String> sent = new ArrayList<String>();
		EMCallBack done = new EMCallBack() {
			public void onSuccess() {
				sent.add("ok");
			}

			public void onError(int code, String message) {
			}

			public void onProgress(int progress, String status) {
			}
		};
		// done adds one entry per success, so one entry means the chat login succeeded and two
		// mean the command was sent as well.
		ChatHelper.getInstance().login("ghost71", "pw", done);
		assertTrue(Backend.waitFor(() -> sent.size() == 1));
		HashMap<String, String> reason = new HashMap<String, String>();
		// The reason travels in the command's extension map under Constant.EXT_REASON.
		reason.put(Constant.EXT_REASON, "加个好友");
		ChatHelper.getInstance().sendCMD(hxid, reason, Constant.ACTION_CMD_APPLY_FRIEND, done);
		assertTrue(Backend.waitFor(() -> sent.size() == 2));

		login("13515000071");
		assertTrue(Backend.waitFor(() -> MyNotificationManager.getInstance().getNotification("ghost71",
				DbNotification.NotificationStatus.BEINVITEED) != null));
		click((ListView) page(AddressBookFragment.class).findViewById(R.id.listview), 0);
		click((ListView) dialog("peopleapply").findViewById(R.id.listview), 0);
		View info = dialog("applyinfo");
		// Agreeing fails on the server, so the button stays enabled for a retry and the stored
		// notification keeps BEINVITEED.
		info.findViewById(R.id.button2).performClick();
		MeSession.toast("同意失败，请重试");
		assertTrue(info.findViewById(R.id.button2).isEnabled());
		assertEquals(DbNotification.NotificationStatus.BEINVITEED,
				MyNotificationManager.getInstance().getNotification("ghost71", DbNotification.NotificationStatus.BEINVITEED).getStatus());
	}
}
