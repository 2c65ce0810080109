/*
 * Drives the app's group screens end to end under Robolectric, against a Backend started fresh
 * before each test. Accounts are registered, befriended and logged in through MeSession. Each test
 * then builds one activity after another: it hands each the Intent the previous one started, which
 * MeSession.next returns, and passes results back with receiveResult. Groups are created and read
 * through ChatHelper and EMGroupManager, so assertions check both what the screens show and what
 * the group manager holds. Asynchronous work is awaited with Backend.waitFor or until, and the
 * last test holds the thread pool's workers with latches to decide when a dialog's request runs.
 */
package com.obrenia.taoquanzi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.util.provider.data.Status;
import com.android.util.thread.EasyRunnable;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupInfo;
import com.easemob.chat.EMGroupManager;
import com.obrenia.common.ui.fragment.FragmentPullToRefreshListView;
import com.obrenia.common.ui.fragment.FragmentPullToRefreshListViewTest;
import com.obrenia.db.data.DbNotification;
import com.obrenia.db.helper.LocationDBManager;
import com.obrenia.taoquanzi.Backend;
import com.obrenia.taoquanzi.ChatHelper;
import com.obrenia.taoquanzi.MeSession;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.ThreadPoolManager;
import com.obrenia.taoquanzi.data.SimpleEMGroupInfo;
import com.obrenia.taoquanzi.data.UsernameStatus;
import com.obrenia.taoquanzi.easemob.TaoPengYouHXSDKHelper;
import com.obrenia.taoquanzi.easemob.TaoPengYouHXSDKModel;
import com.obrenia.taoquanzi.fragment.dialog.RecommentDialogFragment;
import com.obrenia.taoquanzi.fragment.AddressBookFragment;
import com.obrenia.taoquanzi.http.TaoPengYouHttpHelper;
import com.obrenia.taoquanzi.widget.ExpandGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Groups (jobs 5.1–5.6): accounts registered on the backend stand-in, befriended and logged in on
 * the login screen; groups kept by the chat service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {

	/**
	 * One password for every account, so login can sign in with what register posted.
	 */
	private static final String PASS = "pw1616";

	@Before
	public void setUp() {
		// Restarted before each test; every registration, friend post and group call in the tests
		// goes through it.
		Backend.start();
	}

	@Test
	public void aGroupOfPickedFriendsIsCreatedListedInMyGroupsAndOpensItsChat() throws Exception {
		String a = register("13516000001", "赵窑主");
		String b = register("13516000002", "钱瓷工");
		String c = register("13516000003", "孙釉师");
		befriend("13516000001", b);
		befriend("13516000001", c);
		// login returns the Intent the login screen started, and the home screen is built from it,
		// so the session is already signed in.
		ActivityHome homeScreen = Robolectric.buildActivity(ActivityHome.class, login("13516000001")).setup().get();
		ListView contacts = (ListView) MeSession.fragment(homeScreen.getSupportFragmentManager(), AddressBookFragment.class).getView()
				.findViewById(R.id.listview);
		// The click at position 1 makes the home screen start an activity; MeSession.next returns
		// that Intent, and it is built as GroupsActivity.
		contacts.performItemClick(null, 1, 1);
		ActivityController<GroupsActivity> groupsScreen = Robolectric.buildActivity(GroupsActivity.class, MeSession.next(homeScreen)).setup();
		GroupsActivity groups = groupsScreen.get();
		groups.findViewById(R.id.more).performClick();
		// The more button shows a pop-up; its create item is clicked on the latest pop-up the
		// application recorded.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.creat_group_layout).performClick();
		Intent create = MeSession.next(groups);
		NewGroupActivity newGroup = Robolectric.buildActivity(NewGroupActivity.class, create).setup().get();
		// Saving with an empty name must be refused with a toast and start nothing, hence the null
		// next activity below.
		newGroup.findViewById(R.id.save).performClick();
		MeSession.toast("群组名不能为空");
		assertNull(shadowOf(newGroup).getNextStartedActivity());
		type(newGroup, R.id.edit_group_name, "青花交流群");
		type(newGroup, R.id.edit_group_introduction, "景德镇青花瓷同行");
		((CheckBox) newGroup.findViewById(R.id.checkbox_group)).setChecked(true);
		// The name, introduction and members-only box are set, so this save starts the contact
		// picker instead of being refused.
		newGroup.findViewById(R.id.save).performClick();
		Intent pickIntent = MeSession.next(newGroup);
		GroupPickContactsActivity pick = Robolectric.buildActivity(GroupPickContactsActivity.class, pickIntent).setup().get();
		ListView friends = (ListView) pick.findViewById(R.id.listview);
		// The picker lists only the two befriended accounts, not the signed-in owner.
		assertEquals(2, friends.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			// Positions 0 and 1 pick every row the adapter holds, per the count asserted above.
			friends.performItemClick(friends.getAdapter().getView(i, null, friends), i, i);
		}
		pick.findViewById(R.id.save).performClick();
		// Activities built separately get no results on their own, so the picker's result Intent
		// is handed back by hand. Only then does the new-group screen create the group and finish.
		shadowOf(newGroup).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
		MeSession.toast("群组创建成功");
		assertTrue(newGroup.isFinishing());

		// Pausing and resuming lets the groups screen rebuild its list with the new group. Row 0
		// is the list's header, so the group sits at position 1.
		groupsScreen.pause().resume();
		ListView mine = (ListView) groups.findViewById(R.id.listview);
		EMGroup group = (EMGroup) mine.getAdapter().getItem(1);
		assertEquals("青花交流群", group.getGroupName());
		// The member order is the owner first, then the picked friends in the order they were
		// tapped.
		assertEquals("[" + a + ", " + b + ", " + c + "]", group.getMembers().toString());
		// Follows from the checkbox_group box ticked before saving.
		assertTrue(group.isMembersOnly());
		mine.performItemClick(null, 1, 1);
		Intent chat = MeSession.next(groups);
		assertEquals(group.getGroupId(), chat.getStringExtra("groupId"));
		ActivityGroupChat chatScreen = Robolectric.buildActivity(ActivityGroupChat.class, chat).setup().get();
		assertEquals("青花交流群", ((TextView) chatScreen.findViewById(R.id.name)).getText().toString());
	}

	@Test
	public void theOwnerRenamesAddsAndRemovesMembersClearsTheHistoryAndDismissesTheGroup() throws Exception {
		String d = register("13516000011", "李坯房");
		String e = register("13516000012", "周画工");
		String f = register("13516000013", "吴窑工");
		befriend("13516000011", e);
		befriend("13516000011", f);
		login("13516000011");
		// The call must return 0. The group starts with the owner and e only, so f is left for the
		// add step below.
		assertEquals(0, ChatHelper.getInstance().createPrivateGruoup("素胎群", "", new String[] { e }, false));
		EMGroup group = mine("素胎群");
		ChatHelper.getInstance().sendTextForGroup(group.getGroupId(), "开窑了", null);
		EMConversation history = ChatHelper.getInstance().getConversation(group.getGroupId());
		// The message is sent asynchronously; waiting for a count of 1 makes sure the
		// clear-history step later has something to remove.
		assertTrue(Backend.waitFor(() -> history.getMsgCount() == 1));
		ActivityGroupChat chat = Robolectric.buildActivity(ActivityGroupChat.class,
				new Intent().putExtra("groupId", group.getGroupId())).setup().get();
		chat.findViewById(R.id.chat_detail).performClick();
		GroupDetailsActivity details = Robolectric.buildActivity(GroupDetailsActivity.class, MeSession.next(chat)).setup().get();
		TextView title = (TextView) details.findViewById(R.id.group_name);
		ExpandGridView grid = (ExpandGridView) details.findViewById(R.id.gridview);
		// Members load asynchronously. Once they have, the grid shows their nicks followed by two
		// blank cells, the add cell and the delete cell.
		assertTrue(Backend.waitFor(() -> cells(grid).equals("[李坯房, 周画工, , ]")));
		assertEquals("素胎群(2人)", title.getText().toString());
		// The owner gets no plain exit button; the owner's path is btn_exitdel_grp, used at the
		// end.
		assertEquals(View.GONE, details.findViewById(R.id.btn_exit_grp).getVisibility());

		details.findViewById(R.id.change_group_name).performClick();
		// The view of the dialog fragment tagged changegname, where the new name is typed.
		View rename = MeSession.dialog(details, "changegname");
		((EditText) rename.findViewById(R.id.edtext)).setText("");
		// An empty name is refused with a toast, and the title keeps the old name.
		rename.findViewById(R.id.save).performClick();
		MeSession.toast("请填写新群组名");
		((EditText) rename.findViewById(R.id.edtext)).setText("白胎群");
		rename.findViewById(R.id.save).performClick();
		MeSession.toast("修改成功");
		assertEquals("白胎群(2人)", title.getText().toString());

		// With two members, cell 2 is the add cell.
		cell(grid, 2).findViewById(R.id.avatar).performClick();
		Intent pickIntent = MeSession.next(details);
		GroupPickContactsActivity pick = Robolectric.buildActivity(GroupPickContactsActivity.class, pickIntent).setup().get();
		ListView friends = (ListView) pick.findViewById(R.id.listview);
		// Both friends are tapped, but e is already a member, so the result carries only f, as the
		// next assertion checks.
		for (int i = 0; i < 2; i++) {
			friends.performItemClick(friends.getAdapter().getView(i, null, friends), i, i);
		}
		pick.findViewById(R.id.save).performClick();
		assertEquals("[" + f + "]", Arrays.toString(shadowOf(pick).getResultIntent().getStringArrayExtra("newmembers")));
		shadowOf(details).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
		// With three members the blank add and delete cells move to positions 3 and 4.
		MeSession.toast("添加群成员成功");
		assertEquals("白胎群(3人)", title.getText().toString());
		assertEquals("[李坯房, 周画工, 吴窑工, , ]", cells(grid));

		// Cell 4 is the delete cell; tap idles the looper, so the grid is laid out again before a
		// member's deliv button is pressed.
		tap(cell(grid, 4).findViewById(R.id.avatar));
		// Cell 0 is the owner, whose removal must be refused.
		cell(grid, 0).findViewById(R.id.deliv).performClick();
		MeSession.toast("不能删除自己");
		// Tapped again before the second removal, as a user would.
		tap(cell(grid, 4).findViewById(R.id.avatar));
		cell(grid, 1).findViewById(R.id.deliv).performClick();
		MeSession.toast("移除成功");
		// The same group object read earlier now lacks e, so the removal reached the group
		// manager's copy.
		assertEquals("[" + d + ", " + f + "]", group.getMembers().toString());
		assertEquals("白胎群(2人)", title.getText().toString());

		details.findViewById(R.id.clear_all_history).performClick();
		// The confirmation is an AlertDialog; its positive button carries out the clearing.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		MeSession.toast("清除成功");
		assertEquals(0, history.getMsgCount());

		details.findViewById(R.id.btn_exitdel_grp).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		MeSession.toast("解散成功");
		// Dismissing removes the group from the manager and closes both the details and the chat
		// screens.
		assertNull(EMGroupManager.getInstance().getGroup(group.getGroupId()));
		assertTrue(details.isFinishing() && chat.isFinishing());
	}

	@Test
	public void publicGroupsArePagedThenOneIsJoinedAndOneThatNeedsApprovalIsAppliedTo() throws Exception {
		String x = register("13516000021", "郑窑主");
		register("13516000022", "王藏家");
		login("13516000021");
		// The final true marks this group as needing approval, which the apply step at the end
		// relies on.
		assertEquals(0, ChatHelper.getInstance().createPublicGruoup("审核群", "入群需群主同意", null, true));
		// A maximum of 1 with the owner already in makes this group full, for the last refusal.
		EMGroup full = EMGroupManager.getInstance().createPublicGroup("满员群", "", null, false, 1);
		// Twelve open groups, plus the two above, give 14 public groups, more than one page of the
		// list.
		for (int i = 1; i <= 12; i++) {
			EMGroupManager.getInstance().createPublicGroup("自由群" + i, "随便进", null, false, 500);
		}
		login("13516000022");
		// The browsing account is the second one, a member of none of these groups.
		GroupsActivity groups = Robolectric.buildActivity(GroupsActivity.class).setup().get();
		groups.findViewById(R.id.more).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.find_group_layout).performClick();
		PublicGroupsActivity browse = Robolectric.buildActivity(PublicGroupsActivity.class, MeSession.next(groups)).setup().get();
		FragmentPullToRefreshListView f = MeSession.fragment(browse.getSupportFragmentManager(), FragmentPullToRefreshListView.class);
		ListView list = f.getRefreshableView();
		// until moves the main looper's clock on while polling, so the first page, 12 names, can
		// arrive.
		assertTrue(until(() -> names(list).size() == 12));
		// Selecting the last row and idling puts the list at its end, so the drag below asks for
		// the next page.
		list.setSelection(11);
		shadowOf(Looper.getMainLooper()).idle();
		FragmentPullToRefreshListViewTest.drag(f.getPullToRefreshView(), 300, 60);
		assertTrue(until(() -> names(list).contains("自由群12")));
		int all = names(list).size();
		// The second page adds to the 12 but never more than another 12.
		assertTrue(all > 12 && all <= 24);
		list.setSelection(all - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// At the end of the list, a further pull must only report that there is no more data and
		// leave the row count unchanged.
		FragmentPullToRefreshListViewTest.drag(f.getPullToRefreshView(), 300, 60);
		assertTrue(until(() -> MeSession.toasts().contains("无更多数据")));
		assertEquals(all, names(list).size());

		// List positions count header views, so the header count is added to the index among group
		// items.
		list.performItemClick(null, list.getHeaderViewsCount() + names(list).indexOf("自由群12"), 0);
		GroupSimpleDetailActivity card = Robolectric.buildActivity(GroupSimpleDetailActivity.class, MeSession.next(browse)).setup().get();
		// The name shows member count over maximum, here 1 of 500, once the detail has loaded.
		assertTrue(Backend.waitFor(() -> text(card, R.id.name).equals("自由群12 (1/500)")));
		card.findViewById(R.id.btn_add_to_group).performClick();
		// An open group is joined at once when the reason dialog is sent, even with no reason
		// typed.
		MeSession.dialog(card, "reason").findViewById(R.id.send).performClick();
		MeSession.toast("加入群组成功");
		assertEquals("自由群12", mine("自由群12").getGroupName());

		Thread.sleep(1000); // the list takes one click a second
		// The approval group's position is read again because the list rows may have changed since
		// the paging.
		int approval = list.getHeaderViewsCount() + names(list).indexOf("审核群");
		// Its id is kept to look up the notification the apply step stores.
		String approvalId = ((SimpleEMGroupInfo) list.getAdapter().getItem(approval)).getEmGroupInfo().getGroupId();
		list.performItemClick(null, approval, 0);
		GroupSimpleDetailActivity card2 = Robolectric.buildActivity(GroupSimpleDetailActivity.class, MeSession.next(browse)).setup().get();
		assertTrue(Backend.waitFor(() -> text(card2, R.id.name).equals("审核群 (1/500)")));
		assertEquals("入群需群主同意", text(card2, R.id.tv_introduction));
		card2.findViewById(R.id.btn_add_to_group).performClick();
		View reason = MeSession.dialog(card2, "reason");
		// A group that needs approval changes the dialog's tip and asks for a reason.
		assertEquals("你需要发送验证申请，等管理员通过", ((TextView) reason.findViewById(R.id.vertytips)).getText().toString());
		((EditText) reason.findViewById(R.id.edit_reason)).setText("想学青花");
		reason.findViewById(R.id.send).performClick();
		MeSession.toast("发送请求成功，等待验证");
		assertEquals("等待验证", text(card2, R.id.btn_add_to_group));
		// The record is looked up by the owner's hxid, the group id and the INVITEING status.
		DbNotification sent = LocationDBManager.getInstance().getNotificationHelper().getNotification(x, approvalId,
				DbNotification.NotificationStatus.INVITEING);
		// Three fields joined into one string, so one comparison checks nick, reason and group
		// name together.
		assertEquals("郑窑主 想学青花 审核群", sent.getNick() + " " + sent.getReason() + " " + sent.getGroupName());

		// Built directly with a groupinfo extra rather than from the list, to reach the full
		// group.
		GroupSimpleDetailActivity card3 = Robolectric.buildActivity(GroupSimpleDetailActivity.class, new Intent()
				.putExtra("groupinfo", new EMGroupInfo(full.getGroupId(), "满员群"))).setup().get();
		// 1/1 shows the group is already at its maximum, so joining must be refused.
		assertTrue(Backend.waitFor(() -> text(card3, R.id.name).equals("满员群 (1/1)")));
		card3.findViewById(R.id.btn_add_to_group).performClick();
		MeSession.toast("该群组成员已满");
	}

	@Test
	public void aRecommendedGroupIsJoinedThenItsMemberBlocksMutesAndLeavesIt() throws Exception {
		register("13516000031", "冯窑主");
		register("13516000032", "陈茶人");
		login("13516000031");
		// Created by the first account, so the second sees it as a recommendation rather than one
		// of its own groups.
		EMGroup group = EMGroupManager.getInstance().createPublicGroup("茶器群", "", null, false, 500);
		login("13516000032");
		ActivityController<GroupsActivity> screen = Robolectric.buildActivity(GroupsActivity.class).setup();
		GroupsActivity groups = screen.get();
		// The recommendation dialog is shown directly on the groups screen under the tag that
		// MeSession.dialog looks up.
		new RecommentDialogFragment().show(groups.getSupportFragmentManager(), "recommend");
		ListView offered = (ListView) MeSession.dialog(groups, "recommend").findViewById(R.id.listview);
		// The recommendations load asynchronously and list both the other account and its group.
		assertTrue(Backend.waitFor(() -> rows(offered).contains("冯窑主") && rows(offered).contains("茶器群")));
		// The group row's button starts the group card; its Intent is taken and checked here only
		// for the group id.
		offered.getAdapter().getView(rows(offered).indexOf("茶器群"), null, offered).findViewById(R.id.buttom).performClick();
		assertEquals(group.getGroupId(), ((EMGroupInfo) MeSession.next(groups).getSerializableExtra("groupinfo")).getGroupId());

		ListView list = (ListView) groups.findViewById(R.id.listview);
		// The groups screen's own list also offers the group, below the 我的群组 header.
		assertTrue(Backend.waitFor(() -> rows(list).contains("茶器群")));
		assertEquals("我的群组", rows(list).get(0));
		View row = list.getAdapter().getView(rows(list).indexOf("茶器群"), null, list);
		row.findViewById(R.id.buttom).performClick();
		Intent join = MeSession.next(groups);
		GroupSimpleDetailActivity card = Robolectric.buildActivity(GroupSimpleDetailActivity.class, join).setup().get();
		assertTrue(Backend.waitFor(() -> text(card, R.id.name).equals("茶器群 (1/500)")));
		card.findViewById(R.id.btn_add_to_group).performClick();
		MeSession.dialog(card, "reason").findViewById(R.id.send).performClick();
		MeSession.toast("加入群组成功");
		// The card's result is handed back by hand, and the groups screen marks the offered row as
		// applied.
		shadowOf(groups).receiveResult(join, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
		// lastIndexOf takes the later of the rows that show the group's name.
		row = list.getAdapter().getView(rows(list).lastIndexOf("茶器群"), null, list);
		assertEquals("已申请", ((TextView) row.findViewById(R.id.text)).getText().toString());
		// After a resume the joined group is listed first under the header.
		screen.pause().resume();
		assertEquals("茶器群", rows(list).get(1));

		list.performItemClick(null, 1, 1);
		ActivityGroupChat chat = Robolectric.buildActivity(ActivityGroupChat.class, MeSession.next(groups)).setup().get();
		chat.findViewById(R.id.chat_detail).performClick();
		GroupDetailsActivity details = Robolectric.buildActivity(GroupDetailsActivity.class, MeSession.next(chat)).setup().get();
		// A plain member cannot rename the group, and the add and delete cells (positions 2 and 3)
		// are hidden.
		assertEquals(View.GONE, details.findViewById(R.id.change_group_name).getVisibility());
		ExpandGridView grid = (ExpandGridView) details.findViewById(R.id.gridview);
		assertTrue(Backend.waitFor(() -> cells(grid).equals("[冯窑主, 陈茶人, , ]")));
		assertEquals(View.GONE, cell(grid, 2).getVisibility());
		assertEquals(View.GONE, cell(grid, 3).getVisibility());
		// Tapping a member's cell opens the strongerinfo card for that member.
		grid.performItemClick(null, 0, 0);
		assertEquals("冯窑主", ((TextView) MeSession.dialog(details, "strongerinfo").findViewById(R.id.user_name)).getText().toString());
		((CompoundButton) details.findViewById(R.id.message_no_bother)).setChecked(true);
		// The do-not-disturb switch blocks the group's messages asynchronously, hence the wait.
		assertTrue(Backend.waitFor(() -> group.isMsgBlocked()));
		((CompoundButton) details.findViewById(R.id.message_no_dissable)).setChecked(true);
		assertTrue(((TaoPengYouHXSDKModel) TaoPengYouHXSDKHelper.getInstance().getModel()).getDisabledGroups()
				.contains(group.getGroupId()));
		// A member gets the exit button; confirming leaves the group, and it drops out of the
		// manager's list.
		details.findViewById(R.id.btn_exit_grp).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		MeSession.toast("退出成功");
		assertFalse(EMGroupManager.getInstance().getAllGroups().contains(group));
		assertTrue(details.isFinishing() && chat.isFinishing());
	}

	@Test
	public void theRecommendationsClosedBeforeTheirRequestFailsStayClosed() throws Exception {
		register("13516000041", "何窑主");
		login("13516000041");
		GroupsActivity groups = Robolectric.buildActivity(GroupsActivity.class).setup().get();
		// Only lets 500 ms pass, so requests the screen starts on its own go out before the pool
		// is held; the result is ignored.
		Backend.waitFor(() -> false, 500);
		// the pool held, so that the dialog's request goes out only when the test lets it
		final CountDownLatch busy = new CountDownLatch(5);
		// Counted down once the dialog's request has been redirected, letting the held tasks
		// finish.
		final CountDownLatch release = new CountDownLatch(1);
		// Five tasks each block on release; busy reaches zero only when all five are running.
		for (int i = 0; i < 5; i++) {
			ThreadPoolManager.getInstance().execute(new EasyRunnable() {
				@Override
				protected void runBody(Object... params) {
					busy.countDown();
					try {
						release.await();
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
			});
		}
		// Waits up to 15 s for the five tasks to be running.
		assertTrue(busy.await(15, TimeUnit.SECONDS));
		RecommentDialogFragment recommend = new RecommentDialogFragment();
		recommend.show(groups.getSupportFragmentManager(), "recommend");
		shadowOf(Looper.getMainLooper()).idle();
		// The dialog's private httpHelper field is reached by reflection so its request can be
		// sent to port 1 on the local host, where it fails.
		Field helper = RecommentDialogFragment.class.getDeclaredField("httpHelper");
		helper.setAccessible(true);
		((TaoPengYouHttpHelper) helper.get(recommend)).httpHelper.setUrl("http://127.0.0.1:1/api");
		// Frees the pool, so the dialog's queued request now runs and fails.
		release.countDown();
		// the request has failed; the user closes the dialog before the failure is handled
		long deadline = System.currentTimeMillis() + 15000;
		// The main looper stays idle until the failure posts work to it; the loop stops then or
		// after 15 s.
		while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < deadline) {
			Thread.sleep(10);
		}
		// The dialog is dismissed before the posted failure is handled. Idling afterwards runs
		// that handler, and the fragment must still be gone.
		recommend.dismiss();
		groups.getSupportFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(groups.getSupportFragmentManager().findFragmentByTag("recommend"));
	}

	// ---- steps ----

	/** Registers the account as the register screens do (code, verify, info); its hxid. */
	private String register(String mobile, String nick) throws Exception {
		// After registering, the account's hxid is read back through the inf_get_username request.
		MeSession.register(mobile, nick, PASS);
		return MeSession.post(R.string.inf_get_username, UsernameStatus.class, "str", mobile).getHxid();
	}

	/** The account agrees to the friend request of hxid (as 申请与通知 does). */
	private void befriend(String mobile, String hxid) throws Exception {
		// A status of 1 is required; any other answer fails the test.
		assertEquals(1, MeSession.post(R.string.inf_add_friendshxid, Status.class, "username", mobile, "peoplename", hxid).getStatus());
	}

	/** Logs the last account out, then in on the login screen; the home screen it opens. */
	private Intent login(String mobile) throws Exception {
		// loginScreen returns the login activity; next gives the Intent it started on success.
		return MeSession.next(MeSession.loginScreen(mobile, PASS));
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The texts of a list's rows: headers, names. */
	private static List<String> rows(ListView list) {
		// Each row is inflated fresh; header rows show their text in R.id.head, other rows in
		// R.id.name.
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView t = (TextView) row.findViewById(row.findViewById(R.id.head) != null ? R.id.head : R.id.name);
			rows.add(t.getText().toString());
		}
		return rows;
	}

	/** The group of mine of that name. */
	private static EMGroup mine(String name) {
		// Returns the first group of that name in the signed-in account's groups, or fails the
		// test with the name as the message.
		for (EMGroup g : EMGroupManager.getInstance().getAllGroups()) {
			if (g.getGroupName().equals(name)) {
				return g;
			}
		}
		throw new AssertionError(name);
	}

	/** A tap, after which the screen settles (lays out) as it does before the user's next one. */
	private static void tap(View v) {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View cell(GridView grid, int position) {
		// Inflates a fresh cell with no convertView, so clicks go to this view's listeners rather
		// than a cell on screen.
		return grid.getAdapter().getView(position, null, grid);
	}

	/** The member grid's names, the add and delete cells last (blank). */
	private static String cells(GridView grid) {
		List<String> nicks = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Blank add and delete cells come out as empty strings, e.g. [A, B, , ] for two
			// members.
			nicks.add(((TextView) cell(grid, i).findViewById(R.id.nick)).getText().toString());
		}
		return nicks.toString();
	}

	/** Runs the main looper, its clock going on, until the condition holds (15 s at most). */
	private static boolean until(Callable<Boolean> done) throws Exception {
		// Each poll first moves the main looper's clock on 100 ms, letting delayed posts run, then
		// checks the condition.
		return Backend.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return done.call();
		});
	}

	/** The group names that the public list shows. */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		// The adapter may not be set yet, and only SimpleEMGroupInfo items are group rows; headers
		// and other items are skipped.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof SimpleEMGroupInfo) {
				names.add(((SimpleEMGroupInfo) item).getEmGroupInfo().getGroupName());
			}
		}
		return names;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
