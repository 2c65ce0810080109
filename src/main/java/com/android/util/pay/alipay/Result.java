/*
 * Parses the semicolon-separated payment result text into its status and memo, skipping unknown
 * keys and any item not shaped key={value}.
 */
package com.android.util.pay.alipay;

/**
 * 支付结果: the text that AliPay.pay returns, items key={value} joined by ';', e.g.
 * resultStatus={9000};memo={...};result={...}.
 */
public class Result {

	/**
	 * resultStatus of a payment that went through
	 */
	private static final String STATUS_SUCCESS = "9000";

	private String resultStatus = "";
	private String memo = "";

	public Result(String rawResult) {
		if (rawResult != null) {
			for (String item : rawResult.split(";")) {
				int start = item.indexOf("={");
				// start > 0 demands a non-empty key; a memo holding ';' is split into pieces, so
				// "memo={a;b}" gives "memo={a" and "b}", both fail here, and memo stays "".
				if (start > 0 && item.endsWith("}")) {
					String key = item.substring(0, start);
					// The value drops the "={" and the closing brace, so "resultStatus={9000}"
					// gives "9000".
					String value = item.substring(start + 2, item.length() - 1);
					if ("resultStatus".equals(key)) {
						resultStatus = value;
					} else if ("memo".equals(key)) {
						memo = value;
					}
				}
			}
		}
	}

	/**
	 * 是否支付成功
	 */
	public boolean isSuccess() {
		return STATUS_SUCCESS.equals(resultStatus);
	}

	/**
	 * 结果说明
	 */
	public String getMemo() {
		return memo;
	}
}
