package com.obrenia.taoquanzi.adapter;

import android.app.Activity;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.easemob.chat.EMMessage;
import com.obrenia.taoquanzi.activity.ActivityGroupChat;

/**
 * 群聊中的语音消息，同 VoicePlayClickListener，播放中的消息 id 记在 ActivityGroupChat.playMsgId。
 */
public class VoicePlayGroupClickListener extends VoicePlayClickListener {

	public VoicePlayGroupClickListener(EMMessage message, ImageView v, ImageView iv_read_status,
			BaseAdapter adapter, Activity activity, String groupid) {
		super(message, v, iv_read_status, adapter, activity, groupid);
	}

	@Override
	protected void setPlayMsgId(String msgId) {
		((ActivityGroupChat) activity).playMsgId = msgId;
	}
}
