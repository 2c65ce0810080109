package com.obrenia.taoquanzi.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.io.IOException;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Stand-in for the app's server: the Discover feed, the news list and the 陶城报 newspaper.
 * The feed is built from the tables other areas fill, for me and my friends (table "friend":
 * username → friend): releases in "buy" (cateid "6"), "sell" ("5") and "job" ("job"), rows with
 * itemid, username (the poster), title, introduce, amount, total, company, address, thumb, thumb1,
 * thumb2; and shares in "collect" with cfrom "2", rows as inf_add_collect sends them (username the
 * sharer, cate buy/sell/job/tcb, itemid of the shared item, title, thumb, thumb1, thumb2, url
 * URL-encoded, introduce, amount, company, address, publicname) plus their own id (cateid "c" + cate).
 * Every row has addtime "yyyy-MM-dd HH:mm:ss"; the feed is newest first. The newspaper ("tcb":
 * id, perlods, sort, title, thumb, content, addtime, url) and the news ("news": itemid, title,
 * addtime) are the server's own content, read once from stubs/server/newspaper.json; each article
 * is stored as a page (its content), which becomes its url.
 */
public class DiscoverOps extends Ops {

	static final String NEWSPAPER = "stubs/server/newspaper.json";
	/** issues that one tcb_list answer holds (the app reads back three) */
	private static final int PERIODS = 3;

	DiscoverOps(Store store) {
		super(store);
		op("discovery", "time day username", this::discovery);
		op("news_list", "page size", this::newsList);
		op("tcb_list", "perlods", this::tcbList);
		load();
	}

	/**
	 * One page of the feed: the first day rows older than time (epoch seconds; empty = the newest),
	 * and those of the same second as the page's last; time in the answer is that second.
	 */
	private JsonObject discovery(Request r) {
		String me = r.text("username");
		if (store.user(me) == null) {
			return status(-2);
		}
		Set<String> circle = new HashSet<String>();
		circle.add(me);
		for (JsonObject f : store.table("friend")) {
			if (me.equals(text(f, "username"))) {
				circle.add(text(f, "friend"));
			}
		}
		List<JsonObject> feed = new ArrayList<JsonObject>();
		release(feed, circle, "buy", "6", me);
		release(feed, circle, "sell", "5", me);
		release(feed, circle, "job", "job", me);
		for (JsonObject row : store.table("collect")) {
			if ("2".equals(text(row, "cfrom")) && circle.contains(text(row, "username"))) {
				JsonObject o = item(row, "c" + text(row, "cate"), me);
				o.add("itemid", row.get("id"));
				o.add("item_id", row.get("itemid"));
				o.addProperty("url", decode(text(row, "url")));
				feed.add(o);
			}
		}
		// newest first; of one second, the row added last first
		Collections.reverse(feed);
		feed.sort(Comparator.comparingLong(Ops::seconds).reversed());
		long before = r.text("time") == null ? Long.MAX_VALUE : r.number("time", 0);
		int size = Math.max(1, r.number("day", 5));
		JsonArray list = new JsonArray();
		long last = before == Long.MAX_VALUE ? 0 : before;
		for (JsonObject o : feed) {
			long t = seconds(o);
			if (t >= before) {
				continue;
			}
			if (list.size() >= size && t != last) {
				break;
			}
			list.add(o);
			last = t;
		}
		JsonObject o = status(1);
		o.addProperty("time", last);
		o.add("list", list);
		return o;
	}

	private void release(List<JsonObject> feed, Set<String> circle, String table, String cateid, String me) {
		for (JsonObject row : store.table(table)) {
			if (circle.contains(text(row, "username"))) {
				JsonObject o = item(row, cateid, me);
				o.add("itemid", row.get("itemid"));
				feed.add(o);
			}
		}
	}

