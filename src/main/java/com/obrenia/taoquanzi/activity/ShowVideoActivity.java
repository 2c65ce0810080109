/*
 * Plays a chat video. The target file is "localpath" when given, otherwise a cache file named from
 * the hash of "remotepath". An existing file plays at once. Otherwise ShowBigImage.download
 * fetches it on ThreadPoolManager, and the result either plays on the UI thread or, on failure,
 * toasts and closes the screen. The progress bar hides when the player reports it is prepared.
 */
package com.obrenia.taoquanzi.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.android.util.thread.EasyRunnable;
import com.obrenia.common.ui.activity.BaseActivity;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.ThreadPoolManager;

import java.io.File;

/**
 * 播放聊天中的视频：Intent 的 "localpath" 不存在时按 "remotepath" 先下载到该处。
 */
public class ShowVideoActivity extends BaseActivity {

	private VideoView videoView;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_video);
		videoView = (VideoView) findViewById(R.id.video_view);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		videoView.setMediaController(new MediaController(this));
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				progressBar.setVisibility(View.GONE);
			}
		});
		String localpath = getIntent().getStringExtra("localpath");
		final String remotepath = getIntent().getStringExtra("remotepath");
		final File file = localpath != null ? new File(localpath)
				: new File(getCacheDir(), "chat_video_" + String.valueOf(remotepath).hashCode());
		if (file.exists()) {
			play(file);
		} else if (remotepath != null) {
			ThreadPoolManager.getInstance().execute(new EasyRunnable() {
				@Override
				protected void runBody(Object... params) {
					final boolean ok = ShowBigImage.download(ShowVideoActivity.this, remotepath, file);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (ok) {
								play(file);
							} else {
								Toast.makeText(ShowVideoActivity.this, "视频下载失败", Toast.LENGTH_SHORT).show();
								finish();
							}
						}
					});
				}
			});
		}
	}

	private void play(File file) {
		// start can be called right after setting the path; playback begins once the player is
		// prepared, which is also when onPrepared hides the progress bar.
		videoView.setVideoPath(file.getAbsolutePath());
		videoView.start();
	}
}
