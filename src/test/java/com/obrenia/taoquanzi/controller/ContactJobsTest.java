package com.obrenia.taoquanzi.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.util.EncryptUtils;
import com.android.util.provider.data.Status;
import com.obrenia.db.data.DbFriend;
import com.obrenia.db.data.DbNotification;
import com.obrenia.taoquanzi.Backend;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.activity.ActivityHome;
import com.obrenia.taoquanzi.activity.ActivityShowUserBigAvatar;
import com.obrenia.taoquanzi.activity.Activitylogin;
import com.obrenia.taoquanzi.data.AvatarStatus;
import com.obrenia.taoquanzi.data.CodeStatus;
import com.obrenia.taoquanzi.data.UseridStatus;
import com.obrenia.taoquanzi.easemob.TaoPengYouHXSDKHelper;
import com.obrenia.taoquanzi.fragment.AddressBookFragment;
import com.obrenia.taoquanzi.fragment.MeFragment;
import com.obrenia.taoquanzi.http.TaoPengYouHttpHelper;
import com.obrenia.taoquanzi.http.TaoPengYouListener;
import com.obrenia.taoquanzi.http.TaoPengYouPictureHttpHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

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

	private static final String PASS = "pw1515";
	private Context app;
	private ActivityController<ActivityHome> home;

	@Before
	public void setUp() {
		Backend.start();
		app = RuntimeEnvironment.getApplication();
	}

	/** Registers the account through the stand-in as the register screens do (code, verify, info). */
	static void register(Context app, String mobile, String nick) throws Exception {
		post(app, R.string.inf_mobile_code, CodeStatus.class, "mobile", mobile);
		UseridStatus id = post(app, R.string.inf_mobile_verify, UseridStatus.class, "mobile", mobile);
		String pw = EncryptUtils.toMD5(EncryptUtils.toMD5(PASS).toLowerCase()).toLowerCase();
		post(app, R.string.inf_update_info, Status.class, "userid", id.getUserid(), "password", pw, "nickname", nick,
				"truename", nick, "aid", 0, "identity", "1");
	}

	@SuppressWarnings("unchecked")
	static <T> T post(Context app, int op, Class<T> type, Object... nameValues) throws Exception {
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

	/** Logs the last account out (as 设置 → 退出登录 does), then in on the login screen. */
	private ActivityHome login(String mobile) throws Exception {
		TaoPengYouHXSDKHelper.getInstance().logout(null);
		if (home != null) {
			home.pause().stop().destroy();
		}
		final Activitylogin login = Robolectric.buildActivity(Activitylogin.class).setup().get();
		((EditText) login.findViewById(R.id.account)).setText(mobile);
		((EditText) login.findViewById(R.id.passwd)).setText(PASS);
		login.findViewById(R.id.login).performClick();
		final Intent[] next = new Intent[1];
		assertTrue(Backend.waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null));
		home = Robolectric.buildActivity(ActivityHome.class, next[0]).setup();
		return home.get();
	}

	private <F extends Fragment> View page(Class<F> type) {
		return find(home.get().getSupportFragmentManager(), type).getView();
	}

	private static <F extends Fragment> F find(FragmentManager fm, Class<F> type) {
		for (Fragment f : fm.getFragments() == null ? new ArrayList<Fragment>() : fm.getFragments()) {
			F found = type.isInstance(f) ? type.cast(f) : f == null ? null : find(f.getChildFragmentManager(), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The view of the dialog shown under the tag, once it is there. */
	private View dialog(final String tag) throws Exception {
		final FragmentManager fm = home.get().getSupportFragmentManager();
		assertTrue(tag, Backend.waitFor(() -> fm.findFragmentByTag(tag) != null && fm.findFragmentByTag(tag).getView() != null));
		return fm.findFragmentByTag(tag).getView();
	}

	/** The texts the app's toasts (MyToast) show now. */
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

	private boolean toasted(String text) throws Exception {
		return Backend.waitFor(() -> toasts().contains(text));
	}

	/** The contact rows: "header:nick". */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			DbFriend f = (DbFriend) list.getAdapter().getItem(i);
			rows.add(f.getHeader() + ":" + f.getNick());
		}
		return rows;
	}

	private static void click(ListView list, int position) {
		list.performItemClick(null, position, position);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void aRequestWithAReasonIsAgreedAndBothContactListsShowTheFriend() throws Exception {
		register(app, "13515000001", "钱瓷甲");
		register(app, "13515000002", "孙窑乙");
		login("13515000001");
		page(AddressBookFragment.class).findViewById(R.id.addfriends).performClick();
		dialog("newfriends").findViewById(R.id.add_friend).performClick();
		final ListView hub = (ListView) dialog("addfriends").findViewById(R.id.listview);
		assertTrue(Backend.waitFor(() -> hub.getAdapter().getCount() > 3));
		click(hub, 0);
		View search = dialog("searchfriends");
		EditText keyword = (EditText) search.findViewById(R.id.keyword);
		final ListView found = (ListView) search.findViewById(R.id.listview);
		keyword.setText("13515000999");
		click(found, 0);
		assertTrue(toasted("用户13515000999不存在"));
		keyword.setText("13515000002");
		click(found, 0);
		assertTrue(Backend.waitFor(() -> !((DbFriend) found.getAdapter().getItem(0)).getHxid().isEmpty()));
		click(found, 0);
		View card = dialog("strongerinfo");
		assertEquals("孙窑乙", text(card, R.id.user_name));
		assertEquals("加为好友", text(card, R.id.button3));
		card.findViewById(R.id.button3).performClick();
		View reason = dialog("reason");
		((EditText) reason.findViewById(R.id.edit_reason)).setText("我是钱瓷甲，想加你");
		reason.findViewById(R.id.send).performClick();
		assertTrue(toasted("发送请求成功，等待对方验证"));

		login("13515000002");
		page(AddressBookFragment.class).findViewById(R.id.addfriends).performClick();
		View newFriends = dialog("newfriends");
		assertEquals("1", text(newFriends, R.id.unread_num));
		newFriends.findViewById(R.id.apply_friend).performClick();
		ListView requests = (ListView) dialog("peopleapply").findViewById(R.id.listview);
		DbNotification request = (DbNotification) requests.getAdapter().getItem(0);
		assertEquals("钱瓷甲", request.getNick());
		assertEquals(DbNotification.NotificationStatus.BEINVITEED, request.getStatus());
		click(requests, 0);
		View info = dialog("applyinfo");
		assertEquals("我是钱瓷甲，想加你", text(info, R.id.reason));
		info.findViewById(R.id.button2).performClick();
		final ListView bList = (ListView) page(AddressBookFragment.class).findViewById(R.id.listview);
		assertTrue(Backend.waitFor(() -> rows(bList).contains("Q:钱瓷甲")));
		assertTrue(toasts().contains("同意成功"));

		login("13515000001");
		final ListView aList = (ListView) page(AddressBookFragment.class).findViewById(R.id.listview);
		assertTrue(Backend.waitFor(() -> rows(aList).contains("S:孙窑乙")));
		assertEquals("[:申请与通知, :群组, S:孙窑乙, T:陶小二, :2位联系人]", rows(aList).toString());
	}
}
