/*
 * Tests TaoPengYouHXSDKHelper through real chat logins and logouts. setUp repeats the chat setup
 * that the application does when it starts. The shared EMCallBack puts "ok" or "error code" on a
 * queue, and await blocks on it, so every chat call is finished before the next begins. One test
 * sends a friend request between two accounts and finds it stored as a notification; the other
 * checks that login and logout still hold when the helper is set up again.
 */
package com.obrenia.taoquanzi.easemob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.easemob.EMCallBack;
import com.obrenia.db.data.DbNotification;
import com.obrenia.db.data.DbNotification.NotificationStatus;
import com.obrenia.db.helper.LocationDBManager;
import com.obrenia.db.helper.SlientSettingDbHelper;
import com.obrenia.taoquanzi.ChatHelper;
import com.obrenia.taoquanzi.Constant;
import com.obrenia.taoquanzi.MyApplication;
import com.obrenia.taoquanzi.controller.FriendsManager;
import com.obrenia.taoquanzi.controller.MyNotificationManager;
import com.obrenia.taoquanzi.data.User;
import com.obrenia.taoquanzi.utils.SharePreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TaoPengYouHXSDKHelperTest {

	private Context context;
	/**
	 * Filled from the chat library's callback threads and read by the test thread, hence a
	 * blocking queue.
	 */
	private final BlockingQueue<String> results = new LinkedBlockingQueue<String>();
	private final EMCallBack callback = new EMCallBack() {
		@Override
		public void onSuccess() {
			results.add("ok");
		}

		@Override
		public void onError(int code, String message) {
			results.add("error " + code);
		}

		@Override
		public void onProgress(int progress, String status) {
		}
	};

	/** what MyApplication.onCreate does for the chat core */
	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		ChatHelper.getInstance().setApplication(new MyApplication());
		LocationDBManager.init(context);
		SlientSettingDbHelper.init(context);
		FriendsManager.init(context);
		MyNotificationManager.init(context);
		new TaoPengYouHXSDKHelper().onInit(context);
	}

	private void await() throws InterruptedException {
		// Waits at most five seconds; an error or a timeout fails with the code or with null.
		assertEquals("ok", results.poll(5, TimeUnit.SECONDS));
	}

	@Test
	public void aFriendRequestArrivesAsARequestNotification() throws Exception {
		User me = new User();
		me.setUserName("13800000002");
		me.setHxid("wang");
		// The stored user is wang, so the request addressed to wang is the one saved for this
		// device.
		SharePreferenceUtils.getInstance().setUserInfo(me);
		ChatHelper chat = ChatHelper.getInstance();
		chat.login("li", "pw", callback);
		await();
		HashMap<String, String> attrs = new HashMap<String, String>();
		attrs.put(Constant.EXT_REASON, "我是老李");
		// The friend request goes out as a command message with the reason as an attribute.
		chat.sendCMD("wang", attrs, Constant.ACTION_CMD_APPLY_FRIEND, callback);
		await();
		TaoPengYouHXSDKHelper.getInstance().logout(callback);
		await();

		chat.login("wang", "pw", callback);
		await();
		DbNotification request = null;
		// The notification is stored in the background, so it is polled up to 50 times, 100 ms
		// apart: five seconds in all.
		for (int i = 0; i < 50 && request == null; i++) {
			Thread.sleep(100);
			request = MyNotificationManager.getInstance().getNotification("li", NotificationStatus.BEINVITEED);
		}
		assertNotNull(request);
		assertEquals("我是老李", request.getReason());
	}

	@Test
	public void logoutLeavesTheAppLoggedOutAcrossARestart() throws Exception {
		ChatHelper.getInstance().login("zhao", "pw", callback);
		await();
		// A fresh helper's onInit stands for a restart, and the login must still hold after it.
		new TaoPengYouHXSDKHelper().onInit(context);
		assertTrue(TaoPengYouHXSDKHelper.getInstance().isLogined());

		TaoPengYouHXSDKHelper.getInstance().logout(callback);
		await();
		assertFalse(TaoPengYouHXSDKHelper.getInstance().isLogined());
		new TaoPengYouHXSDKHelper().onInit(context);
		// After a logout, a restart must not log back in.
		assertFalse(TaoPengYouHXSDKHelper.getInstance().isLogined());
	}
}
