package com.obrenia.taoquanzi.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's server (part of BackendServer): its in-memory data. Tables of JSON rows
 * (field names as the app's JSON has them), running ids, the files it stores, the tokens it issued,
 * and its settings: the service account (陶小二), the welcome text and the splash picture.
 */
public class Store {

	/** where stored files are served */
	public static final String FILES = BackendServer.BASE + "/files/";
	/** the area table that the app ships; the server reads the same one to name an area id */
	static final String AREAS = "src/main/assets/b2b_area.json";

	private final Map<String, List<JsonObject>> tables = new HashMap<String, List<JsonObject>>();
	private final Map<String, Integer> ids = new HashMap<String, Integer>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** md5 of each token issued → who asked for it */
	final Map<String, String> tokens = new HashMap<String, String>();
	final JsonObject settings = new JsonObject();
	private Map<Integer, JsonObject> areas;

	Store() {
		JsonObject service = newUser("taoxiaoer");
		service.addProperty("nickname", "陶小二");
		service.addProperty("truename", "陶小二");
		// the app knows the service account by this hxid (R.string.tcq_hxid)
		service.addProperty("hxid", "xiaotaoquan");
		settings.addProperty("service", "taoxiaoer");
		settings.addProperty("welcome", "欢迎来到陶朋友！有什么问题都可以问我。");
		settings.addProperty("startpic", putFile("start.png", picture(new Color(0x3A7CA5))));
		settings.addProperty("startpic_time", System.currentTimeMillis() / 1000 * 1000);
	}

	public synchronized List<JsonObject> table(String name) {
		List<JsonObject> rows = tables.get(name);
		if (rows == null) {
			rows = new ArrayList<JsonObject>();
			tables.put(name, rows);
		}
		return rows;
	}

	/** The first row of the table whose field has the value as text, or null. */
	public synchronized JsonObject find(String table, String field, String value) {
		for (JsonObject row : table(table)) {
			JsonElement e = row.get(field);
			if (value != null && e != null && !e.isJsonNull() && value.equals(e.getAsString())) {
				return row;
			}
		}
		return null;
	}

	public synchronized int nextId(String table) {
		Integer id = ids.get(table);
		id = id == null ? 1 : id + 1;
		ids.put(table, id);
		return id;
	}

	public JsonObject user(String username) {
		return find("user", "username", username);
	}

	/** An account's new username (its phone number): every field in every table that holds the old one. */
	public synchronized void rename(String from, String to) {
		for (List<JsonObject> rows : tables.values()) {
			for (JsonObject row : rows) {
				for (String f : new ArrayList<String>(row.keySet())) {
					JsonElement e = row.get(f);
					if (e.isJsonPrimitive() && from.equals(e.getAsString())) {
						row.addProperty(f, to);
					}
				}
			}
		}
		tokens.replaceAll((token, who) -> who.equals("user:" + from) ? "user:" + to : who);
	}

	/** A new account row: every field the app reads is there, strings empty. */
	public synchronized JsonObject newUser(String username) {
		JsonObject u = new JsonObject();
		u.addProperty("userid", nextId("user"));
		u.addProperty("username", username);
		for (String f : new String[] { "mobile", "password", "nickname", "truename", "company", "address",
				"identity", "avatarpic", "hxid", "j_id", "bcard" }) {
			u.addProperty(f, "");
		}
		u.addProperty("areaid", 0);
		u.addProperty("vtruename", 0);
		table("user").add(u);
		return u;
	}

	/** Keeps the bytes and returns the URL they are served at. */
	public synchronized String putFile(String fileName, byte[] bytes) {
		int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
		String name = "f" + nextId("file") + (dot >= 0 ? fileName.substring(dot).toLowerCase() : "");
		files.put(name, bytes);
		return FILES + name;
	}

	public synchronized byte[] file(String name) {
		return files.get(name);
	}

	/** The area's name as the app shows it (province + city), "" when the id is unknown. */
	public synchronized String area(int aid) {
		if (areas == null) {
			areas = new HashMap<Integer, JsonObject>();
			Path p = Paths.get(AREAS);
			if (Files.exists(p)) {
				try (Reader r = Files.newBufferedReader(p, StandardCharsets.UTF_8)) {
					JsonArray list = JsonParser.parseReader(r).getAsJsonObject().getAsJsonArray("area");
					for (JsonElement e : list) {
						areas.put(e.getAsJsonObject().get("areaid").getAsInt(), e.getAsJsonObject());
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		JsonObject a = areas.get(aid);
		if (a == null) {
			return "";
		}
		JsonObject parent = areas.get(a.get("parentid").getAsInt());
		return (parent == null ? "" : parent.get("areaname").getAsString()) + a.get("areaname").getAsString();
	}

	/** A plain one-colour PNG. */
	static byte[] picture(Color color) {
		BufferedImage img = new BufferedImage(240, 400, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
