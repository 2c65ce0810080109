/*
 * Runs HttpClient against the server started by Backend.start. It first fetches a key with a
 * get_token request, then sends a firstpic request whose data field is built with that key, then
 * downloads the picture the reply names as well as a URL that does not exist. Requests complete
 * asynchronously, so each outcome lands in a Reply callback, and await blocks in Backend.waitFor
 * until done is set.
 */
package com.obrenia.httpclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.obrenia.httpclient.constraint.HttpRequestCallBack;
import com.obrenia.httpclient.constraint.HttpRequestHandler;
import com.obrenia.httpclient.constraint.HttpResponse;
import com.obrenia.httpclient.http.HttpResponseHandler;
import com.obrenia.taoquanzi.Backend;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.data.KeyStatus;
import com.obrenia.taoquanzi.data.StartPic;
import com.obrenia.taoquanzi.http.TaoPengYouHttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

/** HttpClient 向后台替身发请求、下载文件，并把成功和失败交给回调 */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
	/**
	 * The request handler reads this value on every request. It is "-" for the get_token call and
	 * is replaced by the returned key before the next request.
	 */
	private String token = "-";

	/**
	 * onSuccess keeps the result and the HTTP code, while onFailure keeps only the code; both set
	 * done so await can return. code starts at -1, so a callback that never ran shows up in the
	 * assertions.
	 */
	static class Reply<T> extends HttpRequestCallBack<T> {
		T result;
		int code = -1;
		boolean done;

		@Override
		public void onSuccess(HttpResponse<T> response) {
			result = response.result;
			code = response.code;
			done = true;
		}

		@Override
		public void onFailure(int code, String msg) {
			this.code = code;
			done = true;
		}
	}

	/**
	 * Fails the test when waitFor returns false, meaning the callback did not run within the wait.
	 */
	private <T> Reply<T> await(Reply<T> reply) throws Exception {
		assertTrue(Backend.waitFor(() -> reply.done));
		return reply;
	}

	/**
	 * Starts the post and returns its Reply at once, so the caller can pass it to await.
	 */
	private static <T> Reply<T> post(HttpClient client, HashMap<String, Object> params, Class<T> cl) {
		Reply<T> reply = new Reply<T>();
		client.post(params, reply, cl);
		return reply;
	}

	@Test
	public void postsToTheServerAndDownloadsItsFiles() throws Exception {
		Backend.start();
		Context ctx = RuntimeEnvironment.getApplication();
		// 请求处理器把参数编成应用的 data 字段，解析器用 Gson
		HttpClient client = HttpClient.init(ctx.getString(R.string.server), new HttpRequestHandler() {

			@Override
			public HashMap<String, Object> paramsToHttpRequest(HashMap<String, Object> params) {
				HashMap<String, Object> data = new HashMap<String, Object>();
				data.put("data", TaoPengYouHttpUtils.getInstance().getHttpContent(params, token));
				return data;
			}
		}, new HttpResponseHandler() {

			@Override
			public <T> T httpEntityStringToObject(String result, Class<T> cl) {
				return new Gson().fromJson(result, cl);
			}
		});
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("", "get_token");
		params.put("machine", "m1");
		Reply<KeyStatus> key = await(post(client, params, KeyStatus.class));
		token = key.result.getKey();
		params = new HashMap<String, Object>();
		params.put("op", "firstpic");
		params.put("pictime", "");
		Reply<StartPic> start = await(post(client, params, StartPic.class));
		assertEquals(200, start.code);
		assertEquals(1, start.result.getStatus());

		File target = new File(ctx.getCacheDir(), "start.png");
		Reply<File> file = new Reply<File>();
		client.download(start.result.getPic(), target.getPath(), null, false, file);
		// A PNG file starts with one byte followed by the letters PNG, so bytes 1 to 3 read as
		// ISO-8859-1 must equal PNG.
		assertEquals("PNG", new String(Files.readAllBytes(await(file).result.toPath()), 1, 3, "ISO-8859-1"));
		Reply<File> missing = new Reply<File>();
		// Appending x to the URL gives a path the server does not have. The 404 goes to onFailure,
		// so result stays null.
		client.download(start.result.getPic() + "x", target.getPath(), null, false, missing);
		assertEquals(404, await(missing).code);
		assertNull(missing.result);
	}
}
