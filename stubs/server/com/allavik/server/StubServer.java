// The stand-in for the app's own backend, for the tests and the start: the app reaches it as its HTTP proxy, so it answers
// every host, on the path's last segment, from state in memory seeded from seed.json, and serves files under files/ and uploads.
package com.allavik.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
	/** Base of every file URL the replies name; its path is looked up under files/ (or upload/ for uploads). */
	public static final String FILES = "http://files.example/";
	public static final String VISITOR = "guanzhong", EXHIBITOR = "zhanshang";
	static final String[] PROFILE = { "username", "userphone", "usermail", "cpname", "cpname_en", "userposition",
			"usercountry", "usercity", "usersex", "useradress", "userfax", "usergh", "head_img" };

	// The state, as seeded from seed.json and changed by the requests (records keep the seed's keys).
	public final Map<String, String> versions = new LinkedHashMap<>();
	public final List<JSONObject> halls = new ArrayList<>();
	public final List<JSONObject> categories = new ArrayList<>();
	public final List<JSONObject> countries = new ArrayList<>();
	public final Map<Integer, JSONObject> exhibitors = new LinkedHashMap<>();   // by ExhibitorID
	public final Map<Integer, JSONObject> products = new LinkedHashMap<>();     // by goods_id
	public final List<JSONObject> news = new ArrayList<>();
	public final List<JSONObject> maps = new ArrayList<>();
	public final List<JSONObject> intro = new ArrayList<>();
	public final Map<Integer, JSONObject> accounts = new LinkedHashMap<>();     // by userid
	public final Map<Integer, JSONObject> appointments = new LinkedHashMap<>(); // by orderid
	public final List<JSONObject> views = new ArrayList<>();
	public final List<JSONObject> feedback = new ArrayList<>();
	public final Map<Integer, Set<Integer>> favouriteExhibitors = new HashMap<>(); // userid -> ExhibitorIDs
	public final Map<Integer, Set<Integer>> favouriteProducts = new HashMap<>();   // userid -> goods_ids
	/** The last code "sent" to each phone number or mail address. */
	public final Map<String, String> codes = new HashMap<>();
	/** Uploaded files by name, served at FILES + "upload/" + name. */
	public final Map<String, byte[]> uploads = new LinkedHashMap<>();

	interface Handler {
		JSONObject handle(Req r) throws Exception;
	}

	final Map<String, Handler> routes = new HashMap<>();
	private final Random random = new Random();
	private HttpServer http;
	private ExecutorService pool;

	private StubServer() throws IOException, JSONException {
		byte[] seed = resource("/seed.json");
		if (seed == null) {
			throw new IOException("seed.json is not on the classpath");
		}
		seed(new JSONObject(new String(seed, StandardCharsets.UTF_8)));
		routes.put("index_version", this::indexVersion);
		routes.put("goods_index_list", this::goodsIndexList);
		routes.put("map_mtypelist", this::mapMtypelist);
		routes.put("msg_getmsginfo", this::msgGetmsginfo);
		routes.put("phonelogin", this::phonelogin);
		routes.put("exhibitorlogin", this::exhibitorlogin);
		routes.put("userinfoget", this::userinfoget);
		routes.put("newslist", this::newslist);
		routes.put("modellist", this::modellist);
		Accounts.register(this);
		Trade.register(this);
		Catalogue.register(this);
		Meetings.register(this);
		FairInfo.register(this);
		Favourites.register(this);
	}

	/** Starts a server on 127.0.0.1 at the port (0 = a free one). */
	public static StubServer start(int port) {
		try {
			StubServer s = new StubServer();
			s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			s.pool = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			});
			s.http.setExecutor(s.pool);
			s.http.createContext("/", s::serve);
			s.http.start();
			System.out.println("[stub] listening on 127.0.0.1:" + s.port());
			return s;
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("the stub server could not start", e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	// ---- endpoints: one method each, registered in the constructor under the path's last segment ----

	private JSONObject indexVersion(Req r) throws JSONException {
		JSONObject o = new JSONObject();
		for (Map.Entry<String, String> e : versions.entrySet()) {
			o.put(e.getKey(), e.getValue());
		}
		return o;
	}

	private JSONObject goodsIndexList(Req r) throws JSONException {
		return ok().put("exlist", new JSONArray(categories));
	}

	private JSONObject mapMtypelist(Req r) throws JSONException {
		if (r.i("userid", -1) != -1 && user(r) == null) {
			return denied(r);
		}
		JSONArray list = new JSONArray();
		for (JSONObject m : maps) {
			if (r.p("mtype").isEmpty() || r.p("mtype").equals(m.optString("mtype"))) {
				list.put(m);
			}
		}
		return ok().put("total", list.length()).put("list", list);
	}

	/** Exhibitor: meeting requests not yet answered; visitor: answers not yet seen. */
	private JSONObject msgGetmsginfo(Req r) throws JSONException {
		JSONObject u = user(r);
		if (u == null) {
			return denied(r);
		}
		int n = 0;
		for (JSONObject a : appointments.values()) {
			if (EXHIBITOR.equals(u.optString("role"))
					? a.optInt("exhibitorid") == u.optInt("exhibitorid") && a.optInt("accept") == 0
					: a.optInt("visitorid") == u.optInt("userid") && a.optInt("accept") != 0 && !a.optBoolean("seen")) {
				n++;
			}
		}
		return n > 0 ? ok().put("value", 1).put("value2", String.valueOf(n)) : ok().put("value", 2);
	}

	/** Visitor login by phone (+ area code in country, e.g. "+86") or mail address, as Accounts.find matches them. */
	private JSONObject phonelogin(Req r) throws JSONException {
		String who = r.p("user_phone");
		JSONObject a = who.isEmpty() ? null : Accounts.find(this, who, r.p("country").replace("+", "").trim());
		if (a != null && VISITOR.equals(a.optString("role")) && a.optString("passwd").equals(r.p("passwd"))) {
			return loggedIn(a);
		}
		return reply(104, t(r, "账号或密码错误", "Wrong account or password"));
	}

	private JSONObject exhibitorlogin(Req r) throws JSONException {
		for (JSONObject a : accounts.values()) {
			if (!r.p("user_name").isEmpty() && r.p("user_name").equals(a.optString("loginname"))
					&& EXHIBITOR.equals(a.optString("role")) && a.optString("passwd").equals(r.p("passwd"))) {
				return loggedIn(a);
			}
		}
		return reply(104, t(r, "账号或密码错误", "Wrong account or password"));
	}

	private JSONObject userinfoget(Req r) throws JSONException {
		JSONObject u = user(r);
		if (u == null) {
			return denied(r);
		}
		JSONObject o = ok();
		for (String k : PROFILE) { // the app URL-decodes (Tools.fromUTF8) all but userphone and head_img
			o.put(k, k.equals("userphone") || k.equals("head_img") ? u.optString(k) : encode(u.optString(k)));
		}
		return o;
	}

	/** News of one newstype, newest first, paged by nstart/ntotal; code 111 when there is no more. */
	private JSONObject newslist(Req r) throws JSONException {
		List<JSONObject> all = new ArrayList<>();
		for (JSONObject n : news) {
			if (r.p("newstype").equals(n.optString("newstype"))) {
				all.add(n);
			}
		}
		JSONArray list = new JSONArray(slice(r, all));
		if (list.length() == 0) {
			return reply(111, t(r, "没有更多数据", "No more news"));
		}
		return ok().put("total", list.length()).put("list", list);
	}

	/** The intro screen: the carousel (model_type 1) and the rows, in the request's language. */
	private JSONObject modellist(Req r) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject m : intro) {
			if (m.getInt("model_type") == 1) {
				list.put(new JSONObject(m, new String[] { "model_type", "photo_arr" }));
			} else {
				list.put(new JSONObject().put("model_id", m.getInt("model_id")).put("model_type", m.getInt("model_type"))
						.put("mode_title", m.optString(r.zh() ? "title_cn" : "title_en"))
						.put("mode_content", m.optString(r.zh() ? "content_cn" : "content_en"))
						.put("mode_address", m.optString("mode_address")));
			}
		}
		return ok().put("list", list);
	}

	// ---- helpers for the endpoints ----

	static JSONObject reply(int code, String msg) throws JSONException {
		return new JSONObject().put("code", code).put("msg", msg);
	}

	static JSONObject ok() throws JSONException {
		return reply(200, "ok");
	}

	static JSONObject denied(Req r) throws JSONException {
		return reply(109, t(r, "用户名或密码错误", "Wrong userid or password"));
	}

	static String t(Req r, String zh, String en) {
		return r.zh() ? zh : en;
	}

	/** The account whose userid and password the request carries, or null. */
	JSONObject user(Req r) {
		JSONObject a = accounts.get(r.i("userid", -1));
		return a != null && a.optString("passwd").equals(r.p("passwd")) ? a : null;
	}

	static JSONObject loggedIn(JSONObject a) throws JSONException {
		return ok().put("userid", a.getInt("userid")).put("username", encode(a.optString("username")))
				.put("cpname", encode(a.optString("cpname"))).put("head_img", a.optString("head_img"));
	}

	/** Keeps a new code for a phone number or mail address and prints it, since nothing can be texted or mailed. */
	void sendCode(String to) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(to, code);
		System.out.println("CODE for " + to + ": " + code);
	}

	/** The exhibitor that a record (product, request) names by exhibitorid, or an empty one. */
	JSONObject exhibitor(JSONObject o) {
		JSONObject e = exhibitors.get(o.optInt("exhibitorid"));
		return e == null ? new JSONObject() : e;
	}

	/** The account of an exhibitor, or an empty one when it has none. */
	JSONObject exhibitorAccount(int exhibitorid) {
		for (JSONObject a : accounts.values()) {
			if (a.optInt("exhibitorid", -1) == exhibitorid) {
				return a;
			}
		}
		return new JSONObject();
	}

	/** The orderid of the visitor's request to the exhibitor that still stands (waiting or accepted), or 0. */
	int standing(int visitor, int exhibitor) throws JSONException {
		int orderid = 0;
		for (JSONObject a : appointments.values()) {
			// a refused or overdue request leaves the visitor free to ask again
			if (a.optInt("visitorid") == visitor && a.optInt("exhibitorid") == exhibitor && a.optInt("accept") <= 1) {
				orderid = a.getInt("orderid");
			}
		}
		return orderid;
	}

	/** The page of a list that nstart and ntotal ask for (empty past its end). */
	static <T> List<T> slice(Req r, List<T> all) {
		int start = Math.max(0, r.i("nstart", 0)), end = Math.min(all.size(), start + r.i("ntotal", 5));
		return start >= end ? new ArrayList<>() : all.subList(start, end);
	}

	// ---- seed ----

	private void seed(JSONObject s) throws JSONException {
		JSONObject v = s.getJSONObject("versions");
		for (Iterator<String> it = v.keys(); it.hasNext();) {
			String k = it.next();
			versions.put(k, v.getString(k));
		}
		addAll(s.getJSONArray("halls"), halls);
		addAll(s.getJSONArray("categories"), categories);
		addAll(s.getJSONArray("countries"), countries);
		addAll(s.getJSONArray("news"), news);
		addAll(s.getJSONArray("maps"), maps);
		addAll(s.getJSONArray("intro"), intro);
		addAll(s.getJSONArray("views"), views);
		index(s.getJSONArray("exhibitors"), "ExhibitorID", exhibitors);
		index(s.getJSONArray("products"), "goods_id", products);
		index(s.getJSONArray("accounts"), "userid", accounts);
		index(s.getJSONArray("appointments"), "orderid", appointments);
		JSONArray f = s.getJSONArray("favourites");
		for (int i = 0; i < f.length(); i++) {
			JSONObject o = f.getJSONObject(i);
			favouriteExhibitors.computeIfAbsent(o.getInt("userid"), k -> new LinkedHashSet<>()).add(o.getInt("exhibitorid"));
		}
	}

	private static void addAll(JSONArray a, List<JSONObject> to) throws JSONException {
		for (int i = 0; i < a.length(); i++) {
			to.add(a.getJSONObject(i));
		}
	}

	private static void index(JSONArray a, String key, Map<Integer, JSONObject> to) throws JSONException {
		for (int i = 0; i < a.length(); i++) {
			to.put(a.getJSONObject(i).getInt(key), a.getJSONObject(i));
		}
	}

	// ---- HTTP ----

	/** One request: its path, the path's last segment, its parameters (query, form or multipart) and uploaded files' URLs. */
	static class Req {
		final String path, name;
		final Map<String, String> params = new LinkedHashMap<>();
		final List<String> files = new ArrayList<>();

		Req(String path) {
			this.path = path;
			this.name = path.substring(path.lastIndexOf('/') + 1);
		}

		String p(String k) {
			String v = params.get(k);
			return v == null ? "" : v;
		}

		int i(String k, int def) {
			try {
				return Integer.parseInt(p(k).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}

		boolean zh() {
			return "zh".equals(p("lang"));
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			Req r = parse(ex);
			Handler h = routes.get(r.name);
			if (h != null) {
				System.out.println("[stub] " + r.path + " " + r.params + (r.files.isEmpty() ? "" : " files " + r.files));
				JSONObject reply;
				synchronized (this) {
					// a request still waiting when its time has passed is past (3), for every route that reads requests
					long now = System.currentTimeMillis() / 1000;
					for (JSONObject a : appointments.values()) {
						if (a.optInt("accept") == 0 && a.optLong("order_time") < now) {
							a.put("accept", 3);
						}
					}
					reply = h.handle(r);
				}
				send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
			} else {
				byte[] body = file(r.path);
				System.out.println("[stub] " + ex.getRequestMethod() + " " + r.path + (body == null ? " (not found)" : ""));
				if (body == null) {
					send(ex, 404, "text/plain", ("not found: " + r.path).getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, contentType(r.path), body);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private Req parse(HttpExchange ex) throws IOException {
		Req r = new Req(ex.getRequestURI().getPath());
		form(ex.getRequestURI().getRawQuery(), r);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Matcher b = type == null ? null : Pattern.compile("(?i)multipart/form-data.*boundary=\"?([^\";]+)").matcher(type);
		if (b != null && b.find()) {
			multipart(body, b.group(1), r);
		} else {
			form(new String(body, StandardCharsets.UTF_8), r);
		}
		return r;
	}

	private static void form(String s, Req r) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				r.params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
			}
		}
	}

	/** Text parts become parameters as sent (the endpoints decode the ones the app URL-encodes); file parts are kept in uploads. */
	private void multipart(byte[] body, String boundary, Req r) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length + 2;
			int next = indexOf(body, delim, start);
			int headEnd = indexOf(body, blank, start);
			if (next < 0 || headEnd < 0 || headEnd > next) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
			String name = attr(head, "name"), fileName = attr(head, "filename");
			if (fileName == null) {
				r.params.put(name, new String(data, StandardCharsets.UTF_8));
			} else if (data.length > 0) {
				String saved;
				synchronized (this) {
					saved = "u" + (uploads.size() + 1) + "_" + fileName.replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_");
					uploads.put(saved, data);
				}
				r.files.add(FILES + "upload/" + saved);
			}
			pos = next;
		}
	}

	private static String attr(String head, String key) {
		Matcher m = Pattern.compile(";\\s*" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private byte[] file(String path) throws IOException {
		if (path.startsWith("/upload/")) {
			synchronized (this) {
				return uploads.get(path.substring("/upload/".length()));
			}
		}
		return path.contains("..") || !path.matches(".*/[^/]+\\.[^/]+") ? null : resource("/files" + path);
	}

	private static byte[] resource(String name) throws IOException {
		try (InputStream in = StubServer.class.getResourceAsStream(name)) {
			return in == null ? null : in.readAllBytes();
		}
	}

	private static String contentType(String path) {
		String p = path.toLowerCase();
		return p.endsWith(".html") ? "text/html; charset=utf-8" : p.endsWith(".png") ? "image/png"
				: p.endsWith(".jpg") || p.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
