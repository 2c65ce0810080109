/*
 * Callback that receives the payment Result once pay() finishes.
 */
package com.android.util.pay.alipay;

/**
 * 支付结果接口
 * 
 * 
 */
public interface OnGetResultListener {
	public void onGetResult(Result result);
}
