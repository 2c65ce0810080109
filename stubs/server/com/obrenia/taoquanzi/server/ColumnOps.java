package com.obrenia.taoquanzi.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Stand-in for the app's server: the home columns' latest items. Read from the tables that the
 * publishing ops fill ("tcb": DiscoverOps, from newspaper.json): "buy" (buy_class "1" = the second buy column), "sell" (sell_class "1" = the
 * second sell column), "job", "resume", "tcb"; the latest is the last row. Titles (and the tcb
 * content) go out URL-encoded, as the app decodes them.
 */
public class ColumnOps extends Ops {

	ColumnOps(Store store) {
		super(store);
		op("index_list2", "", this::indexList);
	}

	private JsonObject indexList(Request r) {
		JsonObject o = status(1);
		o.add("buy", latest("buy", "buy_class", false, "itemid", "title", "thumb"));
		o.add("buy2", latest("buy", "buy_class", true, "itemid", "title", "thumb"));
		o.add("sell", latest("sell", "sell_class", false, "itemid", "title", "thumb"));
		o.add("sell2", latest("sell", "sell_class", true, "itemid", "title", "thumb"));
		o.add("job", latest("job", null, false, "itemid", "title", "thumb"));
		o.add("resume", latest("resume", null, false, "id", "thumb", "resume_type", "title"));
		o.add("tcb", latest("tcb", null, false, "id", "title", "perlods", "thumb", "content", "sort", "addtime", "url"));
		return o;
	}

	/** The fields of the last row (of the second column when second), {} when there is none. */
	private JsonObject latest(String table, String classField, boolean second, String... fields) {
		List<JsonObject> rows = store.table(table);
		for (int i = rows.size() - 1; i >= 0; i--) {
			JsonElement c = classField == null ? null : rows.get(i).get(classField);
			if (second == (c != null && "1".equals(c.getAsString()))) {
				JsonObject o = copy(rows.get(i), fields);
				for (String f : new String[] { "title", "content" }) {
					if (o.has(f)) {
						o.addProperty(f, encode(o.get(f).getAsString()));
					}
				}
				return o;
			}
		}
		return new JsonObject();
	}
}
