package com.obrenia.taoquanzi.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for the app's server: purchase requests (table "buy", buy_class "1" = raw material and
 * equipment; only the poster marks one finished) and supplies (table "sell", sell_class "1" = the
 * same for supplies), their pictures, the comments on a purchase request ("buy_comment", each with
 * its own id as itemid), reports ("report", one per item and token) and the logged phone calls
 * ("contact"). Lists are newest first. A row is collected when the table "collect" holds
 * username, itemid and cate for it (cfrom "2" is a share to the feed, not a collection).
 */
public class TradeOps extends Ops {

	private static final String THUMBS = "thumb thumb1 thumb2 thumb3 thumb4 thumb5";
	private static final String LIST_FIELDS = "itemid title thumb amount is_finish introduce";
	private static final String BUY_FIELDS = "itemid username truename title introduce addtime amount delivery_place origin telephone is_finish is_open_phone " + THUMBS;
	private static final String SELL_FIELDS = "itemid username truename title introduce addtime origin price telephone is_open_phone " + THUMBS;

	TradeOps(Store store) {
		super(store);
		op("bs_upload", "username", this::upload);
		op("buy_public", "username " + THUMBS + " delivery_place origin amount title truename telephone introduce is_open_phone buy_class",
				r -> publish(r, "buy", "buy_class", "delivery_place amount"));
		op("sell_public", "username " + THUMBS + " origin price title truename telephone introduce sell_class is_open_phone",
				r -> publish(r, "sell", "sell_class", "price"));
		op("buy_list", "page size buy_class", r -> list(r, "buy", "buy_class"));
		op("sell_list", "page size sell_class", r -> list(r, "sell", "sell_class"));
		op("buy_detail", "itemid username", this::buyDetail);
		op("sell_detail", "itemid username", this::sellDetail);
		op("buy_comment", "username item_username itemid hidden title content replyer", this::comment);
		op("del_comment", "username itemid", this::deleteComment);
		op("buy_update", "itemid is_finish", this::finish);
		op("buy_update_isfinish", "itemid is_finish", this::finish);
		op("contact_stat", "itemid username cate", this::contact);
		op("report_add", "itid reson", this::report);
	}

	/** Form field "thumb": one picture of a listing; its URL. */
	private JsonObject upload(Request r) {
		if (r.file("thumb") == null) {
			return status(-1);
		}
		JsonObject o = status(1);
		o.addProperty("url", r.file("thumb"));
		return o;
	}

	/** A new row of the table from the params sent; the class field is "1" or absent. */
	private JsonObject publish(Request r, String table, String classField, String extra) {
		if (store.user(r.text("username")) == null || !r.has("title", "truename", "telephone")) {
			return status(-1);
		}
		JsonObject row = new JsonObject();
		row.addProperty("itemid", store.nextId(table));
		for (String f : ("username title truename telephone introduce origin " + extra + " " + THUMBS).split(" ")) {
			row.addProperty(f, r.get(f) == null ? "" : r.get(f));
		}
		if ("1".equals(r.get(classField))) {
			row.addProperty(classField, "1");
		}
		row.addProperty("is_open_phone", r.number("is_open_phone", 0));
		row.addProperty("is_finish", 0);
		row.addProperty("hits", 0);
		row.addProperty("addtime", now());
		store.table(table).add(row);
		return status(1);
	}

