package com.obrenia.taoquanzi.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app's server: resumes. Table "resume": one row per resume, as the app sends it
 * (sex "1"/"2", job_status 1 on duty / 2 not, good_job 1 agrees to headhunting / 2 not,
 * resume_status 1 public / 2 hidden, resume_type the category id), plus id, status (no one reviews
 * here: 4 headhunting when good_job is 1, else 3 passed), title (= resume_name), hits, addtime.
 * Tables "resume_visitor", "resume_collect" (id, username, itid) and "resume_request" (the
 * requests for a headhunting resume's contact, answered with the service account 陶小二).
 * The user of a request that sends no name is the one its token was issued or logged in for.
 */
public class ResumeOps extends Ops {

	private static final String FORM = "thumb truename sex mobile resume_type resume_name address job_age job_status my_do job_money age uid now_address good_job resume_status tags";
	/** resume_type of "all public resumes" and of "headhunting resumes" in inf_resume_alllist */
	private static final String ALL = "998", HEADHUNT = "999";

	ResumeOps(Store store) {
		super(store);
		op("resume_add", FORM, this::add);
		op("resume_update", FORM + " id", this::update);
		op("resume_delone", "id", this::delete);
		op("resume_mylist", "uid", this::myList);
		op("resume_alllist", "page size resume_type good_resume_type", this::allList);
		op("resume_getone", "id", this::getOne);
		op("resume_request", "uid resume_id txe", this::request);
		op("collect_add", "itid", this::collect);
		op("collect_my_list", "username page", this::collectList);
		op("collect_my_del", "id", this::collectDelete);
	}

	/** -1 when a field the form requires is missing, -2 for an unknown user. */
	private JsonObject add(Request r) {
		JsonObject resume = new JsonObject();
		JsonObject error = fill(resume, r);
		if (error != null) {
			return error;
		}
		resume.addProperty("id", store.nextId("resume"));
		resume.addProperty("hits", 0);
		resume.addProperty("addtime", RecruitOps.now());
		store.table("resume").add(resume);
		return status(1);
	}

	/** As add, for the resume id of the same user (-2 when it is not theirs, -3 when it is gone). */
	private JsonObject update(Request r) {
		JsonObject resume = store.find("resume", "id", r.get("id"));
		if (resume == null) {
			return status(-3);
		}
		if (!resume.get("uid").getAsString().equals(r.get("uid"))) {
			return status(-2);
		}
		JsonObject error = fill(resume, r);
		return error != null ? error : status(1);
	}

	private JsonObject fill(JsonObject resume, Request r) {
		if (!r.has("uid", "truename", "mobile", "resume_type", "resume_name")) {
			return status(-1);
		}
		if (store.user(r.get("uid")) == null) {
			return status(-2);
		}
		for (String f : FORM.split(" ")) {
			resume.addProperty(f, r.get(f) == null ? "" : r.get(f));
		}
		resume.addProperty("title", r.get("resume_name"));
		resume.addProperty("status", "1".equals(r.get("good_job")) ? 4 : 3);
		return null;
	}

	private JsonObject delete(Request r) {
		JsonObject resume = store.find("resume", "id", r.get("id"));
		if (resume == null) {
			return status(-1);
		}
		store.table("resume").remove(resume);
		return status(1);
	}

	private JsonObject myList(Request r) {
		JsonObject o = status(1);
		o.add("list", mine(store, r.text("uid")));
		return o;
	}

	/** The user's resumes as MyResumeItem rows. */
	static JsonArray mine(Store store, String uid) {
		JsonArray list = new JsonArray();
		for (JsonObject resume : store.table("resume")) {
			if (resume.get("uid").getAsString().equals(uid)) {
				JsonObject o = copy(resume, "id", "resume_name", "status", "good_job", "resume_status", "thumb", "addtime");
				o.addProperty("resume_type", className(store, resume));
				o.add("resume_thumb", resume.get("thumb"));
				o.add("resume_state_thumb", resume.get("thumb"));
				list.add(o);
			}
		}
		return list;
	}

	/**
	 * Public resumes, newest first: resume_type 998 all of them, 999 the headhunting ones (of the
	 * category good_resume_type when sent), else those of the category resume_type.
	 */
	private JsonObject allList(Request r) {
		String type = String.valueOf(r.get("resume_type")).trim();
		String good = r.text("good_resume_type");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject resume : store.table("resume")) {
			if (!"1".equals(resume.get("resume_status").getAsString())) {
				continue;
			}
			String cat = resume.get("resume_type").getAsString();
			boolean headhunt = "1".equals(resume.get("good_job").getAsString());
			if (ALL.equals(type) || (HEADHUNT.equals(type) ? headhunt && (good == null || good.trim().equals(cat)) : type.equals(cat))) {
				rows.add(0, item(resume, r.who));
			}
		}
		return RecruitOps.page(rows, r, "id", "resume_status", "age", "resume_name", "thumb", "address", "my_do",
				"job_money", "resume_type", "job_age", "tags", "good_job", "hits", "sex", "truename", "now_address",
				"resume_thumb", "addtime", "job_status", "uid", "Is_collect", "Status");
	}

	/** A resume as ResumeItem: texts for the codes; resume_type 999 marks a headhunting one. */
	private JsonObject item(JsonObject resume, String who) {
		JsonObject o = resume.deepCopy();
		if ("1".equals(resume.get("good_job").getAsString())) {
			o.addProperty("resume_type", HEADHUNT);
		}
		o.addProperty("sex", "1".equals(resume.get("sex").getAsString()) ? "男" : "女");
		o.addProperty("job_status", "1".equals(resume.get("job_status").getAsString()) ? "在职" : "离职");
		o.add("resume_thumb", resume.get("thumb"));
		o.add("Status", resume.get("status"));
		o.addProperty("Is_collect", collected(resume, who) ? 1 : 0);
		return o;
	}

	/** The resume (CheckResumeItem, texts for the codes) and its visitors; the viewer becomes one. -3 when it is gone. */
	private JsonObject getOne(Request r) {
		JsonObject resume = store.find("resume", "id", r.get("id"));
		if (resume == null) {
			return status(-3);
		}
		resume.addProperty("hits", resume.get("hits").getAsInt() + 1);
		String me = user(r);
		JsonArray visitors = new JsonArray();
		boolean seen = false;
		for (JsonObject v : store.table("resume_visitor")) {
			if (v.get("resume_id").equals(resume.get("id"))) {
				seen |= v.get("uid").getAsString().equals(me);
				visitors.add(copy(v, "uid", "avatarpic"));
			}
		}
		if (me != null && !seen) {
			JsonObject v = new JsonObject();
			v.add("resume_id", resume.get("id"));
			v.addProperty("uid", me);
			v.add("avatarpic", store.user(me).get("avatarpic"));
			store.table("resume_visitor").add(v);
			visitors.add(copy(v, "uid", "avatarpic"));
		}
		JsonObject item = copy(item(resume, r.who), "id", "uid", "truename", "sex", "age", "mobile", "thumb", "address",
				"now_address", "resume_name", "resume_type", "my_do", "job_age", "job_money", "job_status", "hits");
		item.addProperty("status", resume.get("status").getAsInt() == 4 ? "猎头高级人才" : "普通人才");
		item.addProperty("resume_type", className(store, resume));
		item.add("resume_type_id", resume.get("resume_type"));
		item.addProperty("good_job", "1".equals(resume.get("good_job").getAsString()) ? "同意" : "不同意");
		item.addProperty("resume_status", "1".equals(resume.get("resume_status").getAsString()) ? "公开" : "屏蔽");
		item.addProperty("is_collect", collected(resume, r.who) ? 1 : 0);
		JsonObject o = status(1);
		o.add("list", item);
		o.add("vistors", visitors);
		return o;
	}

	/**
	 * A request for a headhunting resume's contact, which 陶小二 answers in the chat: 1 with the
	 * service account (txeinfo when txe is "gettxeinfo"), -2 when the user asked before, -1 when the
	 * resume or the user is unknown.
	 */
	private JsonObject request(Request r) {
		JsonObject resume = store.find("resume", "id", r.get("resume_id"));
		if (resume == null || store.user(r.text("uid")) == null) {
			return status(-1);
		}
		for (JsonObject q : store.table("resume_request")) {
			if (q.get("uid").getAsString().equals(r.get("uid")) && q.get("resume_id").equals(resume.get("id"))) {
				return status(-2);
			}
		}
		JsonObject q = new JsonObject();
		q.addProperty("uid", r.get("uid"));
		q.add("resume_id", resume.get("id"));
		q.addProperty("addtime", RecruitOps.now());
		store.table("resume_request").add(q);
		JsonObject service = store.user(store.settings.get("service").getAsString());
		JsonObject o = status(1, service, "hxid");
		if ("gettxeinfo".equals(r.get("txe"))) {
			JsonObject info = copy(service, "vtruename", "hxid", "address", "avatarpic");
			info.add("passport", service.get("nickname"));
			o.add("txeinfo", info);
		}
		return o;
	}

	/** The user of the token collects the resume itid: 1, -2 when collected before, -1 otherwise. */
	private JsonObject collect(Request r) {
		JsonObject resume = store.find("resume", "id", r.get("itid"));
		String me = user(r);
		if (resume == null || me == null) {
			return status(-1);
		}
		if (collected(resume, r.who)) {
			return status(-2);
		}
		JsonObject c = new JsonObject();
		c.addProperty("id", store.nextId("resume_collect"));
		c.addProperty("username", me);
		c.add("itid", resume.get("id"));
		c.addProperty("addtime", RecruitOps.now());
		store.table("resume_collect").add(c);
		return status(1);
	}

	/** The user's collected resumes still there, newest first, as ResumeCollectListItem. */
	private JsonObject collectList(Request r) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject c : store.table("resume_collect")) {
			JsonObject resume = store.find("resume", "id", c.get("itid").getAsString());
			if (c.get("username").getAsString().equals(r.get("username")) && resume != null) {
				JsonObject o = copy(resume, "status", "resume_name", "address", "addtime", "job_age", "job_money");
				o.add("id", c.get("id"));
				o.add("itid", c.get("itid"));
				rows.add(0, o);
			}
		}
		return RecruitOps.page(rows, r, "id", "itid", "status", "resume_name", "address", "addtime", "job_age", "job_money");
	}

	private JsonObject collectDelete(Request r) {
		JsonObject c = store.find("resume_collect", "id", r.get("id"));
		if (c == null) {
			return status(-1);
		}
		store.table("resume_collect").remove(c);
		return status(1);
	}

	private boolean collected(JsonObject resume, String who) {
		for (JsonObject c : store.table("resume_collect")) {
			if (("user:" + c.get("username").getAsString()).equals(who) && c.get("itid").equals(resume.get("id"))) {
				return true;
			}
		}
		return false;
	}

	/** The username the request's token stands for, null for a device. */
	private static String user(Request r) {
		return r.who != null && r.who.startsWith("user:") ? r.who.substring("user:".length()) : null;
	}

	static String className(Store store, JsonObject resume) {
		JsonObject c = store.find("tpyclass", "id", resume.get("resume_type").getAsString());
		return c == null ? "" : c.get("name").getAsString();
	}
}
