/*
 * Sends one error-log payload to a server as an HTTP POST. onStartCommand reads the "data" and
 * "url" extras from the starting Intent and builds a UTF-8 form body with a single "data" field.
 * It then queues the request on the shared ThreadPoolManager, so the call does not run on the
 * thread that invoked onStartCommand. The service can only be started, not bound.
 */
package com.obrenia.taoquanzi.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.android.util.MLog;
import com.obrenia.common.ui.util.ThreadPoolManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * 程序异常报错 日志统计服务
 */
public class AndroidErrorLogService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service is driven only through
		// startService intents.
		return null;
	}

	public static final String FIELD_OP = "op";
	public static final String FIELD_TOKEN = "token";
	public static final String FIELD_DATA = "data";
	public static final String FIELD_URL = "url";
	public static final String FIELD_LOG="logs";
	public static final String VALUE_OP = "androidlogs";
	public String VALUE_TOKEN ="token";

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {

		MLog.e("AndroidErrorLogService", "onStartCommand");
		// The extra keys "data" and "url" are the same strings as FIELD_DATA and FIELD_URL.
		final String data = intent.getStringExtra("data");
		final String url = intent.getStringExtra("url");
		// If either extra is missing or empty, nothing is sent; START_NOT_STICKY keeps the system
		// from recreating the service for this command.
		if (TextUtils.isEmpty(data) || TextUtils.isEmpty(url)) {
			this.stopSelf();
			return START_NOT_STICKY;
		}
		MLog.e("AndroidErrorLogService", "hashMap.put('logs', VALUE_LOG);");
		// A new client is made for each command, and the task shuts down its connection manager
		// when done, so requests do not share connections.
		final HttpClient client = new DefaultHttpClient();
		final HttpPost post = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		BasicNameValuePair pair1 = new BasicNameValuePair(FIELD_DATA, data);
		params.add(pair1);

		try {
			UrlEncodedFormEntity uefEntity;
			// Creating the entity can throw an encoding exception, which the outer catch handles;
			// in that case no task is queued.
			uefEntity = new UrlEncodedFormEntity(params, "UTF-8");

			post.setEntity(uefEntity);
			MLog.e("AndroidErrorLogService", "post.setEntity(uefEntity)");
			ThreadPoolManager.getInstance().addTask(new Runnable() {
				@Override
				public void run() {
					try {
						HttpResponse execute = client.execute(post);
						int statusCode = execute.getStatusLine().getStatusCode();
						MLog.e("AndroidErrorLogService", "onStartCommand-->execute--->statusCode=" + statusCode);

					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						// Runs whether execute succeeds or throws, so the connections are released
						// on every path.
						client.getConnectionManager().shutdown();
					}
				}
			});
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		MLog.e("AndroidErrorLogService", "onStartCommand-->finish");
		// Returns right after queueing; the POST finishes later on a pool thread.
		return START_NOT_STICKY;

	}

	@Override
	public void onCreate() {
		super.onCreate();
		MLog.e("AndroidErrorLogService", "onCreate");
	}
}
