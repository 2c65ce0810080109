package com.obrenia.taoquanzi.server;

import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.security.SecureRandom;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's server: accounts. Phone code, registration, login, the user's own info and
 * changes to it, password, avatar and business card, and the service account's welcome.
 * Passwords are kept as the app sends them (its double md5).
 */
public class AccountOps extends Ops {

	private static final String USER_FIELDS = "userid username nickname truename company mobile address identity avatarpic hxid vtruename";

	private final SecureRandom random = new SecureRandom();

	AccountOps(Store store) {
		super(store);
		op("mobile_code", "mobile", this::mobileCode);
		op("mobile_verify", "mobile", this::mobileVerify);
		op("update_info", "userid truename jid password aid identity nickname company", this::updateInfo);
		op("login", "username password", this::login);
		op("get_user_info", "username ticket phonetype osver tpyver ostype", this::userInfo);
		op("change_info", "username j_id aid identity nickname truename company", this::changeInfo);
		op("chpass", "mobile newpass", this::chpass);
		op("set_avatar", "username", this::setAvatar);
		op("upload_info", "username", this::uploadInfo);
		op("send_android", "", this::sendAndroid);
		op("send_m", "hxid msg", this::sendMessage);
	}

	/** Issues a code to the number and answers it (the app compares the typed code itself). */
	private JsonObject mobileCode(Request r) {
		String mobile = r.text("mobile");
		if (mobile == null) {
			return status(-1);
		}
		if (!mobile.matches("\\d{11}")) {
			return status(-2);
		}
		JsonObject row = store.find("code", "mobile", mobile);
		int code;
		do {
			code = 1000 + random.nextInt(9000);
		} while (row != null && row.get("vcode").getAsInt() == code); // a code sent again replaces the last
		if (row == null) {
			row = new JsonObject();
			row.addProperty("mobile", mobile);
			store.table("code").add(row);
		}
		row.addProperty("vcode", code);
		return status(1, row, "mobile", "vcode");
	}

	/** Opens a registration for a number that got a code and has no account yet: its userid. */
	private JsonObject mobileVerify(Request r) {
		String mobile = r.text("mobile");
		if (mobile == null) {
			return status(-1);
		}
		if (store.find("code", "mobile", mobile) == null) {
			return status(-4);
		}
		JsonObject u = store.user(mobile);
		if (u != null && !u.get("password").getAsString().isEmpty()) {
			return status(-3);
		}
		if (u == null) {
			u = store.newUser(mobile);
			u.addProperty("mobile", mobile);
			u.addProperty("hxid", "tpy" + u.get("userid").getAsInt());
		}
		return status(1, u, "userid");
	}

	/** Completes the registration; the new account befriends the service account. Success is 200. */
	private JsonObject updateInfo(Request r) {
		if (!r.has("userid", "password", "nickname")) {
			return status(-1);
		}
		JsonObject u = store.find("user", "userid", r.get("userid"));
		if (u == null) {
			return status(-2);
		}
		if (nicknameTaken(r.get("nickname"), u)) {
			return status(-4);
		}
		boolean isNew = u.get("password").getAsString().isEmpty();
		for (String f : new String[] { "truename", "password", "identity", "nickname", "company" }) {
			if (r.get(f) != null) {
				u.addProperty(f, r.get(f));
			}
		}
		u.addProperty("j_id", r.get("jid"));
		setArea(u, r);
		if (isNew) {
			String service = store.settings.get("service").getAsString();
			befriend(u.get("username").getAsString(), service);
			befriend(service, u.get("username").getAsString());
		}
		return status(200);
	}

	private JsonObject login(Request r) {
		if (!r.has("username", "password")) {
			return status(-1);
		}
		JsonObject u = store.user(r.get("username"));
		if (u == null || u.get("password").getAsString().isEmpty()) {
			return status(-2);
		}
		if (!r.get("password").equals(u.get("password").getAsString())) {
			return status(-3);
		}
		JsonObject o = status(1, u, "j_id", "avatarpic", "userid", "hxid", "password");
		o.add("telephone", u.get("mobile"));
		return o;
	}

