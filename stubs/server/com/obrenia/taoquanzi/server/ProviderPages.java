package com.obrenia.taoquanzi.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Stand-in for the servers that com.android.util's provider managers read (src/main/assets/
 * providers_*.json name them): pages at /provider/<page>, GET or form POST, answering JSON from the
 * store. The catalogue (tables product_category, product, collection, ad, article,
 * picture_category, picture, magazine) is read once from stubs/server/catalog.json; each image it
 * names is stored as a plain picture and its field becomes the URL the picture is served at, and
 * each magazine's content becomes its magazine_file. Lists are filtered and paged by the request's
 * params (pagenum from 1, pagesize). The user pages work on the store's accounts (table "user",
 * codes in "code", as AccountOps); a ticket is md5("tqz" + username), as AccountOps checks it. The
 * stand-in sends no SMS: a code it issues comes back as the reply's ticket.
 */
public class ProviderPages {

	static final String CATALOG = "stubs/server/catalog.json";

	private final Store store;
	private final Map<String, Function<Map<String, String>, JsonObject>> pages = new HashMap<String, Function<Map<String, String>, JsonObject>>();
	private final Gson gson = new Gson();

	ProviderPages(Store store) {
		this.store = store;
		load();
		pages.put("product/category", p -> list(p, "product_category", "categories", r -> true));
		pages.put("product/list", p -> list(p, "product", "products", inCategory(p.get("category"), "product_category")));
		pages.put("product/search", this::search);
		pages.put("product/collection", p -> list(p, "collection", "collection", r -> true));
		pages.put("product/scan", p -> p.get("code") == null ? Ops.status(-1)
				: found(list(p, "product", "products", r -> p.get("code").equals(Ops.text(r, "code")))));
		pages.put("product/ad", p -> list(p, "ad", "articles", r -> true));
		pages.put("product/article", this::articles);
		pages.put("product/update", p -> list(p, "product", "products", r -> Ops.text(r, "updated").compareTo(p.getOrDefault("time", "")) > 0));
		pages.put("picture/category", p -> list(p, "picture_category", "categories", r -> true));
		pages.put("picture/list", this::pictures);
		pages.put("magazine/list", this::magazines);
		pages.put("user/login", this::login);
		pages.put("user/captcha", p -> issueCode(p.get("mobile"), false));
		pages.put("user/register", this::register);
		pages.put("user/password", this::password);
		pages.put("user/password_find", this::passwordFind);
		pages.put("user/find_password", p -> issueCode(p.get("mobile"), true));
		pages.put("user/set_info", this::setInfo);
		pages.put("user/get_info", p -> info(byTicket(p)));
	}

