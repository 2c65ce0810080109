/*
 * Sends a web page link to WeChat through the Tencent SDK, with the app icon as the thumbnail. The
 * constructor creates and registers the API client. wechatShare builds a webpage message and sends
 * it to either a chat or the moments timeline.
 */
package com.obrenia.taoquanzi.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obrenia.taoquanzi.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class ShareWeChat {
	private IWXAPI wxApi;
	private Context context;

	public ShareWeChat(Context con) {
		context = con;
		wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
	}

	// 分享标识（0:分享到微信好友，1：分享到微信朋友圈）
	public static final int WECHAT_FRIEND = 0;
	public static final int WECHAT_PENGYOUQUAN = 1;

	/**
	 * A null url falls back to a fixed share address; an empty string is kept as it is.
	 */
	public void wechatShare(int flag, String title, String message, String url) {

		WXWebpageObject webpage = new WXWebpageObject();
		if (url != null)
			webpage.webpageUrl = url;
		else
			webpage.webpageUrl = "www.sharehost.example/share";
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = message;
		Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
		msg.setThumbImage(thumb);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the transaction id that tags this request.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// Only flag 0 picks a chat; 1 and any other value go to the timeline.
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		wxApi.sendReq(req);

	}

}
