package com.obrenia.taoquanzi.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Iterator;
import java.util.List;
import java.util.function.Function;

/**
 * Stand-in for the app's server: people and friends. A person's card, following (table "follow":
 * username → peoplename), friendship (table "friend": username → friend, a row each way), the
 * recommended users and groups (the chat service's public groups that the user is not in, asked of
 * the chat stand-in through the system property com.easemob.chat.publicGroups), the phone book
 * match and SMS invitations (table "invite").
 */
public class FriendOps extends Ops {

	/** the fields of a person as the app's DbFriend and DbAttentioner have them */
	private static final String[] PERSON = { "userid", "username", "nickname", "avatarpic", "hxid", "address",
			"areaid", "company", "mobile", "vtruename" };

	FriendOps(Store store) {
		super(store);
		op("get_people_info", "username peoplename", r -> person(r, "username"));
		op("get_people_infohxid", "username peoplename", r -> person(r, "hxid"));
		op("add_follow", "username peoplename", this::addFollow);
		op("del_follow", "username peoplename", this::delFollow);
		op("follow_list", "username", this::followList);
		op("add_friendshxid", "username peoplename", this::addFriend);
		op("del_friendshxid", "username peoplename", this::delFriend);
		op("recommend_friends", "username", this::recommend);
		op("find_friends", "friends", this::findFriends);
		op("mobile_invite", "mobile imobile", this::invite);
	}

	/** peoplename's card as username sees it: 1, -1 params missing, -2 no such account. */
	private JsonObject person(Request r, String by) {
		if (!r.has("username", "peoplename")) {
			return status(-1);
		}
		JsonObject u = store.find("user", by, r.get("peoplename"));
		if (u == null) {
			return status(-2);
		}
		String me = r.get("username");
		String other = name(u);
		JsonObject o = status(1, u, PERSON);
		o.addProperty("remark", "");
		o.addProperty("is_user", 1);
		o.addProperty("isfriend", row("friend", "username", me, "friend", other) != null ? 1 : 0);
		o.addProperty("isfollow", row("follow", "username", me, "peoplename", other) != null ? 1 : 0);
		return o;
	}

	private JsonObject addFollow(Request r) {
		if (!r.has("username", "peoplename")) {
			return status(-1);
		}
		String me = r.get("username");
		String other = r.get("peoplename");
		if (store.user(me) == null || store.user(other) == null || me.equals(other)) {
			return status(-2);
		}
		if (row("follow", "username", me, "peoplename", other) == null) {
			store.table("follow").add(pair("username", me, "peoplename", other));
		}
		return status(1);
	}

	private JsonObject delFollow(Request r) {
		if (!r.has("username", "peoplename")) {
			return status(-1);
		}
		JsonObject f = row("follow", "username", r.get("username"), "peoplename", r.get("peoplename"));
		if (f == null) {
			return status(-2);
		}
		store.table("follow").remove(f);
		return status(1);
	}

	/** The people username follows, as DbAttentioner. */
	private JsonObject followList(Request r) {
		JsonArray list = new JsonArray();
		for (JsonObject f : store.table("follow")) {
			JsonObject u = store.user(f.get("peoplename").getAsString());
			if (f.get("username").getAsString().equals(r.get("username")) && u != null) {
				list.add(copy(u, PERSON));
			}
		}
		JsonObject o = status(1);
		o.add("list", list);
		return o;
	}

	/** username agrees to the request of the account whose hxid is peoplename: friends both ways. */
	private JsonObject addFriend(Request r) {
		if (!r.has("username", "peoplename")) {
			return status(-1);
		}
		String me = r.get("username");
		JsonObject u = store.find("user", "hxid", r.get("peoplename"));
		if (store.user(me) == null || u == null || me.equals(name(u))) {
			return status(-2);
		}
		for (String[] p : new String[][] { { me, name(u) }, { name(u), me } }) {
			if (row("friend", "username", p[0], "friend", p[1]) == null) {
				store.table("friend").add(pair("username", p[0], "friend", p[1]));
			}
		}
		return status(1);
	}

	/** Ends the friendship both ways; -2 when they are not friends. */
	private JsonObject delFriend(Request r) {
		if (!r.has("username", "peoplename")) {
			return status(-1);
		}
		String me = r.get("username");
		JsonObject u = store.find("user", "hxid", r.get("peoplename"));
		JsonObject f = u == null ? null : row("friend", "username", me, "friend", name(u));
		if (f == null) {
			return status(-2);
		}
		store.table("friend").remove(f);
		store.table("friend").remove(row("friend", "username", name(u), "friend", me));
		return status(1);
	}

