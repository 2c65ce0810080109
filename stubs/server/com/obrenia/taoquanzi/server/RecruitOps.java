package com.obrenia.taoquanzi.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for the app's server: job ads and the categories of jobs and resumes. Tables "tpyclass"
 * (id, name, thumb, type: 3 jobs, 4 resumes), "job" (one row per ad, fields as DetailRecruitItem,
 * plus catid, the category picked; thumb = the poster's avatar) and "job_apply" (resumes sent to an
 * ad; the calls from its detail are TradeOps' contact_stat). An ad's is_collect is read from the
 * collections in "collect" (username, cate "job", itemid; cfrom "2" is a share). Lists are newest
 * first; a page without rows answers status 0.
 */
public class RecruitOps extends Ops {

	static final String[] JOB_CLASSES = { "技术研发", "生产管理", "销售业务", "设计", "质检", "行政人事" };
	static final String[] RESUME_CLASSES = { "技术研发", "生产管理", "销售业务", "设计", "质检", "仓储物流" };

	RecruitOps(Store store) {
		super(store);
		seed(3, 300, JOB_CLASSES, new Color(0x4F8A8B));
		seed(4, 400, RESUME_CLASSES, new Color(0xC06C3E));
		op("tpyclass_getlis", "type page size", this::classes);
		op("job_public", "username address company total title truename telephone email introduce is_open_phone catid", this::publish);
		op("job_list", "page size catid", this::list);
		op("job_detail", "itemid username", this::detail);
		op("send_resume", "username itemid resume_id", this::sendResume);
	}

	private void seed(int type, int firstId, String[] names, Color color) {
		String thumb = store.putFile("class" + type + ".png", Store.picture(color));
		for (int i = 0; i < names.length; i++) {
			JsonObject c = new JsonObject();
			c.addProperty("id", firstId + i + 1);
			c.addProperty("name", names[i]);
			c.addProperty("thumb", thumb);
			c.addProperty("type", type);
			store.table("tpyclass").add(c);
		}
	}

	private JsonObject classes(Request r) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject c : store.table("tpyclass")) {
			if (c.get("type").getAsString().equals(r.get("type"))) {
				rows.add(c);
			}
		}
		return page(rows, r, "id", "name", "thumb");
	}

	/** The user's new ad; -1 when a field the form requires is missing, -2 for an unknown user. */
	private JsonObject publish(Request r) {
		if (!r.has("username", "title", "company", "address", "truename", "telephone", "introduce")) {
			return status(-1);
		}
		JsonObject u = store.user(r.get("username"));
		if (u == null) {
			return status(-2);
		}
		JsonObject job = new JsonObject();
		job.addProperty("itemid", store.nextId("job"));
		for (String f : new String[] { "username", "title", "company", "address", "truename", "telephone", "introduce" }) {
			job.addProperty(f, r.get(f));
		}
		job.addProperty("total", r.text("total") == null ? "若干" : r.get("total"));
		job.addProperty("email", r.text("email") == null ? "" : r.get("email"));
		job.addProperty("is_open_phone", r.number("is_open_phone", 0));
		job.addProperty("catid", r.number("catid", 0));
		job.add("avatarpic", u.get("avatarpic"));
		job.add("thumb", u.get("avatarpic"));
		job.addProperty("hits", 0);
		job.addProperty("addtime", now());
		store.table("job").add(job);
		return status(1);
	}

	/** Ads of the category catid (all when it is not sent), newest first. */
	private JsonObject list(Request r) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject job : store.table("job")) {
			if (r.get("catid") == null || job.get("catid").getAsString().equals(r.get("catid").trim())) {
				rows.add(0, job);
			}
		}
		return page(rows, r, "itemid", "title", "avatarpic", "company", "address");
	}

	/** The ad, flat, with is_collect for username; its hits go up by one. -1 when there is none. */
	private JsonObject detail(Request r) {
		JsonObject job = store.find("job", "itemid", r.get("itemid"));
		if (job == null) {
			return status(-1);
		}
		job.addProperty("hits", job.get("hits").getAsInt() + 1);
		JsonObject o = status(1, job, "itemid", "username", "truename", "title", "company", "introduce", "total",
				"address", "addtime", "avatarpic", "email", "hits", "telephone", "is_open_phone");
		boolean collected = false;
		for (JsonObject c : store.table("collect")) {
			collected |= "job".equals(text(c, "cate")) && job.get("itemid").getAsString().equals(text(c, "itemid"))
					&& String.valueOf(r.get("username")).equals(text(c, "username")) && !"2".equals(text(c, "cfrom"));
		}
		o.addProperty("is_collect", collected ? 1 : 0);
		return o;
	}

	/**
	 * Sends one of the user's resumes to the ad. Without resume_id: -2 when the user has none, else -3
	 * with them (resumeList) to pick from. -1 for an unknown ad or a resume not the user's.
	 */
	private JsonObject sendResume(Request r) {
		JsonObject job = store.find("job", "itemid", r.get("itemid"));
		String me = r.text("username");
		if (job == null || me == null) {
			return status(-1);
		}
		if (r.text("resume_id") == null) {
			JsonArray mine = ResumeOps.mine(store, me);
			if (mine.size() == 0) {
				return status(-2);
			}
			JsonObject o = status(-3);
			o.add("resumeList", mine);
			return o;
		}
		JsonObject resume = store.find("resume", "id", r.get("resume_id"));
		if (resume == null || !me.equals(resume.get("uid").getAsString())) {
			return status(-1);
		}
		JsonObject apply = new JsonObject();
		apply.add("itemid", job.get("itemid"));
		apply.add("resume_id", resume.get("id"));
		apply.addProperty("username", me);
		apply.addProperty("addtime", now());
		store.table("job_apply").add(apply);
		return status(1);
	}

	/**
	 * The page asked for (page from 1; 0 is taken for 1; size 10 when not sent) of the rows, with the
	 * named fields, as list plus page_now; status 0 when the page has no rows.
	 */
	static JsonObject page(List<JsonObject> rows, Request r, String... fields) {
		int page = Math.max(1, r.number("page", 1));
		int size = Math.max(1, r.number("size", 10));
		JsonArray list = new JsonArray();
		for (int i = (page - 1) * size; i < rows.size() && i < page * size; i++) {
			list.add(copy(rows.get(i), fields));
		}
		JsonObject o = status(list.size() == 0 ? 0 : 1);
		o.add("list", list);
		o.addProperty("page_now", page);
		return o;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}
}
