/*
 * Full-size viewer for a chat image. onCreate takes a local path from "uri". Failing that, it
 * downloads "remotepath" on ThreadPoolManager into a cache file and shows it back on the UI
 * thread. showImage uses a bitmap from ImageCache when there is one, and otherwise hands decoding
 * to LoadLocalBigImgTask along with the progress bar and save views. The save button writes the
 * held bitmap into MediaStore. download is also used by ShowVideoActivity.
 */
package com.obrenia.taoquanzi.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.util.thread.EasyRunnable;
import com.obrenia.common.ui.activity.BaseActivity;
import com.obrenia.photo.ui.utils.PhotoView;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.ThreadPoolManager;
import com.obrenia.taoquanzi.utils.ImageCache;
import com.obrenia.taoquanzi.utils.LoadLocalBigImgTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 聊天图片原图：Intent 的 "uri" 是本地原图；没有时按 "remotepath" 先下载。可保存到相册。
 */
public class ShowBigImage extends BaseActivity implements View.OnClickListener {

	private PhotoView image;
	private ProgressBar pb;
	private TextView save;
	private LoadLocalBigImgTask task;
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_big_image);
		image = (PhotoView) findViewById(R.id.image);
		pb = (ProgressBar) findViewById(R.id.pb_load);
		save = (TextView) findViewById(R.id.save);
		save.setOnClickListener(this);
		Uri uri = getIntent().getParcelableExtra("uri");
		final String remotepath = getIntent().getStringExtra("remotepath");
		// With neither extra, nothing loads and the progress bar keeps spinning.
		if (uri != null) {
			showImage(uri.getPath());
		} else if (remotepath != null) {
			// The file name depends only on the hash of remotepath, so equal paths always map to
			// the same cache file.
			final File file = new File(getCacheDir(), "chat_image_" + remotepath.hashCode());
			ThreadPoolManager.getInstance().execute(new EasyRunnable() {
				@Override
				protected void runBody(Object... params) {
					final boolean ok = download(ShowBigImage.this, remotepath, file);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (ok) {
								showImage(file.getAbsolutePath());
							} else {
								Toast.makeText(ShowBigImage.this, "图片下载失败", Toast.LENGTH_SHORT).show();
								finish();
							}
						}
					});
				}
			});
		}
	}

	private void showImage(String path) {
		bitmap = ImageCache.getInstance().get(path);
		// On a cache hit, the image shows at once and save is revealed here. Otherwise the task
		// receives pb and save so it can switch them itself.
		if (bitmap != null) {
			pb.setVisibility(View.INVISIBLE);
			save.setVisibility(View.VISIBLE);
			image.setImageBitmap(bitmap);
		} else {
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			// The task also gets the screen's pixel width and height.
			task = new LoadLocalBigImgTask(this, path, image, pb, save, metrics.widthPixels, metrics.heightPixels);
			task.execute();
		}
	}

	@Override
	public void onClick(View v) {
		// The task's bitmap is used when a task ran, otherwise the cached one. With neither,
		// nothing is inserted and the toast reports failure.
		Bitmap bm = task != null ? task.getBitmap() : bitmap;
		String uri = bm == null ? null
				: MediaStore.Images.Media.insertImage(getContentResolver(), bm, "taopengyou" + System.currentTimeMillis(), null);
		Toast.makeText(this, uri != null ? "已保存到相册" : "保存失败", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 把 uri（http、file 或 content）所指的文件存到 file，成功返回 true
	 */
	static boolean download(Context context, String uri, File file) {
		try {
			// Only the content scheme goes through the ContentResolver; http, file and anything
			// else go through URL.openStream.
			InputStream in = "content".equals(Uri.parse(uri).getScheme())
					? context.getContentResolver().openInputStream(Uri.parse(uri)) : new URL(uri).openStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8 * 1024];
			int len;
			// The loop ends when read returns -1 at end of stream; a 0-byte read also ends it.
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			in.close();
			out.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure the partial file is deleted, so a later exists() check never sees a
			// broken file.
			file.delete();
			return false;
		}
	}
}