	/** The account's info; ticket = md5("tqz" + username). */
	private JsonObject userInfo(Request r) {
		if (!r.has("username", "ticket")) {
			return status(-1);
		}
		if (!r.get("ticket").equals(md5("tqz" + r.get("username")))) {
			return status(-3);
		}
		JsonObject u = store.user(r.get("username"));
		if (u == null) {
			return status(-2);
		}
		for (String f : new String[] { "phonetype", "osver", "tpyver", "ostype" }) {
			if (r.get(f) != null) {
				u.addProperty(f, r.get(f));
			}
		}
		return status(1, u, USER_FIELDS.split(" "));
	}

	/** Changes the fields sent: j_id, aid (the area), identity, nickname, truename, company. */
	private JsonObject changeInfo(Request r) {
		if (!r.has("username") || r.params.size() < 3) {
			return status(-1);
		}
		JsonObject u = store.user(r.get("username"));
		if (u == null) {
			return status(-2);
		}
		if (r.get("nickname") != null && nicknameTaken(r.get("nickname"), u)) {
			return status(-4);
		}
		for (String f : new String[] { "j_id", "identity", "nickname", "truename", "company" }) {
			if (r.get(f) != null) {
				u.addProperty(f, r.get(f));
			}
		}
		setArea(u, r);
		return status(1);
	}

	private JsonObject chpass(Request r) {
		if (!r.has("mobile", "newpass")) {
			return status(-1);
		}
		JsonObject u = store.user(r.get("mobile"));
		if (u == null || u.get("password").getAsString().isEmpty()) {
			return status(-2);
		}
		u.addProperty("password", r.get("newpass"));
		return status(1);
	}

	/** Form field "avatar": a picture, which becomes the account's avatarpic. */
	private JsonObject setAvatar(Request r) {
		String url = r.file("avatar");
		if (!r.has("username") || url == null) {
			return status(-1);
		}
		JsonObject u = store.user(r.get("username"));
		if (u == null) {
			return status(-2);
		}
		try {
			if (ImageIO.read(new ByteArrayInputStream(store.file(url.substring(Store.FILES.length())))) == null) {
				return status(-5);
			}
		} catch (Exception e) {
			return status(-5);
		}
		u.addProperty("avatarpic", url);
		return status(1, u, "avatarpic");
	}

	/** Form field "thumb": the business card, kept for review as the account's bcard. */
	private JsonObject uploadInfo(Request r) {
		if (r.file("thumb") == null) {
			return status(-3);
		}
		if (!r.has("username")) {
			return status(-1);
		}
		JsonObject u = store.user(r.get("username"));
		if (u == null) {
			return status(-2);
		}
		u.addProperty("bcard", r.file("thumb"));
		return status(1);
	}

	/** The service account's hxid and the welcome text it greets with. */
	private JsonObject sendAndroid(Request r) {
		JsonObject o = status(1, store.user(store.settings.get("service").getAsString()), "hxid");
		o.add("string", store.settings.get("welcome"));
		return o;
	}

	/** The service account writes msg to hxid (kept in the table "message"). */
	private JsonObject sendMessage(Request r) {
		if (!r.has("hxid", "msg")) {
			return status(-1);
		}
		if (store.find("user", "hxid", r.get("hxid")) == null) {
			return status(-2);
		}
		JsonObject m = new JsonObject();
		m.add("from", store.user(store.settings.get("service").getAsString()).get("hxid"));
		m.addProperty("to", r.get("hxid"));
		m.addProperty("msg", r.get("msg"));
		store.table("message").add(m);
		return status(1);
	}

	private boolean nicknameTaken(String nickname, JsonObject self) {
		JsonObject other = store.find("user", "nickname", nickname);
		return other != null && other != self;
	}

	private void setArea(JsonObject u, Request r) {
		int aid = r.number("aid", 0);
		if (aid != 0) {
			u.addProperty("areaid", aid);
			u.addProperty("address", store.area(aid));
		}
	}

	private void befriend(String username, String friend) {
		JsonObject f = new JsonObject();
		f.addProperty("username", username);
		f.addProperty("friend", friend);
		store.table("friend").add(f);
	}
}
