/*
 * Checks in one pass that the chat helper sends a text and records it in the conversation, once it
 * is set up with a stored user and logged in. The user must be saved in preferences and the SDK
 * helper initialised before login, because the sent message is expected to carry the stored nick
 * as an extra attribute. Each callback result is taken from a queue with a 5 s limit, so a missing
 * callback fails the test with null instead of hanging it.
 */
package com.obrenia.taoquanzi;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.obrenia.taoquanzi.data.User;
import com.obrenia.taoquanzi.easemob.TaoPengYouHXSDKHelper;
import com.obrenia.taoquanzi.utils.SharePreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ChatHelperTest {

	@Test
	public void sendsATextToAUserAndTheConversationHoldsItAsSent() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		User me = new User();
		me.setHxid("zhang");
		me.setNick("老张");
		SharePreferenceUtils.getInstance().setUserInfo(me);
		ChatHelper chat = ChatHelper.getInstance();
		chat.setApplication(new MyApplication());
		new TaoPengYouHXSDKHelper().onInit(context);

		// Callbacks may arrive on another thread, so results pass through a blocking queue. Login
		// and send share the queue, which is why each poll directly follows its own call.
		final BlockingQueue<String> results = new LinkedBlockingQueue<String>();
		EMCallBack callback = new EMCallBack() {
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
		chat.login("zhang", "pw", callback);
		assertEquals("ok", results.poll(5, TimeUnit.SECONDS));
		chat.sendText("li", "你好", callback);
		assertEquals("ok", results.poll(5, TimeUnit.SECONDS));

		EMConversation conversation = chat.getConversation("li");
		assertEquals(1, conversation.getMsgCount());
		EMMessage sent = conversation.getLastMessage();
		assertEquals(EMMessage.Direct.SEND, sent.direct);
		assertEquals(EMMessage.Status.SUCCESS, sent.status);
		assertEquals("你好", ((TextMessageBody) sent.getBody()).getMessage());
		assertEquals("老张", sent.getStringAttribute(Constant.EXT_NICK, null));
	}
}
