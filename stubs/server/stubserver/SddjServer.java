/*
 * Replacement for the app's own server, which ServiceConfig names at a fixed address that can't be
 * had. It answers every call of shared/api.md from its state: that starts from seed.json beside
 * this file and changes in memory for the server's life. Pictures come from pictures/ beside it
 * and from the avatars uploaded. It listens on 127.0.0.1 at a free port; the app reaches it through
 * the JVM's HTTP proxy setting (http.proxyHost/http.proxyPort). The SMS gateway is a stand-in that
 * prints the number and the code and keeps them in the table "sms". Parameters come from the query
 * string and from a form body; the table "requests" keeps each request's URL as it came. Service
 * types, sexes and order states are the app's own ids.
 */
package stubserver;

import com.jalrifen.sddj.util.ServiceConfig;
import com.jalrifen.sddj.util.Util;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SddjServer {
	private static final String DIR = "stubs/server/";
	private static final String PICTURES = "/userfile/default/picture/";
	private static final String INTERFACE = "/sddjjk/interface.";
	private static final int PAGE = 10;

	private final HttpServer http;
	private final JSONObject db;
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private int created;

	public SddjServer() throws IOException, JSONException {
		db = new JSONObject(new String(Files.readAllBytes(new File(DIR + "seed.json").toPath()),
				StandardCharsets.UTF_8));
		db.put("coordinates", new JSONArray());
		db.put("complaints", new JSONArray());
		db.put("sms", new JSONArray());
		db.put("requests", new JSONArray());
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** One table of the state, such as "orders" or "coordinates". */
	public synchronized JSONArray table(String name) throws JSONException {
		return db.getJSONArray(name);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = null;
		String type = "application/json;charset=UTF-8";
		try {
			synchronized (this) {
				if (path.startsWith(PICTURES)) {
					body = picture(path.substring(PICTURES.length()));
					type = "image/png";
				} else if (path.startsWith(INTERFACE) && path.endsWith(".do")) {
					String name = path.substring(INTERFACE.length(), path.length() - 3);
					db.getJSONArray("requests").put(ex.getRequestURI().toString());
					Map<String, String> q = query(ex.getRequestURI().getRawQuery());
					String sent = ex.getRequestHeaders().getFirst("Content-Type");
					if (sent != null && sent.startsWith("application/x-www-form-urlencoded")) {
						q.putAll(query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
					}
					JSONObject answer = call(name, q, ex);
					body = answer == null ? null : answer.toString().getBytes(StandardCharsets.UTF_8);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
			ex.close();
			return;
		}
		if (body == null) {
			ex.sendResponseHeaders(404, -1);
		} else {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
		ex.close();
	}

	private byte[] picture(String name) throws IOException {
		if (uploads.containsKey(name)) {
			return uploads.get(name);
		}
		File file = new File(DIR + "pictures", name);
		boolean plain = !name.isEmpty() && !name.contains("/") && !name.contains("..");
		return plain && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				q.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			}
		}
		return q;
	}

	private JSONObject call(String name, Map<String, String> q, HttpExchange ex) throws Exception {
		JSONObject a = new JSONObject().put("resultcode", "1");
		JSONObject user = find("users", "user_id", q.get("userid"));
		switch (name) {
		case "getIndexEnum":
			return a.put("guanggao", db.getJSONArray("adverts")).put("gonggao", db.getString("notice"))
					.put("hotline", db.getString("hotline"));
		case "serviceDepList":
			return a.put("servicedeps", page(orgList(q, true), q))
					.put("pizhouarea", db.getJSONArray("areas"));
		case "allServiceDepList":
			return a.put("servicedeps", array(orgList(q, false)));
		case "oneServiceDep":
			return oneServiceDep(a, find("orgs", "dep_id", q.get("servicedepid")));
		case "serviceUserList":
			return a.put("serviceusers", page(personList(q), q));
		case "getServiceUserEnum":
			return a.put("serviceitem", choices(rows("serviceitems", "type", q.get("servicetype"))))
					.put("experience", choices(rows("experiences", null, null)));
		case "oneServiceUser":
			return oneServiceUser(a, find("persons", "serviceuser_id", q.get("serviceuserid")));
		case "getMorePl":
			boolean ofPerson = !empty(q.get("serviceuserid"));
			return a.put("plcontent", page(comments(ofPerson ? "person" : "org",
					q.get(ofPerson ? "serviceuserid" : "servicedepid")), q));
		case "submitOnlineUserCoordinates":
			db.getJSONArray("coordinates").put(new JSONObject(q));
			return a;
		case "submitServiceOrder":
			return submitOrder(a, user, q);
		case "userOrderList":
			return user == null ? code("0") : a.put("orderlist", page(orders(user), q));
		case "submitEvaluate":
			return evaluate(a, user, q);
		case "submitComplaint":
			JSONObject complained = ownOrder(user, q.get("orderid"), 4);
			if (complained == null) {
				return code("0");
			}
			db.getJSONArray("complaints").put(new JSONObject().put("orderid", q.get("orderid"))
					.put("content", q.get("content")));
			return a;
		case "cancelOrder":
			JSONObject cancelled = ownOrder(user, q.get("orderid"), 0);
			if (cancelled == null) {
				return code("0");
			}
			changeState(cancelled, 2, "您的订单已取消");
			return a;
		case "orderProcessList":
			return processList(a, user, find("orders", "orderid", q.get("serviceorderid")));
		case "getSendMessage":
			return user == null ? code("0") : a.put("message", page(messages(user), q));
		case "userLogin":
			JSONObject login = find("users", "user_username", q.get("username"));
			boolean right = login != null && login.getString("password").equals(q.get("password"));
			return right ? a.put("user", new JSONArray().put(userOut(login))) : code("0");
		case "userRegister":
			return register(a, q);
		case "registerAuthCode":
			if (find("users", "user_username", q.get("telephone")) != null) {
				return code("1");
			}
			return code(sms(q) ? "0" : "2");
		case "findPwdAuthCode":
			if (find("users", "user_username", q.get("telephone")) == null) {
				return code("2");
			}
			return code(sms(q) ? "0" : "1");
		case "findPwd":
			JSONObject forgot = find("users", "user_username", q.get("username"));
			if (forgot == null) {
				return code("0");
			}
			forgot.put("password", q.get("newpassword"));
			return a.put("userid", forgot.getString("user_id"));
		case "editPwd":
			if (user == null || !user.getString("password").equals(q.get("oldpassword"))) {
				return code("0");
			}
			user.put("password", q.get("newpassword"));
			return a;
		case "editUser":
			if (user == null) {
				return code("0");
			}
			int sex = indexOf(Util.sexid, q.get("usersex"));
			user.put("user_nicename", q.get("usernicename")).put("user_mobile", q.get("usertel"))
					.put("user_address", q.get("useraddress"))
					.put("user_sex", sex < 0 ? JSONObject.NULL : Util.sex[sex]);
			return a;
		case "editUserImages":
			byte[] image = part(ex, "userimages");
			if (user == null || image == null) {
				return code("0");
			}
			String file = user.getString("user_id") + "_" + (++created) + ".jpg";
			uploads.put(file, image);
			user.put("user_images", file);
			return a.put("user_images", file);
		default:
			return null;
		}
	}

	private static JSONObject code(String resultcode) throws JSONException {
		return new JSONObject().put("resultcode", resultcode);
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static int indexOf(String[] values, String value) {
		for (int i = 0; i < values.length; i++) {
			if (values[i].equals(value)) {
				return i;
			}
		}
		return -1;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** The rows of a table whose key equals value; all rows when key is null. */
	private List<JSONObject> rows(String table, String key, String value) throws JSONException {
		JSONArray arr = db.getJSONArray(table);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < arr.length(); i++) {
			JSONObject row = arr.getJSONObject(i);
			if (key == null || row.optString(key).equals(value)) {
				list.add(row);
			}
		}
		return list;
	}

	private JSONObject find(String table, String key, String value) throws JSONException {
		List<JSONObject> list = rows(table, key, value);
		return value == null || list.isEmpty() ? null : list.get(0);
	}

	private String name(String table, String key, String id, String field) throws JSONException {
		JSONObject row = find(table, key, id);
		return row == null ? "" : row.getString(field);
	}

	private static JSONObject pick(JSONObject src, String... keys) throws JSONException {
		JSONObject out = new JSONObject();
		for (String k : keys) {
			out.put(k, src.opt(k));
		}
		return out;
	}

	private static JSONArray array(List<JSONObject> list) {
		return new JSONArray(list);
	}

	/** Rows of the asked 1-based page, 10 a page; a page past the end is empty. */
	private static JSONArray page(List<JSONObject> list, Map<String, String> q) {
		int page = empty(q.get("page")) ? 1 : Integer.parseInt(q.get("page"));
		int from = Math.min(list.size(), (page - 1) * PAGE);
		return array(list.subList(from, Math.min(list.size(), from + PAGE)));
	}

	private static List<JSONObject> newestFirst(List<JSONObject> list) {
		Collections.reverse(list);
		return list;
	}

	/** Organizations with staff of the type (any type when none is given), filtered and sorted. */
	private List<JSONObject> orgList(Map<String, String> q, boolean filtered) throws JSONException {
		String type = q.get("servicetype");
		String area = filtered ? q.get("servicearea") : null;
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject org : rows("orgs", null, null)) {
			boolean staffed = false;
			for (JSONObject p : rows("persons", "org", org.getString("dep_id"))) {
				staffed |= empty(type) || p.getString("type").equals(type);
			}
			if (staffed && (empty(area) || org.getString("area").equals(area))) {
				list.add(pick(org, "dep_id", "dep_sname", "dep_renqi", "dep_fuwucishu",
						"dep_picturephone", "dep_bslat", "dep_bslng"));
			}
		}
		if (filtered) {
			Collections.sort(list, orgOrder(q));
		}
		return list;
	}

	private static Comparator<JSONObject> orgOrder(Map<String, String> q) {
		final String sort = String.valueOf(q.get("noopsyche"));
		final String lat = q.get("bslat"), lng = q.get("bslng");
		return new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				if (sort.equals("1")) {
					return Double.compare(b.optDouble("dep_renqi"), a.optDouble("dep_renqi"));
				} else if (sort.equals("2")) {
					return Integer.compare(b.optInt("dep_fuwucishu"), a.optInt("dep_fuwucishu"));
				} else if (sort.equals("0") && !empty(lat) && !empty(lng)) {
					return Double.compare(distance(a, lat, lng), distance(b, lat, lng));
				}
				return 0;
			}
		};
	}

	/** Degrees on a flat map, longitude scaled by the latitude; unknown places come last. */
	private static double distance(JSONObject org, String lat, String lng) {
		if (empty(org.optString("dep_bslat")) || empty(org.optString("dep_bslng"))) {
			return Double.MAX_VALUE;
		}
		double y = Double.parseDouble(lat), x = Double.parseDouble(lng);
		double dy = org.optDouble("dep_bslat") - y;
		double dx = (org.optDouble("dep_bslng") - x) * Math.cos(Math.toRadians(y));
		return dx * dx + dy * dy;
	}

	private JSONObject oneServiceDep(JSONObject a, JSONObject org) throws JSONException {
		if (org == null) {
			return code("0");
		}
		JSONArray types = new JSONArray();
		for (int i = 0; i < Util.items.length; i++) {
			int total = 0;
			for (JSONObject p : rows("persons", "org", org.getString("dep_id"))) {
				total += p.getString("type").equals(Util.itemsId[i]) ? 1 : 0;
			}
			types.put(new JSONObject().put("ht_sname", Util.items[i]).put("ht_total", total));
		}
		List<JSONObject> comments = comments("org", org.getString("dep_id"));
		return a.put("servicedep", new JSONArray().put(pick(org, "dep_sname", "dep_renqi",
				"dep_address", "dep_smemophone", "dep_fuwucishu", "dep_picturephone")))
				.put("servicetype", types).put("plamount", "" + comments.size())
				.put("plcontent", page(comments, new HashMap<String, String>()));
	}

	private List<JSONObject> personList(Map<String, String> q) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		String age = String.valueOf(q.get("age"));
		int from = "bcde".indexOf(age) < 0 || age.length() != 1 ? -1 : 20 + 10 * "bcde".indexOf(age);
		for (JSONObject p : rows("persons", "org", q.get("servicedepid"))) {
			int years = p.getInt("serviceuser_age");
			if (p.getString("type").equals(q.get("servicetype"))
					&& (empty(q.get("serviceitem")) || p.getString("item").equals(q.get("serviceitem")))
					&& (empty(q.get("experience")) || p.getString("experience").equals(q.get("experience")))
					&& (from < 0 || years >= from && years < from + 10)) {
				list.add(pick(p, "serviceuser_id", "serviceuser_sname", "serviceuser_photophone",
						"serviceuser_fuwucishu", "serviceuser_manyidu").put("serviceuser_iddep",
						name("orgs", "dep_id", p.getString("org"), "dep_sname")));
			}
		}
		return list;
	}

	/** The filter choices, "全部" (no filter) first. */
	private static JSONArray choices(List<JSONObject> list) throws JSONException {
		JSONArray out = new JSONArray().put(new JSONObject().put("id", "").put("sname", "全部"));
		for (JSONObject o : list) {
			out.put(pick(o, "id", "sname"));
		}
		return out;
	}

	private JSONObject oneServiceUser(JSONObject a, JSONObject p) throws JSONException {
		if (p == null) {
			return code("0");
		}
		List<JSONObject> comments = comments("person", p.getString("serviceuser_id"));
		String area = find("orgs", "dep_id", p.getString("org")).getString("area");
		JSONObject info = pick(p, "serviceuser_sname", "serviceuser_age", "serviceuser_provinceid",
				"serviceuser_nation", "serviceuser_studylevel", "serviceuser_manyidu",
				"serviceuser_salary2", "serviceuser_certificate", "serviceuser_photophone")
				.put("serviceuser_experience", name("experiences", "id", p.getString("experience"), "sname"))
				.put("serviceuser_serviceitem", name("serviceitems", "id", p.getString("item"), "sname"))
				.put("serviceuser_servicearea", name("areas", "area_id", area, "area_sname"));
		return a.put("serviceuser", new JSONArray().put(info)).put("plamount", "" + comments.size())
				.put("plcontent", page(comments, new HashMap<String, String>()));
	}

	private List<JSONObject> comments(String key, String id) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject c : rows("comments", key, id)) {
			list.add(pick(c, "evaluate_id", "evaluate_user", "evaluate_usersex", "evaluate_scoring",
					"evaluate_adddate", "evaluate_photophone", "evaluate_content"));
		}
		return newestFirst(list);
	}

	private JSONObject submitOrder(JSONObject a, JSONObject user, Map<String, String> q)
			throws JSONException {
		String type = q.get("servicetype");
		if (user == null || Util.getServiceName(type).isEmpty()) {
			return code("0");
		}
		JSONArray orders = db.getJSONArray("orders");
		String id = new SimpleDateFormat("yyyyMMdd").format(new Date())
				+ String.format("%05d", orders.length() + 1);
		JSONObject order = new JSONObject().put("orderid", id).put("user", user.getString("user_id"))
				.put("servicetype", type).put("yyname", q.get("username")).put("usersex", q.get("usersex"))
				.put("usertel", q.get("usertel")).put("useraddress", q.get("useraddress"))
				.put("ordertime", now()).put("org", "").put("person", "").put("iscomment", 0)
				.put("manyidu", 0);
		orders.put(order);
		changeState(order, 0, "您已成功预约了" + Util.getServiceName(type) + "服务");
		return a;
	}

	/** A new state of an order, with its process entry and a message to its user. */
	private void changeState(JSONObject order, int state, String message) throws JSONException {
		order.put("state", state);
		db.getJSONArray("process").put(new JSONObject().put("order", order.getString("orderid"))
				.put("state", state).put("created", now()));
		db.getJSONArray("messages").put(new JSONObject().put("user", order.getString("user"))
				.put("created", now()).put("content", message));
	}

	/** The user's order in one of the states, or null. */
	private JSONObject ownOrder(JSONObject user, String orderid, int... states) throws JSONException {
		JSONObject order = find("orders", "orderid", orderid);
		if (user == null || order == null || !order.getString("user").equals(user.getString("user_id"))) {
			return null;
		}
		for (int s : states) {
			if (order.getInt("state") == s) {
				return order;
			}
		}
		return null;
	}

	private List<JSONObject> orders(JSONObject user) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject o : rows("orders", "user", user.getString("user_id"))) {
			int state = o.getInt("state");
			list.add(pick(o, "orderid", "yyname", "ordertime", "iscomment", "manyidu")
					.put("servicetype", Util.getServiceName(o.getString("servicetype")))
					.put("servicedepid", o.getString("org"))
					.put("servicedepname", name("orgs", "dep_id", o.getString("org"), "dep_sname"))
					.put("serviceuserid", o.getString("person"))
					.put("serviceusername", name("persons", "serviceuser_id", o.getString("person"),
							"serviceuser_sname"))
					.put("idflag", ServiceConfig.TAGID[state]).put("flag", ServiceConfig.TAGNAME[state]));
		}
		return newestFirst(list);
	}

	/** A rating becomes a comment, and the person's and organization's averages follow it. */
	private JSONObject evaluate(JSONObject a, JSONObject user, Map<String, String> q)
			throws JSONException {
		JSONObject order = ownOrder(user, q.get("orderid"), 4, 5);
		if (order == null || order.getInt("iscomment") != 1) {
			return code("0");
		}
		double score = Double.parseDouble(q.get("scoring"));
		average(find("persons", "serviceuser_id", order.getString("person")), "serviceuser_manyidu",
				rows("comments", "person", order.getString("person")).size(), score);
		average(find("orgs", "dep_id", order.getString("org")), "dep_renqi",
				rows("comments", "org", order.getString("org")).size(), score);
		JSONArray comments = db.getJSONArray("comments");
		comments.put(new JSONObject().put("evaluate_id", "c" + (comments.length() + 1))
				.put("person", order.getString("person")).put("org", order.getString("org"))
				.put("evaluate_user", user.isNull("user_nicename") ? user.getString("user_username")
						: user.getString("user_nicename"))
				.put("evaluate_usersex", user.isNull("user_sex") ? "" : user.getString("user_sex"))
				.put("evaluate_scoring", score).put("evaluate_adddate", now())
				.put("evaluate_photophone", user.isNull("user_images") ? "" : user.getString("user_images"))
				.put("evaluate_content", q.get("content")));
		order.put("iscomment", 0).put("manyidu", score);
		return a;
	}

	private static void average(JSONObject row, String key, int count, double score)
			throws JSONException {
		if (row != null) {
			row.put(key, (row.getDouble(key) * count + score) / (count + 1));
		}
	}

	private JSONObject processList(JSONObject a, JSONObject user, JSONObject order)
			throws JSONException {
		if (order == null || user == null || !order.getString("user").equals(user.getString("user_id"))) {
			return code("0");
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject p : rows("process", "order", order.getString("orderid"))) {
			list.add(new JSONObject().put("created", p.getString("created"))
					.put("idstatus", ServiceConfig.TAGID[p.getInt("state")])
					.put("servicetype", Util.getServiceName(order.getString("servicetype")))
					.put("depname", name("orgs", "dep_id", order.getString("org"), "dep_sname"))
					.put("servicename", name("persons", "serviceuser_id", order.getString("person"),
							"serviceuser_sname")));
		}
		return a.put("orderprocesslist", array(newestFirst(list)));
	}

	private List<JSONObject> messages(JSONObject user) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject m : rows("messages", "user", user.getString("user_id"))) {
			list.add(pick(m, "created", "content"));
		}
		return newestFirst(list);
	}

	private static JSONObject userOut(JSONObject u) throws JSONException {
		return pick(u, "user_id", "user_username", "user_mobile", "user_nicename", "user_images",
				"user_sex", "user_address");
	}

	private JSONObject register(JSONObject a, Map<String, String> q) throws JSONException {
		String username = q.get("username");
		if (empty(username) || find("users", "user_username", username) != null) {
			return code("0");
		}
		JSONArray users = db.getJSONArray("users");
		JSONObject u = new JSONObject().put("user_id", "u" + (users.length() + 1))
				.put("user_username", username).put("password", q.get("password"))
				.put("user_mobile", username)
				.put("user_nicename", empty(q.get("nicename")) ? JSONObject.NULL : q.get("nicename"))
				.put("user_images", JSONObject.NULL).put("user_sex", JSONObject.NULL)
				.put("user_address", JSONObject.NULL);
		users.put(u);
		return a.put("user", userOut(u));
	}

	/** The SMS gateway stand-in: prints the number and the code; false when either is missing. */
	private boolean sms(Map<String, String> q) throws JSONException {
		if (empty(q.get("telephone")) || empty(q.get("checknum"))) {
			return false;
		}
		System.out.println("SMS to " + q.get("telephone") + ": code " + q.get("checknum"));
		db.getJSONArray("sms").put(new JSONObject(q));
		return true;
	}

	/** The bytes of one multipart/form-data body part, or null. */
	private static byte[] part(HttpExchange ex, String name) throws IOException {
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		int b = type.indexOf("boundary=");
		if (b < 0) {
			return null;
		}
		String boundary = "--" + type.substring(b + 9);
		byte[] body = ex.getRequestBody().readAllBytes();
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int header = text.indexOf("name=\"" + name + "\"");
		int start = header < 0 ? -1 : text.indexOf("\r\n\r\n", header);
		int end = start < 0 ? -1 : text.indexOf("\r\n" + boundary, start);
		if (end < 0) {
			return null;
		}
		byte[] out = new byte[end - start - 4];
		System.arraycopy(body, start + 4, out, 0, out.length);
		return out;
	}
}
