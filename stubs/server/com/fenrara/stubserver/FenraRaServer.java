/*
 * Stand-in for the app's backend server (every URL in FenraRaUrl) and for the chat (IM) service of the
 * chat protocol in README.md. State lives in memory and is computed from the requests it gets.
 */
package com.fenrara.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FenraRaServer {
	static final Gson G = new GsonBuilder().disableHtmlEscaping().create();

	static class U {
		String id, mobile = "", pwd = "", source = "MM", third = "", name = "", gender = "", age = "", height = "",
				birthday = "", hometown = "0", profession = "", job = "", statement = "", city = "0", lon = "0",
				lat = "0", avatar, status = "0", token = UUID.randomUUID().toString().replace("-", "");
		long login = System.currentTimeMillis();
	}

	static class T {
		String id, uid, text, location, lon, lat, city, gender;
		long time = System.currentTimeMillis();
		List<String> small = new ArrayList<>(), big = new ArrayList<>();
		List<C> comments = new ArrayList<>(); // newest first
		List<C> praises = new ArrayList<>(); // newest first; text unused
	}

	static class C {
		String id, talk, uid, other = "0", text = "";
		long time = System.currentTimeMillis();
	}

	static class R {
		String inviter, invitee, last = "";
		int status;
		long utime = System.currentTimeMillis();
	}

	static class Fail extends RuntimeException {
		final String code;

		Fail(String code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	static class Req {
		Map<String, String> p = new HashMap<>();
		Map<String, List<byte[]>> f = new HashMap<>();
	}

	final HttpServer http;
	final ExecutorService pool;
	final String base;
	int nextUser = 100001, nextId = 5001;
	final Map<String, U> users = new LinkedHashMap<>();
	final List<T> talks = new ArrayList<>(); // newest first
	final Map<String, LinkedHashMap<String, Long>> follows = new HashMap<>();
	final List<R> rels = new ArrayList<>();
	final List<Object> stored = new ArrayList<>(); // opinions, reports, login logs
	final Map<String, byte[]> files = new HashMap<>();
	final List<Map<String, Object>> topics = new ArrayList<>();
	final Map<String, String> imUsers = new HashMap<>(), sessions = new HashMap<>(), current = new HashMap<>();
	final Map<String, List<Map<String, Object>>> queues = new HashMap<>();
	final long started = System.currentTimeMillis();
	static final int VERSION = 1;

	private FenraRaServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort();
		pool = Executors.newFixedThreadPool(8, r -> {
			Thread t = new Thread(r, "fenrara-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		files.put("/uploads/avatar/small/default.jpg", img("jpg", new Color(200, 200, 200)));
		files.put("/uploads/avatar/big/default.jpg", files.get("/uploads/avatar/small/default.jpg"));
		files.put("/icon/ic_launcher-web.png", img("png", new Color(234, 80, 63)));
		String[][] tp = {{"春季相亲会", "春暖花开，来一场真诚的相遇"}, {"我心中的另一半", "说说你理想中的TA是什么样子"},
				{"求婚故事", "分享你们的求婚瞬间"}};
		for (int i = 0; i < tp.length; i++)
			topics.add(m("aid", "" + (i + 1), "name", tp[i][0], "desc", tp[i][1], "icon", base + "/icon/ic_launcher-web.png"));
	}

	public static FenraRaServer start(int port) {
		try {
			FenraRaServer s = new FenraRaServer(port);
			s.http.start();
			return s;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public String getBaseUrl() {
		return base;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) {
		System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).getBaseUrl());
	}

	// ---------------------------------------------------------------- HTTP plumbing

	void handle(HttpExchange x) throws IOException {
		try {
			String path = x.getRequestURI().getPath();
			if (!"POST".equals(x.getRequestMethod())) {
				Map<String, String> q = new HashMap<>();
				form(x.getRequestURI().getRawQuery(), q);
				synchronized (this) {
					get(x, path, q);
				}
				return;
			}
			Req r = parse(x);
			String out;
			synchronized (this) {
				if (path.startsWith("/im/")) {
					Map<String, Object> res;
					try {
						res = m("ok", true);
						res.putAll(im(path.substring(4), r.p));
					} catch (Fail e) {
						res = m("ok", false, "error", e.getMessage());
					}
					out = G.toJson(res);
				} else {
					String code = "200", msg = "";
					Object res;
					JsonObject j;
					try {
						j = JsonParser.parseString(r.p.getOrDefault("json", "{}")).getAsJsonObject();
					} catch (RuntimeException e) {
						j = new JsonObject();
					}
					try {
						res = api(path.replaceAll("/+$", ""), j, r);
					} catch (Fail e) {
						code = e.code;
						msg = e.getMessage();
						res = m();
					}
					out = G.toJson(m("code", code, "stime", "" + System.currentTimeMillis() / 1000, "message", msg, "result", res));
					// A session cookie for a client that sends none, as a session server does.
					if (!String.valueOf(x.getRequestHeaders().getFirst("Cookie")).contains("sid=")) {
						x.getResponseHeaders().add("Set-Cookie", "sid=" + UUID.randomUUID() + "; Path=/");
					}
				}
			}
			send(x, "application/json; charset=utf-8", out.getBytes(StandardCharsets.UTF_8), 200);
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(x, "text/plain; charset=utf-8", ("error: " + e).getBytes(StandardCharsets.UTF_8), 500);
		} finally {
			x.close();
		}
	}

	static void send(HttpExchange x, String type, byte[] b, int status) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.getResponseHeaders().set("Cache-Control", "no-cache, no-store");
		x.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		if (b.length > 0 && !"HEAD".equals(x.getRequestMethod())) {
			OutputStream o = x.getResponseBody();
			o.write(b);
		}
	}

	static Req parse(HttpExchange x) throws IOException {
		InputStream in = x.getRequestBody();
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
		byte[] b = bo.toByteArray();
		Req r = new Req();
		String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
		int bi = ct.indexOf("boundary=");
		if (!ct.startsWith("multipart/") || bi < 0) {
			form(new String(b, StandardCharsets.UTF_8), r.p);
			return r;
		}
		String bd = ct.substring(bi + 9).replaceAll(";.*", "").replace("\"", "").trim();
		byte[] d = ("--" + bd).getBytes(StandardCharsets.ISO_8859_1), nd = ("\r\n--" + bd).getBytes(StandardCharsets.ISO_8859_1);
		for (int i = find(b, d, 0); i >= 0; ) {
			int s = i + d.length;
			if (s + 1 < b.length && b[s] == '-' && b[s + 1] == '-') break;
			int he = find(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), s), e = he < 0 ? -1 : find(b, nd, he + 4);
			if (e < 0) break;
			String h = new String(b, s, he - s, StandardCharsets.UTF_8), name = attr(h, "name"), fn = attr(h, "filename");
			byte[] body = Arrays.copyOfRange(b, he + 4, e);
			if (name != null && fn == null) r.p.putIfAbsent(name, new String(body, StandardCharsets.UTF_8));
			else if (name != null) {
				List<byte[]> l = r.f.computeIfAbsent(name, k -> new ArrayList<>());
				if (l.stream().noneMatch(o -> Arrays.equals(o, body))) l.add(body);
			}
			i = e + 2;
		}
		return r;
	}

	static void form(String s, Map<String, String> p) {
		if (s == null) return;
		try {
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) p.putIfAbsent(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	static String attr(String h, String a) {
		Matcher mt = Pattern.compile("[;\\s]" + a + "=\"([^\"]*)\"").matcher(h);
		return mt.find() ? mt.group(1) : null;
	}

	static int find(byte[] b, byte[] d, int from) {
		outer:
		for (int i = from; i <= b.length - d.length; i++) {
			for (int k = 0; k < d.length; k++) if (b[i + k] != d[k]) continue outer;
			return i;
		}
		return -1;
	}

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> o = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	static String s(JsonObject j, String k) {
		JsonElement e = j.get(k);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	/** The first run of digits ("170cm" gives "170", "30岁" gives "30"). */
	static String num(String v) {
		Matcher mt = Pattern.compile("\\d+").matcher(v);
		return mt.find() ? mt.group() : "";
	}

	static <X> List<X> page(List<X> l, JsonObject j) {
		int p = Math.max(1, Integer.parseInt("0" + num(s(j, "page")))), n = Integer.parseInt("0" + num(s(j, "pagesize")));
		if (n <= 0) n = 10;
		int a = Math.min(l.size(), (p - 1) * n);
		return new ArrayList<>(l.subList(a, Math.min(l.size(), a + n)));
	}

	static String time(long t) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		return f.format(new Date(t));
	}

	static byte[] img(String fmt, Color c) {
		BufferedImage i = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = i.createGraphics();
		g.setColor(c);
		g.fillRect(0, 0, 120, 120);
		g.dispose();
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		try {
			ImageIO.write(i, fmt, o);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return o.toByteArray();
	}

	static Fail fail(String code, String msg) {
		return new Fail(code, msg);
	}

	// ---------------------------------------------------------------- state helpers

	U user(String id) {
		U u = users.get(id);
		if (u == null) throw fail("10404", "用户不存在");
		return u;
	}

	/** The acting user: from the usertoken part, else from the given json key. */
	U me(Req r, JsonObject j, String key) {
		U u = who(r, j, key);
		if (u == null) throw fail("10401", "请先登录");
		return u;
	}

	U who(Req r, JsonObject j, String key) {
		String t = r.p.get("usertoken");
		for (U u : users.values()) if (u.token.equals(t)) return u;
		return users.get(s(j, key));
	}

	boolean follows(U a, U b) {
		return a != null && follows.computeIfAbsent(a.id, k -> new LinkedHashMap<>()).containsKey(b.id);
	}

	Map<String, Object> info(U u, U viewer, boolean own) {
		Map<String, Object> o = m("user_id", u.id, "username", u.name, "avatar", u.avatar, "gender", u.gender, "age", u.age,
				"height", u.height, "birthday", u.birthday, "hometown", u.hometown, "profession", u.profession, "job", u.job,
				"statement", u.statement, "city_code", u.city, "longitude", u.lon, "latitude", u.lat, "source", u.source,
				"im_info", "fr_" + u.id + "__111111", "status", u.status, "avatar_status", "1", "followed", follows(viewer, u));
		if (own) {
			o.put("usertoken", u.token);
			o.put("mobile", u.mobile);
		}
		return o;
	}

	U create(JsonObject j, String source) {
		U u = new U();
		u.id = "" + nextUser++;
		u.source = source;
		u.avatar = base + "/uploads/avatar/small/default.jpg";
		u.gender = s(j, "gender");
		update(u, j);
		if (u.name.isEmpty()) u.name = "用户" + u.id;
		users.put(u.id, u);
		imUsers.put(u.id, "111111");
		return u;
	}

	void update(U u, JsonObject j) {
		if (j.has("username")) u.name = s(j, "username");
		if (j.has("statement")) u.statement = s(j, "statement");
		if (j.has("birthday")) u.birthday = s(j, "birthday");
		if (j.has("age")) u.age = num(s(j, "age"));
		if (j.has("height")) u.height = num(s(j, "height"));
		if (j.has("hometown")) u.hometown = s(j, "hometown");
		if (j.has("profession")) u.profession = s(j, "profession");
		if (j.has("job")) u.job = s(j, "job");
		if (j.has("city_code")) u.city = s(j, "city_code");
	}

	void avatar(U u, Req r) {
		List<byte[]> l = r.f.get("avatar");
		if (l == null || l.isEmpty()) return;
		String n = u.id + "-" + nextId++ + ".jpg";
		files.put("/uploads/avatar/small/" + n, l.get(0));
		files.put("/uploads/avatar/big/" + n, l.get(0));
		u.avatar = base + "/uploads/avatar/small/" + n;
		u.status = "1";
	}

	T talk(JsonObject j) {
		for (T t : talks) if (t.id.equals(s(j, "talk_id"))) return t;
		throw fail("10404", "该动态已被删除");
	}

	Map<String, Object> talkOut(T t, U viewer) {
		U o = user(t.uid);
		List<Object> cs = new ArrayList<>(), ps = new ArrayList<>();
		boolean praised = false;
		for (C c : t.comments) if (cs.size() < 5) cs.add(comment(c));
		for (C p : t.praises) {
			praised |= viewer != null && p.uid.equals(viewer.id);
			if (ps.size() < 10) ps.add(praise(p));
		}
		return m("talk_id", t.id, "user_id", t.uid, "gender", o.gender, "username", o.name, "avatar", o.avatar, "text", t.text,
				"location", t.location, "city_code", t.city, "longitude", t.lon, "latitude", t.lat, "distance", "",
				"update_time", time(t.time), "is_praised", praised, "praise_count", t.praises.size(),
				"comment_count", t.comments.size(), "image_urls", m("pic_small", t.small, "pic_big", t.big),
				"comments", cs, "praises", ps, "images", t.small, "ctime", time(t.time));
	}

	Map<String, Object> comment(C c) {
		U u = user(c.uid), o = users.get(c.other);
		return m("comment_id", c.id, "talk_id", c.talk, "user_id", c.uid, "username", u.name, "avatar", u.avatar,
				"text", c.text, "other_id", o == null ? "0" : o.id, "other_name", o == null ? "" : o.name, "update_time", time(c.time));
	}

	Map<String, Object> praise(C p) {
		U u = user(p.uid);
		return m("praise_id", p.id, "talk_id", p.talk, "user_id", p.uid, "username", u.name, "avatar", u.avatar,
				"city_code", u.city, "gender", u.gender, "update_time", time(p.time));
	}

	List<Object> talksOut(List<T> l, U viewer) {
		List<Object> o = new ArrayList<>();
		for (T t : l) o.add(talkOut(t, viewer));
		return o;
	}

	R rel(String a, String b) {
		for (R r : rels)
			if (r.inviter.equals(a) && r.invitee.equals(b) || r.inviter.equals(b) && r.invitee.equals(a)) return r;
		return null;
	}

	int ongoing(String u) {
		int n = 0;
		for (R r : rels) if (r.status == 1 && (r.inviter.equals(u) || r.invitee.equals(u))) n++;
		return n;
	}

	Map<String, Object> relOut(R r, String me) {
		U o = user(r.inviter.equals(me) ? r.invitee : r.inviter);
		return m("inviter", r.inviter, "invitee", r.invitee, "username", o.name, "avatar", o.avatar, "gender", o.gender,
				"utime", "" + r.utime, "lastMessage", r.last, "status", r.status);
	}

	void queue(String to, String from, String id, String body, Object attrs) {
		queues.computeIfAbsent(to, k -> new ArrayList<>()).add(m("msgid", id, "from", from, "to", to,
				"type", "txt", "body", body, "time", System.currentTimeMillis(), "attrs", attrs));
	}

	/**
	 * Queues the "admin" system message of the given push type for user to; talk events, refusals (4) and follows (200)
	 * carry attribute_talk_msg, as the app stores them as talk messages.
	 */
	void push(String to, int type, U from, String verb, T t, String content) {
		if (to.equals(from.id)) return;
		Map<String, Object> a = m("attribute_type", type, "attribute_username", from.name, "attribute_from", from.id);
		if (t != null || type == 4 || type == 200)
			a.put("attribute_talk_msg", G.toJson(m("avatar", from.avatar, "content", content == null ? verb : content,
					"talk_id", t == null ? "" : t.id, "type", "" + type,
					"user_id", from.id, "username", from.name, "time", "" + System.currentTimeMillis())));
		queue(to, "admin", UUID.randomUUID().toString(), from.name + verb, a);
	}

	// ---------------------------------------------------------------- JSON API

	Object api(String path, JsonObject j, Req r) {
		U me, o;
		T t;
		R rl;
		List<Object> out = new ArrayList<>();
		switch (path) {
			case "/user/account_check":
				for (U u : users.values())
					if (!u.mobile.isEmpty() && u.mobile.equals(s(j, "mobile"))) throw fail("10301", "该手机号已注册");
				return m("status", 1);
			case "/user/register":
				if (s(j, "mobile").isEmpty() || s(j, "password").isEmpty()) throw fail("10300", "请填写手机号和密码");
				api("/user/account_check", j, r);
				me = create(j, "MM");
				me.mobile = s(j, "mobile");
				me.pwd = s(j, "password");
				avatar(me, r);
				return info(me, null, true);
			case "/user/login":
				for (U u : users.values())
					if (!u.mobile.isEmpty() && u.mobile.equals(s(j, "mobile"))) {
						if (!u.pwd.equals(s(j, "password"))) throw fail("10304", "手机号或密码错误");
						u.login = System.currentTimeMillis();
						if (!s(j, "longtitude").matches("[0.]*")) {
							u.lon = s(j, "longtitude");
							u.lat = s(j, "latitude");
						}
						return info(u, null, true);
					}
				throw fail("10303", "该手机号未注册");
			case "/user/thirdlogin":
			case "/user/thirdregister":
				for (U u : users.values())
					if (u.source.equals(s(j, "source")) && u.third.equals(s(j, "thirdtoken")) && !u.third.isEmpty()) {
						u.login = System.currentTimeMillis();
						return info(u, null, true);
					}
				if (path.endsWith("thirdlogin")) throw fail("-1", "该账号尚未注册");
				if (s(j, "thirdtoken").isEmpty()) throw fail("10300", "第三方账号信息不完整");
				me = create(j, s(j, "source"));
				me.third = s(j, "thirdtoken");
				return info(me, null, true);
			case "/user/changepwd":
				me = me(r, j, "user_id");
				if (!me.pwd.equals(s(j, "old_pwd"))) throw fail("10305", "原密码错误");
				if (s(j, "new_pwd").isEmpty()) throw fail("10300", "新密码不能为空");
				me.pwd = s(j, "new_pwd");
				return m("status", 1, "data", 1);
			case "/user/profile":
				return info(user(s(j, "other_id")), who(r, j, "user_id"), false);
			case "/user/profile_update":
				me = me(r, j, "user_id");
				update(me, j);
				avatar(me, r);
				return info(me, null, true);
			case "/user/coord_update":
				me = me(r, j, "user_id");
				me.lon = s(j, "longitude");
				me.lat = s(j, "latitude");
				return m();
			case "/log/loginlog":
			case "/user/report":
			case "/talk/report":
			case "/setting/opinion":
				j.addProperty("path", path);
				j.addProperty("time", System.currentTimeMillis());
				stored.add(j);
				return m("status", 1);
			case "/user/marriage":
				me = me(r, j, "user_id");
				String g = j.has("gender") ? s(j, "gender") : me.gender;
				List<U> l = new ArrayList<>();
				for (U u : users.values()) if (u != me && (g.isEmpty() || !g.equals(u.gender))) l.add(u);
				final U fm = me;
				l.sort(Comparator.comparing((U u) -> !u.city.equals(fm.city) || "0".equals(u.city)).thenComparing(u -> -u.login));
				for (U u : page(l, j)) out.add(info(u, me, false));
				return m("users", out);
			case "/user/follow":
				me = me(r, j, "user_id");
				o = user(s(j, "other_id"));
				if (me == o) throw fail("10300", "不能关注自己");
				if (follows(me, o)) throw fail("10302", "已关注");
				follows.get(me.id).put(o.id, System.currentTimeMillis());
				push(o.id, 200, me, "关注了你", null, null);
				return m("status", 1);
			case "/user/follow_cancel":
				me = me(r, j, "user_id");
				follows.computeIfAbsent(me.id, k -> new LinkedHashMap<>()).remove(s(j, "other_id"));
				return m("status", 1);
			case "/user/follow_list":
				me = me(r, j, "user_id");
				List<Map.Entry<String, Long>> fl = new ArrayList<>(follows.computeIfAbsent(me.id, k -> new LinkedHashMap<>()).entrySet());
				Collections.reverse(fl);
				for (Map.Entry<String, Long> e : page(fl, j)) {
					Map<String, Object> fo = info(user(e.getKey()), me, false);
					fo.put("location", "");
					fo.put("update_time", time(e.getValue()));
					out.add(fo);
				}
				return m("follows", out);
			case "/chat/invite":
				me = me(r, j, "inviter");
				o = user(s(j, "invitee"));
				rl = rel(me.id, o.id);
				if (me == o) throw fail("10310", "不能向自己发起沟通");
				if (!me.gender.isEmpty() && me.gender.equals(o.gender)) throw fail("10311", "抱歉，求婚目前只支持异性之间沟通");
				if (rl != null && rl.status == 1) throw fail("10313", "你们已经在沟通中");
				if (rl != null && rl.status == 0)
					throw fail("10314", rl.inviter.equals(me.id) ? "已发送过请求，请等待对方处理" : "对方已向你发出请求，请在新的请求中处理");
				if (ongoing(me.id) >= 3) throw fail("10315", "你已有3个沟通对象，请先放弃一个");
				if (rl == null) rels.add(rl = new R());
				rl.inviter = me.id;
				rl.invitee = o.id;
				rl.status = 0;
				rl.utime = System.currentTimeMillis();
				push(o.id, 1, me, "邀请了你", null, null);
				return m("status", 1);
			case "/chat/accept":
				me = me(r, j, "inviter");
				o = user(s(j, "invitee"));
				rl = rel(me.id, o.id);
				if (rl == null || rl.status != 0 || !rl.inviter.equals(o.id)) throw fail("10312", "该请求已失效");
				if (ongoing(me.id) >= 3) throw fail("10312", "你已有3个沟通对象，请先放弃一个");
				if (ongoing(o.id) >= 3) throw fail("10312", "对方已有3个沟通对象");
				rl.status = 1;
				rl.utime = System.currentTimeMillis();
				push(o.id, 2, me, "同意了你的请求", null, null);
				return m("status", 1);
			case "/chat/del_relation":
				me = me(r, j, "inviter");
				o = user(s(j, "invitee"));
				rl = rel(me.id, o.id);
				if (rl != null) {
					rels.remove(rl);
					if (rl.status == 0 && rl.inviter.equals(o.id)) push(o.id, 4, me, "拒绝了你的请求", null, null);
				}
				return m("status", 1);
			case "/chat/give_up":
				me = me(r, j, "inviter");
				o = user(s(j, "invitee"));
				rl = rel(me.id, o.id);
				if (rl == null) throw fail("10316", "你们没有在沟通中");
				rl.inviter = me.id;
				rl.invitee = o.id;
				rl.status = 2;
				rl.utime = System.currentTimeMillis();
				push(o.id, 3, me, "放弃了你", null, null);
				return m("status", 1);
			case "/chat/three_person":
			case "/chat/relation_list":
				me = me(r, j, "user_id");
				boolean three = path.endsWith("three_person");
				List<R> rs = new ArrayList<>();
				for (R x : rels)
					if (three ? x.status == 1 && (x.inviter.equals(me.id) || x.invitee.equals(me.id))
							: ("" + x.status).equals(s(j, "status")) && ("1".equals(s(j, "type")) ? x.invitee : x.inviter).equals(me.id))
						rs.add(x);
				rs.sort(Comparator.comparing((R x) -> -x.utime));
				for (R x : three ? rs : page(rs, j)) out.add(relOut(x, me.id));
				return m("relations", out, "page", Integer.parseInt("0" + num(s(j, "page"))));
			case "/talk/send":
				me = me(r, j, "user_id");
				t = new T();
				t.id = "" + nextId++;
				t.uid = me.id;
				t.text = s(j, "text");
				t.location = s(j, "location");
				t.lon = j.has("longtitude") ? s(j, "longtitude") : me.lon;
				t.lat = j.has("latitude") ? s(j, "latitude") : me.lat;
				t.city = me.city;
				int i = 0;
				for (byte[] b : r.f.getOrDefault("image[]", Collections.emptyList())) {
					if (i == 6) break;
					int w = 640, h = 640;
					try {
						BufferedImage bi = ImageIO.read(new ByteArrayInputStream(b));
						w = bi.getWidth();
						h = bi.getHeight();
					} catch (Exception e) {
						// not a readable image: keep the square default size
					}
					String n = t.id + "p" + i++ + "_" + w + "_" + h + ".jpg";
					files.put("/uploads/talk/small/" + n, b);
					files.put("/uploads/talk/big/" + n, b);
					t.small.add(base + "/uploads/talk/small/" + n);
					t.big.add(base + "/uploads/talk/big/" + n);
				}
				talks.add(0, t);
				return m("status", 1, "talk_id", t.id);
			case "/talk/list":
				return m("talks", talksOut(page(talks, j), who(r, j, "user_id")));
			case "/talk/newactive":
				return m("talks", talksOut(talks.subList(0, Math.min(10, talks.size())), who(r, j, "user_id")), "count", talks.size());
			case "/talk/images":
				String owner = j.has("other_id") ? s(j, "other_id") : s(j, "user_id");
				List<T> mine = new ArrayList<>();
				for (T x : talks) if (x.uid.equals(owner)) mine.add(x);
				return m("talk_images", talksOut(page(mine, j), who(r, j, "user_id")));
			case "/talk/detail":
				return m("detail", talkOut(talk(j), who(r, j, "user_id")));
			case "/talk/delete":
				me = me(r, j, "user_id");
				t = talk(j);
				if (!t.uid.equals(me.id)) throw fail("10320", "只能删除自己的动态");
				talks.remove(t);
				for (String u : t.small) files.remove(u.substring(base.length()));
				for (String u : t.big) files.remove(u.substring(base.length()));
				return m("status", 1);
			case "/talk/praise":
				me = me(r, j, "user_id");
				t = talk(j);
				for (C p : t.praises) if (p.uid.equals(me.id)) return m("status", 1, "data", 1, "praise_id", p.id);
				C p = new C();
				p.id = "" + nextId++;
				p.talk = t.id;
				p.uid = me.id;
				t.praises.add(0, p);
				push(t.uid, 102, me, "赞了你", t, "赞了你");
				return m("status", 1, "data", 1, "praise_id", p.id);
			case "/talk/comment":
				me = me(r, j, "user_id");
				t = talk(j);
				C c = new C();
				c.id = "" + nextId++;
				c.talk = t.id;
				c.uid = me.id;
				c.text = j.has("text") ? s(j, "text") : s(j, "content");
				String ot = j.has("other_id") ? s(j, "other_id") : s(j, "reply_uid");
				if (users.containsKey(ot)) c.other = ot;
				t.comments.add(0, c);
				if (!t.uid.equals(c.other)) push(t.uid, 101, me, "评论了你的动态", t, c.text);
				if (!"0".equals(c.other)) push(c.other, 103, me, "回复了你", t, c.text);
				return m("status", 1, "data", 1, "comment_id", c.id);
			case "/talk/commentlist":
				for (C x : page(talk(j).comments, j)) out.add(comment(x));
				return m("comments", out);
			case "/talk/praiselist":
				for (C x : page(talk(j).praises, j)) out.add(praise(x));
				return m("praises", out);
			case "/index.php/active/index/topiclist":
				Map<String, Object> res = m("topics", page(topics, j));
				for (Map<String, Object> x : topics) if (x.get("aid").equals(s(j, "aid"))) res.put("topic", x);
				if (j.has("aid") && !res.containsKey("topic")) throw fail("10404", "话题不存在");
				return res;
			case "/setting/update":
				String[] k = r.p.getOrDefault("key", "").split("_");
				if (k.length > 3 && Integer.parseInt("0" + num(k[3])) < VERSION)
					return m("status", true, "update", m("url", base + "/download/app-" + VERSION + ".apk", "text", "1. 修复若干问题"));
				return m("status", false);
			case "/setting/config":
				return m("config", m("id", 1, "share_title", "求婚分享", "share_text", "我的一颗真心，换你一份真诚。",
						"share_icon", base + "/icon/ic_launcher-web.png", "team_intro", "我们是一支用心做婚恋的小团队。",
						"download_page", base + "/", "utime", started / 1000));
		}
		throw fail("10404", "接口不存在");
	}

	// ---------------------------------------------------------------- chat (IM) protocol

	String session(Map<String, String> p) {
		String u = sessions.get(p.get("session"));
		if (u == null) throw fail("", "no_session");
		if (!p.get("session").equals(current.get(u))) throw fail("", "conflict");
		return u;
	}

	Map<String, Object> im(String op, Map<String, String> p) {
		String u = p.getOrDefault("username", "");
		switch (op) {
			case "register":
				if (u.isEmpty() || imUsers.containsKey(u)) throw fail("", "exists");
				imUsers.put(u, p.getOrDefault("password", ""));
				return m();
			case "login":
				if (!imUsers.containsKey(u)) throw fail("", "no_user");
				if (!imUsers.get(u).equals(p.get("password"))) throw fail("", "bad_password");
				String sid = UUID.randomUUID().toString();
				sessions.put(sid, u);
				current.put(u, sid);
				return m("session", sid);
			case "logout":
				u = sessions.remove(p.get("session"));
				if (u != null) current.remove(u, p.get("session"));
				return m();
			case "send":
				u = session(p);
				JsonElement a;
				try {
					a = JsonParser.parseString(p.getOrDefault("attrs", "{}"));
				} catch (RuntimeException e) {
					a = null;
				}
				queue(p.getOrDefault("to", ""), u, p.getOrDefault("msgid", UUID.randomUUID().toString()), p.getOrDefault("body", ""),
						a != null && a.isJsonObject() ? a : new JsonObject());
				R rl = rel(u, p.getOrDefault("to", ""));
				if (rl != null) {
					rl.last = p.getOrDefault("body", "");
					rl.utime = System.currentTimeMillis();
				}
				return m();
			case "poll":
				List<Map<String, Object>> q = queues.remove(session(p));
				return m("messages", q == null ? new ArrayList<>() : q);
		}
		throw fail("", "unknown");
	}

	// ---------------------------------------------------------------- GET: files and web pages

	static String esc(Object v) {
		return String.valueOf(v).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	String html(String title, String desc, String body) {
		return "<!DOCTYPE html><html><head><meta name=\"description\" content=\"" + esc(desc) + "\"/><meta name=\"mIcon\" content=\""
				+ base + "/icon/ic_launcher-web.png\"/><title>" + esc(title) + "</title><meta charset=\"utf-8\"/>"
				+ "<meta name=\"viewport\" content=\"width=device-width\"/></head><body><h1>" + esc(title) + "</h1>" + body
				+ "<p><a href=\"" + base + "/\">下载求婚App</a></p></body></html>";
	}

	void get(HttpExchange x, String path, Map<String, String> q) throws IOException {
		byte[] f = files.get(path);
		if (f != null) {
			send(x, path.endsWith(".png") ? "image/png" : "image/jpeg", f, 200);
			return;
		}
		String h = null;
		U u;
		switch (path) {
			case "/":
				h = html("求婚", "求婚App下载", "<p>真诚求婚，认真相亲。</p><p><a href=\"/download/app-" + VERSION + ".apk\">下载安装包</a></p>");
				break;
			case "/public/protocol/index.html":
				h = html("求婚服务条款", "求婚服务条款", "<p>1. 用户应提供真实的个人资料。</p><p>2. 不得发布违法、骚扰或虚假信息。</p>"
						+ "<p>3. 每位用户同时最多与3人沟通。</p><p>4. 违反条款的账号将被限制使用。</p>");
				break;
			case "/public/about/index.html":
				h = html("求婚介绍", "求婚介绍", "<p>求婚是一款以结婚为目的的交友应用：浏览征婚列表，关注心仪的人，发起沟通，"
						+ "同时最多与3人深入了解。</p>");
				break;
			case "/public/topics/index.html":
				h = "<!DOCTYPE html><html><head><title>话题</title><script>location.replace('/index.php/active/index/topicinfo'"
						+ "+location.search)</script></head><body></body></html>";
				break;
			case "/index.php/active/index/topicinfo":
				StringBuilder sb = new StringBuilder();
				for (Map<String, Object> t : topics) {
					if (t.get("aid").equals(q.get("aid"))) {
						h = html("" + t.get("name"), "" + t.get("desc"), "<p>" + esc(t.get("desc")) + "</p>");
						break;
					}
					sb.append("<p><a href=\"/public/topics/index.html?aid=").append(t.get("aid")).append("\">").append(esc(t.get("name")))
							.append("</a> ").append(esc(t.get("desc"))).append("</p>");
				}
				if (h == null) h = html("话题活动", "求婚话题活动", sb.toString());
				break;
			case "/public/shares/talk.html":
				for (T t : talks)
					if (t.id.equals(q.get("talk_id"))) {
						u = users.get(t.uid);
						StringBuilder b = new StringBuilder("<p><img src=\"" + esc(u.avatar) + "\" width=\"48\"/> " + esc(u.name)
								+ " " + time(t.time) + " " + esc(t.location) + "</p><p>" + esc(t.text) + "</p>");
						for (String s : t.big) b.append("<p><img src=\"").append(esc(s)).append("\" style=\"max-width:100%\"/></p>");
						h = html(u.name + "的动态", t.text, b.toString());
					}
				if (h == null) h = html("求婚", "该动态不存在", "<p>该动态不存在或已被删除。</p>");
				break;
			case "/public/shares/profile.html":
				u = users.get(q.get("other_id"));
				h = u == null ? html("求婚", "该用户不存在", "<p>该用户不存在。</p>")
						: html(u.name + "的征婚资料", u.statement, "<p><img src=\"" + esc(u.avatar.replace("small", "big"))
						+ "\" width=\"200\"/></p><p>" + esc(u.name) + " " + esc(u.age) + "岁 " + esc(u.height) + "cm 城市代码 "
						+ esc(u.city) + "</p><p>" + esc(u.statement) + "</p>");
		}
		if (h == null) send(x, "text/html; charset=utf-8", "<html><body>404</body></html>".getBytes(StandardCharsets.UTF_8), 404);
		else send(x, "text/html; charset=utf-8", h.getBytes(StandardCharsets.UTF_8), 200);
	}
}
