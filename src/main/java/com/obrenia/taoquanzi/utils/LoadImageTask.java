/*
 * Reads a chat image thumbnail off the main thread. The thumbnail file is used when it exists,
 * else the full-size file, and the picture is decoded through the SDK's scaling helper at 160 by
 * 160. On the main thread it is cached under the thumbnail path. It is shown only if the view's
 * tag still equals the message id, and then made clickable to open ShowBigImage, which gets the
 * local file or the remote path and secret. The adapter must set that tag before executing.
 */
package com.obrenia.taoquanzi.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.obrenia.taoquanzi.activity.ShowBigImage;

import java.io.File;

/**
 * 聊天图片的缩略图不在缓存中时，在后台读入，放进 ImageCache 并显示，点击打开大图。
 * <p>
 * execute(thumbnailPath, localFullSizePath, remotePath, chatType, imageView, activity, message)
 */
public class LoadImageTask extends AsyncTask<Object, Void, Bitmap> {
	private ImageView iv = null;
	private String localFullSizePath = null;
	private String thumbnailPath = null;
	private String remotePath = null;
	private EMMessage.ChatType chatType;
	private Activity activity;
	private EMMessage message;

	@Override
	protected Bitmap doInBackground(Object... args) {
		// The seven arguments must come in exactly this order and types; a wrong order fails with
		// a ClassCastException here.
		thumbnailPath = (String) args[0];
		localFullSizePath = (String) args[1];
		remotePath = (String) args[2];
		chatType = (EMMessage.ChatType) args[3];
		iv = (ImageView) args[4];
		activity = (Activity) args[5];
		message = (EMMessage) args[6];
		// The thumbnail file is read when there is one; else the full-size picture, scaled down.
		String path = null;
		if (thumbnailPath != null && new File(thumbnailPath).exists()) {
			path = thumbnailPath;
		} else if (localFullSizePath != null && new File(localFullSizePath).exists()) {
			path = localFullSizePath;
		}
		if (path == null) {
			return null;
		}
		// A full-size file is scaled down the same way, so the cache always holds pictures of
		// thumbnail size.
		return com.easemob.util.ImageUtils.decodeScaleImage(path, 160, 160);
	}

	/**
	 * Without a picture the view keeps the placeholder the adapter set.
	 */
	@Override
	protected void onPostExecute(Bitmap image) {
		if (image == null) {
			return;
		}
		// Cached before the tag check, so a row that has moved on still finds this picture when it
		// shows the message again.
		ImageCache.getInstance().put(thumbnailPath, image);
		// A row's view is reused for other messages: the picture shows only while the view still
		// shows this task's message.
		if (!message.getMsgId().equals(iv.getTag())) {
			return;
		}
		iv.setImageBitmap(image);
		iv.setClickable(true);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ShowBigImage.class);
				// Checked at click time, so a full-size file downloaded after the task ran is
				// opened from disk.
				File file = new File(localFullSizePath);
				if (file.exists()) {
					intent.putExtra("uri", Uri.fromFile(file));
				} else {
					// ShowBigImage downloads the full-size picture first.
					ImageMessageBody body = (ImageMessageBody) message.getBody();
					intent.putExtra("secret", body.getSecret());
					intent.putExtra("remotepath", remotePath);
				}
				// 单聊中看过的图片给对方发已读回执
				if (message.direct == EMMessage.Direct.RECEIVE && !message.isAcked
						&& chatType != EMMessage.ChatType.GroupChat) {
					try {
						EMChatManager.getInstance().ackMessageRead(message.getFrom(), message.getMsgId());
						// Marked acked only after the call succeeds, so a failed receipt is tried
						// again on the next click.
						message.isAcked = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The viewer opens whether or not the receipt could be sent.
				activity.startActivity(intent);
			}
		});
	}
}
