/*
 * Builds a quoted key="value" order string from an OrderInfo and the class constants, signs it
 * through Rsa.sign with KEY_PRIVATE, and hands the signed string to the AliPay SDK on a new
 * background thread. pay() builds the request on the caller's thread. The background thread then
 * wraps the SDK's reply string in a Result and gives it to the optional listener.
 */
package com.android.util.pay.alipay;

import android.app.Activity;
import android.os.Handler;

import com.alipay.android.app.sdk.AliPay;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 支付宝支付
 * 
 */
public class AlipayHelper {

	//app服务器验签信息
	// <!--支付宝合作伙伴ID-->
	public static final String KEY_DEFAULT_PARTNER = "";
	// 商户私钥（用于RSA签名）
	public static final String KEY_PRIVATE = "";
	// 支付宝公钥（用来验签支付宝的请求）
	public static final String KEY_PUBLIC = "";
	// 商户收款的支付宝账号
	public static final String KEY_DEFAULT_SELLER = "";

	//客户端参数
	private static final String service = "mobile.securitypay.pay"; // 服务接口名称，
																	// 固定值
	public static final String _input_charset = "UTF-8"; // 参数编码， 固定值
	public static final String payment_type = "1"; // 支付类型， 固定值

	// <!--支付宝消息验证地址-->
	private static String notify_url = "";
	// 商户收款的支付宝账号
	public static String seller_id = "";
	public static String return_url = ""; // 跳转页面路径

	/**
	 * Per-order values the caller fills in before calling pay(); every field starts as an empty
	 * string, not null.
	 */
	public static class OrderInfo {
		public String partner = AlipayHelper.KEY_DEFAULT_PARTNER; // 签约合作者身份ID
		public String out_trade_no = ""; // 商品外部交易号（必填，不可重复）
		public String subject = ""; // 商品名称（必填）
		public String body = ""; // 商品详情（必填）
		public String total_fee = ""; // 标价（必填）
		public String it_b_pay = ""; // 未付款交易的超时时间

	}



	/**
	 * Joins the pairs with & in a fixed order. Only body, notify_url and return_url are
	 * URL-encoded as UTF-8; the other values are appended as they are. If encoding throws, that
	 * value is left empty between its quotes and the rest of the string is still built.
	 */
	private String getOrderInfo(OrderInfo info) {

		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"");
		sb.append(KEY_DEFAULT_PARTNER);
		sb.append("\"&out_trade_no=\"");
		sb.append(info.out_trade_no);
		sb.append("\"&subject=\"");
		sb.append(info.subject);
		sb.append("\"&body=\"");
		try {
			sb.append(URLEncoder.encode(info.body, _input_charset));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		sb.append("\"&total_fee=\"");
		sb.append(info.total_fee);
		sb.append("\"&notify_url=\"");
		try {
			sb.append(URLEncoder.encode(AlipayHelper.notify_url, _input_charset));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		sb.append("\"&service=\"");
		sb.append(AlipayHelper.service);
		sb.append("\"&_input_charset=\"");
		sb.append(AlipayHelper._input_charset);
		sb.append("\"&return_url=\"");
		try {
					sb.append(URLEncoder.encode(AlipayHelper.return_url, _input_charset));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		sb.append("\"&payment_type=\""); // payment_type是固定值1
		sb.append(AlipayHelper.payment_type);
		sb.append("\"&seller_id=\""); // seller_id
		sb.append(AlipayHelper.KEY_DEFAULT_SELLER);
		sb.append("\"&it_b_pay=\"");
		sb.append(info.it_b_pay);
		sb.append("\"");

		return new String(sb);
	}

	/**
	 * The signature covers the exact unsigned string, so nothing may be added to it before
	 * signing. The signature is URL-encoded and appended with sign_type last.
	 */
	private String getOrderRequestString(OrderInfo info) {

		String orderInfo = getOrderInfo(info);
		String sign = Rsa.sign(orderInfo, AlipayHelper.KEY_PRIVATE);

		try {
			sign = URLEncoder.encode(sign, _input_charset);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		orderInfo += "&sign=\"" + sign + "\"&sign_type=\"RSA\"";

		return orderInfo;
	}

	public void pay(final Activity context,
			final Handler handler,
			final OrderInfo info,
			final OnGetResultListener l) {
		
		// Built before the thread starts, so info is read on the caller's thread.
		final String requestString = getOrderRequestString(info);
		
		Thread payThread = new Thread() {
			@Override
			public void run() {
				AliPay alipay = new AliPay(context, handler);
				// alipay.pay returns the reply string only when the payment flow ends, which is
				// why it runs off the caller's thread.
				String result = alipay.pay(requestString);
				
				Result r = new Result(result);
				
				// The listener is optional; when given, it is called on this background thread,
				// not the UI thread.
				if (l != null) {
					l.onGetResult(r);
				}
			}
		};
		
		payThread.start();
	}


}
