/*
 * Exercises the table helpers handed out by LocationDBManager, along with the notification manager
 * and the user preferences that work on them. setUp saves the current user id before
 * LocationDBManager.init, and tearDown closes the manager, so every test starts from a fresh open.
 * Each test then saves, updates, queries and deletes rows through one helper, in the order the app
 * uses.
 */
package com.obrenia.db.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obrenia.db.data.DbAttentioner;
import com.obrenia.db.data.DbConstant;
import com.obrenia.db.data.DbFriend;
import com.obrenia.db.data.DbNotification;
import com.obrenia.db.data.DbNotification.NotificationStatus;
import com.obrenia.taoquanzi.controller.MyNotificationManager;
import com.obrenia.taoquanzi.data.DisscoverData;
import com.obrenia.taoquanzi.data.User;
import com.obrenia.taoquanzi.utils.SharePreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** 每个用户的表，经 LocationDBManager 取得各 helper，按应用中的调用方式存、改、读、删 */
@RunWith(RobolectricTestRunner.class)
public class LocationDBManagerTest {
	/**
	 * Every helper in these tests is taken from this manager rather than constructed directly.
	 */
	private LocationDBManager db;

	@Before
	public void setUp() {
		Context ctx = RuntimeEnvironment.getApplication();
		SharePreferenceUtils.getInstance().saveHxid("me");
		LocationDBManager.init(ctx);
		db = LocationDBManager.getInstance();
	}

	@After
	public void tearDown() {
		LocationDBManager.closeDB();
	}

	/**
	 * The user name is derived from the id (u_b for b) and the user id is always 7, so reads can
	 * be checked against both.
	 */
	private static DbFriend friend(String hxid, String nick) {
		DbFriend f = new DbFriend();
		f.setHxid(hxid);
		f.setNick(nick);
		f.setUserName("u_" + hxid);
		f.setUserid(7);
		return f;
	}

	@Test
	public void friendsAreSavedUpdatedListedAndDeleted() {
		FriendsDbHelper friends = db.getFriendsDbHelper();
		// Two saves under different ids give two rows; updateData then replaces the nick of a in
		// place, and the list still counts 2.
		friends.saveData(null, friend("a", "甲"));
		friends.saveData(null, friend("b", "乙"));
		assertTrue(friends.isExistData(null, "a"));
		friends.updateData(friend("a", "老甲"));
		assertEquals("老甲", friends.getData("a").getNick());
		// getFriendsList also fills the given map keyed by id, so looking up b returns its row.
		// Passing null instead still returns the list.
		HashMap<String, DbFriend> cache = new HashMap<String, DbFriend>();
		assertEquals(2, friends.getFriendsList(cache).size());
		assertEquals("u_b", cache.get("b").getUserName());
		friends.deleteData("a");
		assertFalse(friends.isExistData(null, "a"));
		friends.clear();
		assertTrue(friends.getFriendsList(null).isEmpty());
	}

	@Test
	public void friendRequestsAreKeptOnceAndMoveOn() {
		MyNotificationManager.init(RuntimeEnvironment.getApplication());
		MyNotificationManager nm = MyNotificationManager.getInstance();
		// A second identical invite for the same user and status is refused: addSimpleNotification
		// returns false and the single row stays.
		assertTrue(nm.addSimpleNotification("b", NotificationStatus.BEINVITEED));
		assertFalse(nm.addSimpleNotification("b", NotificationStatus.BEINVITEED));
		DbNotification mine = new DbNotification();
		mine.setUserId("c");
		mine.setStatus(NotificationStatus.INVITEING);
		mine.setTime(5);
		nm.addNotification(mine);
		// 自己发出的邀请不在列表中；被邀请的一条被同意后按新状态读回
		List<DbNotification> list = nm.getNotification();
		assertEquals(1, list.size());
		// The invite that remains is unread, so isExistUnreadMessage reports true.
		assertTrue(db.getNotificationHelper().isExistUnreadMessage());
		mine.setStatus(NotificationStatus.BEAGREED);
		nm.updataNotification(mine);
		// After mine is updated to BEAGREED, a lookup by user c and the new status finds it.
		assertEquals(NotificationStatus.BEAGREED, nm.getNotification("c", NotificationStatus.BEAGREED).getStatus());
		nm.deleteNotification("b", NotificationStatus.BEINVITEED);
		assertFalse(nm.isExitNotification("b", NotificationStatus.BEINVITEED));
		// deleteAllNotification leaves nothing for getNotification to return.
		nm.deleteAllNotification();
		assertTrue(nm.getNotification().isEmpty());
	}