	/** Reads the catalogue into the store's tables; no file, no catalogue. */
	private void load() {
		Path path = Paths.get(CATALOG);
		if (!Files.exists(path)) {
			return;
		}
		try (Reader r = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
			for (Map.Entry<String, JsonElement> table : JsonParser.parseReader(r).getAsJsonObject().entrySet()) {
				for (JsonElement row : table.getValue().getAsJsonArray()) {
					store.table(table.getKey()).add(storeFiles(row.getAsJsonObject()));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Stores the files the row (and the objects in it) names and puts their URLs in their place. */
	private JsonObject storeFiles(JsonObject row) {
		for (Map.Entry<String, JsonElement> e : new ArrayList<Map.Entry<String, JsonElement>>(row.entrySet())) {
			JsonElement v = e.getValue();
			if (v.isJsonObject()) {
				storeFiles(v.getAsJsonObject());
			} else if (v.isJsonArray()) {
				for (JsonElement item : v.getAsJsonArray()) {
					if (item.isJsonObject()) {
						storeFiles(item.getAsJsonObject());
					}
				}
			} else if (e.getKey().equals("magazine_file")) {
				row.addProperty(e.getKey(), store.putFile(v.getAsString(), row.remove("content").getAsString().getBytes(StandardCharsets.UTF_8)));
			} else if (v.getAsString().endsWith(".png")) {
				row.addProperty(e.getKey(), store.putFile(v.getAsString(), Store.picture(new Color(v.getAsString().hashCode() & 0xFFFFFF))));
			}
		}
		return row;
	}

	void page(HttpExchange ex) throws IOException {
		Function<Map<String, String>, JsonObject> page = pages.get(ex.getRequestURI().getPath().substring("/provider/".length()));
		if (page == null) {
			send(ex, 404, new byte[0]);
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		form(ex.getRequestURI().getRawQuery(), params);
		form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
		JsonObject answer;
		synchronized (store) {
			answer = page.apply(params);
		}
		send(ex, 200, gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
	}

	private static void form(String text, Map<String, String> params) throws IOException {
		if (text == null) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private static void send(HttpExchange ex, int code, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static int number(Map<String, String> p, String name, int fallback) {
		try {
			return p.containsKey(name) ? Integer.parseInt(p.get(name).trim()) : fallback;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** The page (pagenum, pagesize; 1 and 20 when not sent) of the rows that pass, under the field. */
	private JsonObject list(Map<String, String> p, String table, String field, Predicate<JsonObject> filter) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject row : store.table(table)) {
			if (filter.test(row)) {
				rows.add(row);
			}
		}
		return paged(p, rows, field);
	}

	private static JsonObject paged(Map<String, String> p, List<JsonObject> rows, String field) {
		int num = number(p, "pagenum", 1);
		int size = number(p, "pagesize", 20);
		if (num < 1 || size < 1) {
			return Ops.status(-1);
		}
		JsonArray page = new JsonArray();
		for (int i = (num - 1) * size; i < rows.size() && i < num * size; i++) {
			page.add(rows.get(i).deepCopy());
		}
		JsonObject o = Ops.status(1);
		o.addProperty("total", rows.size());
		o.addProperty("pagenum", num);
		o.addProperty("pagesize", size);
		o.add(field, page);
		return o;
	}

	/** status -2 when the list came out empty */
	private static JsonObject found(JsonObject list) {
		if (list.get("total") != null && list.get("total").getAsInt() == 0) {
			list.addProperty("status", -2);
		}
		return list;
	}

	/** Rows of the category (or of a child of it, when it is a top category); all when none is sent. */
	private Predicate<JsonObject> inCategory(String category, String categories) {
		List<String> ids = new ArrayList<String>();
		ids.add(category);
		JsonObject top = store.find(categories, "id", category);
		if (top != null && top.has("children")) {
			for (JsonElement c : top.getAsJsonArray("children")) {
				ids.add(Ops.text(c.getAsJsonObject(), "id"));
			}
		}
		return r -> category == null || ids.contains(Ops.text(r, "cateogy"));
	}

	/** Products (type 1) and pictures (type 2) whose name, title, code or description hold the keyword. */
	private JsonObject search(Map<String, String> p) {
		String keyword = p.get("keyword");
		if (keyword == null || keyword.isEmpty()) {
			return Ops.status(-1);
		}
		List<JsonObject> hits = new ArrayList<JsonObject>();
		for (String table : new String[] { "product", "picture" }) {
			for (JsonObject row : store.table(table)) {
				String title = row.has("name") ? Ops.text(row, "name") : Ops.text(row, "title");
				if ((title + " " + Ops.text(row, "code") + " " + Ops.text(row, "description")).contains(keyword)) {
					JsonObject hit = Ops.copy(row, "id", "code", "image");
					hit.addProperty("title", title);
					hit.addProperty("type", table.equals("product") ? 1 : 2);
					hits.add(hit);
				}
			}
		}
		return paged(p, hits, "products");
	}

	private JsonObject articles(Map<String, String> p) {
		JsonObject o = list(p, "article", "data", r -> p.get("type") == null || p.get("type").equals(Ops.text(r, "type")));
		if (o.has("total")) {
			int size = o.get("pagesize").getAsInt();
			o.addProperty("totalpage", (o.get("total").getAsInt() + size - 1) / size);
		}
		return o;
	}

	/** Each picture with the products it shows. */
	private JsonObject pictures(Map<String, String> p) {
		JsonObject o = list(p, "picture", "pictures", inCategory(p.get("category"), "picture_category"));
		if (o.has("pictures")) {
			for (JsonElement picture : o.getAsJsonArray("pictures")) {
				JsonArray products = new JsonArray();
				for (JsonElement id : picture.getAsJsonObject().getAsJsonArray("products")) {
					products.add(store.find("product", "id", id.getAsString()).deepCopy());
				}
				picture.getAsJsonObject().add("products", products);
			}
		}
		return o;
	}

	private JsonObject magazines(Map<String, String> p) {
		JsonObject o = list(p, "magazine", "magazinelist", r -> true);
		if (o.has("magazinelist")) {
			o.addProperty("count", o.getAsJsonArray("magazinelist").size());
		}
		return o;
	}

	private static JsonObject ticket(int status, String ticket) {
		JsonObject o = Ops.status(status);
		o.addProperty("ticket", ticket);
		return o;
	}

	private JsonObject byTicket(Map<String, String> p) {
		for (JsonObject u : store.table("user")) {
			if (Ops.md5("tqz" + Ops.text(u, "username")).equals(p.get("ticket"))) {
				return u;
			}
		}
		return null;
	}

	private JsonObject login(Map<String, String> p) {
		if (p.get("username") == null || p.get("password") == null) {
			return Ops.status(-1);
		}
		JsonObject u = store.user(p.get("username"));
		if (u == null || Ops.text(u, "password").isEmpty()) {
			return Ops.status(-2);
		}
		if (!p.get("password").equals(Ops.text(u, "password"))) {
			return Ops.status(-3);
		}
		return ticket(1, Ops.md5("tqz" + Ops.text(u, "username")));
	}

	/** A new code for the number (for an existing account when forAccount). */
	private JsonObject issueCode(String mobile, boolean forAccount) {
		if (mobile == null || !mobile.matches("\\d{11}")) {
			return Ops.status(-1);
		}
		JsonObject u = store.user(mobile);
		if (forAccount && (u == null || Ops.text(u, "password").isEmpty())) {
			return Ops.status(-2);
		}
		JsonObject row = store.find("code", "mobile", mobile);
		if (row == null) {
			row = new JsonObject();
			row.addProperty("mobile", mobile);
			store.table("code").add(row);
		}
		row.addProperty("vcode", 1000 + (int) (Math.random() * 9000));
		return ticket(1, Ops.text(row, "vcode"));
	}

	/** True, and the code used up, when it is the one issued to the number. */
	private boolean useCode(String mobile, String code) {
		JsonObject row = store.find("code", "mobile", mobile);
		return row != null && Ops.text(row, "vcode").equals(code) && store.table("code").remove(row);
	}

	private JsonObject register(Map<String, String> p) {
		String mobile = p.get("mobile");
		if (mobile == null || p.get("captcha") == null || p.get("password") == null || p.get("password").isEmpty()) {
			return Ops.status(-1);
		}
		JsonObject u = store.user(mobile);
		if (u != null && !Ops.text(u, "password").isEmpty()) {
			return Ops.status(-3);
		}
		if (!useCode(mobile, p.get("captcha"))) {
			return Ops.status(-4);
		}
		if (u == null) {
			u = store.newUser(mobile);
			u.addProperty("mobile", mobile);
			u.addProperty("hxid", "tpy" + u.get("userid").getAsInt());
		}
		u.addProperty("password", p.get("password"));
		return ticket(1, Ops.md5("tqz" + mobile));
	}

	private JsonObject password(Map<String, String> p) {
		JsonObject u = byTicket(p);
		if (u == null) {
			return Ops.status(-2);
		}
		if (!Ops.text(u, "password").equals(p.get("password")) || p.get("newpassword") == null || p.get("newpassword").isEmpty()) {
			return Ops.status(-3);
		}
		u.addProperty("password", p.get("newpassword"));
		return Ops.status(1);
	}

	/** A new password for the account of the number, given the code sent to it. */
	private JsonObject passwordFind(Map<String, String> p) {
		JsonObject u = store.user(p.get("mobile"));
		if (u == null || p.get("newpassword") == null || p.get("newpassword").isEmpty()) {
			return Ops.status(-2);
		}
		if (!useCode(p.get("mobile"), p.get("captcha"))) {
			return Ops.status(-4);
		}
		u.addProperty("password", p.get("newpassword"));
		return ticket(1, Ops.md5("tqz" + Ops.text(u, "username")));
	}

	private JsonObject setInfo(Map<String, String> p) {
		JsonObject u = byTicket(p);
		if (u != null) {
			for (String f : new String[] { "nickname", "truename", "company", "address" }) {
				if (p.get(f) != null) {
					u.addProperty(f, p.get(f));
				}
			}
		}
		return info(u);
	}

	private static JsonObject info(JsonObject u) {
		if (u == null) {
			return Ops.status(-2);
		}
		JsonObject o = Ops.status(1);
		o.add("user", Ops.copy(u, "userid", "username", "nickname", "truename", "company", "mobile", "address", "avatarpic"));
		return o;
	}
}
