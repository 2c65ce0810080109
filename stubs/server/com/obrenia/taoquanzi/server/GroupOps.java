package com.obrenia.taoquanzi.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Stand-in for the app's server: chat groups. The groups themselves live in the chat service; the
 * app asks here for the accounts of a group's members (their hxids), to show them in the group's
 * member grid.
 */
public class GroupOps extends Ops {

	private final ContactOps contacts;

	GroupOps(Store store) {
		super(store);
		contacts = new ContactOps(store);
		op("note_friendshxid", "friends", this::noteFriends);
	}

	/**
	 * friends = {"username": me, "peoplename": [hxids]}: the accounts among those hxids as DbFriend
	 * (list); -1 when friends is not that JSON.
	 */
	private JsonObject noteFriends(Request r) {
		String me;
		JsonArray hxids;
		try {
			JsonObject note = JsonParser.parseString(r.get("friends")).getAsJsonObject();
			me = note.get("username").getAsString();
			hxids = note.getAsJsonArray("peoplename");
		} catch (RuntimeException e) {
			return status(-1);
		}
		JsonArray list = new JsonArray();
		for (JsonElement hxid : hxids == null ? new JsonArray() : hxids) {
			JsonObject u = store.find("user", "hxid", hxid.getAsString());
			if (u != null) {
				JsonObject f = contacts.friend(me, u);
				f.addProperty("isfriend", isFriend(me, u.get("username").getAsString()) ? 1 : 0);
				list.add(f);
			}
		}
		JsonObject o = status(1);
		o.add("list", list);
		return o;
	}

	private boolean isFriend(String me, String other) {
		for (JsonObject f : store.table("friend")) {
			if (me.equals(f.get("username").getAsString()) && other.equals(f.get("friend").getAsString())) {
				return true;
			}
		}
		return false;
	}
}
