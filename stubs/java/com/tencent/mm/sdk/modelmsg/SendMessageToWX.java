/*
 * Stand-in for the WeChat Open SDK's SendMessageToWX (WeChat cannot be had here).
 * Written from the app's callers only.
 */
package com.tencent.mm.sdk.modelmsg;

/**
 * Unlike the SDK's, Req extends no BaseReq and has no checkArgs.
 */
public class SendMessageToWX {

	/** a request to share a message to a chat or to the timeline */
	public static class Req {

		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
