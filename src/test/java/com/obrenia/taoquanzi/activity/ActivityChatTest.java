package com.obrenia.taoquanzi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.obrenia.db.data.DbFriend;
import com.obrenia.taoquanzi.Backend;
import com.obrenia.taoquanzi.ChatHelper;
import com.obrenia.taoquanzi.MyApplication;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.data.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityChatTest {

	@Test
	public void textWithAnEmojiTypedInTheInputIsSentToTheFriend() throws Exception {
		User me = new User();
		me.setUserName("13800000001");
		me.setHxid("me01");
		me.setNick("我");
		MyApplication.getInstance().setUser(me);
		ChatHelper.getInstance().login("me01", "pwd", null);
		assertTrue(Backend.waitFor(() -> EMChatManager.getInstance().getCurrentUser() != null));
		DbFriend friend = new DbFriend();
		friend.setHxid("friend01");
		friend.setNick("老王");
		ActivityChat chat = Robolectric.buildActivity(ActivityChat.class, new Intent().putExtra("friend", friend))
				.setup().get();

		EditText input = (EditText) chat.findViewById(R.id.et_sendmessage);
		input.setText("你好");
		input.setSelection(input.length());
		chat.findViewById(R.id.btn_emoji).performClick();
		((GridView) chat.findViewById(R.id.emoji_grid)).performItemClick(null, 0, 0);
		chat.findViewById(R.id.btn_send).performClick();

		final EMConversation conversation = ChatHelper.getInstance().getConversation("friend01");
		assertTrue(Backend.waitFor(() -> conversation.getMsgCount() == 1
				&& conversation.getMessage(0).status == EMMessage.Status.SUCCESS));
		assertEquals("你好[微笑]", ((TextMessageBody) conversation.getMessage(0).getBody()).getMessage());
		assertEquals("", input.getText().toString());
		assertEquals(1, chat.getListView().getCount());
	}
}
