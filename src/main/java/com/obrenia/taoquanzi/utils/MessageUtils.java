/*
 * Turns an EMMessage into a short preview string. Text messages give their body, media and file
 * messages give a fixed bracketed label, and location messages give a localized string.
 */
package com.obrenia.taoquanzi.utils;

import android.content.Context;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.controller.FriendsManager;

public class MessageUtils {
	
	public static String getMessageDigest(EMMessage message,Context context) {
		String digest = "";
		switch (message.getType()) {
		case LOCATION: // 位置消息
			if (message.direct == EMMessage.Direct.RECEIVE) {
				// from sender
				if (message.getChatType() == EMMessage.ChatType.Chat) {
					digest = getStrng(context, R.string.location_recv);
					// Fills the location_recv template with the sender's nickname, so the sender's
					// id must already be in FriendsManager.friendsCache. Group messages skip this
					// and use the fixed label.
					digest = String.format(digest, FriendsManager.friendsCache.get(message.getFrom()).getNick());
				}else
					digest = "[位置]";
			} else {
				// from to
				digest = getStrng(context, R.string.location_prefix);
			}
			break;
		case IMAGE: // 图片消息
			digest = "[图片]";
			break;
		case VOICE:// 语音消息
			digest = "[语音]";
			break;
		case VIDEO: // 视频消息
			digest = "[视频]";
			break;
		case TXT: // 文本消息
				TextMessageBody txtBody = (TextMessageBody) message.getBody();
				digest = txtBody.getMessage();
			break;
		case FILE: // 普通文件消息
			digest = "[文件]";
			break;
		default:
			// Any other message type prints an error and yields an empty string.
			System.err.println("error, unknow type");
			return "";
		}

		return digest;
	}
	static String getStrng(Context context, int resId) {
		return context.getResources().getString(resId);
	}

}
