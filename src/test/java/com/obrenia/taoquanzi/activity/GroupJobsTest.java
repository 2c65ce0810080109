package com.obrenia.taoquanzi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.util.EncryptUtils;
import com.android.util.provider.data.Status;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.obrenia.taoquanzi.Backend;
import com.obrenia.taoquanzi.ChatHelper;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.data.CodeStatus;
import com.obrenia.taoquanzi.data.UseridStatus;
import com.obrenia.taoquanzi.data.UsernameStatus;
import com.obrenia.taoquanzi.easemob.TaoPengYouHXSDKHelper;
import com.obrenia.taoquanzi.fragment.AddressBookFragment;
import com.obrenia.taoquanzi.http.TaoPengYouHttpHelper;
import com.obrenia.taoquanzi.http.TaoPengYouListener;
import com.obrenia.taoquanzi.widget.ExpandGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Groups (jobs 5.1–5.6): accounts registered on the backend stand-in, befriended and logged in on
 * the login screen; groups kept by the chat service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {

	private static final String PASS = "pw1616";
	private Context app;

	@Before
	public void setUp() {
		Backend.start();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void aGroupOfPickedFriendsIsCreatedListedInMyGroupsAndOpensItsChat() throws Exception {
		String a = register("13516000001", "赵窑主");
		String b = register("13516000002", "钱瓷工");
		String c = register("13516000003", "孙釉师");
		befriend("13516000001", b);
		befriend("13516000001", c);
		Activity home = login("13516000001");
		ActivityHome homeScreen = Robolectric.buildActivity(ActivityHome.class, next(home)).setup().get();
		ListView contacts = (ListView) find(homeScreen.getSupportFragmentManager(), AddressBookFragment.class).getView()
				.findViewById(R.id.listview);
		contacts.performItemClick(null, 1, 1);
		ActivityController<GroupsActivity> groupsScreen = Robolectric.buildActivity(GroupsActivity.class, next(homeScreen)).setup();
		GroupsActivity groups = groupsScreen.get();
		groups.findViewById(R.id.more).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.creat_group_layout).performClick();
		Intent create = next(groups);
		NewGroupActivity newGroup = Robolectric.buildActivity(NewGroupActivity.class, create).setup().get();
		newGroup.findViewById(R.id.save).performClick();
		toast("群组名不能为空");
		assertNull(shadowOf(newGroup).getNextStartedActivity());
		type(newGroup, R.id.edit_group_name, "青花交流群");
		type(newGroup, R.id.edit_group_introduction, "景德镇青花瓷同行");
		((CheckBox) newGroup.findViewById(R.id.checkbox_group)).setChecked(true);
		newGroup.findViewById(R.id.save).performClick();
		Intent pickIntent = next(newGroup);
		GroupPickContactsActivity pick = Robolectric.buildActivity(GroupPickContactsActivity.class, pickIntent).setup().get();
		ListView friends = (ListView) pick.findViewById(R.id.listview);
		assertEquals(2, friends.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			friends.performItemClick(friends.getAdapter().getView(i, null, friends), i, i);
		}
		pick.findViewById(R.id.save).performClick();
		shadowOf(newGroup).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
		toast("群组创建成功");
		assertTrue(newGroup.isFinishing());

		groupsScreen.pause().resume();
		ListView mine = (ListView) groups.findViewById(R.id.listview);
		EMGroup group = (EMGroup) mine.getAdapter().getItem(1);
		assertEquals("青花交流群", group.getGroupName());
		assertEquals("[" + a + ", " + b + ", " + c + "]", group.getMembers().toString());
		assertTrue(group.isMembersOnly());
		mine.performItemClick(null, 1, 1);
		Intent chat = next(groups);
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
		assertEquals(0, ChatHelper.getInstance().createPrivateGruoup("素胎群", "", new String[] { e }, false));
		EMGroup group = mine("素胎群");
		ChatHelper.getInstance().sendTextForGroup(group.getGroupId(), "开窑了", null);
		EMConversation history = ChatHelper.getInstance().getConversation(group.getGroupId());
		assertTrue(Backend.waitFor(() -> history.getMsgCount() == 1));
		ActivityGroupChat chat = Robolectric.buildActivity(ActivityGroupChat.class,
				new Intent().putExtra("groupId", group.getGroupId())).setup().get();
		chat.findViewById(R.id.chat_detail).performClick();
		GroupDetailsActivity details = Robolectric.buildActivity(GroupDetailsActivity.class, next(chat)).setup().get();
		TextView title = (TextView) details.findViewById(R.id.group_name);
		ExpandGridView grid = (ExpandGridView) details.findViewById(R.id.gridview);
		assertTrue(Backend.waitFor(() -> cells(grid).equals("[李坯房, 周画工, , ]")));
		assertEquals("素胎群(2人)", title.getText().toString());
		assertEquals(View.GONE, details.findViewById(R.id.btn_exit_grp).getVisibility());

		details.findViewById(R.id.change_group_name).performClick();
		View rename = dialog(details, "changegname");
		((EditText) rename.findViewById(R.id.edtext)).setText("白胎群");
		rename.findViewById(R.id.save).performClick();
		toast("修改成功");
		assertEquals("白胎群(2人)", title.getText().toString());

		cell(grid, 2).findViewById(R.id.avatar).performClick();
		Intent pickIntent = next(details);
		GroupPickContactsActivity pick = Robolectric.buildActivity(GroupPickContactsActivity.class, pickIntent).setup().get();
		ListView friends = (ListView) pick.findViewById(R.id.listview);
		for (int i = 0; i < 2; i++) {
			friends.performItemClick(friends.getAdapter().getView(i, null, friends), i, i);
		}
		pick.findViewById(R.id.save).performClick();
		assertEquals("[" + f + "]", Arrays.toString(shadowOf(pick).getResultIntent().getStringArrayExtra("newmembers")));
		shadowOf(details).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
		toast("添加群成员成功");
		assertEquals("白胎群(3人)", title.getText().toString());
		assertEquals("[李坯房, 周画工, 吴窑工, , ]", cells(grid));

		cell(grid, 4).findViewById(R.id.avatar).performClick();
		cell(grid, 0).findViewById(R.id.deliv).performClick();
		toast("不能删除自己");
		cell(grid, 4).findViewById(R.id.avatar).performClick();
		cell(grid, 1).findViewById(R.id.deliv).performClick();
		toast("移除成功");
		assertEquals("[" + d + ", " + f + "]", group.getMembers().toString());
		assertEquals("白胎群(2人)", title.getText().toString());

		details.findViewById(R.id.clear_all_history).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toast("清除成功");
		assertEquals(0, history.getMsgCount());

		details.findViewById(R.id.btn_exitdel_grp).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toast("解散成功");
		assertNull(EMGroupManager.getInstance().getGroup(group.getGroupId()));
		assertTrue(details.isFinishing() && chat.isFinishing());
	}

	// ---- steps ----

	/** Registers the account as the register screens do (code, verify, info); its hxid. */
	private String register(String mobile, String nick) throws Exception {
		post(R.string.inf_mobile_code, CodeStatus.class, "mobile", mobile);
		UseridStatus id = post(R.string.inf_mobile_verify, UseridStatus.class, "mobile", mobile);
		String pw = EncryptUtils.toMD5(EncryptUtils.toMD5(PASS).toLowerCase()).toLowerCase();
		post(R.string.inf_update_info, Status.class, "userid", id.getUserid(), "password", pw, "nickname", nick,
				"truename", nick, "aid", 0, "identity", "1");
		return post(R.string.inf_get_username, UsernameStatus.class, "str", mobile).getHxid();
	}

	/** The account agrees to the friend request of hxid (as 申请与通知 does). */
	private void befriend(String mobile, String hxid) throws Exception {
		assertEquals(1, post(R.string.inf_add_friendshxid, Status.class, "username", mobile, "peoplename", hxid).getStatus());
	}

	@SuppressWarnings("unchecked")
	private <T> T post(int op, Class<T> type, Object... nameValues) throws Exception {
		HashMap<String, Object> p = new HashMap<String, Object>();
		p.put("op", app.getString(op));
		for (int i = 0; i < nameValues.length; i += 2) {
			p.put((String) nameValues[i], nameValues[i + 1]);
		}
		final Object[] reply = new Object[1];
		new TaoPengYouHttpHelper(app).post(p, type, new TaoPengYouListener<T>() {
			public void onGetData(int requestId, T object) {
				reply[0] = object;
			}

			public void onError(int requestId, int ajaxStatusCode, String error) {
				reply[0] = error;
			}
		});
		assertTrue(Backend.waitFor(() -> reply[0] != null));
		return (T) reply[0];
	}

	/** Logs the last account out, then in on the login screen, which is returned once it opens home. */
	private Activity login(String mobile) throws Exception {
		TaoPengYouHXSDKHelper.getInstance().logout(null);
		Activitylogin login = Robolectric.buildActivity(Activitylogin.class).setup().get();
		type(login, R.id.account, mobile);
		type(login, R.id.passwd, PASS);
		login.findViewById(R.id.login).performClick();
		assertTrue(Backend.waitFor(() -> login.isFinishing()));
		return login;
	}

	private static Intent next(Activity a) throws Exception {
		Intent[] next = new Intent[1];
		assertTrue(Backend.waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null));
		return next[0];
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static <F extends Fragment> F find(FragmentManager fm, Class<F> type) {
		for (Fragment f : fm.getFragments() == null ? new ArrayList<Fragment>() : fm.getFragments()) {
			F found = type.isInstance(f) ? type.cast(f) : f == null || !f.isAdded() ? null : find(f.getChildFragmentManager(), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The group of mine of that name. */
	private static EMGroup mine(String name) {
		for (EMGroup g : EMGroupManager.getInstance().getAllGroups()) {
			if (g.getGroupName().equals(name)) {
				return g;
			}
		}
		throw new AssertionError(name);
	}

	private static View cell(GridView grid, int position) {
		return grid.getAdapter().getView(position, null, grid);
	}

	/** The member grid's names, the add and delete cells last (blank). */
	private static String cells(GridView grid) {
		List<String> nicks = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			nicks.add(((TextView) cell(grid, i).findViewById(R.id.nick)).getText().toString());
		}
		return nicks.toString();
	}

	/** The view of the dialog shown under the tag, once it is there. */
	private static View dialog(FragmentActivity a, String tag) throws Exception {
		FragmentManager fm = a.getSupportFragmentManager();
		assertTrue(tag, Backend.waitFor(() -> fm.findFragmentByTag(tag) != null && fm.findFragmentByTag(tag).getView() != null));
		return fm.findFragmentByTag(tag).getView();
	}

	/** Waits until a toast (MyToast) shows the text. */
	private void toast(String text) throws Exception {
		assertTrue(text + " in " + toasts(), Backend.waitFor(() -> toasts().contains(text)));
	}

	private List<String> toasts() {
		List<String> texts = new ArrayList<String>();
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		for (View v : wm.getViews()) {
			TextView tip = (TextView) v.findViewById(R.id.tv_tip);
			if (tip != null) {
				texts.add(tip.getText().toString());
			}
		}
		return texts;
	}
}
