package com.obrenia.taoquanzi;

import static org.junit.Assert.assertEquals;

import cn.jpush.android.api.TagAliasCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class JpushHelperTest {

	@Test
	public void setsTheAlias() {
		JpushHelper jpush = JpushHelper.getInstance();
		jpush.init(RuntimeEnvironment.getApplication());

		final int[] code = { -1 };
		jpush.setAlias("wang", new TagAliasCallback() {
			@Override
			public void gotResult(int responseCode, String alias, Set<String> tags) {
				code[0] = responseCode;
			}
		});
		assertEquals(0, code[0]);
		assertEquals("wang", jpush.getAlias());
	}
}