	@Test
	public void discoverPagesAreCachedAndItemsDeleted() {
		DiscoverDbHelper discover = db.getDiscoverDbHelper();
		DisscoverData a = new DisscoverData();
		a.setItemid(1);
		// A title with a single quote in it has to be saved and read back like any other.
		a.setTitle("新'品");
		a.setCateid("5");
		DisscoverData b = new DisscoverData();
		b.setItemid(2);
		b.setCateid("6");
		// Both items are saved as page 0, which isExist then reports; getFriendsList(0) reads that
		// page back.
		discover.saveDisscoverDatas(Arrays.asList(a, b), 0);
		assertTrue(discover.isExist(0));
		assertEquals(2, discover.getFriendsList(0).size());
		// deleteData is given a row as it was read back, not a newly built item.
		discover.deleteData(discover.getFriendsList(0).get(0));
		assertEquals(1, discover.getFriendsList(0).size());
		// 新的第一页替换全部缓存
		discover.saveDisscoverDatas(Arrays.asList(a), 0);
		// Saving page 0 again with one item leaves exactly one row, not that row plus the earlier
		// one.
		assertEquals(1, discover.getFriendsList(0).size());
	}

	@Test
	public void phoneContactInvitesAreStoredAndTimedOut() {
		PhoneConstantDbHelper phone = db.getPhoneDbHelper();
		DbConstant invite = new DbConstant();
		// The INVITING contact is keyed by phone and saved with the current time. The ADDING
		// contact carries an id and a time one day back.
		invite.setMstats(DbConstant.ConstantStatus.INVITING);
		invite.setMphone("13800000000");
		invite.setMtime(System.currentTimeMillis());
		phone.savePeople(invite);
		DbConstant adding = new DbConstant();
		adding.setMstats(DbConstant.ConstantStatus.ADDING);
		adding.setMphone("13900000000");
		adding.setHxid("d");
		adding.setMtime(System.currentTimeMillis() - 24 * 3600 * 1000L);
		phone.savePeople(adding);
		assertTrue(phone.isExist("13800000000", DbConstant.ConstantStatus.INVITING));
		// isTimeOut is false for the invite just made and true for the contact that is a day old,
		// so the cutoff lies between these two ages.
		assertFalse(phone.isTimeOut(null, "13800000000"));
		assertTrue(phone.isTimeOut("d"));
		assertEquals(2, phone.getPeoples().size());
		// The invite is removed by phone and the adding contact by id; afterwards neither lookup
		// matches.
		phone.deletePeopleFromPhone(null, "13800000000");
		phone.deletePeople("d");
		assertFalse(phone.isExist("13800000000"));
		assertFalse(phone.isExist(null, "d"));
	}

	@Test
	public void attentionsAreSavedListedAndDeleted() {
		AttentionerDbHelper attention = db.getAttentionerDbHelper();
		// saveFriend turns a DbFriend into a DbAttentioner row: the nick becomes the nickname and
		// the user id 7 carries over.
		attention.saveFriend(null, friend("e", "戊"));
		assertTrue(attention.isExist("e"));
		List<DbAttentioner> list = attention.getFriendsList(null);
		assertEquals("戊", list.get(0).getNickname());
		assertEquals(7, list.get(0).getUserid());
		attention.deleteAttentioner("e");
		assertFalse(attention.isExist("e"));
	}

	@Test
	public void anEmptyHxidDeletesNoFriendContactOrAttention() {
		db.getFriendsDbHelper().saveData(null, friend("a", "甲"));
		// An empty id matches nothing: each delete with an empty id leaves the saved row in place,
		// for friends, phone contacts and attentions alike.
		db.getFriendsDbHelper().deleteData("");
		assertTrue(db.getFriendsDbHelper().isExistData(null, "a"));
		DbConstant adding = new DbConstant();
		adding.setMstats(DbConstant.ConstantStatus.ADDING);
		adding.setHxid("d");
		db.getPhoneDbHelper().savePeople(adding);
		db.getPhoneDbHelper().deletePeople("");
		assertTrue(db.getPhoneDbHelper().isExist(null, "d"));
		db.getAttentionerDbHelper().saveFriend(null, friend("e", "戊"));
		db.getAttentionerDbHelper().deleteAttentioner("");
		assertTrue(db.getAttentionerDbHelper().isExist("e"));
	}

	@Test
	public void userRowIsSavedAndUpdatedThroughPreferences() {
		// The user row goes through SharePreferenceUtils. After the first setUserInfo, isLoginEver
		// is true, and a second call with a changed nick updates the stored user while user name
		// and the authenticated flag stay as saved.
		User user = new User();
		user.setHxid("me");
		user.setUserName("13700000000");
		user.setNick("我");
		user.setPasswd("pw");
		user.setAuthenticated(true);
		SharePreferenceUtils prefs = SharePreferenceUtils.getInstance();
		prefs.setUserInfo(user);
		assertTrue(prefs.isLoginEver());
		user.setNick("新名");
		prefs.setUserInfo(user);
		User read = prefs.getUserInfo();
		assertEquals("新名", read.getNick());
		assertEquals("13700000000", read.getUserName());
		assertTrue(read.getAuthenticated());
	}
}
