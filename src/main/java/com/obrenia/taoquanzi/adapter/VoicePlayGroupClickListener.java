/*
 * Adds no behaviour of its own: groupid is passed on as the username argument. Group voices send
 * no read ack because of the chat-type check in playVoice.
 */
package com.obrenia.taoquanzi.adapter;

import android.app.Activity;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.easemob.chat.EMMessage;

/**
 * 群聊中的语音消息，同 VoicePlayClickListener，播放中的消息 id 同样记在 playMsgId（ActivityGroupChat 继承自 ActivityChat）。
 */
public class VoicePlayGroupClickListener extends VoicePlayClickListener {

	public VoicePlayGroupClickListener(EMMessage message, ImageView v, ImageView iv_read_status,
			BaseAdapter adapter, Activity activity, String groupid) {
		super(message, v, iv_read_status, adapter, activity, groupid);
	}
}
