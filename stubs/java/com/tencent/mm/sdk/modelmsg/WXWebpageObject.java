/*
 * Stand-in for the WeChat Open SDK's WXWebpageObject (WeChat cannot be had here).
 * Written from the app's callers only.
 */
package com.tencent.mm.sdk.modelmsg;

/** a web page to share */
public class WXWebpageObject {

	/**
	 * Unlike the SDK's, this class implements no IMediaObject and has no checkArgs.
	 */
	public String webpageUrl;
}
