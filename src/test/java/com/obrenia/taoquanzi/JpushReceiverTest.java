package com.obrenia.taoquanzi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import com.obrenia.taoquanzi.activity.ActivityCommentJPush;
import com.obrenia.taoquanzi.activity.ActivityJobJPush;
import com.obrenia.taoquanzi.activity.ActivitySupplyJPush;
import com.obrenia.taoquanzi.activity.ActivityTcbJPush;
import com.obrenia.taoquanzi.data.JpushListExtras;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JpushReceiverTest {

	@Test
	public void theRegistrationIdReachesJpushHelper() {
		Application context = RuntimeEnvironment.getApplication();
		JpushHelper.getInstance().init(context);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(JPushInterface.getRegistrationID(context), JpushHelper.getInstance().getRegisterID());
	}

	@Test
	public void anOpenedNotificationOpensTheScreenOfItsColumn() {
		Application context = RuntimeEnvironment.getApplication();
		Object[][] columns = { { "buy", ActivityCommentJPush.class }, { "buy2", ActivityCommentJPush.class },
				{ "comment", ActivityCommentJPush.class }, { "sell", ActivitySupplyJPush.class },
				{ "sell2", ActivitySupplyJPush.class }, { "job", ActivityJobJPush.class },
				{ "tcb", ActivityTcbJPush.class } };
		for (Object[] column : columns) {
			Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
			push.putExtra(JPushInterface.EXTRA_EXTRA, "{\"content_type\":\"" + column[0]
					+ "\",\"id\":7,\"tcburl\":\"http://127.0.0.1:18080/files/7.html\"}");
			context.sendBroadcast(push);
			shadowOf(Looper.getMainLooper()).idle();

			Intent started = shadowOf(context).getNextStartedActivity();
			assertEquals((String) column[0], ((Class<?>) column[1]).getName(), started.getComponent().getClassName());
			if ("tcb".equals(column[0])) {
				assertEquals(7, ((JpushListExtras) started.getSerializableExtra("data")).getId());
			} else {
				assertEquals(7, started.getIntExtra("itemid", 0));
			}
		}
	}
}
