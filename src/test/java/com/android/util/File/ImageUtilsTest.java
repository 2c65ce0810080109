package com.android.util.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
		assertEquals(1, finished[0]);
	}
}
