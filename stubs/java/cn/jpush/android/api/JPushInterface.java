/*
 * Stand-in for JPush's JPushInterface (the push service cannot be had here). Written from the
 * app's callers only: it records the alias and tags and answers success, gives this install a
 * registration id, and keeps the stopped/resumed state. Pushes reach the app as the broadcasts
 * named below.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class JPushInterface {

	/** the user opened a push notification */
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	/** a custom message (no notification) arrived */
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	/** this install got its registration id */
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";

	public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	/** the push's extra fields, a JSON object */
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";

	private static final String PREFS = "jpush";
	private static final String KEY_REGISTRATION_ID = "registration_id";
	private static final String KEY_STOPPED = "stopped";
	private static final String KEY_ALIAS = "alias";
	private static final String KEY_TAGS = "tags";

	/**
	 * Does nothing in this stub. In JPush it switches the SDK's debug logging.
	 */
	public static void setDebugMode(boolean debug) {
	}

	/**
	 * Starts the service: the first start gives this install its registration id, which is
	 * broadcast to the app.
	 */
	public static void init(Context context) {
		SharedPreferences prefs = prefs(context);
		String id = prefs.getString(KEY_REGISTRATION_ID, null);
		if (id == null) {
			// The id is random and kept only in local preferences. In JPush the server assigns it.
			id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
			prefs.edit().putString(KEY_REGISTRATION_ID, id).commit();
		}
		Intent intent = new Intent(ACTION_REGISTRATION_ID);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_REGISTRATION_ID, id);
		context.sendBroadcast(intent);
	}

	/** "" before init */
	public static String getRegistrationID(Context context) {
		return prefs(context).getString(KEY_REGISTRATION_ID, "");
	}

	public static void stopPush(Context context) {
		prefs(context).edit().putBoolean(KEY_STOPPED, true).commit();
	}

	public static void resumePush(Context context) {
		prefs(context).edit().putBoolean(KEY_STOPPED, false).commit();
	}

	public static boolean isPushStopped(Context context) {
		return prefs(context).getBoolean(KEY_STOPPED, false);
	}

	/** records the alias pushes are addressed to; the callback may be null */
	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		// The callback runs at once on the caller's thread with code 0. JPush sets the alias on
		// its server and reports the result later.
		prefs(context).edit().putString(KEY_ALIAS, alias).commit();
		if (callback != null)
			callback.gotResult(0, alias, null);
	}

	public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
		prefs(context).edit().putStringSet(KEY_TAGS, tags).commit();
		if (callback != null)
			callback.gotResult(0, null, tags);
	}

	/** keeps the tags made of 1 to 40 letters, digits or '_' */
	public static Set<String> filterValidTags(Set<String> tags) {
		HashSet<String> valid = new HashSet<String>();
		for (String tag : tags) {
			if (!TextUtils.isEmpty(tag) && tag.length() <= 40 && tag.matches("[\\p{L}\\p{N}_]+"))
				valid.add(tag);
		}
		return valid;
	}

	/**
	 * Empty here. In JPush, onResume and onPause feed its usage statistics.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
