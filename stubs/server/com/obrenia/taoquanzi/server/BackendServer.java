package com.obrenia.taoquanzi.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's own server (R.string.server = http://127.0.0.1:18080/api), which can't be
 * had. Every request is a form POST to /api with one field "data" (see Payload), multipart when the
 * app uploads files (stored, then served at /files/<name>; a Range "bytes=N-" or "bytes=N-M" is
 * answered with 206 and that part). The op inside data selects the answer; a token the server did
 * not issue gets status -99, and the op "get_token" (sent under the empty key) issues tokens. The
 * ops themselves live in area classes (Ops), registered in areas(). Run alone with main; tests and
 * the launcher call start() in-process.
 */
public class BackendServer {

	public static final int PORT = 18080;
	public static final String BASE = "http://127.0.0.1:" + PORT;

	private static BackendServer running;

	final Store store = new Store();
	private final List<Ops.Op> table = new ArrayList<Ops.Op>();
	private final Ops.Op handshake;
	private final Gson gson = new Gson();
	private HttpServer http;
	private VersionOps releases;

	private BackendServer() {
		handshake = new Ops.Op("", "get_token", new String[] { "username", "password", "machine" }, this::token);
		table.add(handshake);
		areas();
		// a longer op name first, so that an op whose name begins another's is not taken for it
		table.sort((a, b) -> (b.key + b.name).length() - (a.key + a.name).length());
	}

	/** One line per area class. */
	private void areas() {
		add(new StartOps(store));
		add(new AccountOps(store));
		add(new ContactOps(store));
		add(new ColumnOps(store));
		add(new DiscoverOps(store));
		add(releases = new VersionOps(store));
		add(new TradeOps(store));
		add(new FriendOps(store));
		add(new GroupOps(store));
		add(new MeOps(store));
		add(new ReleaseOps(store));
		add(new SearchOps(store));
		add(new RecruitOps(store));
		add(new ResumeOps(store));
	}

	private void add(Ops area) {
		table.addAll(area.ops);
	}

	/** Starts the server of this class loader unless it runs already. */
	public static synchronized void start() throws IOException {
		if (running != null) {
			return;
		}
		BackendServer s = new BackendServer();
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		s.http.createContext("/api", s::api);
		s.http.createContext("/files/", s::files);
		s.http.createContext("/provider/", new ProviderPages(s.store)::page);
		s.http.createContext("/admin/", s.releases::page);
		s.http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend");
			t.setDaemon(true);
			return t;
		}));
		s.http.start();
		running = s;
	}

	/** The last code the stand-in texted to the number (what its owner reads in the SMS), or null. */
	public static synchronized String sms(String mobile) {
		JsonObject row = running == null ? null : running.store.find("code", "mobile", mobile);
		return row == null ? null : row.get("vcode").getAsString();
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("Backend stand-in: " + BASE + "/api, files at " + Store.FILES + "<name>");
	}

	private JsonObject token(Ops.Request r) {
		String who;
		if (r.has("username", "password")) {
			JsonObject u = store.user(r.get("username"));
			if (u == null || !r.get("password").equals(u.get("password").getAsString())) {
				return Ops.status(-98);
			}
			who = "user:" + r.get("username");
		} else if (r.has("machine")) {
			who = "machine:" + r.get("machine");
		} else {
			return Ops.status(-1);
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		store.tokens.put(Ops.md5(token), who);
		JsonObject o = Ops.status(1);
		o.addProperty("token", token);
		return o;
	}

	/** The answer to one request: its data field and the files uploaded with it. */
	private JsonObject answer(String data, Map<String, Upload> uploads) {
		Payload p = Payload.read(data);
		if (p == null) {
			return Ops.status(-1);
		}
		for (Ops.Op op : table) {
			if (!p.text.contains(op.key + op.name)) {
				continue;
			}
			Map<String, String> params = p.split(op.key, op.name, op.params);
			if (params == null) {
				continue;
			}
			String who = op == handshake ? null : store.tokens.get(p.tokenMd5);
			if (op != handshake && who == null) {
				return Ops.status(-99);
			}
			Map<String, String> files = new HashMap<String, String>();
			for (Map.Entry<String, Upload> e : uploads.entrySet()) {
				files.put(e.getKey(), store.putFile(e.getValue().fileName, e.getValue().bytes));
			}
			JsonObject answer = op.handler.answer(new Ops.Request(who, params, files));
			if ("login".equals(op.name) && answer.get("status").getAsInt() == 1) {
				// from now on the token stands for the account that logged in with it
				store.tokens.put(p.tokenMd5, "user:" + params.get("username"));
			}
			return answer;
		}
		return Ops.status(-1);
	}

	private void api(HttpExchange ex) throws IOException {
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			Map<String, String> fields = new HashMap<String, String>();
			Map<String, Upload> uploads = new LinkedHashMap<String, Upload>();
			Matcher m = type == null ? null : Pattern.compile("boundary=([^;]+)").matcher(type);
			if (m != null && type.startsWith("multipart/form-data") && m.find()) {
				multipart(body, m.group(1).trim(), fields, uploads);
			} else {
				for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0) {
						fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
					}
				}
			}
			JsonObject answer;
			synchronized (store) {
				answer = answer(fields.get("data"), uploads);
			}
			send(ex, 200, "application/json; charset=UTF-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private void files(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/files/".length());
		byte[] bytes = store.file(name);
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher part = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range == null ? "" : range);
		if (bytes == null) {
			send(ex, 404, "text/plain", new byte[0]);
		} else if (part.matches()) {
			// one range, as a resumed download asks: 206 with that part, 416 past the end
			long from = Long.parseLong(part.group(1));
			long to = part.group(2).isEmpty() ? bytes.length - 1 : Math.min(Long.parseLong(part.group(2)), bytes.length - 1);
			if (from > to) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
				send(ex, 416, "text/plain", new byte[0]);
			} else {
				ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
				send(ex, 206, type(name), Arrays.copyOfRange(bytes, (int) from, (int) to + 1));
			}
		} else {
			send(ex, 200, type(name), bytes);
		}
	}

	private static String type(String name) {
		return name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
	}

	private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	static final class Upload {
		final String fileName;
		final byte[] bytes;

		Upload(String fileName, byte[] bytes) {
			this.fileName = fileName;
			this.bytes = bytes;
		}
	}

	/** Splits a multipart/form-data body into its text fields and its files. */
	private static void multipart(byte[] body, String boundary, Map<String, String> fields, Map<String, Upload> uploads) {
		byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] first = Arrays.copyOfRange(delim, 2, delim.length);
		int pos = indexOf(body, first, 0);
		int skip = first.length;
		while (pos >= 0) {
			int start = pos + skip;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2;
			int next = indexOf(body, delim, start);
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (next < 0 || headEnd < 0 || headEnd > next) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headEnd + 4, next);
			Matcher name = Pattern.compile("(?<![a-z])name=\"([^\"]*)\"").matcher(head);
			Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
			if (name.find()) {
				if (file.find()) {
					uploads.put(name.group(1), new Upload(file.group(1), content));
				} else {
					fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
				}
			}
			pos = next;
			skip = delim.length;
		}
	}

	private static int indexOf(byte[] in, byte[] what, int from) {
		outer: for (int i = from; i <= in.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (in[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
