package com.obrenia.taoquanzi.server;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stand-in for the app's server: the "me" page's own ops beside those of AccountOps. The business
 * card kept for review (the account's bcard, which upload_info sets), the change of the bound phone
 * (the account's username and mobile become the new number, in every table) and the feedback the
 * user sends (table "feedback": username, msg, addtime).
 */
public class MeOps extends Ops {

	MeOps(Store store) {
		super(store);
		op("get_user_bcard", "username", this::card);
		op("chmobile", "mobile newmobile", this::chmobile);
		op("Bug_feedback", "msg username", this::feedback);
	}

	/** The card uploaded last, "" when there is none. */
	private JsonObject card(Request r) {
		if (!r.has("username")) {
			return status(-1);
		}
		JsonObject u = store.user(r.get("username"));
		return u == null ? status(-2) : status(1, u, "bcard");
	}

	/** -3 when the new number already has an account. */
	private JsonObject chmobile(Request r) {
		if (!r.has("mobile", "newmobile") || !r.get("newmobile").matches("\\d{11}")) {
			return status(-1);
		}
		if (store.user(r.get("mobile")) == null) {
			return status(-2);
		}
		if (store.user(r.get("newmobile")) != null) {
			return status(-3);
		}
		store.rename(r.get("mobile"), r.get("newmobile"));
		return status(1);
	}

	private JsonObject feedback(Request r) {
		if (!r.has("msg", "username") || store.user(r.get("username")) == null) {
			return status(-1);
		}
		JsonObject f = new JsonObject();
		f.addProperty("username", r.get("username"));
		f.addProperty("msg", r.get("msg"));
		f.addProperty("addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		store.table("feedback").add(f);
		return status(1);
	}
}
