/*
 * Answers network questions through the system connectivity service, and keeps a random
 * per-install identifier in private shared preferences. Both network checks share one lookup of
 * the active network and then test it.
 */
package com.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.UUID;

/**
 * 设备信息: 网络状态，设备标识
 */
public class DeviceUtils {

	private static final String PREFS = "device";
	private static final String KEY_UUID = "uuid";

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service counts as no network, so both checks return false instead of throwing.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/**
	 * 是否有可用的网络连接
	 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	/**
	 * 当前连接是否为WIFI
	 */
	public static boolean isWifi(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * 设备标识: made once on this install and kept, so every request names the same machine.
	 */
	public static synchronized String getUUID(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String uuid = sp.getString(KEY_UUID, null);
		// The method is synchronized, so two first calls cannot each make and store a different
		// UUID.
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			// commit writes synchronously, so the stored value is on disk before the method
			// returns it.
			sp.edit().putString(KEY_UUID, uuid).commit();
		}
		return uuid;
	}
}
