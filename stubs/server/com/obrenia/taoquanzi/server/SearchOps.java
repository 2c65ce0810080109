package com.obrenia.taoquanzi.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the app's server: the keyword search of the Messages tab and of the buy, supply and
 * job lists. It reads the tables that the publishing ops fill ("job", "buy", "sell"): the rows whose
 * title or introduce holds str (any case), newest first, one page (page from 1, size rows) of each
 * list that cate names ("all": the three). No keyword is status -1; no row found, status 0.
 */
public class SearchOps extends Ops {

	SearchOps(Store store) {
		super(store);
		op("list_search", "page size str cate", this::search);
	}

	private JsonObject search(Request r) {
		String str = r.text("str");
		if (str == null) {
			return status(-1);
		}
		String cate = r.text("cate") == null ? "all" : r.get("cate");
		JsonObject o = status(1);
		boolean found = false;
		for (String table : new String[] { "job", "buy", "sell" }) {
			if (cate.equals("all") || cate.equals(table)) {
				JsonArray list = page(r, table, str.toLowerCase(Locale.ROOT),
						table.equals("job") ? new String[] { "itemid", "title", "avatarpic", "company", "address" }
								: new String[] { "itemid", "title", "thumb", "amount" });
				found |= list.size() > 0;
				o.add(table, list);
			}
		}
		return found ? o : status(0);
	}

	private JsonArray page(Request r, String table, String str, String[] fields) {
		List<JsonObject> rows = store.table(table);
		int size = Math.max(1, r.number("size", 12));
		int skip = (Math.max(1, r.number("page", 1)) - 1) * size;
		JsonArray list = new JsonArray();
		for (int i = rows.size() - 1; i >= 0 && list.size() < size; i--) {
			if ((holds(rows.get(i), "title", str) || holds(rows.get(i), "introduce", str)) && skip-- <= 0) {
				list.add(copy(rows.get(i), fields));
			}
		}
		return list;
	}

	private static boolean holds(JsonObject row, String field, String str) {
		JsonElement e = row.get(field);
		return e != null && !e.isJsonNull() && e.getAsString().toLowerCase(Locale.ROOT).contains(str);
	}
}
