/*
 * Exercises StringHttpClient and FileHttpClient with GET and POST against the local Backend, then
 * FileDownloadUtils.syncDownloadFile on a file URL taken from the magazine list. Each answer is
 * checked by parsing the returned JSON text, or by reading back the target file the client wrote.
 * Progress records what a download reports, so the test can compare bytes written, finish calls
 * and the error code.
 */
package com.android.util.http.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.util.File.FileUtils;
import com.android.util.service.ServiceErrorCode;
import com.obrenia.taoquanzi.Backend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The clients and FileDownloadUtils against the backend stand-in's /provider pages and /files. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientsTest {

	static final String PAGES = "http://127.0.0.1:18080/provider/";

	/** Records what a download reports. */
	static class Progress implements OnDownloadingListener, OnErrorListener {
		/**
		 * Starts at -1 so a download that never reports progress cannot match a file length; only
		 * the last callback's lastWrote is kept.
		 */
		long wrote = -1;
		/**
		 * Counts onFinish calls; the successful download expects exactly one.
		 */
		int finished;
		int error;

		@Override
		public void onDownloading(BaseHttpClient client, long start, long end, long fileLen, long lastWrote) {
			wrote = lastWrote;
		}

		@Override
		public void onFinish(BaseHttpClient client) {
			finished++;
		}

		@Override
		public void onError(ServiceErrorCode code) {
			// Keeps the int rather than the object, so the test compares it with the
			// SERVICE_ERROR_INTERNET constant directly.
			error = code.getCode();
		}
	}

	@Before
	public void startBackend() {
		Backend.start();
	}

	static File file(String name) {
		return new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
	}

	@Test
	public void stringAndFileClientsGetAndPost() throws Exception {
		StringHttpClient get = new StringHttpClient();
		get.setUrl(PAGES + "product/search");
		get.addRequestData("keyword", "抛光");
		// one byte a read: every Chinese character is split between reads
		get.setBufferSize(1);
		assertTrue(get.execute().isInternetSuccess());
		// The title only matches if the client joined the split bytes back together before
		// decoding them as text.
		assertEquals("雪花白抛光砖", new JSONObject(get.getResult()).getJSONArray("products").getJSONObject(0).getString("title"));

		StringHttpClient post = new StringHttpClient();
		post.setUrl(PAGES + "user/login");
		post.setMethod(BaseHttpClient.Method.post);
		post.addRequestData("username", "13912340007");
		post.addRequestData("password", "x");
		assertTrue(post.execute().isInternetSuccess());
		// isInternetSuccess reports only that an answer came back; the body's status, -2 here, is
		// read separately from the JSON.
		assertEquals(-2, new JSONObject(post.getResult()).getInt("status"));

		FileHttpClient fileGet = new FileHttpClient();
		fileGet.setUrl(PAGES + "product/scan");
		fileGet.addRequestData("code", "WY5005");
		fileGet.setTargetPath(file("scan.json").getPath());
		assertTrue(fileGet.execute().isInternetSuccess());
		// The file client's result is read back from disk with FileUtils.readFileString before
		// parsing, unlike the string client's body.
		assertEquals("白瓷洗手盆", new JSONObject(FileUtils.readFileString(fileGet.getResult())).getJSONArray("products")
				.getJSONObject(0).getString("name"));

		FileHttpClient filePost = new FileHttpClient();
		filePost.setUrl(PAGES + "user/captcha");
		filePost.setMethod(BaseHttpClient.Method.post);
		filePost.addRequestData("mobile", "13912340007");
		filePost.setTargetPath(file("captcha.json").getPath());
		assertTrue(filePost.execute().isInternetSuccess());
		assertEquals(1, new JSONObject(FileUtils.readFileString(filePost.getResult())).getInt("status"));
	}

	@Test
	public void fileDownloadUtilsDownloadsAStoredFileReportingProgress() throws Exception {
		StringHttpClient list = new StringHttpClient();
		list.setUrl(PAGES + "magazine/list");
		list.execute();
		// The download URL is the first magazine's magazine_file, so this test also depends on the
		// list endpoint answering.
		String url = new JSONObject(list.getResult()).getJSONArray("magazinelist").getJSONObject(0).getString("magazine_file");

		File target = file("magazines/m1.txt");
		Progress progress = new Progress();
		assertTrue(FileDownloadUtils.syncDownloadFile(url, target.getPath(), true, progress, progress));
		assertTrue(FileUtils.readFileString(target).startsWith("陶瓷月刊第一期"));
		// After the last chunk, lastWrote equals the whole file's length, showing progress was
		// reported right up to the end.
		assertEquals(target.length(), progress.wrote);
		assertEquals(1, progress.finished);

		Progress missing = new Progress();
		// Appending x gives a URL the server lacks: the call returns false, onError gets the
		// INTERNET code, and the m1.txt written just before no longer exists.
		assertFalse(FileDownloadUtils.syncDownloadFile(url + "x", target.getPath(), true, missing, missing));
		assertEquals(ServiceErrorCode.SERVICE_ERROR_INTERNET, missing.error);
		assertFalse(target.exists());
	}
}
