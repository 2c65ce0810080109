/*
 * Stand-in for Umeng's self-update UmengUpdateAgent (the update service cannot be had here).
 * Written from the app's callers only. The check reads the newest release from the page that the
 * manifest's meta-data UMENG_UPDATE_URL names (the backend stand-in's /admin/release: ver, message,
 * newlink) and compares its ver with the app's versionCode. The update listener hears, on the main
 * thread: 0 and the release when it is newer, 1 when it is not, 2 when only wifi is allowed and the
 * device is on another network, 3 when the page cannot be read. The update dialog is a plain
 * AlertDialog; its confirm downloads the file into the app's cache and tells the download listener
 * (start, progress in percent, end: 1 and the file's path, or 0).
 */
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UmengUpdateAgent {

	/** the statuses the update listener gets */
	private static final int UPDATE = 0;
	private static final int NO_UPDATE = 1;
	private static final int NO_WIFI = 2;
	private static final int TIME_OUT = 3;

	private static boolean autoPopup = true;
	private static boolean onlyWifi = true;
	private static UmengUpdateListener updateListener;
	private static UmengDownloadListener downloadListener;

	/** true: a newer release shows the update dialog by itself */
	public static void setUpdateAutoPopup(boolean autoPopup) {
		UmengUpdateAgent.autoPopup = autoPopup;
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		UmengUpdateAgent.onlyWifi = onlyWifi;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void setDownloadListener(UmengDownloadListener listener) {
		downloadListener = listener;
	}

	/** checks in the background; the answer reaches the update listener on the main thread */
	public static void update(final Context context) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				int status = NO_WIFI;
				UpdateResponse found = null;
				if (!onlyWifi || onWifi(context)) {
					try {
						JSONObject release = new JSONObject(new String(read(page(context)), "UTF-8"));
						int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
						status = release.has("ver") && Integer.parseInt(release.getString("ver")) > installed ? UPDATE : NO_UPDATE;
						if (status == UPDATE)
							found = new UpdateResponse(release.getString("ver"), release.optString("message"),
									release.getString("newlink"));
					} catch (Exception e) {
						status = TIME_OUT;
					}
				}
				final int answer = status;
				final UpdateResponse response = found;
				main.post(new Runnable() {
					public void run() {
						if (updateListener != null)
							updateListener.onUpdateReturned(answer, response);
						if (answer == UPDATE && autoPopup)
							showUpdateDialog(context, response);
					}
				});
			}
		}).start();
	}

	/** no version is ever set aside by the user here, so this checks as update does */
	public static void forceUpdate(Context context) {
		update(context);
	}

	/** asks whether to update; yes downloads the release's file */
	public static void showUpdateDialog(final Context context, final UpdateResponse response) {
		// The SDK's own dialog also lets the user ignore this version; this one has only its two
		// buttons.
		new AlertDialog.Builder(context).setTitle("发现新版本 " + response.version).setMessage(response.updateLog)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						download(context, response.path);
					}
				}).setNegativeButton("以后再说", null).show();
	}

	/**
	 * Unlike the SDK, the download shows no notification, and only the download listener hears its
	 * progress.
	 */
	private static void download(final Context context, final String url) {
		final Handler main = new Handler(Looper.getMainLooper());
		if (downloadListener != null)
			downloadListener.OnDownloadStart();
		new Thread(new Runnable() {
			public void run() {
				File file = new File(context.getCacheDir(), Uri.parse(url).getLastPathSegment());
				String done = null;
				try {
					HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
					long length = c.getContentLength();
					InputStream in = c.getInputStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					long got = 0;
					for (int n; (n = in.read(buffer)) > 0;) {
						out.write(buffer, 0, n);
						got += n;
						if (length > 0)
							tell(main, (int) (got * 100 / length), false, null);
					}
					out.close();
					in.close();
					done = file.getPath();
				} catch (Exception e) {
					file.delete();
				}
				tell(main, done == null ? 0 : 1, true, done);
			}
		}).start();
	}

	/** on the main thread: progress, or the end with its result and file */
	private static void tell(Handler main, final int value, final boolean end, final String file) {
		main.post(new Runnable() {
			public void run() {
				if (downloadListener == null)
					return;
				if (end)
					downloadListener.OnDownloadEnd(value, file);
				else
					downloadListener.OnDownloadUpdate(value);
			}
		});
	}

	private static boolean onWifi(Context context) {
		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		return network != null && network.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** the release page the manifest names */
	private static String page(Context context) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
				.metaData.getString("UMENG_UPDATE_URL");
	}

	private static byte[] read(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;)
			bytes.write(buffer, 0, n);
		in.close();
		return bytes.toByteArray();
	}
}
