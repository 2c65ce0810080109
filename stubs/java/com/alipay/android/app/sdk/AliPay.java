/*
 * Stand-in for the Alipay mobile payment SDK (com.alipay.android.app.sdk.AliPay), which can't be
 * had here. It takes no payment: pay() answers that the order was not paid, unless a test has set
 * another answer through setResultForTest.
 */
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {

	/**
	 * The answer of an order that was not paid.
	 */
	public static final String RESULT_UNPAID = "resultStatus={6001};memo={未支付};result={}";

	private static volatile String sTestResult = null;

	public AliPay(Activity activity, Handler handler) {
	}

	/**
	 * Blocks like the SDK's pay and returns its result text: unpaid, or the test's answer.
	 */
	public String pay(String orderInfo) {
		// orderInfo is ignored and nothing is paid; the SDK instead runs Alipay's payment for the
		// order.
		String result = sTestResult;
		return result != null ? result : RESULT_UNPAID;
	}

	/**
	 * For tests only: the answer pay() gives from now on; null restores the unpaid answer. No
	 * code of the app calls it.
	 */
	public static void setResultForTest(String result) {
		sTestResult = result;
	}
}
