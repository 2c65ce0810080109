/*
 * Drives AlipayHelper.pay with a small order on a Robolectric activity and waits up to five
 * seconds for its OnGetResultListener. AliPay.setResultForTest decides the answer; with none set
 * the payment reports unpaid, and the @After method clears it so every test starts from that
 * state.
 */
package com.android.util.pay.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.android.app.sdk.AliPay;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AlipayHelperTest {

	@After
	public void unpaidAgain() {
		AliPay.setResultForTest(null);
	}

	private static Result pay() throws Exception {
		AlipayHelper.OrderInfo order = new AlipayHelper.OrderInfo();
		order.out_trade_no = "T1";
		order.subject = "瓷砖";
		order.body = "地砖 600x600";
		order.total_fee = "0.01";
		// The Result arrives through the listener, so the array and latch carry it back to the
		// test thread.
		final Result[] result = new Result[1];
		final CountDownLatch done = new CountDownLatch(1);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new AlipayHelper().pay(activity, new Handler(Looper.getMainLooper()), order, new OnGetResultListener() {
			@Override
			public void onGetResult(Result r) {
				result[0] = r;
				done.countDown();
			}
		});
		// Fails the test if the listener never fires, rather than returning a null Result.
		assertTrue(done.await(5, TimeUnit.SECONDS));
		return result[0];
	}

	@Test
	public void payingReportsTheAnswerOfAlipayToTheListener() throws Exception {
		Result unpaid = pay();
		assertFalse(unpaid.isSuccess());
		assertEquals("未支付", unpaid.getMemo());

		// With resultStatus 9000 in the answer, isSuccess becomes true.
		AliPay.setResultForTest("resultStatus={9000};memo={};result={}");
		assertTrue(pay().isSuccess());
	}
}
