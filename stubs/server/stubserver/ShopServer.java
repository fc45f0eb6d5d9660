// Replacement for the shop's server, for runs and tests: answers the app's /citymall API on 127.0.0.1
// from stubs/server/seed.json and its own in-memory state, and serves the images beside it.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShopServer {

	private static final String[] USER_KEYS = { "id", "account", "mobile", "username", "address", "pic", "createDate" };
	private static final String[] ADDRESS_KEYS = { "id", "name", "phone", "province", "city", "district", "street", "address", "valid" };
	private static final String[] ORDER_KEYS = { "id", "createTime", "sendTime", "deleteState", "goodsNum", "isComment", "isPay",
			"latitude", "longitude", "orderAmount", "orderNo", "orderCode", "orderState", "payMode", "userId", "goodsImgs" };
	private static final String[] DETAIL_KEYS = { "carriageFee", "remark", "deliveryAddress", "receipterName", "receipterPhone" };

	private final File dir = new File("stubs/server");
	private final File newestPackage;
	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "shop-server");
		t.setDaemon(true);
		return t;
	});
	private final Random random = new Random();
	private final Map<String, Object> seed;
	private final List<Map<String, Object>> goods;
	private final List<Map<String, Object>> shops;
	private final List<Map<String, Object>> users = new ArrayList<>();
	private final List<Map<String, Object>> addresses = new ArrayList<>();
	private final List<Map<String, Object>> orders = new ArrayList<>();
	private final List<Map<String, Object>> feedbacks = new ArrayList<>();
	private final Map<String, byte[]> uploads = new HashMap<>();
	private int addressSeq;
	private int itemSeq;

	@SuppressWarnings("unchecked")
	private ShopServer(int port, File newestPackage) throws IOException {
		this.newestPackage = newestPackage;
		seed = (Map<String, Object>) Json.parse(Files.readString(new File(dir, "seed.json").toPath()));
		goods = (List<Map<String, Object>>) seed.get("goods");
		shops = (List<Map<String, Object>>) seed.get("shops");
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		http.start();
	}

	public static ShopServer start(int port, File newestPackage) throws IOException {
		return new ShopServer(port, newestPackage);
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), args.length > 1 ? new File(args[1]) : null);
		System.out.println("商城服务已启动: http://127.0.0.1:" + args[0] + "/citymall");
	}

	private static class Fail extends RuntimeException {
		Fail(String message) {
			super(message);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/citymall/api/")) {
				Map<String, String> p = new HashMap<>();
				Map<String, byte[]> files = new HashMap<>();
				Map<String, Object> reply;
				try {
					readParams(ex, p, files);
					reply = api(path.substring("/citymall/api/".length()), p, files, ex.getRequestHeaders().getFirst("Host"));
				} catch (Fail f) {
					reply = fail(f.getMessage());
				} catch (RuntimeException e) {
					System.err.println(path + ": " + e);
					reply = fail("请求参数有误");
				}
				if (reply != null) {
					send(ex, 200, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
					return;
				}
			} else {
				byte[] b = file(path);
				if (b != null) {
					String type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(b));
					send(ex, 200, type != null ? type : "application/octet-stream", b);
					return;
				}
			}
			send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Bytes of an image, an uploaded head image or the newest package, or null when there is none. */
	private byte[] file(String path) throws IOException {
		String name = path.substring(path.lastIndexOf('/') + 1);
		if (!name.matches("\\w[\\w.-]*")) {
			return null;
		}
		if (path.equals("/citymall/images/" + name)) {
			File f = new File(dir, "images/" + name);
			return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
		}
		if (path.equals("/citymall/upload/" + name)) {
			synchronized (this) {
				return uploads.get(name);
			}
		}
		if (path.equals("/citymall/download/" + name) && newestPackage != null && newestPackage.isFile()
				&& newestPackage.getName().equals(name)) {
			return Files.readAllBytes(newestPackage.toPath());
		}
		return null;
	}

	/** Reads the query and the body: form fields, or multipart/form-data with its file parts in files. */
	private static void readParams(HttpExchange ex, Map<String, String> p, Map<String, byte[]> files) throws IOException {
		if (ex.getRequestURI().getRawQuery() != null) {
			form(ex.getRequestURI().getRawQuery(), p);
		}
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type == null || !type.startsWith("multipart/form-data")) {
			form(new String(body, StandardCharsets.UTF_8), p);
			return;
		}
		String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split(Pattern.quote("--" + boundary))) {
			int end = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(end < 0 ? "" : part.substring(0, end));
			if (!name.find()) {
				continue;
			}
			byte[] data = part.substring(end + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0))
					.getBytes(StandardCharsets.ISO_8859_1);
			if (part.substring(0, end).contains("filename=")) {
				files.put(name.group(1), data);
			} else {
				p.put(name.group(1), new String(data, StandardCharsets.UTF_8));
			}
		}
	}

	private static void form(String text, Map<String, String> p) {
		for (String pair : text.split("&")) {
			if (!pair.isEmpty()) {
				int eq = pair.indexOf('=');
				p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	@SuppressWarnings("unchecked")
	private synchronized Map<String, Object> api(String op, Map<String, String> p, Map<String, byte[]> files, String host) {
		switch (op) {
		case "setting/adList.shtml":
			return ok(seed.get("banners"));
		case "shopping/categoryList.shtml":
			return ok(seed.get("categories"));
		case "shopping/homePageList.shtml":
			return homePage(num(p.get("latitude")), num(p.get("longitude")));
		case "shopping/goodsListByCategory.shtml":
			return goodsList(p);
		case "user/getCode.shtml": {
			Map<String, Object> u = find(users, "account", p.get("phoneNo"), null);
			if ("1".equals(p.get("type")) && u != null) {
				throw new Fail("该手机号已注册");
			}
			if ("2".equals(p.get("type")) && u == null) {
				throw new Fail("该手机号未注册");
			}
			Map<String, Object> r = ok(String.format("%06d", random.nextInt(1000000)));
			if ("2".equals(p.get("type"))) {
				r.put("userId", u.get("id"));
			}
			return r;
		}
		case "user/register.shtml": {
			if (find(users, "account", p.get("account"), null) != null) {
				throw new Fail("该账号已注册");
			}
			Map<String, Object> u = map("id", users.size() + 1, "account", text(p, "account"), "mobile", text(p, "account"),
					"username", "", "address", "", "pic", "", "createDate", System.currentTimeMillis(),
					"password", text(p, "password"), "roleId", text(p, "roleId"), "devideType", text(p, "devideType"),
					"clientId", text(p, "clientId"));
			users.add(u);
			return ok(u.get("id"));
		}
		case "user/login.shtml": {
			Map<String, Object> u = find(users, "account", p.get("account"), null);
			if (u == null || !u.get("password").equals(p.get("password"))) {
				throw new Fail("账号或密码错误");
			}
			u.put("clientId", text(p, "clientId"));
			return ok(pick(u, USER_KEYS));
		}
		case "user/resetPwd.shtml":
			find(users, "id", p.get("userId"), "用户不存在").put("password", text(p, "newPwd"));
			return ok("");
		case "user/modifyPwd.shtml": {
			Map<String, Object> u = find(users, "id", p.get("userId"), "用户不存在");
			if (!u.get("password").equals(p.get("oldPassword"))) {
				throw new Fail("原密码错误");
			}
			u.put("password", text(p, "password"));
			return ok("");
		}
		case "user/edit.shtml":
			return edit(find(users, "id", p.get("id"), "用户不存在"), p, files.get("url"));
		case "shopping/addressList.shtml": {
			List<Object> list = new ArrayList<>();
			for (Map<String, Object> a : addresses) {
				if (is(a.get("userId"), p.get("userId"))) {
					list.add(pick(a, ADDRESS_KEYS));
				}
			}
			return ok(list);
		}
		case "shopping/updateAddress.shtml":
			return updateAddress(p);
		case "shopping/deleteAddress.shtml":
			addresses.remove(find(addresses, "id", p.get("id"), "地址不存在"));
			return ok("");
		case "shopping/defaultAddress.shtml":
			for (Map<String, Object> a : addresses) {
				if (is(a.get("userId"), p.get("userId")) && (Boolean) a.get("valid")) {
					return ok(pick(a, ADDRESS_KEYS));
				}
			}
			throw new Fail("暂无默认地址");
		case "shopping/choiceAddress.shtml": {
			Map<String, Object> a = find(addresses, "id", p.get("addressId"), "地址不存在");
			if (!is(a.get("userId"), p.get("userId"))) {
				throw new Fail("地址不存在");
			}
			makeDefault(a);
			return ok("");
		}
		case "shopping/saveOrder.shtml":
			return saveOrder(p);
		case "shopping/orderCnt.shtml": {
			int n = 0;
			for (Map<String, Object> o : orders) {
				if (is(o.get("userId"), p.get("userId")) && is(o.get("orderState"), "0") && is(o.get("deleteState"), "0")) {
					n++;
				}
			}
			return ok(n);
		}
		case "shopping/buyOrderList.shtml": {
			// type 1: orders in progress; otherwise finished and cancelled ones. Newest first.
			List<Map<String, Object>> list = new ArrayList<>();
			for (Map<String, Object> o : orders) {
				if (is(o.get("userId"), p.get("userId")) && is(o.get("deleteState"), "0")
						&& is(o.get("orderState"), "0") == "1".equals(p.get("type"))) {
					list.add(0, pick(o, ORDER_KEYS));
				}
			}
			return ok(page(list, p));
		}
		case "shopping/cancelOrder.shtml": {
			Map<String, Object> o = order(p);
			if (!is(o.get("orderState"), "0")) {
				throw new Fail("只能取消交易中的订单");
			}
			o.put("orderState", 2);
			o.put("cancelReason", text(p, "reason"));
			return ok("");
		}
		case "shopping/saveOrderState.shtml": {
			Map<String, Object> o = order(p);
			int state = Integer.parseInt(text(p, "orderState").trim());
			if (!is(o.get("orderState"), "0") || (state != 1 && state != 2)) {
				throw new Fail("订单状态无法修改");
			}
			o.put("orderState", state);
			return ok("");
		}
		case "shopping/deleteOrder.shtml": {
			Map<String, Object> o = order(p);
			if (is(o.get("orderState"), "0")) {
				throw new Fail("交易中的订单不能删除");
			}
			o.put("deleteState", 1);
			return ok("");
		}
		case "shopping/commentOrder.shtml": {
			Map<String, Object> o = order(p);
			if (!is(o.get("orderState"), "1")) {
				throw new Fail("只能评价已完成的订单");
			}
			if ((Boolean) o.get("isComment")) {
				throw new Fail("该订单已评价");
			}
			o.put("isComment", true);
			o.put("comment", map("commentUser", text(p, "commentUser"), "text", text(p, "text"), "level", text(p, "level")));
			return ok("");
		}
		case "shopping/orderDetail.shtml": {
			Map<String, Object> o = order(p);
			Map<String, Object> d = pick(o, ORDER_KEYS);
			d.putAll(pick(o, DETAIL_KEYS));
			Map<String, Object> shop = find(shops, "code", (String) o.get("shopCode"), null);
			d.put("userName", shop == null ? "" : shop.get("userName"));
			d.put("telephone", shop == null ? "" : shop.get("telephone"));
			d.put("goodsDetail", Json.write(o.get("goodsDetail")));
			return ok(d);
		}
		case "setting/feedBack.shtml":
			if (text(p, "Content").trim().isEmpty()) {
				throw new Fail("反馈内容不能为空");
			}
			feedbacks.add(map("userId", text(p, "userId"), "content", text(p, "Content"), "createTime", System.currentTimeMillis()));
			return ok("");
		case "setting/aboutus.shtml":
			if (!"1".equals(p.get("type")) && !"2".equals(p.get("type"))) {
				throw new Fail("类型有误");
			}
			return ok(seed.get("1".equals(p.get("type")) ? "aboutUs" : "agreement"));
		case "setting/getVersion.shtml": {
			Map<String, Object> v = new LinkedHashMap<>((Map<String, Object>) seed.get("version"));
			v.put("url", "http://" + host + "/citymall/download/" + (newestPackage == null ? "" : newestPackage.getName()));
			return ok(v);
		}
		case "alipay/getToken.shtml": {
			Map<String, Object> o = find(orders, "id", p.get("orderNum"), "订单不存在");
			return ok("<html><head><meta charset=\"utf-8\"></head><body><h3>订单支付</h3><p>订单编号：" + o.get("orderCode")
					+ "</p><p>应付金额：¥" + String.format("%.2f", (Double) o.get("orderAmount"))
					+ "</p><p>在线支付暂不可用，订单尚未支付。</p></body></html>");
		}
		default:
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> homePage(double lat, double lon) {
		List<Map<String, Object>> open = new ArrayList<>();
		boolean inRange = false;
		for (Map<String, Object> s : shops) {
			double dist = distance(lat, lon, num(s.get("lat")), num(s.get("lon")));
			if (dist <= num(s.get("radius"))) {
				inRange = true;
				if ((Boolean) s.get("open")) {
					open.add(s);
				}
			}
		}
		if (!inRange) {
			throw new Fail("2");
		}
		open.sort((a, b) -> Double.compare(distance(lat, lon, num(a.get("lat")), num(a.get("lon"))),
				distance(lat, lon, num(b.get("lat")), num(b.get("lon")))));
		TreeSet<Integer> cats = new TreeSet<>();
		List<Object> codes = new ArrayList<>();
		for (Map<String, Object> s : open) {
			codes.add(s.get("code"));
			for (Object c : (List<Object>) s.get("categoryIds")) {
				cats.add(((Number) c).intValue());
			}
		}
		List<Object> result = new ArrayList<>();
		for (Map<String, Object> c : (List<Map<String, Object>>) seed.get("categories")) {
			if (cats.contains(((Number) c.get("id")).intValue())) {
				List<Object> list = new ArrayList<>();
				for (Map<String, Object> g : goods) {
					if (list.size() < 4 && is(g.get("bigCategory"), c.get("id").toString()) && codes.contains(g.get("group_code"))) {
						list.add(g);
					}
				}
				result.add(map("bigCategoryId", c.get("id"), "bigCategoryName", c.get("NAME"), "goodsList", list));
			}
		}
		Map<String, Object> r = ok(result);
		r.put("shopNum", open.size());
		r.put("categoryIds", String.join(",", cats.stream().map(String::valueOf).toArray(String[]::new)));
		r.put("limitAmount", open.isEmpty() ? 0 : (int) num(open.get(0).get("limitAmount")));
		r.put("carrayAmount", open.isEmpty() ? 0 : (int) num(open.get(0).get("carrayAmount")));
		return r;
	}

	private Map<String, Object> goodsList(Map<String, String> p) {
		String big = text(p, "bigCategory").trim(), small = text(p, "categoryId").trim(), name = text(p, "goodsName").trim();
		List<String> allowed = Arrays.asList(text(p, "categoryIds").replace(" ", "").split(","));
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> g : goods) {
			if ((big.isEmpty() || is(g.get("bigCategory"), big)) && (small.isEmpty() || is(g.get("categoryId"), small))
					&& ((String) g.get("goodsName")).contains(name)
					&& (text(p, "categoryIds").trim().isEmpty() || allowed.contains(g.get("bigCategory").toString()))) {
				list.add(g);
			}
		}
		return ok(page(list, p));
	}

	private Map<String, Object> edit(Map<String, Object> u, Map<String, String> p, byte[] image) {
		if (image != null) {
			String type = null;
			try {
				type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(image));
			} catch (IOException e) {
			}
			String name = "head" + u.get("id") + "_" + (uploads.size() + 1) + (type == null ? "" : "." + type.substring(6));
			uploads.put(name, image);
			u.put("pic", "/upload/" + name);
			return ok(u.get("pic"));
		}
		for (String[] k : new String[][] { { "username", "username" }, { "telephone", "mobile" }, { "address", "address" } }) {
			if (p.containsKey(k[0])) {
				u.put(k[1], p.get(k[0]));
			}
		}
		return ok("");
	}

	private Map<String, Object> updateAddress(Map<String, String> p) {
		Map<String, Object> a;
		if (text(p, "id").trim().isEmpty()) {
			a = map("id", ++addressSeq, "userId", find(users, "id", p.get("userId"), "用户不存在").get("id"));
			addresses.add(a);
		} else {
			a = find(addresses, "id", p.get("id"), "地址不存在");
		}
		for (String k : Arrays.copyOfRange(ADDRESS_KEYS, 1, 8)) {
			a.put(k, text(p, k));
		}
		a.put("valid", false);
		if ("1".equals(p.get("valid"))) {
			makeDefault(a);
		}
		return ok(a.get("id"));
	}

	private void makeDefault(Map<String, Object> a) {
		for (Map<String, Object> b : addresses) {
			if (b.get("userId").equals(a.get("userId"))) {
				b.put("valid", b == a);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> saveOrder(Map<String, String> p) {
		Map<String, Object> u = find(users, "id", p.get("userId"), "用户不存在");
		int id = orders.size() + 1;
		long now = System.currentTimeMillis();
		String orderNo = "NO" + now + String.format("%04d", id);
		List<Map<String, Object>> lines = new ArrayList<>();
		List<String> images = new ArrayList<>();
		int count = 0;
		String shopCode = null;
		for (Map<String, Object> group : (List<Map<String, Object>>) Json.parse(text(p, "goods"))) {
			shopCode = shopCode != null ? shopCode : (String) group.get("group_code");
			String[] ids = group.get("goodsIds").toString().split(","), nums = group.get("goodsNums").toString().split(",");
			for (int i = 0; i < ids.length; i++) {
				Map<String, Object> g = find(goods, "id", ids[i].trim(), "商品不存在：" + ids[i].trim());
				int n = Integer.parseInt(nums[i].trim());
				lines.add(map("goodsId", g.get("id"), "id", ++itemSeq, "goodsImg", g.get("goodsImg"), "goodsName", g.get("goodsName"),
						"goodsNum", n, "goodsPrice", g.get("price"), "orderNo", orderNo));
				images.add((String) g.get("goodsImg"));
				count += n;
			}
		}
		if (lines.isEmpty()) {
			throw new Fail("订单中没有商品");
		}
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("id", id);
		o.put("createTime", now);
		if (!text(p, "sendTime").trim().isEmpty()) {
			o.put("sendTime", Long.parseLong(p.get("sendTime").trim()));
		}
		o.put("deleteState", 0);
		o.put("goodsNum", count);
		o.put("isComment", false);
		o.put("isPay", false);
		o.put("latitude", num(p.get("latitude")));
		o.put("longitude", num(p.get("longitude")));
		o.put("orderAmount", num(p.get("orderAmount")));
		o.put("orderNo", orderNo);
		o.put("orderCode", new SimpleDateFormat("yyyyMMdd").format(new Date(now)) + String.format("%06d", id));
		o.put("orderState", 0);
		o.put("payMode", Integer.parseInt(text(p, "payMode").trim().isEmpty() ? "0" : p.get("payMode").trim()));
		o.put("userId", u.get("id"));
		o.put("goodsImgs", String.join(",", images));
		o.put("carriageFee", (int) num(p.get("carriageFee")));
		for (String k : new String[] { "remark", "deliveryAddress", "receipterName", "receipterPhone", "street" }) {
			o.put(k, text(p, k));
		}
		o.put("shopCode", shopCode);
		o.put("goodsDetail", lines);
		orders.add(o);
		return ok(id);
	}

	private Map<String, Object> order(Map<String, String> p) {
		return find(orders, "id", p.get("orderId"), "订单不存在");
	}

	private static Map<String, Object> find(List<Map<String, Object>> list, String key, String value, String missing) {
		for (Map<String, Object> m : list) {
			if (value != null && is(m.get(key), value.trim())) {
				return m;
			}
		}
		if (missing != null) {
			throw new Fail(missing);
		}
		return null;
	}

	private static boolean is(Object v, String s) {
		return String.valueOf(v).equals(s);
	}

	private static String text(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v;
	}

	private static double num(Object v) {
		if (v instanceof Number) {
			return ((Number) v).doubleValue();
		}
		return v == null || v.toString().trim().isEmpty() ? 0 : Double.parseDouble(v.toString().trim());
	}

	/** Page pageNum (from 0) of pageSize items; an empty pageSize gives the whole list. */
	private static <T> List<T> page(List<T> list, Map<String, String> p) {
		int n = (int) num(p.get("pageNum"));
		long size = text(p, "pageSize").trim().isEmpty() ? list.size() : (long) num(p.get("pageSize"));
		int from = (int) Math.min(list.size(), n * size);
		return new ArrayList<>(list.subList(from, (int) Math.min(list.size(), from + size)));
	}

	private static Map<String, Object> pick(Map<String, Object> m, String... keys) {
		Map<String, Object> r = new LinkedHashMap<>();
		for (String k : keys) {
			if (m.containsKey(k)) {
				r.put(k, m.get(k));
			}
		}
		return r;
	}

	/** Great-circle distance in km (haversine). */
	private static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371 * Math.asin(Math.sqrt(h));
	}

	/** An ordered map of the given keys and values. */
	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int k = 0; k < kv.length; k += 2) {
			m.put((String) kv[k], kv[k + 1]);
		}
		return m;
	}

	private static Map<String, Object> ok(Object result) {
		return map("success", true, "message", "操作成功", "result", result);
	}

	private static Map<String, Object> fail(String message) {
		return map("success", false, "message", message, "result", "");
	}

	/** A small JSON reader (objects as LinkedHashMap, arrays as ArrayList, whole numbers as Long) and writer. */
	static final class Json {
		private final String s;
		private int i;

		private Json(String s) {
			this.s = s;
		}

		static Object parse(String text) {
			Json j = new Json(text);
			Object v = j.value();
			j.space();
			if (j.i != text.length()) {
				throw new IllegalArgumentException("JSON 末尾有多余内容");
			}
			return v;
		}

		private void space() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
				i++;
			}
		}

		private void expect(char c) {
			space();
			if (s.charAt(i++) != c) {
				throw new IllegalArgumentException("JSON 第" + i + "个字符应为 " + c);
			}
		}

		/** After an item: true on a comma, false on the closing bracket. */
		private boolean more(char close) {
			space();
			char c = s.charAt(i++);
			if (c != ',' && c != close) {
				throw new IllegalArgumentException("JSON 第" + i + "个字符有误");
			}
			return c == ',';
		}

		/** Steps over an opening bracket; true, and over the closing one too, when nothing is between. */
		private boolean empty(char close) {
			i++;
			space();
			if (s.charAt(i) != close) {
				return false;
			}
			i++;
			return true;
		}

		private Object value() {
			space();
			char c = s.charAt(i);
			if (c == '{') {
				Map<String, Object> m = new LinkedHashMap<>();
				if (!empty('}')) {
					do {
						space();
						String k = string();
						expect(':');
						m.put(k, value());
					} while (more('}'));
				}
				return m;
			}
			if (c == '[') {
				List<Object> l = new ArrayList<>();
				if (!empty(']')) {
					do {
						l.add(value());
					} while (more(']'));
				}
				return l;
			}
			if (c == '"') {
				return string();
			}
			for (Object lit : new Object[] { true, false, null }) {
				if (s.startsWith(String.valueOf(lit), i)) {
					i += String.valueOf(lit).length();
					return lit;
				}
			}
			int start = i;
			while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
				i++;
			}
			String t = s.substring(start, i);
			if (t.isEmpty()) {
				throw new IllegalArgumentException("JSON 第" + (i + 1) + "个字符有误");
			}
			return t.matches("-?\\d+") ? (Object) Long.valueOf(t) : (Object) Double.valueOf(t);
		}

		private String string() {
			expect('"');
			StringBuilder b = new StringBuilder();
			for (char c = s.charAt(i++); c != '"'; c = s.charAt(i++)) {
				if (c == '\\') {
					c = s.charAt(i++);
					int k = "bfnrt".indexOf(c);
					if (c == 'u') {
						c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
						i += 4;
					} else if (k >= 0) {
						c = "\b\f\n\r\t".charAt(k);
					}
				}
				b.append(c);
			}
			return b.toString();
		}

		static String write(Object v) {
			StringBuilder b = new StringBuilder();
			write(b, v);
			return b.toString();
		}

		private static void write(StringBuilder b, Object v) {
			if (v instanceof Map) {
				String sep = "{";
				for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
					b.append(sep);
					sep = ",";
					quote(b, e.getKey().toString());
					b.append(':');
					write(b, e.getValue());
				}
				b.append(sep.equals("{") ? "{}" : "}");
			} else if (v instanceof List) {
				String sep = "[";
				for (Object o : (List<?>) v) {
					b.append(sep);
					sep = ",";
					write(b, o);
				}
				b.append(sep.equals("[") ? "[]" : "]");
			} else if (v instanceof String) {
				quote(b, (String) v);
			} else {
				b.append(v);
			}
		}

		private static void quote(StringBuilder b, String s) {
			b.append('"');
			for (char c : s.toCharArray()) {
				if (c == '"' || c == '\\') {
					b.append('\\').append(c);
				} else if (c < 0x20) {
					b.append(String.format("\\u%04x", (int) c));
				} else {
					b.append(c);
				}
			}
			b.append('"');
		}
	}
}
