package com.obrenia.taoquanzi.server;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;

/**
 * Stand-in for the app's server: the ops of the splash screen (ActivityStart): the splash picture
 * and the latest release of the app.
 */
public class StartOps extends Ops {

	StartOps(Store store) {
		super(store);
		op("firstpic", "pictime", this::firstpic);
		op("check_new_version2", "", this::version);
	}

	/** The splash picture's URL, when it is newer than the one the app holds (pictime). */
	private JsonObject firstpic(Request r) {
		long have = 0;
		try {
			have = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(r.get("pictime")).getTime();
		} catch (Exception e) {
			// no picture yet, or a time the server can't read: the app gets the current one
		}
		if (!store.settings.has("startpic") || store.settings.get("startpic_time").getAsLong() <= have) {
			return status(0);
		}
		JsonObject o = status(1);
		o.add("pic", store.settings.get("startpic"));
		return o;
	}

	/** The release in settings ("release": ver, newlink, md5, message, force); status 0 when there is none. */
	private JsonObject version(Request r) {
		if (!store.settings.has("release")) {
			return status(0);
		}
		return status(1, store.settings.getAsJsonObject("release"), "ver", "newlink", "md5", "message", "force");
	}
}
