// Stand-in replacing the app's real backend, which can't be had here. It answers the app's
// http://<any host>/app/api/?c=..&a=.. requests (reached through the JVM proxy setting) from
// backend/data.json plus what the requests change, and serves generated images under /img/.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {
	static final String IMG = "http://img.example/img/";

	private final ServerSocket socket;
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "backend");
		t.setDaemon(true);
		return t;
	});
	final JSONObject db;
	final JSONArray users, orders = new JSONArray(), payOrders = new JSONArray();
	final Set<String> verified = new HashSet<>();
	final List<Map<String, String>> inquiries = new ArrayList<>();
	private final Map<String, String> smsCodes = new HashMap<>();
	private final Map<String, String> nextAnswers = new HashMap<>();
	private final Map<String, Long> delays = new HashMap<>();
	private final Random random = new Random();
	private int seq = 1000;

	private BackendServer(int port) throws IOException {
		try (InputStream in = BackendServer.class.getResourceAsStream("/backend/data.json")) {
			db = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		users = db.getJSONArray("users");
		for (Object o : db.getJSONArray("gifts")) {
			JSONObject g = (JSONObject) o;
			JSONArray days = new JSONArray();
			for (Object d : g.getJSONArray("days")) {
				JSONArray time = new JSONArray();
				for (Object s : g.getJSONArray("slots")) {
					JSONArray slot = (JSONArray) s;
					time.add(obj("start_time", slot.get(0), "end_time", slot.get(1), "last_num", slot.get(2)));
				}
				days.add(obj("day", day((Integer) d), "time", time));
			}
			g.put("gift_day", days);
		}
		for (Object o : db.getJSONArray("orders")) {
			JSONObject s = (JSONObject) o;
			JSONObject order = newOrder(s.getString("user_id"), find("gifts", "gift_id", s.getString("gift_id")),
					s.getIntValue("buy_num"), "", "", "");
			order.put("order_status", s.getString("order_status"));
		}
		socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(this::acceptLoop, "backend-accept");
		t.setDaemon(true);
		t.start();
	}

	public static BackendServer start(int port) {
		try {
			return new BackendServer(port);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public int port() {
		return socket.getLocalPort();
	}

	public void stop() {
		try {
			socket.close();
		} catch (IOException ignored) {
		}
		pool.shutdownNow();
	}

	/** The last verification code issued for that phone (no SMS is sent; it is also logged). */
	public synchronized String verificationCode(String mobile) {
		return smsCodes.get(mobile);
	}

	/** The parameters of each inquiry accepted (price asked, protection booked), oldest first. */
	public synchronized List<Map<String, String>> inquiries() {
		return new ArrayList<>(inquiries);
	}

	/** What the payment provider's notification would do: marks the payment order paid and credits its points. */
	public synchronized void markPaid(String rid) {
		JSONObject o = find(payOrders, "rid", rid);
		if (o != null && !"y".equals(o.getString("notify"))) {
			o.put("notify", "y");
			o.put("notifytime", now());
			JSONObject u = find(users, "uid", o.getString("uid"));
			u.put("score", u.getIntValue("score") + o.getIntValue("amount"));
		}
	}

	/** The next request for the action ("c/a" in lower case) gets this text, or a 404 where it is null. */
	public synchronized void answerNext(String action, String text) {
		nextAnswers.put(action, text);
	}

	/** From now on, answers for the action ("c/a" in lower case) are sent only after the delay. */
	public synchronized void delay(String action, long millis) {
		delays.put(action, millis);
	}

	public static void main(String[] args) throws InterruptedException {
		BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("[backend] listening on 127.0.0.1:" + s.port());
		Thread.currentThread().join();
	}

	// ---- HTTP: a small HTTP/1.1 reader, lenient about raw spaces and UTF-8 in the request line ----

	private void acceptLoop() {
		while (!socket.isClosed()) {
			try {
				Socket c = socket.accept();
				pool.execute(() -> serve(c));
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	private void serve(Socket c) {
		try (Socket s = c) {
			InputStream in = s.getInputStream();
			String line = readLine(in);
			int length = 0;
			for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
				if (h.toLowerCase().startsWith("content-length:")) {
					length = Integer.parseInt(h.substring(15).trim());
				}
			}
			in.readNBytes(length);
			if (line == null || line.indexOf(' ') < 0) {
				return;
			}
			String uri = line.substring(line.indexOf(' ') + 1);
			if (uri.lastIndexOf(" HTTP/") >= 0) {
				uri = uri.substring(0, uri.lastIndexOf(" HTTP/"));
			}
			if (uri.contains("://")) {
				int slash = uri.indexOf('/', uri.indexOf("://") + 3);
				uri = slash < 0 ? "/" : uri.substring(slash);
			}
			int q = uri.indexOf('?');
			String path = q < 0 ? uri : uri.substring(0, q);
			Map<String, String> params = new HashMap<>();
			for (String pair : (q < 0 ? "" : uri.substring(q + 1)).split("&")) {
				int eq = pair.indexOf('=');
				if (!pair.isEmpty()) {
					params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
				}
			}
			byte[] body = null;
			String type = "application/json; charset=utf-8";
			if (path.startsWith("/img/")) {
				body = image(path.substring(5));
				type = "image/png";
			} else if (path.startsWith("/app/api")) {
				String action = (params.getOrDefault("c", "") + "/" + params.getOrDefault("a", "")).toLowerCase();
				Object answer;
				Long delay;
				synchronized (this) {
					delay = delays.get(action);
					answer = nextAnswers.containsKey(action) ? nextAnswers.remove(action) : handle(action, params);
				}
				if (delay != null) {
					Thread.sleep(delay);
				}
				if (answer instanceof String) {
					body = ((String) answer).getBytes(StandardCharsets.UTF_8);
				} else if (answer != null) {
					body = JSON.toJSONString(answer, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
				}
			}
			OutputStream out = s.getOutputStream();
			String head = body == null ? "HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n"
					: "HTTP/1.1 200 OK\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length + "\r\n";
			out.write((head + "Connection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
			if (body != null) {
				out.write(body);
			}
			out.flush();
		} catch (IOException | RuntimeException | InterruptedException e) {
			System.out.println("[backend] " + e);
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != '\n') {
			if (c < 0) {
				return b.size() == 0 ? null : b.toString(StandardCharsets.UTF_8);
			}
			if (c != '\r') {
				b.write(c);
			}
		}
		return b.toString(StandardCharsets.UTF_8);
	}

	/** Percent-decoding that keeps malformed escapes and raw (unencoded) text as they are. */
	static String decode(String s) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			if (ch == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
				b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else if (ch == '+') {
				b.write(' ');
			} else {
				b.writeBytes(String.valueOf(ch).getBytes(StandardCharsets.UTF_8));
			}
		}
		return b.toString(StandardCharsets.UTF_8);
	}

	/** A small solid-colour PNG whose colour comes from the name. */
	private static byte[] image(String name) throws IOException {
		BufferedImage img = new BufferedImage(160, 100, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		g.setColor(new Color(name.hashCode() & 0xffffff));
		g.fillRect(0, 0, 160, 100);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	// ---- endpoints ----

	private Object handle(String action, Map<String, String> p) {
		Api a = new Api(this, p);
		switch (action) {
			case "user/mobilesend": return a.mobileSend();
			case "user/mobilecheck": return a.mobileCheck();
			case "user/reg": return a.register();
			case "user/login": return a.login();
			case "user/getuser": return a.getUser();
			case "user/setuser": return a.setUser();
			case "user/uppasswd": return a.updatePassword();
			case "user/recharge": return a.recharge();
			case "push/userdid": return a.userDevice();
			case "sys/agreement": return ok(obj("content", db.getString("agreement")));
			case "sys/area": return a.area();
			case "carhome/indexdata": return a.carIndex();
			case "carhome/subrandslist": return a.seriesList();
			case "carhome/subrandsinfo": return a.seriesInfo();
			case "carhome/carlist": return a.carList();
			case "carhome/search": return a.search();
			case "carhome/imagelist": return a.seriesImages();
			case "carhome/carshop": return a.shops();
			case "carhome/askprice": return a.askPrice(false);
			case "carhome/askprotect": return a.askProtect();
			case "special/indexdata": return a.specialIndex();
			case "special/carlist": return a.specialList();
			case "special/carinfo": return a.specialInfo();
			case "special/search": return a.specialSearch();
			case "special/imagelist": return a.specialImages();
			case "special/askprice": return a.askPrice(true);
			case "gift/indexdata": return a.giftIndex();
			case "gift/typelist": return a.giftList();
			case "gift/giftinfo": return a.giftInfo();
			case "gift/buygift": return a.buyGift();
			case "gift/imagelist": return a.giftImages();
			case "gift/orderinfo": return a.orderInfo();
			case "gift/orderdel": return a.orderDel();
			case "gift/orderlist": return a.orderList();
			case "pay/paylist": return ok(db.getJSONArray("paylist"));
			case "pay/create": return a.payCreate();
			case "pay/ordercheck": return a.payCheck();
			case "pay/paylog": return a.payLog();
			default: return null;
		}
	}

	// ---- state shared with Api ----

	void issueCode(String mobile) {
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(mobile, code);
		System.out.println("[backend] verification code for " + mobile + ": " + code);
	}

	String nextId() {
		return String.valueOf(++seq);
	}

	/** Makes an order for a gift (pending review) and adds it to the orders. */
	JSONObject newOrder(String uid, JSONObject g, int n, String day, String start, String end) {
		String id = nextId();
		JSONObject o = obj("id", id, "order_id", new SimpleDateFormat("yyyyMMdd").format(new Date()) + id,
				"gift_id", g.getString("gift_id"), "user_id", uid, "pay_num", String.valueOf(g.getIntValue("price") * n),
				"buy_num", String.valueOf(n), "order_status", "0", "create_time", now(), "gift_type_id", g.getString("gift_type_id"),
				"use_start_time", day.isEmpty() ? "" : (day + " " + start).trim(), "use_end_time", day.isEmpty() ? "" : (day + " " + end).trim(),
				"order_day", day, "gift_name", g.getString("name"), "need_pay", g.getString("need_pay"), "start_time", start,
				"end_time", end, "cover_url", IMG + "gift" + g.getString("gift_id") + ".png", "all_day", g.getString("all_day"),
				"is_time", g.getString("is_time"), "order_status_msg", "", "desc", g.getString("desc"));
		orders.add(o);
		return o;
	}

	// ---- helpers ----

	JSONObject find(String table, String key, String value) {
		return find(db.getJSONArray(table), key, value);
	}

	static JSONObject find(JSONArray rows, String key, String value) {
		for (Object o : rows) {
			if (((JSONObject) o).getString(key).equals(value)) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	static List<JSONObject> filter(JSONArray rows, String key, String value) {
		List<JSONObject> list = new ArrayList<>();
		for (Object o : rows) {
			if (value == null || value.equals(((JSONObject) o).getString(key))) {
				list.add((JSONObject) o);
			}
		}
		return list;
	}

	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o;
	}

	static JSONObject pick(JSONObject src, String... keys) {
		JSONObject o = new JSONObject(true);
		for (String k : keys) {
			o.put(k, src.get(k));
		}
		return o;
	}

	static JSONObject ok(Object data) {
		JSONObject o = obj("status", 0, "msg", "ok");
		if (data != null) {
			o.put("data", data);
		}
		return o;
	}

	static JSONObject err(int status, String msg) {
		return obj("status", status, "msg", msg);
	}

	/** One page of n generated items, as {list, pageInfo:{total,max_page}}. */
	static JSONObject page(int n, int page, int limit, java.util.function.IntFunction<Object> item) {
		JSONArray list = new JSONArray();
		for (int i = Math.max(0, (page - 1) * limit); i < Math.min(n, page * limit); i++) {
			list.add(item.apply(i));
		}
		return obj("list", list, "pageInfo", obj("total", n, "max_page", (n + limit - 1) / limit));
	}

	static <T> Comparator<T> by(java.util.function.Function<T, Double> key, boolean desc) {
		Comparator<T> c = Comparator.comparing(key);
		return desc ? c.reversed() : c;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	static TreeMap<String, JSONArray> group(List<JSONObject> rows, String key, Comparator<String> order) {
		TreeMap<String, JSONArray> groups = new TreeMap<>(order);
		for (JSONObject r : rows) {
			groups.computeIfAbsent(r.getString(key), k -> new JSONArray()).add(r);
		}
		return groups;
	}
}
