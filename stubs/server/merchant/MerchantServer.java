// Stands in for the app's merchant (business) server, which can't be had here: it serves every
// path the app calls from its own state, loaded from a seed file and changed by the calls.
package merchant;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** The merchant server on 127.0.0.1; tests read and change {@link #state}. */
public class MerchantServer {

	/**
	 * Rows per page for page() and pageInfo(): page 3 covers rows 20 to 29, and 25 rows make 3
	 * pages.
	 */
	private static final int ROWS = 10;
	/**
	 * A request to any of these paths gets code 2001 unless its token parameter is a key of
	 * state.tokens, which only /admin/login adds; the other paths answer without a token.
	 */
	private static final Set<String> WITH_TOKEN = new HashSet<String>(Arrays.asList("/admin/site",
			"/admin/finance", "/active/checkcmt", "/active/merchant", "/active/signs", "/active/select",
			"/active/materiallist", "/active/materialover", "/active/assignlist", "/active/assign",
			"/active/assignover", "/active/cmtlist", "/active/comment", "/feedback/complaint",
			"/feedback/send", "/sms/notice", "/sms/mark", "/user/info"));
	/**
	 * Used both to read the seed and to turn rows into replies, so the field names of the nested
	 * classes are the JSON keys on both sides.
	 */
	private static final Gson GSON = new Gson();

	/**
	 * Public so tests can read and change it; serve runs each answer while holding this object's
	 * lock, so one request never sees another half done.
	 */
	public final State state;
	private final HttpServer server;

	private MerchantServer(State state) throws IOException {
		this.state = state;
		// Port 0 lets the system pick a free port, which url() reads back once the server is
		// bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Every path goes to serve, which chooses the answer from the path itself.
		server.createContext("/", this::serve);
		server.start();
	}

	/**
	 * Reads the seed file into a State and starts serving at once; an I/O failure comes back as a
	 * RuntimeException, so callers need not catch it.
	 */
	public static MerchantServer start(String seedPath) {
		try (Reader reader = Files.newBufferedReader(Paths.get(seedPath), StandardCharsets.UTF_8)) {
			State state = GSON.fromJson(reader, State.class);
			for (Task task : state.tasks) {
				// a seeded task waiting to be rated reached state 8 when the server started
				if (task.status == 8 && task.cmt_time == 0) {
					// Without this, a seeded cmt_time of 0 would put the 24-hour rating window of
					// /active/cmtlist long past, so it would show 0 hours left.
					task.cmt_time = state.now();
				}
			}
			return new MerchantServer(state);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The port is known only after binding, so it is read from the live server.
	 */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		// A delay of 0 stops at once, without waiting for exchanges in progress.
		server.stop(0);
	}

	/** Everything the server knows; field names as in the seed file. */
	public static class State {
		public List<User> users = new ArrayList<User>();
		public Company company;
		public List<Task> tasks = new ArrayList<Task>();
		public List<Sign> signs = new ArrayList<Sign>();
		public List<Employee> employees = new ArrayList<Employee>();
		public List<Person> people = new ArrayList<Person>();
		public List<Message> messages = new ArrayList<Message>();
		public List<Record> records = new ArrayList<Record>();
		public Share share;
		public Version version;
		/** issued token -> uid of the account */
		public Map<String, Integer> tokens = new HashMap<String, Integer>();
		/**
		 * Day of the last counted /feedback/send, as yyyy-MM-dd; a different day resets
		 * feedbackCount to 0.
		 */
		public String feedbackDay = "";
		public int feedbackCount;
		/** seconds added to the real clock */
		public int timeOffset;

		/**
		 * Epoch seconds plus timeOffset, so a test moves the server clock by changing the offset,
		 * e.g. 86400 for one day ahead.
		 */
		public int now() {
			return (int) (System.currentTimeMillis() / 1000) + timeOffset;
		}

		/**
		 * Linear search returning the first match or null; every caller checks for null before
		 * use.
		 */
		public Task task(int id) {
			for (Task task : tasks) {
				if (task.id == id) {
					return task;
				}
			}
			return null;
		}

		public Person person(int uid) {
			for (Person person : people) {
				if (person.uid == uid) {
					return person;
				}
			}
			return null;
		}

		/**
		 * A sign-up is found only by the pair of task id and worker uid.
		 */
		public Sign sign(int gid, int uid) {
			for (Sign sign : signs) {
				if (sign.gid == gid && sign.uid == uid) {
					return sign;
				}
			}
			return null;
		}

		public Employee employee(int gid, int uid) {
			for (Employee employee : employees) {
				if (employee.gid == gid && employee.uid == uid) {
					return employee;
				}
			}
			return null;
		}
	}

	public static class User {
		public int uid;
		public String uname, upass, nick, avatar, phone;
		public boolean banned;
	}

	public static class Company {
		public String cname, icon, logo, scope, address, phone, account;
	}

	public static class Address {
		public String address, lat, lng;
	}

	/**
	 * Status values the code uses: 4 recruiting, /active/select moves it to 6,
	 * /active/materialover to 7, the last /active/assignover to 8, and /active/comment to 11.
	 */
	public static class Task {
		public int id, status, add_time, work_time, work_over, wage, quota, views;
		public String title, cover, keyword, content;
		public List<Address> address = new ArrayList<Address>(), material = new ArrayList<Address>();
		/** the rating, and when the task reached state 8 */
		public int grade, cmt_time;
	}

	/**
	 * Status 3 is set by /active/select; 3 and 4 both count as chosen in /active/materiallist and
	 * /active/materialover.
	 */
	public static class Sign {
		public int uid, gid, status;
	}

	public static class Employee {
		/**
		 * status starts as the sign-up's 3 or 4; 5 means asked to start and /active/assign makes
		 * it 7; 8 means asked to end and /active/assignover makes it 10. state 1 marks a
		 * complaint.
		 */
		public int uid, gid, status, ctime, state;
		public String work_address = "", content = "", result = "";
		public Address location;
	}

	/** A worker, as /user/info shows him. */
	public static class Person {
		public int uid, level, credit, task, verify;
		public String uname, nick, avatar, phone;
	}

	public static class Message {
		public int id, ctime, status, push_type;
		public String title, content;
	}

	public static class Record {
		public String cover, money, title, keyword;
		public int work_time, work_over, type;
	}

	public static class Share {
		public String url, title, content;
	}

	public static class Version {
		public String version, url;
	}

	/**
	 * Query parameters are read first and body parameters second, so a key in both takes the
	 * body's value.
	 */
	private void serve(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		read(exchange.getRequestURI().getRawQuery(), params);
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Reads the body until the stream ends, whatever its length.
		for (int n; (n = in.read(buffer)) > 0; ) {
			body.write(buffer, 0, n);
		}
		read(new String(body.toByteArray(), StandardCharsets.UTF_8), params);
		JsonObject reply;
		synchronized (state) {
			reply = answer(exchange.getRequestURI().getPath(), params);
		}
		// A null answer means no case matched the path, and gets this fixed JSON with HTTP 404.
		byte[] bytes = (reply == null ? "{\"code\":\"404\",\"msg\":\"no such path\",\"data\":null}"
				: reply.toString()).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/**
	 * Splits a form on "&"; a pair without "=" gets an empty value, URLDecoder turns "+" into a
	 * space, and a repeated key keeps its last value.
	 */
	private static void read(String form, Map<String, String> params) throws IOException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
	}

	/**
	 * Every answer has this shape; null data serialises as JSON null.
	 */
	private static JsonObject reply(String code, String msg, Object data) {
		JsonObject reply = new JsonObject();
		reply.addProperty("code", code);
		reply.addProperty("msg", msg);
		reply.add("data", GSON.toJsonTree(data));
		return reply;
	}

	/**
	 * A missing key (a NullPointerException on null) and a non-number (a NumberFormatException)
	 * both give otherwise; " 7 " gives 7.
	 */
	private static int number(Map<String, String> params, String key, int otherwise) {
		try {
			return Integer.parseInt(params.get(key).trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	/** "3,5,9" as numbers; null when one is not a number. */
	private static Set<Integer> ids(String text) {
		// Keeps first order and drops repeats: "3,,3, 5" gives [3, 5]; null text gives an empty
		// set, which each caller rejects or treats as none.
		Set<Integer> ids = new LinkedHashSet<Integer>();
		for (String part : (text == null ? "" : text).split(",")) {
			if (!part.trim().isEmpty()) {
				try {
					ids.add(Integer.parseInt(part.trim()));
				} catch (NumberFormatException e) {
					return null;
				}
			}
		}
		return ids;
	}

	private static <T> List<T> page(List<T> rows, int page) {
		// page is 1-based and anything below 1 starts at row 0; with 25 rows, page 3 gives rows 20
		// to 24 and page 4 an empty list.
		int from = Math.max(0, (page - 1) * ROWS);
		return from >= rows.size() ? new ArrayList<T>() : rows.subList(from, Math.min(rows.size(), from + ROWS));
	}

	private static JsonObject pageInfo(int page, int total) {
		JsonObject info = new JsonObject();
		info.addProperty("page", page);
		// Ceiling division with a floor of 1: 0 rows give 1 page, 25 give 3.
		info.addProperty("page_count", Math.max(1, (total + ROWS - 1) / ROWS));
		info.addProperty("total", total);
		return info;
	}

	/**
	 * The task's own fields without grade and cmt_time, plus sign, the number of sign-ups for this
	 * task.
	 */
	private JsonObject active(Task task) {
		JsonObject active = GSON.toJsonTree(task).getAsJsonObject();
		active.remove("grade");
		active.remove("cmt_time");
		int sign = 0;
		for (Sign s : state.signs) {
			if (s.gid == task.id) {
				sign++;
			}
		}
		active.addProperty("sign", sign);
		return active;
	}

	/** A sign-up or hired person, with the worker's name, avatar, credit and level. */
	private JsonObject worker(Object row, int uid) {
		// If no Person has this uid, the row is returned without the worker's fields.
		JsonObject worker = GSON.toJsonTree(row).getAsJsonObject();
		Person person = state.person(uid);
		if (person != null) {
			worker.addProperty("uname", person.uname);
			worker.addProperty("avatar", person.avatar);
			worker.addProperty("credit", person.credit);
			worker.addProperty("level", person.level);
		}
		return worker;
	}

	private JsonArray employees(int gid) {
		JsonArray list = new JsonArray();
		for (Employee employee : state.employees) {
			if (employee.gid == gid) {
				list.add(worker(employee, employee.uid));
			}
		}
		return list;
	}

	/**
	 * The token check comes before everything else; gid and page are parsed for every path, and
	 * task is null when gid matches no task.
	 */
	private JsonObject answer(String path, Map<String, String> p) {
		State s = state;
		if (WITH_TOKEN.contains(path) && !s.tokens.containsKey(p.get("token"))) {
			return reply("2001", "登录信息失效", null);
		}
		int gid = number(p, "gid", -1);
		int page = Math.max(1, number(p, "page", 1));
		Task task = s.task(gid);
		switch (path) {
			case "/admin/login": {
				for (User user : s.users) {
					if (user.uname.equals(p.get("username"))) {
						// A missing password becomes the text "null"; the case of letters is
						// ignored, and the ban is checked only after the password matches.
						if (!user.upass.equalsIgnoreCase(String.valueOf(p.get("password")))) {
							return reply("1003", "密码错误", null);
						}
						if (user.banned) {
							return reply("1004", "帐号已被封禁", null);
						}
						// Each login adds a new token, and earlier tokens stay valid.
						String token = UUID.randomUUID().toString().replace("-", "");
						s.tokens.put(token, user.uid);
						JsonObject data = GSON.toJsonTree(user).getAsJsonObject();
						data.remove("banned");
						data.addProperty("token", token);
						return reply("1001", "登录成功", data);
					}
				}
				return reply("1002", "帐号不存在", null);
			}
			case "/admin/site": {
				JsonObject data = GSON.toJsonTree(s.company).getAsJsonObject();
				int all = 0;
				for (Task t : s.tasks) {
					// all counts tasks with status 4 to 8, both ends included.
					if (t.status >= 4 && t.status <= 8) {
						all++;
					}
				}
				data.addProperty("all", all);
				return reply("1001", "成功", data);
			}
			case "/active/checkcmt":
				for (Task t : s.tasks) {
					// Only the first task in list order with status 8 is reported.
					if (t.status == 8) {
						Map<String, Integer> data = new HashMap<String, Integer>();
						data.put("id", t.id);
						return reply("1001", "有待评价的任务", data);
					}
				}
				return reply("1002", "没有待评价的任务", null);
			case "/active/merchant": {
				// type 11 lists rated tasks one page at a time; any other type lists every task
				// with status 4 to 8 on a single page.
				boolean finished = number(p, "type", 0) == 11;
				List<Task> rows = new ArrayList<Task>();
				for (Task t : s.tasks) {
					if (finished ? t.status == 11 : t.status >= 4 && t.status <= 8) {
						rows.add(t);
					}
				}
				Collections.sort(rows, new Comparator<Task>() {
					public int compare(Task a, Task b) {
						// Newest add_time first.
						return b.add_time - a.add_time;
					}
				});
				int total = rows.size();
				if (finished) {
					rows = page(rows, page);
				} else {
					// Unrated tasks are not paged, so the page asked for is ignored.
					page = 1;
				}
				if (rows.isEmpty()) {
					// An empty page, including one past the end, gives 1002 with no data.
					return reply("1002", "没有任务", null);
				}
				JsonArray list = new JsonArray();
				for (Task t : rows) {
					list.add(active(t));
				}
				JsonObject data = new JsonObject();
				data.add("list", list);
				data.add("page", finished ? pageInfo(page, total) : pageInfo(1, total));
				return reply("1001", "成功", data);
			}
			case "/active/signs":
			case "/active/materiallist": {
				JsonArray list = new JsonArray();
				for (Sign sign : s.signs) {
					// /active/signs lists every sign-up and answers 1002 when there are none;
					// /active/materiallist lists only statuses 3 and 4 and answers an empty list
					// with 1001.
					if (sign.gid == gid && (path.equals("/active/signs") || sign.status == 3 || sign.status == 4)) {
						list.add(worker(sign, sign.uid));
					}
				}
				if (list.size() == 0 && path.equals("/active/signs")) {
					return reply("1002", "暂无报名", null);
				}
				return reply("1001", "成功", list);
			}
			case "/active/select": {
				if (task == null || task.status != 4) {
					return reply("1002", "任务不在招募中", null);
				}
				Set<Integer> uids = ids(p.get("uids"));
				// At most quota workers; every uid must have signed up, and all are checked before
				// any status changes.
				if (uids == null || uids.isEmpty() || uids.size() > task.quota) {
					return reply("1003", "参数错误", null);
				}
				for (int uid : uids) {
					if (s.sign(gid, uid) == null) {
						return reply("1003", "参数错误", null);
					}
				}
				for (int uid : uids) {
					s.sign(gid, uid).status = 3;
				}
				// Sign-ups not chosen keep their status.
				task.status = 6;
				return reply("1001", "选人成功", null);
			}
			case "/active/materialover": {
				if (task == null || task.status != 6) {
					return reply("1002", "任务不在物料分发中", null);
				}
				task.status = 7;
				for (Sign sign : s.signs) {
					// An employee is made once per chosen sign-up, so calling this twice adds no
					// duplicates; work_address is the task's first address, or "" when it has
					// none.
					if (sign.gid == gid && (sign.status == 3 || sign.status == 4) && s.employee(gid, sign.uid) == null) {
						Employee employee = new Employee();
						employee.uid = sign.uid;
						employee.gid = gid;
						employee.status = sign.status;
						employee.work_address = task.address.isEmpty() ? "" : task.address.get(0).address;
						s.employees.add(employee);
					}
				}
				return reply("1001", "物料分发完成", null);
			}
			case "/active/assignlist":
				return reply("1001", "成功", employees(gid));
			case "/active/assign":
			case "/active/assignover": {
				boolean over = path.equals("/active/assignover");
				Set<Integer> uids = ids(p.get("uids"));
				// type must be 1, and each uid must be asking to start (status 5) or to end
				// (status 8); all are checked first, so on failure nothing changes.
				if (uids == null || uids.isEmpty() || number(p, "type", 0) != 1) {
					return reply("1003", "参数错误", null);
				}
				for (int uid : uids) {
					Employee employee = s.employee(gid, uid);
					if (employee == null || employee.status != (over ? 8 : 5)) {
						return reply("1002", over ? "该雇员未申请结束" : "该雇员未申请开工", null);
					}
				}
				for (int uid : uids) {
					Employee employee = s.employee(gid, uid);
					employee.status = over ? 10 : 7;
					if (!over) {
						// The start time of the work.
						employee.ctime = s.now();
					}
				}
				if (!over) {
					return reply("1001", "已同意开工", null);
				}
				// Counts this task's employees still asking to start, working or asking to end;
				// when none are left the task goes to 8 and its rating window starts, and
				// data.status 1 tells the app so.
				int left = 0;
				for (Employee employee : s.employees) {
					if (employee.gid == gid && (employee.status == 5 || employee.status == 7 || employee.status == 8)) {
						left++;
					}
				}
				if (left == 0 && task != null) {
					task.status = 8;
					task.cmt_time = s.now();
				}
				Map<String, Integer> data = new HashMap<String, Integer>();
				data.put("status", left == 0 ? 1 : 0);
				return reply("1001", "已同意结束", data);
			}
			case "/sms/date": {
				Map<String, Integer> data = new HashMap<String, Integer>();
				data.put("sys_time", s.now());
				return reply("1001", "成功", data);
			}
			case "/active/cmtlist": {
				if (task == null) {
					return reply("1002", "任务不存在", null);
				}
				JsonObject data = new JsonObject();
				// Whole hours left in the 24-hour window, rounded up: 5400 seconds left give (5400
				// + 3599) / 3600 = 2, and a passed window or a task not in status 8 gives 0.
				int left = task.cmt_time + 24 * 3600 - s.now();
				data.addProperty("scope", task.status == 8 ? Math.max(0, (left + 3599) / 3600) : 0);
				data.addProperty("grade", task.grade);
				data.add("list", employees(gid));
				return reply("1001", "成功", data);
			}
			case "/active/comment": {
				// The score is checked before the task, so a bad score on an unknown task gives
				// 1003.
				int point = number(p, "point", 0);
				if (point < 1 || point > 5) {
					return reply("1003", "评分须在1到5之间", null);
				}
				if (task == null) {
					return reply("1002", "任务不存在", null);
				}
				if (task.status == 11) {
					return reply("1004", "该任务已评价", null);
				}
				if (task.status != 8) {
					return reply("1002", "任务不在待评价中", null);
				}
				// uids may be missing or empty, so a task can be rated without rewarding anyone.
				Set<Integer> rewarded = ids(p.get("uids"));
				if (rewarded == null) {
					return reply("1003", "参数错误", null);
				}
				task.status = 11;
				task.grade = point;
				// For each employee of the task: +1 credit if named in uids and -3 if still at
				// status 3 or 4, so both together give -2.
				for (Employee employee : s.employees) {
					Person person = s.person(employee.uid);
					if (employee.gid != gid || person == null) {
						continue;
					}
					if (rewarded.contains(employee.uid)) {
						person.credit += 1;
					}
					if (employee.status == 3 || employee.status == 4) {
						person.credit -= 3;
					}
				}
				return reply("1001", "评价成功", null);
			}
			case "/feedback/complaint": {
				String content = p.get("content");
				if (content == null || content.trim().isEmpty()) {
					return reply("1003", "投诉内容不能为空", null);
				}
				// The employee is found by gid and uid; a second complaint overwrites content.
				Employee employee = s.employee(gid, number(p, "uid", -1));
				if (employee == null) {
					return reply("1002", "没有该雇员", null);
				}
				employee.state = 1;
				employee.content = content;
				return reply("1001", "投诉已提交", null);
			}
			case "/sms/share": {
				// type 2 returns the stored share as it is; otherwise the share points at the task
				// given by id, with "?id=" and the id added to the stored url.
				if (number(p, "type", 0) == 2) {
					return reply("1001", "成功", s.share);
				}
				Task shared = s.task(number(p, "id", -1));
				if (shared == null) {
					return reply("1002", "任务不存在", null);
				}
				Share share = new Share();
				share.url = s.share.url + "?id=" + shared.id;
				share.title = shared.title;
				share.content = shared.content;
				return reply("1001", "成功", share);
			}
			case "/sms/notice": {
				List<Message> rows = new ArrayList<Message>(s.messages);
				Collections.sort(rows, new Comparator<Message>() {
					public int compare(Message a, Message b) {
						// Newest ctime first; ties put the higher id first.
						return a.ctime != b.ctime ? b.ctime - a.ctime : b.id - a.id;
					}
				});
				List<Message> shown = page(rows, page);
				if (shown.isEmpty()) {
					return reply("1002", "暂无消息", null);
				}
				JsonObject data = new JsonObject();
				data.add("list", GSON.toJsonTree(shown));
				data.add("page", pageInfo(page, rows.size()));
				return reply("1001", "成功", data);
			}
			case "/sms/mark": {
				Set<Integer> ids = ids(p.get("id"));
				int operator = number(p, "operator", 0);
				if (ids == null || ids.isEmpty() || (operator != 1 && operator != 2)) {
					return reply("1003", "参数错误", null);
				}
				List<Message> marked = new ArrayList<Message>();
				// Every id must exist before anything changes; operator 1 marks the messages read
				// and operator 2 removes them.
				for (int id : ids) {
					Message found = null;
					for (Message message : s.messages) {
						if (message.id == id) {
							found = message;
						}
					}
					if (found == null) {
						return reply("1003", "消息不存在", null);
					}
					marked.add(found);
				}
				for (Message message : marked) {
					if (operator == 1) {
						message.status = 1;
					} else {
						// Message does not override equals, so remove takes out this very object.
						s.messages.remove(message);
					}
				}
				return reply("1001", "成功", null);
			}
			case "/admin/finance": {
				List<Record> rows = new ArrayList<Record>(s.records);
				Collections.sort(rows, new Comparator<Record>() {
					public int compare(Record a, Record b) {
						return b.work_time - a.work_time;
					}
				});
				// Records are sorted newest first, paged, then grouped by month in order of
				// appearance; the month comes from the JVM's default time zone.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
				Map<String, JsonArray> months = new LinkedHashMap<String, JsonArray>();
				for (Record record : page(rows, page)) {
					// Multiplying by 1000L in long keeps seconds times 1000 from overflowing int.
					String month = format.format(new Date(record.work_time * 1000L));
					if (!months.containsKey(month)) {
						months.put(month, new JsonArray());
					}
					months.get(month).add(GSON.toJsonTree(record));
				}
				JsonArray list = new JsonArray();
				for (Map.Entry<String, JsonArray> month : months.entrySet()) {
					JsonObject group = new JsonObject();
					group.addProperty("month", month.getKey());
					group.add("li", month.getValue());
					list.add(group);
				}
				JsonObject data = new JsonObject();
				data.add("list", list);
				// The page info counts records, not month groups.
				data.add("page", pageInfo(page, rows.size()));
				return reply("1001", "成功", data);
			}
			case "/user/info": {
				Person person = s.person(number(p, "uid", -1));
				if (person == null) {
					return reply("1002", "用户不存在", null);
				}
				JsonObject data = GSON.toJsonTree(person).getAsJsonObject();
				// The reply carries the worker's fields except uid and uname.
				data.remove("uid");
				data.remove("uname");
				return reply("1001", "成功", data);
			}
			case "/feedback/send": {
				// The day is taken from the shifted clock in the default time zone; one count is
				// shared by all accounts, so the sixth send on a day gets 1003.
				String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(s.now() * 1000L));
				if (!day.equals(s.feedbackDay)) {
					s.feedbackDay = day;
					s.feedbackCount = 0;
				}
				if (s.feedbackCount >= 5) {
					return reply("1003", "今天反馈次数过多", null);
				}
				s.feedbackCount++;
				return reply("1001", "提交成功", null);
			}
			case "/sms/version":
				return reply("1001", "成功", s.version);
			default:
				// serve turns null into the 404 reply.
				return null;
		}
	}
}
