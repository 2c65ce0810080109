/*
 * Receives the result code of a failed request.
 */
package com.android.util.http.client;

import com.android.util.service.ServiceErrorCode;

/**
 * 出错回调
 */
public interface OnErrorListener {

	public void onError(ServiceErrorCode error);
}
