/*
 * Stand-in for the WeChat Open SDK's WXAPIFactory (WeChat cannot be had here). Written from the
 * app's callers only. The api it makes registers the app id, logs each request it is given and
 * answers as WeChat does when it is not installed: nothing is sent.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {

	private static final String TAG = "WXAPI";

	/**
	 * Unlike the SDK, context and appId are ignored here; the log shows only the id given to
	 * registerApp, and null before that call.
	 */
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			private String registered;

			@Override
			public boolean registerApp(String id) {
				registered = id;
				return true;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				Log.i(TAG, "WeChat is not installed; not sent (app " + registered + ", scene " + req.scene
						+ "): " + req.message.title + " " + req.message.mediaObject.webpageUrl);
				return false;
			}
		};
	}
}
