/*
 * Stand-in for the WeChat Open SDK's IWXAPI (WeChat cannot be had here).
 * Written from the app's callers only.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/**
 * Holds two of the SDK's methods; isWXAppInstalled, handleIntent and others are absent.
 */
public interface IWXAPI {

	boolean registerApp(String appId);

	/** false when the request could not be handed to WeChat */
	boolean sendReq(SendMessageToWX.Req req);
}