	/** A feed row: the item's texts and its poster's (or sharer's) name, nick, hxid and avatar. */
	private JsonObject item(JsonObject row, String cateid, String me) {
		JsonObject o = copy(row, "title", "introduce", "amount", "total", "company", "address", "thumb", "thumb1",
				"thumb2", "publicname", "addtime", "username");
		JsonObject u = store.user(text(row, "username"));
		for (String f : new String[] { "nickname", "hxid", "avatarpic", "avatartime" }) {
			o.addProperty(f, u == null ? "" : text(u, f));
		}
		o.addProperty("cateid", cateid);
		o.addProperty("can_del", me.equals(text(row, "username")) ? 1 : 0);
		return o;
	}

	/** Page page (from 1) of size news, newest first; status 0 when the page is empty. */
	private JsonObject newsList(Request r) {
		int page = r.number("page", 0);
		int size = r.number("size", 0);
		if (page < 1 || size < 1) {
			return status(-1);
		}
		List<JsonObject> news = new ArrayList<JsonObject>(store.table("news"));
		news.sort(Comparator.comparingLong(Ops::seconds).reversed());
		JsonArray list = new JsonArray();
		for (int i = (page - 1) * size; i < news.size() && i < page * size; i++) {
			list.add(copy(news.get(i), "itemid"));
		}
		if (list.size() == 0) {
			return status(0);
		}
		JsonObject o = status(1);
		o.add("list", list);
		return o;
	}

	/**
	 * The newest issues up to perlods (all when it is empty), each the list of its articles in sort
	 * order; texts URL-encoded, as the app decodes them. No data when there is no such issue.
	 */
	private JsonObject tcbList(Request r) {
		int upTo = r.text("perlods") == null ? Integer.MAX_VALUE : r.number("perlods", -1);
		TreeSet<Integer> issues = new TreeSet<Integer>(Comparator.reverseOrder());
		for (JsonObject row : store.table("tcb")) {
			int p = row.get("perlods").getAsInt();
			if (p <= upTo) {
				issues.add(p);
			}
		}
		if (issues.isEmpty()) {
			return status(0);
		}
		JsonArray data = new JsonArray();
		for (int p : issues) {
			if (data.size() == PERIODS) {
				break;
			}
			List<JsonObject> articles = new ArrayList<JsonObject>();
			for (JsonObject row : store.table("tcb")) {
				if (row.get("perlods").getAsInt() == p) {
					articles.add(row);
				}
			}
			articles.sort(Comparator.comparingInt(a -> a.get("sort").getAsInt()));
			JsonArray issue = new JsonArray();
			for (JsonObject a : articles) {
				JsonObject o = copy(a, "id", "perlods", "sort", "addtime");
				for (String f : new String[] { "title", "thumb", "content", "url" }) {
					o.addProperty(f, encode(text(a, f)));
				}
				issue.add(o);
			}
			data.add(issue);
		}
		JsonObject o = status(1);
		o.add("data", data);
		return o;
	}

	/** Reads the newspaper and the news into the store; each thumb becomes a picture, each article a page. */
	private void load() {
		Path path = Paths.get(NEWSPAPER);
		if (!Files.exists(path)) {
			return;
		}
		try (Reader in = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
			JsonObject all = JsonParser.parseReader(in).getAsJsonObject();
			for (JsonElement e : all.getAsJsonArray("tcb")) {
				JsonObject a = e.getAsJsonObject();
				a.addProperty("thumb", store.putFile("tcb.png", Store.picture(new Color(text(a, "title").hashCode() & 0xFFFFFF))));
				String page = "<html><body><h3>" + text(a, "title") + "</h3><p>" + text(a, "content") + "</p></body></html>";
				a.addProperty("url", store.putFile("tcb.html", page.getBytes(StandardCharsets.UTF_8)) + "?id=" + text(a, "id"));
				store.table("tcb").add(a);
			}
			for (JsonElement e : all.getAsJsonArray("news")) {
				store.table("news").add(e.getAsJsonObject());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}
}
