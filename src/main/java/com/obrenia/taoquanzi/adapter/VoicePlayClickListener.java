/*
 * Each voice bubble gets its own listener, but all of them share playback state through the static
 * isPlaying and currentPlayListener, so a click first stops whatever another bubble is playing.
 * onClick plays the local file through playVoice. playVoice starts a MediaPlayer, swaps the icon
 * for an animation, records the message id on the chat screen and, for a received one-to-one
 * voice, sends a read ack. stopPlayVoice undoes all of this. It runs on a second click of the same
 * bubble, on a click of another bubble, or when playback completes.
 */
package com.obrenia.taoquanzi.adapter;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.VoiceMessageBody;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.activity.ActivityChat;

import java.io.File;

/**
 * 单聊中点语音消息：播放这条语音（再点一次停止），播放时图标换成动画，并把消息 id 记在
 * ActivityChat.playMsgId，列表据此在重绘时保持动画。同一时间只播一条。
 */
public class VoicePlayClickListener implements View.OnClickListener {
	/**
	 * Shared by every listener. It becomes true only after prepare succeeds and returns to false
	 * in stopPlayVoice.
	 */
	public static boolean isPlaying = false;
	/** the listener whose voice is playing, null when none */
	private static VoicePlayClickListener currentPlayListener = null;

	private EMMessage message;
	private ImageView voiceIconView;
	private ImageView iv_read_status;
	/**
	 * Notified on stop so the rows redraw without a playing state.
	 */
	private BaseAdapter adapter;
	protected Activity activity;
	private MediaPlayer mediaPlayer = null;
	private AnimationDrawable voiceAnimation = null;

	/**
	 * @param iv_read_status the "not yet heard" mark of a received voice, hidden once played; may be null
	 * @param username the peer (or group) id of the chat
	 */
	public VoicePlayClickListener(EMMessage message, ImageView v, ImageView iv_read_status,
			BaseAdapter adapter, Activity activity, String username) {
		this.message = message;
		this.voiceIconView = v;
		this.iv_read_status = iv_read_status;
		this.adapter = adapter;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (isPlaying && currentPlayListener != null) {
			// Compares message ids, not listener objects, so a new listener made for the same
			// message still counts as the same bubble.
			boolean same = currentPlayListener.message.getMsgId().equals(message.getMsgId());
			currentPlayListener.stopPlayVoice();
			// 点正在播放的那条只是停止
			if (same) {
				return;
			}
		}
		// Plays only an existing local file. A null or missing path shows a toast and leaves
		// nothing playing.
		String path = ((VoiceMessageBody) message.getBody()).getLocalUrl();
		if (path != null && new File(path).exists()) {
			playVoice(path);
		} else {
			Toast.makeText(activity, "语音正在下载，请稍后再听", Toast.LENGTH_SHORT).show();
		}
	}

	private void playVoice(String path) {
		// A fresh player is made for each playback and released in stopPlayVoice.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try {
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepare();
		} catch (Exception e) {
			// If setDataSource or prepare fails, the player is released before any shared state is
			// set, so isPlaying stays false.
			mediaPlayer.release();
			mediaPlayer = null;
			Toast.makeText(activity, "无法播放这条语音", Toast.LENGTH_SHORT).show();
			return;
		}
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stopPlayVoice();
			}
		});
		// Shared state is set before start, so a click on another bubble during playback finds
		// this listener to stop.
		isPlaying = true;
		currentPlayListener = this;
		setPlayMsgId(message.getMsgId());
		mediaPlayer.start();
		voiceIconView.setImageResource(message.direct == EMMessage.Direct.RECEIVE ? R.anim.voice_from_icon
				: R.anim.voice_to_icon);
		// The cast works only while both anim resources stay animation-list drawables.
		voiceAnimation = (AnimationDrawable) voiceIconView.getDrawable();
		voiceAnimation.start();
		if (message.direct == EMMessage.Direct.RECEIVE) {
			if (iv_read_status != null) {
				iv_read_status.setVisibility(View.INVISIBLE);
			}
			// 单聊中听过的语音给对方发已读回执
			if (!message.isAcked && message.getChatType() != EMMessage.ChatType.GroupChat) {
				// isAcked is set only after the ack call returns, so a failed ack is tried again
				// the next time the voice plays.
				try {
					EMChatManager.getInstance().ackMessageRead(message.getFrom(), message.getMsgId());
					message.isAcked = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Stops the voice and its animation, and redraws the list without a playing message.
	 */
	public void stopPlayVoice() {
		if (voiceAnimation != null) {
			voiceAnimation.stop();
		}
		// Puts back the still icon that matches the message's direction.
		voiceIconView.setImageResource(message.direct == EMMessage.Direct.RECEIVE ? R.drawable.chatfrom_voice_playing
				: R.drawable.chatto_voice_playing);
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		isPlaying = false;
		currentPlayListener = null;
		setPlayMsgId(null);
		// The adapter is notified after playMsgId is cleared, so the rows rebuild without the
		// animation.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Where the chat screen keeps the id of the playing message.
	 */
	protected void setPlayMsgId(String msgId) {
		((ActivityChat) activity).playMsgId = msgId;
	}
}
