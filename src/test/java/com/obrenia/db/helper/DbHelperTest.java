/*
 * Checks DbHelper's conversation table in a database named conversations.db at version 1. Two rows
 * are inserted in one call, one of them is marked with a priority, and they are read back with the
 * prioritized row first.
 */
package com.obrenia.db.helper;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.obrenia.db.data.DbConversation;
import com.obrenia.taoquanzi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

	private static DbConversation conversation(String id, long time) {
		DbConversation c = new DbConversation();
		c.id = id;
		c.time = time;
		return c;
	}

	@Test
	public void storesConversationsAndReadsThemBackByPriority() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("陶朋友", context.getString(R.string.app_name));

		DbHelper helper = new DbHelper(context, "conversations.db", null, 1);
		helper.insertConversations(Arrays.asList(conversation("a", 10), conversation("b", 20)));
		helper.setConversationPriority("b");

		List<DbConversation> read = helper.getConversations();
		assertEquals(2, read.size());
		// b comes first even though a was inserted first. Its priority reads 1 after
		// setConversationPriority, and a keeps its time of 10.
		assertEquals("b", read.get(0).id);
		assertEquals(1, read.get(0).priority);
		assertEquals(10, read.get(1).time);
		// The helper is closed so that the database handle is released when the test ends.
		helper.close();
	}
}
