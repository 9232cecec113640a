// Stand-in replacing the app's real backend, which can't be had here: the work behind each
// c=..&a=.. request, computed from the request's parameters, data.json and the server's state.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static backend.BackendServer.IMG;
import static backend.BackendServer.by;
import static backend.BackendServer.err;
import static backend.BackendServer.filter;
import static backend.BackendServer.find;
import static backend.BackendServer.group;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;
import static backend.BackendServer.page;
import static backend.BackendServer.pick;

class Api {
	private final BackendServer s;
	private final JSONObject db;
	private final Map<String, String> p;

	Api(BackendServer s, Map<String, String> p) {
		this.s = s;
		this.db = s.db;
		this.p = p;
	}

	private String p(String name) {
		return p.getOrDefault(name, "");
	}

	private int num(String name, int def) {
		try {
			return Integer.parseInt(p(name).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static double price(String v) {
		try {
			return Double.parseDouble(v);
		} catch (NumberFormatException | NullPointerException e) {
			return Double.NaN;
		}
	}

	private JSONObject user(String uid) {
		return find(s.users, "uid", uid);
	}

	// ---- user ----

	Object mobileSend() {
		String m = p("mobile").trim();
		if (!m.matches("1\\d{10}")) {
			return err(1, "请输入正确11位手机号码");
		}
		s.issueCode(m);
		return ok(obj("mobile", m, "codeid", s.nextId()));
	}

	Object mobileCheck() {
		String m = p("mobile").trim();
		if (!p("codenum").trim().equals(s.verificationCode(m))) {
			return err(1, "验证码错误");
		}
		s.verified.add(m);
		return ok(obj("mobile", m, "codenum", p("codenum").trim()));
	}

	Object register() {
		String m = p("mobile").trim();
		if (find(s.users, "mobile", m) != null) {
			return err(8, "该手机号已注册");
		}
		if (!s.verified.remove(m)) {
			return err(1, "请先验证手机号");
		}
		String uid = s.nextId();
		s.users.add(obj("uid", uid, "mobile", m, "passwd", p("passwd"), "nickname", "", "sex", "m", "areaid", "", "subid", "",
				"cartype", "", "headimg", "", "shopid", "", "addtime", BackendServer.now(), "score", 0, "usestep", "1"));
		return ok(obj("mobile", m, "uid", uid));
	}

	Object login() {
		JSONObject u = find(s.users, "mobile", p("mobile").trim());
		if (u == null) {
			return err(2, "该手机号未注册");
		}
		if (!u.getString("passwd").equals(p("passwd"))) {
			return err(1, "密码错误");
		}
		return ok(pick(u, "uid", "nickname", "areaid", "cartype"));
	}

	Object getUser() {
		JSONObject u = user(p("uid"));
		if (u == null) {
			return err(1, "用户不存在");
		}
		JSONObject d = pick(u, "nickname", "sex", "areaid", "cartype", "subid", "mobile", "headimg", "shopid", "addtime", "score", "usestep");
		d.put("areaname", "");
		for (Object o : db.getJSONArray("areas")) {
			JSONObject city = find(((JSONObject) o).getJSONArray("cities"), "code", u.getString("areaid"));
			if (city != null) {
				d.put("areaname", ((JSONObject) o).getString("name") + " " + city.getString("name"));
			}
		}
		return ok(d);
	}

	Object setUser() {
		JSONObject u = user(p("uid"));
		if (u == null) {
			return err(1, "用户不存在");
		}
		for (String k : new String[] {"nickname", "sex", "areaid", "cartype", "subid"}) {
			if (p.containsKey(k)) {
				u.put(k, p(k));
			}
		}
		return ok(null);
	}

	Object updatePassword() {
		boolean byMobile = "mobile".equals(p("type"));
		JSONObject u = byMobile ? find(s.users, "mobile", p("mobile").trim()) : user(p("uid"));
		if (u == null) {
			return err(1, "用户不存在");
		}
		if (byMobile && !s.verified.remove(u.getString("mobile"))) {
			return err(2, "请先验证手机号");
		}
		u.put("passwd", p("newpasswd"));
		return ok(null);
	}

	Object recharge() {
		JSONObject u = user(p("uid"));
		if (u == null) {
			return err(1, "用户不存在");
		}
		boolean invite = "1".equals(p("type"));
		JSONObject code = find(db.getJSONArray("codes"), "code", p("codeid").trim());
		if (code == null || !code.getString("type").equals(invite ? "1" : "0")) {
			return err(2, invite ? "邀请码不存在" : "兑换码不存在");
		}
		if (code.containsKey("used_by")) {
			return err(3, invite ? "邀请码已被使用" : "兑换码已被使用");
		}
		code.put("used_by", u.getString("uid"));
		u.put("score", u.getIntValue("score") + code.getIntValue("amount"));
		return ok(obj("amount", code.getString("amount")));
	}

	Object userDevice() {
		return user(p("uid")) == null ? err(1, "用户不存在") : ok(null);
	}

	Object area() {
		JSONArray rows = db.getJSONArray("areas");
		if (!"1".equals(p("code"))) {
			JSONObject prov = find(rows, "code", p("code"));
			rows = prov == null ? new JSONArray() : prov.getJSONArray("cities");
		}
		JSONArray list = new JSONArray();
		for (Object o : rows) {
			list.add(obj("city_code", ((JSONObject) o).getString("code"), "name", ((JSONObject) o).getString("name")));
		}
		return ok(list);
	}

	// ---- carhome ----

	private JSONObject brandOut(JSONObject b) {
		return obj("bid", b.getString("bid"), "cname", b.getString("cname"), "gid", b.getString("bid"),
				"logo", IMG + "brand" + b.getString("bid") + ".png");
	}

	private static JSONObject seriesOut(JSONObject x) {
		JSONObject o = pick(x, "subid", "bid", "cname", "clicks", "min_price", "max_price");
		o.put("focus_img_lists", IMG + "sub" + x.getString("subid") + ".png");
		return o;
	}

	private JSONArray seriesOut(List<JSONObject> rows) {
		JSONArray list = new JSONArray();
		rows.forEach(x -> list.add(seriesOut(x)));
		return list;
	}

	Object carIndex() {
		JSONArray hot = new JSONArray(), letters = new JSONArray();
		for (JSONObject b : filter(db.getJSONArray("brands"), "hot", "1")) {
			hot.add(brandOut(b));
		}
		group(filter(db.getJSONArray("brands"), "bid", null), "letter", Comparator.naturalOrder()).forEach((letter, brands) -> {
			JSONArray list = new JSONArray();
			brands.forEach(b -> list.add(brandOut((JSONObject) b)));
			letters.add(obj(letter, list));
		});
		return ok(obj("price", db.get("price"), "car_style", db.get("car_style"), "hot", hot,
				"hot_sub", seriesOut(filter(db.getJSONArray("series"), "hot", "1")), "brand_list", letters));
	}

	Object seriesList() {
		return ok(seriesOut(filter(db.getJSONArray("series"), "bid", p("bid"))));
	}

	Object seriesInfo() {
		JSONObject x = s.find("series", "subid", p("subid"));
		if (x == null) {
			return err(1, "车系不存在");
		}
		double lo = Double.MAX_VALUE, hi = 0;
		for (JSONObject c : filter(db.getJSONArray("cars"), "subid", x.getString("subid"))) {
			lo = Math.min(lo, price(c.getString("guide_price")));
			hi = Math.max(hi, price(c.getString("guide_price")));
		}
		JSONObject d = pick(x, "subid", "bid", "cname", "market_report", "classid");
		d.put("focus_img_lists", IMG + "sub" + x.getString("subid") + ".png");
		d.put("stylelist", db.getJSONObject("car_style").getString(x.getString("style")));
		d.put("price_area", x.getString("min_price") + "-" + x.getString("max_price") + "万");
		d.put("image_count", x.getString("images"));
		d.put("martket_price", hi == 0 ? "暂无" : lo + "-" + hi + "万");
		return ok(d);
	}

	private JSONObject carOut(JSONObject c) {
		JSONObject o = (JSONObject) c.clone();
		o.put("bid", s.find("series", "subid", c.getString("subid")).getString("bid"));
		return o;
	}

	Object carList() {
		List<JSONObject> cars = filter(db.getJSONArray("cars"), "subid", p("subid"));
		JSONArray list = new JSONArray();
		if ("year".equals(p("group_by"))) {
			group(cars, "year", Comparator.<String>reverseOrder()).forEach((year, rows) -> {
				JSONArray group = new JSONArray();
				rows.forEach(c -> group.add(carOut((JSONObject) c)));
				list.add(obj(year + "款", group));
			});
		} else {
			cars.forEach(c -> list.add(carOut(c)));
		}
		return ok(list);
	}

	/** The option key for a value that is either a key or its label. */
	private String key(String table, String value) {
		for (Map.Entry<String, Object> e : db.getJSONObject(table).entrySet()) {
			if (e.getValue().equals(value)) {
				return e.getKey();
			}
		}
		return value;
	}

	Object search() {
		String type = p("search_type"), value = p("search_value").trim();
		List<JSONObject> hits = new ArrayList<>();
		for (JSONObject x : filter(db.getJSONArray("series"), "subid", null)) {
			boolean hit;
			if ("price".equals(type)) {
				String[] r = key("price", value).split("-");
				hit = r.length == 2 && price(x.getString("min_price")) <= price(r[1]) && price(x.getString("max_price")) >= price(r[0]);
			} else if ("car_style".equals(type)) {
				hit = x.getString("style").equals(key("car_style", value));
			} else {
				String brand = s.find("brands", "bid", x.getString("bid")).getString("cname");
				hit = (brand + " " + x.getString("cname")).toLowerCase().contains(value.toLowerCase());
			}
			if (hit) {
				hits.add(x);
			}
		}
		hits.sort(by(x -> price(x.getString("min_price")), "desc".equals(p("search_order"))));
		JSONObject page = page(hits.size(), num("page", 1), Math.max(1, num("limit", 20)), i -> seriesOut(hits.get(i)));
		return ok(page);
	}

	Object seriesImages() {
		JSONObject x = s.find("series", "classid", p("classid"));
		int n = x == null ? 0 : x.getIntValue("images");
		String cls = x == null ? "" : x.getString("classid");
		JSONObject page = page(n, num("page", 1), Math.max(1, num("limit", 30)), i -> {
			String name = IMG + "c" + cls + "_" + (i + 1);
			return obj("photoid", cls + (i + 1), "img_small", name + "_s.png", "img_640", name + "_640.png",
					"img_340", name + "_340.png", "img_nowater", name + ".png");
		});
		JSONObject o = x == null ? err(1, "暂无图片") : ok(null);
		o.put("data", page);
		return o;
	}

	Object shops() {
		JSONObject x = s.find("series", "subid", p("subid"));
		if (x == null) {
			return err(1, "车系不存在");
		}
		JSONArray list = new JSONArray();
		for (JSONObject shop : filter(db.getJSONArray("shops"), "bid", x.getString("bid"))) {
			if (p("city_id").isEmpty() || p("city_id").equals(shop.getString("city_id"))) {
				list.add(pick(shop, "shop_id", "shop_name", "address", "phone"));
			}
		}
		return ok(list);
	}

	Object askPrice(boolean special) {
		if (p("name").trim().isEmpty() || p("phone").trim().isEmpty()) {
			return err(1, "请填写姓名和手机号码");
		}
		if (special ? s.find("specials", "s_id", p("s_id")) == null : s.find("series", "subid", p("subid")) == null) {
			return err(2, special ? "该特价车不存在" : "车系不存在");
		}
		s.inquiries.add(p);
		return ok(null);
	}

	Object askProtect() {
		if (user(p("user_id")) == null) {
			return err(1, "请先登录");
		}
		s.inquiries.add(p);
		return ok(null);
	}

	// ---- special ----

	private JSONObject special(JSONObject sp, boolean full) {
		JSONObject car = s.find("cars", "car_id", sp.getString("car_id"));
		JSONObject x = s.find("series", "subid", car.getString("subid"));
		JSONObject brand = s.find("brands", "bid", x.getString("bid"));
		JSONObject o = pick(sp, "s_id", "car_id", "orprice", "price", "cartype", "cartype_msg", "run_num", "intro");
		o.put("cname", x.getString("cname") + " " + car.getString("year") + "款 " + car.getString("cname"));
		o.put("focus_img_lists", IMG + "sp" + sp.getString("s_id") + ".png");
		if (full) {
			o.putAll(pick(sp, "desc", "create_time"));
			o.putAll(obj("id", sp.getString("s_id"), "bid", x.getString("bid"), "subid", x.getString("subid"),
					"status", sp.getString("cartype"), "brand_name", brand.getString("cname"), "sub_name", x.getString("cname"),
					"car_name", car.getString("cname"), "image_num", sp.getString("images"),
					"stylelist", db.getJSONObject("car_style").getString(x.getString("style"))));
		}
		return o;
	}

	Object specialIndex() {
		JSONArray brands = new JSONArray(), subs = new JSONArray();
		List<JSONObject> specials = filter(db.getJSONArray("specials"), "s_id", null);
		for (JSONObject b : filter(db.getJSONArray("brands"), "bid", null)) {
			int n = 0;
			String time = "";
			for (JSONObject sp : specials) {
				if (special(sp, true).getString("bid").equals(b.getString("bid"))) {
					n++;
					time = sp.getString("create_time");
				}
			}
			if (n > 0) {
				JSONObject o = brandOut(b);
				o.putAll(obj("id", b.getString("bid"), "text", n + "款特价车", "create_time", time));
				brands.add(o);
			}
		}
		for (JSONObject sp : specials) {
			JSONObject o = special(sp, false);
			subs.add(obj("id", sp.getString("s_id"), "subid", special(sp, true).getString("subid"), "cname", o.getString("cname"),
					"orprice", o.getString("orprice"), "price", o.getString("price"), "intro", o.getString("intro"),
					"focus_img_lists", o.getString("focus_img_lists")));
		}
		return ok(obj("special_brand", brands, "special_sub", subs));
	}

	Object specialList() {
		String key = "brand".equals(p("type")) ? "bid" : "subid";
		JSONArray list = new JSONArray();
		for (JSONObject sp : filter(db.getJSONArray("specials"), "s_id", null)) {
			if (special(sp, true).getString(key).equals(p(key))) {
				list.add(special(sp, false));
			}
		}
		return ok(list);
	}

	Object specialInfo() {
		JSONObject sp = s.find("specials", "s_id", p("s_id"));
		return sp == null ? err(1, "该特价车不存在") : ok(special(sp, true));
	}

	Object specialSearch() {
		JSONArray list = new JSONArray();
		List<String> seen = new ArrayList<>();
		for (JSONObject sp : filter(db.getJSONArray("specials"), "s_id", null)) {
			JSONObject o = special(sp, true);
			if ((o.getString("brand_name") + " " + o.getString("sub_name")).toLowerCase().contains(p("keyword").trim().toLowerCase())
					&& !seen.contains(o.getString("subid"))) {
				seen.add(o.getString("subid"));
				list.add(obj("subid", o.getString("subid"), "cname", o.getString("sub_name"),
						"focus_img_lists", IMG + "sub" + o.getString("subid") + ".png"));
			}
		}
		return ok(list);
	}

	private Object urls(JSONObject row, String prefix, String id, String count) {
		if (row == null) {
			return err(1, "暂无图片");
		}
		return ok(page(row.getIntValue(count), num("page", 1), Math.max(1, num("limit", 30)),
				i -> IMG + prefix + id + "_" + (i + 1) + ".png"));
	}

	Object specialImages() {
		return urls(s.find("specials", "s_id", p("s_id")), "sp", p("s_id"), "images");
	}

	// ---- gift ----

	private static JSONObject giftOut(JSONObject g) {
		JSONObject o = pick(g, "gift_id", "gift_type_id", "name");
		o.put("cover_url", IMG + "gift" + g.getString("gift_id") + ".png");
		return o;
	}

	Object giftIndex() {
		JSONArray hot = new JSONArray(), types = new JSONArray();
		filter(db.getJSONArray("gifts"), "is_hot", "1").forEach(g -> hot.add(giftOut(g)));
		for (JSONObject t : filter(db.getJSONArray("gift_types"), "gift_type_id", null)) {
			JSONObject o = pick(t, "gift_type_id", "name", "create_time", "is_time");
			o.put("image_url", IMG + "type" + t.getString("gift_type_id") + ".png");
			types.add(o);
		}
		return ok(obj("hot", hot, "gift_type", types));
	}

	Object giftList() {
		JSONArray list = new JSONArray();
		filter(db.getJSONArray("gifts"), "gift_type_id", p("gift_type_id")).forEach(g -> list.add(giftOut(g)));
		return ok(list);
	}

	Object giftInfo() {
		JSONObject g = s.find("gifts", "gift_id", p("gift_id"));
		if (g == null) {
			return err(1, "礼品不存在");
		}
		JSONArray sale = db.getJSONArray("gift_sale");
		JSONObject info = pick(g, "gift_type_id", "name", "total_num", "limit_num", "desc", "need_pay", "is_hot", "price", "is_time");
		info.putAll(obj("id", g.getString("gift_id"), "start_time", sale.getString(0), "end_time", sale.getString(1),
				"create_time", sale.getString(0), "cover_url", giftOut(g).getString("cover_url"), "image_total", g.getIntValue("images")));
		return ok(obj("info", info, "all_day", g.getString("all_day"), "is_time", g.getString("is_time"), "gift_day", g.get("gift_day")));
	}

	/** The booking slot for a day, and for a start/end time when one is given. */
	private static JSONObject slot(JSONObject g, String day, String start, String end) {
		JSONObject d = find(g.getJSONArray("gift_day"), "day", day);
		for (Object o : d == null ? new JSONArray() : d.getJSONArray("time")) {
			JSONObject t = (JSONObject) o;
			if (start.isEmpty() || (t.getString("start_time").equals(start) && t.getString("end_time").equals(end))) {
				return t;
			}
		}
		return null;
	}

	Object buyGift() {
		JSONObject u = user(p("user_id")), g = s.find("gifts", "gift_id", p("gift_id"));
		if (u == null) {
			return err(1, "请先登录");
		}
		if (g == null) {
			return err(2, "礼品不存在");
		}
		int n = num("buy_num", 1);
		String day = p("day").trim(), start = p("start_time").trim(), end = p("end_time").trim();
		boolean needDay = "1".equals(g.getString("all_day")), needTime = "1".equals(g.getString("is_time")) && !g.getJSONArray("gift_day").isEmpty();
		if (n < 1 || n > g.getIntValue("limit_num")) {
			return err(12, "每人最多兑换" + g.getIntValue("limit_num") + "份");
		}
		if ((needDay || needTime) && (day.isEmpty() || (needTime && start.isEmpty()))) {
			return err(4, "请选择日期或时间");
		}
		JSONObject slot = needDay || needTime ? slot(g, day, needTime ? start : "", end) : null;
		if ((needDay || needTime) && (slot == null || slot.getIntValue("last_num") < n)) {
			return err(13, "所选日期或时段已无名额");
		}
		if (g.getIntValue("total_num") < n) {
			return err(11, "礼品已兑完");
		}
		String today = BackendServer.day(0);
		JSONArray sale = db.getJSONArray("gift_sale");
		if (today.compareTo(sale.getString(0)) < 0 || today.compareTo(sale.getString(1)) > 0) {
			return err(14, "不在兑换时间内");
		}
		int cost = g.getIntValue("price") * n;
		if (u.getIntValue("score") < cost) {
			return err(15, "积分不足");
		}
		u.put("score", u.getIntValue("score") - cost);
		g.put("total_num", g.getIntValue("total_num") - n);
		if (slot != null) {
			slot.put("last_num", slot.getIntValue("last_num") - n);
		}
		JSONObject o = s.newOrder(u.getString("uid"), g, n, needDay || needTime ? day : "", needTime ? start : "", needTime ? end : "");
		return ok(obj("order_id", o.getString("order_id")));
	}

	Object giftImages() {
		return urls(s.find("gifts", "gift_id", p("gift_id")), "gift", p("gift_id"), "images");
	}

	private JSONObject order() {
		JSONObject o = find(s.orders, "order_id", p("order_id"));
		return o != null && o.getString("user_id").equals(p("user_id")) ? o : null;
	}

	Object orderInfo() {
		JSONObject o = order();
		return o == null ? err(1, "订单不存在") : ok(o);
	}

	Object orderDel() {
		JSONObject o = order();
		if (o == null) {
			return err(1, "订单不存在");
		}
		if (!"0".equals(o.getString("order_status")) && !"1".equals(o.getString("order_status"))) {
			return err(2, "该订单不能退单");
		}
		int n = o.getIntValue("buy_num");
		JSONObject u = user(o.getString("user_id")), g = s.find("gifts", "gift_id", o.getString("gift_id"));
		u.put("score", u.getIntValue("score") + o.getIntValue("pay_num"));
		g.put("total_num", g.getIntValue("total_num") + n);
		JSONObject slot = o.getString("order_day").isEmpty() ? null : slot(g, o.getString("order_day"), o.getString("start_time"), o.getString("end_time"));
		if (slot != null) {
			slot.put("last_num", slot.getIntValue("last_num") + n);
		}
		o.put("order_status", "4");
		o.put("refund_desc", p("orderdesc"));
		return ok(null);
	}

	Object orderList() {
		JSONArray unused = new JSONArray(), used = new JSONArray();
		for (JSONObject o : filter(s.orders, "user_id", p("user_id"))) {
			("2".equals(o.getString("order_status")) || "4".equals(o.getString("order_status")) ? used : unused).add(o);
		}
		return ok(obj("no_use", unused, "use", used));
	}

	// ---- pay ----

	Object payCreate() {
		JSONObject u = user(p("uid"));
		int price = num("price", 0);
		if (u == null) {
			return err(1, "用户不存在");
		}
		if (price <= 0) {
			return err(2, "金额错误");
		}
		JSONObject o = obj("rid", s.nextId(), "uid", u.getString("uid"), "amount", String.valueOf(price * db.getIntValue("points_per_yuan")),
				"total_fee", String.valueOf(price), "chargetype", p("chargetype"), "paytotype", p("paytotype"),
				"createtime", BackendServer.now(), "notify", "n", "notifytime", "");
		s.payOrders.add(o);
		return ok(pick(o, "rid", "amount", "total_fee", "uid"));
	}

	Object payCheck() {
		JSONObject o = find(s.payOrders, "rid", p("rid"));
		return o == null ? err(1, "订单不存在") : ok(pick(o, "rid", "uid", "amount", "total_fee", "chargetype", "notifytime", "notify"));
	}

	Object payLog() {
		List<JSONObject> rows = filter(s.payOrders, "uid", p("uid"));
		int size = Math.max(1, num("pagesize", 20)), page = num("page", 1);
		JSONArray list = new JSONArray();
		for (int i = rows.size() - 1 - (page - 1) * size; i >= 0 && i >= rows.size() - page * size; i--) {
			list.add(pick(rows.get(i), "rid", "total_fee", "chargetype", "createtime", "amount", "notify"));
		}
		return ok(obj("total", rows.size(), "pagetotal", (rows.size() + size - 1) / size, "data", list));
	}
}