	/**
	 * The newest accounts that are not yet username's friends (at most 10), and the newest public
	 * groups of the chat service that username is not in (at most 10).
	 */
	private JsonObject recommend(Request r) {
		if (!r.has("username")) {
			return status(-1);
		}
		String me = r.get("username");
		JsonObject o = status(store.user(me) == null ? -2 : 1);
		JsonArray users = new JsonArray();
		List<JsonObject> all = store.table("user");
		for (int i = all.size() - 1; i >= 0 && users.size() < 10 && store.user(me) != null; i--) {
			JsonObject u = all.get(i);
			if (!name(u).equals(me) && !name(u).equals(store.settings.get("service").getAsString())
					&& !u.get("password").getAsString().isEmpty() && row("friend", "username", me, "friend", name(u)) == null) {
				JsonObject c = copy(u, "userid", "vtruename", "username", "avatarpic", "address", "hxid");
				c.add("passport", u.get("nickname"));
				c.addProperty("avatartime", "");
				users.add(c);
			}
		}
		JsonArray groups = new JsonArray();
		List<String[]> open = store.user(me) == null ? null : publicGroupsWithout(store.user(me).get("hxid").getAsString());
		for (int i = open == null ? -1 : open.size() - 1; i >= 0 && groups.size() < 10; i--) {
			JsonObject g = new JsonObject();
			g.addProperty("group_id", open.get(i)[0]);
			g.addProperty("group_name", open.get(i)[1]);
			groups.add(g);
		}
		o.add("recommendList", users);
		o.add("recommend_group", groups);
		return o;
	}

	/** Asks the chat service (EMGroupManager.PUBLIC_GROUPS); null when none runs in this JVM. */
	@SuppressWarnings("unchecked")
	private static List<String[]> publicGroupsWithout(String hxid) {
		Object chat = System.getProperties().get("com.easemob.chat.publicGroups");
		return chat instanceof Function ? ((Function<String, List<String[]>>) chat).apply(hxid) : null;
	}

	/**
	 * friends = {"username": [phone numbers]}: each number as DbConstant, is_user 1 with the
	 * account's fields when one has that mobile, else is_user 0 with the number as username.
	 */
	private JsonObject findFriends(Request r) {
		JsonArray numbers;
		try {
			numbers = JsonParser.parseString(r.get("friends")).getAsJsonObject().getAsJsonArray("username");
		} catch (RuntimeException e) {
			return status(-1);
		}
		JsonArray list = new JsonArray();
		for (Iterator<JsonElement> it = numbers == null ? null : numbers.iterator(); it != null && it.hasNext();) {
			String number = it.next().getAsString();
			JsonObject u = store.find("user", "mobile", number);
			JsonObject c;
			if (u == null || u.get("password").getAsString().isEmpty()) {
				c = new JsonObject();
				c.addProperty("username", number);
				c.addProperty("is_user", 0);
			} else {
				c = copy(u, PERSON);
				c.addProperty("is_user", 1);
			}
			list.add(c);
		}
		JsonObject o = status(1);
		o.add("list", list);
		return o;
	}

	/** mobile invites imobile by SMS (kept in "invite"); -2 when imobile is no phone number. */
	private JsonObject invite(Request r) {
		if (!r.has("mobile", "imobile")) {
			return status(-1);
		}
		if (!r.get("imobile").matches("\\d{5,15}")) {
			return status(-2);
		}
		JsonObject i = pair("mobile", r.get("mobile"), "imobile", r.get("imobile"));
		i.addProperty("time", System.currentTimeMillis());
		store.table("invite").add(i);
		return status(1);
	}

	private static String name(JsonObject u) {
		return u.get("username").getAsString();
	}

	private static JsonObject pair(String f1, String v1, String f2, String v2) {
		JsonObject o = new JsonObject();
		o.addProperty(f1, v1);
		o.addProperty(f2, v2);
		return o;
	}

	/** The row of the table whose two fields have the two values, or null. */
	private JsonObject row(String table, String f1, String v1, String f2, String v2) {
		for (JsonObject row : store.table(table)) {
			if (row.get(f1).getAsString().equals(v1) && row.get(f2).getAsString().equals(v2)) {
				return row;
			}
		}
		return null;
	}
}
