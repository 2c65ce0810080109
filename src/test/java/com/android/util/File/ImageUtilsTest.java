/*
 * Robolectric tests of ImageUtils. The download test asks the local backend's product scan for an
 * image URL, downloads that image into the cache, and checks that a second call is served from the
 * cache. The size test checks each LoadType on PNGs made by picture.
 */
package com.android.util.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.android.util.File.ImageUtils.LoadType;
import com.android.util.http.client.BaseHttpClient;
import com.android.util.http.client.OnDownloadingListener;
import com.android.util.http.client.StringHttpClient;
import com.obrenia.taoquanzi.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilsTest {

	@Test
	public void downloadsAnImageIntoItsCacheOnce() throws Exception {
		Backend.start();
		StringHttpClient scan = new StringHttpClient();
		scan.setUrl("http://127.0.0.1:18080/provider/product/scan?code=PG6001");
		scan.execute();
		String url = new JSONObject(scan.getResult()).getJSONArray("products").getJSONObject(0).getString("image");

		String path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "images/p101.png").getPath();
		// An array, because the anonymous listener cannot assign a local variable; it counts
		// onFinish calls.
		final int[] finished = { 0 };
		OnDownloadingListener l = new OnDownloadingListener() {
			@Override
			public void onDownloading(BaseHttpClient client, long start, long end, long fileLen, long lastWrote) {
			}

			@Override
			public void onFinish(BaseHttpClient client) {
				finished[0]++;
			}
		};
		assertFalse(ImageUtils.isValidCache(path));
		assertTrue(ImageUtils.syncDownloadImage(url, path, l, null));
		assertTrue(ImageUtils.isValidCache(path));
		// the cached image serves: no second download
		assertTrue(ImageUtils.syncDownloadImage(url, path, l, null));
		// One finish for two calls shows that the second call did not download.
		assertEquals(1, finished[0]);
	}

	private static String picture(int w, int h) throws Exception {
		// Named by size, e.g. 800x400.png, so two pictures of the same size share and overwrite
		// one file.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), w + "x" + h + ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f.getPath();
	}

	@Test
	public void loadsAPictureAtTheAskedSize() throws Exception {
		// 800 by 400 fitted to width 200 scales by 1/4, giving 200 by 100; 200 by 800 fitted to
		// height 100 scales by 1/8, giving 25 by 100.
		Bitmap b = ImageUtils.LoadImage(picture(800, 400), 200, 200, LoadType.FIT_WIDTH);
		assertEquals("200x100", b.getWidth() + "x" + b.getHeight());
		b = ImageUtils.LoadImage(picture(200, 800), 100, 100, LoadType.FIT_HEIGHT);
		assertEquals("25x100", b.getWidth() + "x" + b.getHeight());
		// into a 100x100 box: fitted to its width, the side that would overflow
		b = ImageUtils.LoadImage(picture(800, 400), 100, 100, LoadType.FIT_WIDTH_HEIGHT);
		assertEquals("100x50", b.getWidth() + "x" + b.getHeight());
	}
}