	/** One page (page from 1) of the rows of that class, newest first. */
	private JsonObject list(Request r, String table, String classField) {
		boolean second = "1".equals(r.get(classField));
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject row : store.table(table)) {
			if (second == row.has(classField)) {
				rows.add(0, row);
			}
		}
		int size = Math.max(1, r.number("size", 15));
		int from = (Math.max(1, r.number("page", 1)) - 1) * size;
		JsonArray list = new JsonArray();
		for (int i = from; i < rows.size() && i < from + size; i++) {
			list.add(copy(rows.get(i), LIST_FIELDS.split(" ")));
		}
		JsonObject o = status(1);
		o.add("list", list);
		return o;
	}

	private JsonObject buyDetail(Request r) {
		JsonObject row = store.find("buy", "itemid", r.get("itemid"));
		if (row == null) {
			return status(-1);
		}
		JsonObject o = status(1);
		o.add("content", item(row, "buy", r.get("username"), BUY_FIELDS));
		JsonArray comments = new JsonArray();
		for (JsonObject c : store.table("buy_comment")) {
			if (c.get("buyid").getAsInt() == row.get("itemid").getAsInt()) {
				comments.add(comment(c, r.get("username")));
			}
		}
		o.add("comment", comments);
		return o;
	}

	private JsonObject sellDetail(Request r) {
		JsonObject row = store.find("sell", "itemid", r.get("itemid"));
		if (row == null) {
			return status(-1);
		}
		JsonObject o = item(row, "sell", r.get("username"), SELL_FIELDS);
		o.addProperty("status", 1);
		return o;
	}

	/** The row as the detail shows it: one more hit, the poster's avatar, whether I collected it. */
	private JsonObject item(JsonObject row, String cate, String me, String fields) {
		row.addProperty("hits", row.get("hits").getAsInt() + 1);
		JsonObject o = copy(row, fields.split(" "));
		o.addProperty("hits", row.get("hits").getAsString());
		JsonObject poster = store.user(row.get("username").getAsString());
		o.addProperty("avatarpic", poster == null ? "" : poster.get("avatarpic").getAsString());
		boolean collected = false;
		for (JsonObject c : store.table("collect")) {
			collected |= text(c, "username").equals(me) && text(c, "itemid").equals(row.get("itemid").getAsString())
					&& text(c, "cate").equals(cate) && !"2".equals(text(c, "cfrom"));
		}
		o.addProperty("is_collect", collected ? 1 : 0);
		return o;
	}

	/** A comment as the app reads it; a hidden one goes without its writer's name and avatar. */
	private JsonObject comment(JsonObject c, String me) {
		JsonObject o = copy(c, "itemid", "item_username", "addtime", "username", "hidden", "content", "replyer", "replytime");
		JsonObject writer = store.user(text(c, "username"));
		boolean hidden = "1".equals(text(c, "hidden"));
		o.addProperty("nickname", hidden ? "匿名" : writer == null ? "" : text(writer, "nickname"));
		o.addProperty("avatarpic", hidden || writer == null ? "" : text(writer, "avatarpic"));
		o.addProperty("userid", writer == null ? "" : text(writer, "userid"));
		o.addProperty("can_del", text(c, "username").equals(me) ? "1" : "0");
		JsonObject replyer = store.user(text(c, "replyer"));
		if (replyer != null) {
			o.addProperty("replyer_id", text(replyer, "userid"));
			o.addProperty("replyer_passport", text(replyer, "nickname"));
		}
		return o;
	}

	/** A comment on a purchase request; replyer: the writer of the comment answered. */
	private JsonObject comment(Request r) {
		JsonObject item = store.find("buy", "itemid", r.get("itemid"));
		if (item == null || store.user(r.text("username")) == null || !r.has("content")) {
			return status(-1);
		}
		JsonObject c = new JsonObject();
		c.addProperty("itemid", store.nextId("buy_comment"));
		c.add("buyid", item.get("itemid"));
		c.add("item_username", item.get("username"));
		c.addProperty("username", r.get("username"));
		c.addProperty("hidden", "1".equals(r.get("hidden")) ? "1" : "0");
		c.addProperty("content", r.get("content"));
		c.addProperty("addtime", now());
		if (r.text("replyer") != null) {
			c.addProperty("replyer", r.get("replyer"));
			c.addProperty("replytime", now());
		}
		store.table("buy_comment").add(c);
		return status(1);
	}

	/** Only its writer deletes a comment (2 otherwise). */
	private JsonObject deleteComment(Request r) {
		JsonObject c = store.find("buy_comment", "itemid", r.get("itemid"));
		if (c == null) {
			return status(-1);
		}
		if (!text(c, "username").equals(r.get("username"))) {
			return status(2);
		}
		store.table("buy_comment").remove(c);
		return status(1);
	}

	/** Closes (is_finish 1) or reopens (0) a purchase request; -2 when the token's user did not post it. */
	private JsonObject finish(Request r) {
		JsonObject row = store.find("buy", "itemid", r.get("itemid"));
		int finish = r.number("is_finish", -1);
		if (row == null || (finish != 0 && finish != 1)) {
			return status(-1);
		}
		if (!("user:" + text(row, "username")).equals(r.who)) {
			return status(-2);
		}
		row.addProperty("is_finish", finish);
		return status(1);
	}

	private JsonObject contact(Request r) {
		if (!r.has("itemid", "username", "cate")) {
			return status(-1);
		}
		JsonObject c = new JsonObject();
		for (String f : new String[] { "itemid", "username", "cate" }) {
			c.addProperty(f, r.get(f));
		}
		c.addProperty("addtime", now());
		store.table("contact").add(c);
		return status(1);
	}

	/** A report of a purchase request (itid) with its reason (reson); once per item and token. */
	private JsonObject report(Request r) {
		if (!r.has("itid", "reson") || store.find("buy", "itemid", r.get("itid")) == null) {
			return status(-1);
		}
		for (JsonObject old : store.table("report")) {
			if (text(old, "itid").equals(r.get("itid")) && text(old, "who").equals(r.who)) {
				return status(-2);
			}
		}
		JsonObject row = new JsonObject();
		row.addProperty("itid", r.get("itid"));
		row.addProperty("reson", r.get("reson"));
		row.addProperty("who", r.who);
		store.table("report").add(row);
		return status(1);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
