/*
 * Stand-in for the WeChat Open SDK's WXMediaMessage (WeChat cannot be had here).
 * Written from the app's callers only.
 */
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/** what is shared: a title, a description, a thumbnail and the shared object */
public class WXMediaMessage {

	public String title;
	public String description;
	public byte[] thumbData;
	/**
	 * The SDK types mediaObject as IMediaObject; here only a web page fits.
	 */
	public WXWebpageObject mediaObject;

	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	public void setThumbImage(Bitmap thumb) {
		if (thumb == null)
			return;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
		thumbData = out.toByteArray();
	}
}
