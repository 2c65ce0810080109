package com.obrenia.taoquanzi.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Stand-in for the app's server: contacts. The friend list (table "friend": username → friend) and
 * the search for an account. Friends come back with the fields of the app's DbFriend.
 */
public class ContactOps extends Ops {

	ContactOps(Store store) {
		super(store);
		op("friends_list", "username", this::friendsList);
		op("get_username", "str", this::getUsername);
	}

	private JsonObject friendsList(Request r) {
		String me = r.text("username");
		if (store.user(me) == null) {
			return status(-2);
		}
		JsonArray list = new JsonArray();
		for (JsonObject f : store.table("friend")) {
			if (me.equals(f.get("username").getAsString())) {
				list.add(friend(me, store.user(f.get("friend").getAsString())));
			}
		}
		JsonObject o = status(1);
		o.add("list", list);
		return o;
	}

	/** The account whose username, mobile or nickname is str. */
	private JsonObject getUsername(Request r) {
		String str = r.text("str");
		JsonObject u = store.user(str);
		if (u == null) {
			u = store.find("user", "mobile", str);
		}
		if (u == null) {
			u = store.find("user", "nickname", str);
		}
		return u == null ? status(-1) : status(1, u, "username", "avatarpic", "hxid");
	}

	/** The account as a DbFriend of me. */
	JsonObject friend(String me, JsonObject u) {
		JsonObject o = copy(u, "userid", "username", "nickname", "avatarpic", "hxid", "address", "areaid",
				"company", "mobile", "vtruename");
		o.addProperty("remark", "");
		o.addProperty("isfriend", 1);
		o.addProperty("is_user", 1);
		boolean follows = false;
		for (JsonObject f : store.table("follow")) {
			follows |= me.equals(f.get("username").getAsString()) && u.get("username").getAsString().equals(f.get("peoplename").getAsString());
		}
		o.addProperty("isfollow", follows ? 1 : 0);
		return o;
	}
}
