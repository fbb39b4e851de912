package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

/**
 * 替身：代替快递员App的后台服务（POST http://HOST:PORT/sa/v1/mv/es/...）、快递100查询接口（GET /query）
 * 和客户一侧（/dev/...：下单、取消、付款、提现、物流记录、读短信验证码）。
 * 状态只保存在内存中，每个应答都由当前状态算出。
 */
public class StubServer {

	static final String ROOT = "/sa/v1/mv/es";
	/** 服务器上的最新App版本（/ckcv 与此不同即提示更新） */
	static final String LATEST = System.getProperty("stub.latest", "1.2.151101");
	static final double RADIUS = 20000;
	static final int PAGE = 10;
	static final String[] RATES = {"grade", "speed", "attitude"};
	static final TimeZone TZ = TimeZone.getTimeZone("Asia/Shanghai");
	static final ObjectMapper M = new ObjectMapper();

	/** 主数据（ver 2），id与App自带的 Tools.mstStr 一致；单引号在加载时换成双引号 */
	static final String MST = ("{'ver':2,"
			+ "'msg':[{'ver':2,'msgId':'E0001','txt':'系统繁忙，请稍后再试'}],"
			+ "'sndOrdCnlTm':{'ver':2,'tm':1800},"
			+ "'crAutoRejTm':{'ver':2,'tm':60},"
			+ "'keepHeartTime':{'ver':2,'tm':60},"
			+ "'crCnlCnt':{'ver':2,'dayCnlCnt':3},"
			+ "'crReRevOrdTm':{'ver':2,'tm':600},"
			+ "'crCnlSndOrdRsn':[{'ver':2,'rsnId':'01','txt':'距离太远'},"
			+ "{'ver':2,'rsnId':'02','txt':'临时有事'},"
			+ "{'ver':2,'rsnId':'03','txt':'联系不上客户'},"
			+ "{'ver':2,'rsnId':'99','txt':'其他原因'}],"
			+ "'cuCnlSndOrdRsn':[{'ver':2,'rsnId':'01','txt':'不想寄了'},"
			+ "{'ver':2,'rsnId':'02','txt':'快递员太慢'},"
			+ "{'ver':2,'rsnId':'99','txt':'其他原因'}],"
			+ "'sndOrdStat':[{'ver':2,'statId':'00','txt':'待接单'},"
			+ "{'ver':2,'statId':'01','txt':'待取件'},"
			+ "{'ver':2,'statId':'02','txt':'待取件'},"
			+ "{'ver':2,'statId':'03','txt':'待付款'},"
			+ "{'ver':2,'statId':'04','txt':'已完成'},"
			+ "{'ver':2,'statId':'05','txt':'已完成'},"
			+ "{'ver':2,'statId':'06','txt':'已取消'},"
			+ "{'ver':2,'statId':'07','txt':'客户已取消'},"
			+ "{'ver':2,'statId':'08','txt':'已超时'}],"
			+ "'wdOrdStat':[{'ver':2,'statId':'00','txt':'处理中'},"
			+ "{'ver':2,'statId':'01','txt':'已到账'},"
			+ "{'ver':2,'statId':'02','txt':'提现失败'}],"
			+ "'cutPaymentType':[{'ver':2,'typeId':'1','txt':'提现'}],"
			+ "'incomeType':[{'ver':2,'typeId':'1','txt':'订单收入'},"
			+ "{'ver':2,'typeId':'2','txt':'奖励'}],"
			+ "'priType':[{'ver':2,'typeId':'01','txt':'普通件','comment':''},"
			+ "{'ver':2,'typeId':'02','txt':'加急件','comment':'当日送达'}],"
			+ "'customComp':[{'ver':2,'compId':9}],"
			+ "'expComp':[{'ver':2,'compId':1,'compName':'EMS','compCd':'ems','path':'/comp/ems.png'},"
			+ "{'ver':2,'compId':2,'compName':'顺丰速运','compCd':'shunfeng','path':'/comp/shunfeng.png'},"
			+ "{'ver':2,'compId':3,'compName':'申通快递','compCd':'shentong','path':'/comp/shentong.png'},"
			+ "{'ver':2,'compId':4,'compName':'圆通速递','compCd':'yuantong','path':'/comp/yuantong.png'},"
			+ "{'ver':2,'compId':5,'compName':'中通快递','compCd':'zhongtong','path':'/comp/zhongtong.png'},"
			+ "{'ver':2,'compId':6,'compName':'韵达快递','compCd':'yunda','path':'/comp/yunda.png'},"
			+ "{'ver':2,'compId':7,'compName':'百世汇通','compCd':'huitongkuaidi','path':'/comp/huitongkuaidi.png'},"
			+ "{'ver':2,'compId':8,'compName':'天天快递','compCd':'tiantian','path':'/comp/tiantian.png'},"
			+ "{'ver':2,'compId':9,'compName':'宅急送','compCd':'zhaijisong','path':'/comp/zhaijisong.png'}],"
			+ "'bankInfo':[{'ver':2,'bankId':'01','bankName':'中国工商银行','path':'/bank/icbc.png'},"
			+ "{'ver':2,'bankId':'02','bankName':'中国建设银行','path':'/bank/ccb.png'},"
			+ "{'ver':2,'bankId':'03','bankName':'中国农业银行','path':'/bank/abc.png'},"
			+ "{'ver':2,'bankId':'04','bankName':'中国银行','path':'/bank/boc.png'},"
			+ "{'ver':2,'bankId':'05','bankName':'招商银行','path':'/bank/cmb.png'}],"
			+ "'crShareDesc':{'ver':2,'title':'寄快递，用快弟','txt':'我是快递员，工作电话${0}，寄件请找我'},"
			+ "'crVer':{'ver':2,'curVer':'" + LATEST + "','updFlg':'0'},"
			+ "'androidCrUpd':{'ver':2,'curVer':'" + LATEST + "','path':'/files/app.apk'}}").replace('\'', '"');

	/** 价格表：省/市 → 价格页；typeId 全表唯一，收款时按它找首重/续重价 */
	static final String PRICES = ("{'四川省/成都市':{'comment':'首重1公斤，续重每公斤加收','lowPriList':["
			+ "{'typeId':'0101','txt':'同城件','comment':'','firPri':8,'addPri':2},"
			+ "{'typeId':'0102','txt':'省外件','comment':'偏远地区除外','firPri':12,'addPri':5}]},"
			+ "'北京市/北京市':{'comment':'首重1公斤，续重每公斤加收','lowPriList':["
			+ "{'typeId':'0201','txt':'同城件','comment':'','firPri':10,'addPri':2},"
			+ "{'typeId':'0202','txt':'外埠件','comment':'','firPri':15,'addPri':6}]}}").replace('\'', '"');

	static class Fail extends RuntimeException {
		final int rs;

		Fail(int rs, String msg) {
			super(msg);
			this.rs = rs;
		}
	}

	static class Sms {
		String code;
		long expires;
		boolean used;
	}

	static class Station {
		String id, tel, compNo;
		int compId;
	}

	static class Courier {
		String id, phone, name, idNo, stTel, largeIcon, smallIcon, pushToken;
		String bkName, cardNo, bankId, pr, city;
		int compId, grabCnt, tokenBinds;
		boolean loggedIn, onWork;
		Double lat, lng;
		long coolUntil, seen;
		BigDecimal balance = BigDecimal.ZERO;
		final List<JsonNode> records = new ArrayList<JsonNode>();
		final List<Long> cancels = new ArrayList<Long>();
		final int[] rateSum = new int[3], rateCnt = new int[3];
	}

	static class Order {
		String id, name, tel, addr, stat = "00", crId, courier, rsnId;
		long no, offeredAt, grabAt;
		double lat, lng;
		BigDecimal price;
		boolean hidden;
		final Set<String> refused = new HashSet<String>();
	}

	final HttpServer http;
	final JsonNode mst, prices;
	final int ver, dayCnl;
	final long cnlTm, rejTm, coolTm;
	final Random random = new Random();
	final Map<String, Sms> sms = new HashMap<String, Sms>();
	final Map<String, Station> stations = new HashMap<String, Station>();
	final Map<String, Courier> couriers = new LinkedHashMap<String, Courier>();
	final Map<Long, Order> orders = new LinkedHashMap<Long, Order>();
	final Map<String, JsonNode> tracking = new HashMap<String, JsonNode>();
	final Map<String, byte[]> images = new HashMap<String, byte[]>();
	int orderSeq;
	String base;

	StubServer(int port) throws Exception {
		mst = M.readTree(MST);
		prices = M.readTree(PRICES);
		ver = mst.get("ver").asInt();
		cnlTm = mst.path("sndOrdCnlTm").path("tm").asLong() * 1000;
		rejTm = mst.path("crAutoRejTm").path("tm").asLong() * 1000;
		coolTm = mst.path("crReRevOrdTm").path("tm").asLong() * 1000;
		dayCnl = mst.path("crCnlCnt").path("dayCnlCnt").asInt();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", ex -> handle(ex));
	}

	/** 在 port 上启动（0 = 任一空闲端口） */
	public static StubServer start(int port) {
		try {
			StubServer s = new StubServer(port);
			s.http.start();
			return s;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) {
		StubServer s = start(Integer.getInteger("stub.port", 8099));
		System.out.println("stub server at " + s.url() + ROOT);
	}

	// ---------------------------------------------------------------- HTTP

	synchronized void handle(HttpExchange ex) {
		String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
		int status = 200;
		String tag;
		byte[] out;
		String type = "application/json; charset=UTF-8";
		try {
			String host = ex.getRequestHeaders().getFirst("Host");
			base = host != null ? "http://" + host : url();
			byte[] body = read(ex.getRequestBody());
			JsonNode in = body.length == 0 ? M.createObjectNode() : M.readTree(new String(body, "UTF-8"));
			JsonNode res;
			if (path.startsWith(ROOT + "/")) {
				res = api(path.substring(ROOT.length()), in);
				tag = "rs=" + res.get("rs");
			} else if (path.startsWith("/dev/")) {
				try {
					res = dev(method, path.substring(4), in);
				} catch (Fail f) {
					status = f.rs;
					res = obj("error", f.getMessage());
				}
				tag = String.valueOf(status);
			} else if (path.equals("/query")) {
				res = kuaidi(query(ex.getRequestURI().getRawQuery()));
				tag = "status=" + res.get("status").asText();
			} else {
				res = null;
				tag = "";
			}
			if (res != null) {
				out = M.writeValueAsBytes(res);
			} else if (path.startsWith("/images/") && images.containsKey(path.substring(7))) {
				out = images.get(path.substring(7));
				type = "image/jpeg";
			} else if (path.equals("/files/app.apk")) {
				out = ("stub apk " + LATEST).getBytes("UTF-8");
				type = "application/vnd.android.package-archive";
			} else {
				status = 404;
				out = "not found".getBytes("UTF-8");
				type = "text/plain";
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			tag = e.toString();
			out = new byte[0];
		}
		System.out.println(method + " " + path + " " + (tag.isEmpty() ? status : tag));
		try {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static byte[] read(InputStream is) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[65536];
		for (int n; (n = is.read(buf)) > 0; ) {
			b.write(buf, 0, n);
		}
		return b.toByteArray();
	}

	static Map<String, String> query(String raw) throws Exception {
		Map<String, String> m = new HashMap<String, String>();
		for (String kv : raw == null ? new String[0] : raw.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				m.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		}
		return m;
	}

	static String str(JsonNode in, String k) {
		JsonNode n = in.get(k);
		return n == null || n.isNull() ? null : n.asText();
	}

	static BigDecimal dec(JsonNode in, String k) {
		String s = str(in, k);
		return s == null ? null : new BigDecimal(s);
	}

	static ObjectNode obj(Object... kv) {
		return set(M.createObjectNode(), kv);
	}

	/** 按 键,值,键,值… 写入 n（Jackson 1.x 的 put 不能链式调用） */
	static ObjectNode set(ObjectNode n, Object... kv) {
		for (int i = 0; i < kv.length; i += 2) {
			String k = (String) kv[i];
			Object v = kv[i + 1];
			if (v == null) {
				n.putNull(k);
			} else if (v instanceof JsonNode) {
				n.put(k, (JsonNode) v);
			} else if (v instanceof String) {
				n.put(k, (String) v);
			} else if (v instanceof BigDecimal) {
				n.put(k, (BigDecimal) v);
			} else if (v instanceof Double) {
				n.put(k, (Double) v);
			} else {
				n.put(k, ((Number) v).longValue());
			}
		}
		return n;
	}

	static String tail(String card) {
		return card == null ? null : card.substring(card.length() - 4);
	}

	static String time(long t) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		f.setTimeZone(TZ);
		return f.format(new Date(t));
	}

	static long today() {
		Calendar c = Calendar.getInstance(TZ);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	static ArrayNode page(List<JsonNode> all, int page) {
		if (page * PAGE >= all.size() || page < 0) {
			return null;
		}
		ArrayNode a = M.createArrayNode();
		a.addAll(all.subList(page * PAGE, Math.min(all.size(), page * PAGE + PAGE)));
		return a;
	}

	// ---------------------------------------------------------------- App 接口 /sa/v1/mv/es

	ObjectNode api(String p, JsonNode in) {
		sweep();
		ObjectNode r = obj("rs", 0);
		try {
			JsonNode content = call(p.split("/"), in, r);
			if (content != null) {
				r.put("content", content);
			}
		} catch (Fail f) {
			r.put("rs", f.rs);
			r.put("msg", f.getMessage());
		}
		String dv = str(in, "dv");
		if (p.equals("/rfcrm") || dv != null && new BigDecimal(dv).compareTo(BigDecimal.valueOf(ver)) < 0) {
			r.put("mst", mst);
		}
		return r;
	}

	JsonNode call(String[] s, JsonNode in, ObjectNode r) throws Fail {
		long now = System.currentTimeMillis();
		if (s[1].equals("sendsms")) {
			Sms m = new Sms();
			m.code = String.format("%04d", random.nextInt(10000));
			m.expires = now + 10 * 60 * 1000;
			sms.put(s[2], m);
			System.out.println("[SMS] " + s[2] + " -> " + m.code);
			return null;
		} else if (s[1].equals("licr")) {
			return login(s[2], s[3], in, now);
		} else if (s[1].equals("crcs")) {
			checkCode(str(in, "account"), str(in, "ic"), now);
			String compId = str(in, "compId");
			if (company(compId) == null) {
				throw new Fail(2, "快递公司不存在");
			}
			Station st = null;
			for (Station x : stations.values()) {
				if (x.tel.equals(str(in, "account")) && x.compId == Integer.parseInt(compId)
						&& x.compNo.equals(str(in, "compNo"))) {
					st = x;
				}
			}
			if (st == null) {
				st = new Station();
				st.id = "S" + (1001 + stations.size());
				st.tel = str(in, "account");
				st.compId = Integer.parseInt(compId);
				st.compNo = str(in, "compNo");
				stations.put(st.id, st);
			}
			return obj("ID", st.id);
		} else if (s[1].equals("rfcrm")) {
			return null;
		} else if (s[1].equals("gepr")) {
			JsonNode pt = prices.get(str(in, "pr") + "/" + str(in, "cy"));
			if (pt == null) {
				return obj("txt", "该城市暂未开通", "lowPriList", M.createArrayNode());
			}
			return pt;
		}
		int g = 1;
		while (g < s.length && !s[g].equals("g")) {
			g++;
		}
		if (g + 1 >= s.length) {
			throw new Fail(1, "系统异常");
		}
		StringBuilder op = new StringBuilder(s[1]);
		for (int i = 2; i < g; i++) {
			op.append('/').append(s[i]);
		}
		Courier c = couriers.get(s[g + 1]);
		if (c == null) {
			throw new Fail(3, "用户异常，重新登录");
		}
		if (!c.loggedIn) {
			throw new Fail(4, "未登录");
		}
		if (op.toString().equals("extoken") && g + 2 < s.length) {
			c.pushToken = s[g + 2];
			c.tokenBinds++;
		}
		return courierCall(op.toString(), c, in, r, now);
	}

	void checkCode(String phone, String code, long now) {
		Sms m = sms.get(phone);
		if (m == null || m.used || now > m.expires || !m.code.equals(code)) {
			throw new Fail(5, "验证码错误或已过期");
		}
		m.used = true;
	}

	JsonNode company(String compId) {
		for (JsonNode n : mst.get("expComp")) {
			if (n.get("compId").asText().equals(compId)) {
				return n;
			}
		}
		return null;
	}

	Courier byPhone(String phone) {
		for (Courier c : couriers.values()) {
			if (c.phone.equals(phone)) {
				return c;
			}
		}
		return null;
	}

	/** 登录，或注册第二步（请求带 ID = /crcs 返回的网点 ID） */
	JsonNode login(String phone, String code, JsonNode in, long now) {
		checkCode(phone, code, now);
		Courier c = byPhone(phone);
		String stId = str(in, "ID");
		if (stId != null) {
			Station st = stations.get(stId);
			if (st == null) {
				throw new Fail(2, "网点注册信息无效");
			}
			if (c != null) {
				throw new Fail(2, "该手机号已注册");
			}
			c = new Courier();
			c.id = String.valueOf(10001 + couriers.size());
			c.phone = phone;
			c.name = str(in, "name");
			c.idNo = str(in, "idNo");
			c.compId = st.compId;
			c.stTel = st.tel;
			couriers.put(c.id, c);
		} else if (c == null) {
			throw new Fail(2, "该手机号未注册");
		}
		c.loggedIn = true;
		c.onWork = true;
		return obj("ID", c.id, "name", c.name, "tel", c.phone, "comp", c.compId, "idcard", tail(c.cardNo),
				"largeIcon", c.largeIcon, "smallIcon", c.smallIcon);
	}

	JsonNode courierCall(String op, Courier c, JsonNode in, ObjectNode r, long now) {
		if (op.equals("extoken")) {
			return null;
		} else if (op.equals("khb")) {
			c.seen = now;
		} else if (op.equals("cgws")) {
			c.onWork = "1".equals(str(in, "workFlg"));
		} else if (op.equals("gtordcnt")) {
			int n = 0;
			for (Order o : orders.values()) {
				n += c.id.equals(o.courier) && o.grabAt >= today() ? 1 : 0;
			}
			return obj("cnt", n);
		} else if (op.equals("rcrl")) {
			c.lat = dec(in, "x") == null ? null : dec(in, "x").doubleValue();
			c.lng = dec(in, "y") == null ? null : dec(in, "y").doubleValue();
		} else if (op.equals("so/qoo")) {
			return obj("orders", poll(c, in, now));
		} else if (op.equals("gtwttol")) {
			List<Order> l = new ArrayList<Order>();
			for (Order o : orders.values()) {
				if (c.id.equals(o.courier) && "01,02,03".contains(o.stat)) {
					l.add(o);
				}
			}
			l.sort((a, b) -> Long.compare(a.grabAt, b.grabAt));
			ArrayNode a = M.createArrayNode();
			for (Order o : l) {
				a.add(obj("order", o.no, "ID", o.id, "name", o.name, "tel", o.tel, "addr", o.addr, "x", o.lat,
						"y", o.lng, "grabTime", time(o.grabAt), "stat", o.stat, "rtime", now - o.grabAt));
			}
			return obj("list", a);
		} else if (op.equals("so/rev")) {
			return accept(c, in, now);
		} else if (op.equals("so/refuse")) {
			Order o = order(in);
			if (!"00".equals(o.stat) || !c.id.equals(o.crId)) {
				throw new Fail(2, "订单已失效");
			}
			o.crId = null;
			o.refused.add(c.id);
		} else if (op.equals("so/cnl/a")) {
			Order o = mine(c, in);
			if ("01,02".contains(o.stat) && now - o.grabAt >= cnlTm - 10000) {
				o.stat = "08";
			}
			if (!"04,05,06,07,08".contains(o.stat)) {
				throw new Fail(2, "订单未超时");
			}
			return obj("order", o.no);
		} else if (op.equals("so/cnl/r")) {
			Order o = mine(c, in);
			if (!"01,02".contains(o.stat)) {
				throw new Fail(2, "订单状态已变更");
			}
			int n = 0;
			for (long t : c.cancels) {
				n += t >= today() ? 1 : 0;
			}
			if (n >= dayCnl) {
				throw new Fail(2, "今日取消次数已用完");
			}
			o.stat = "06";
			o.rsnId = str(in, "reasonId");
			c.cancels.add(now);
			c.coolUntil = now + coolTm;
		} else if (op.equals("so/qfo/r")) {
			collect(mine(c, in), in);
		} else if (op.equals("gcrir")) {
			ObjectNode n = obj("name", c.name, "comp", c.compId, "tel", c.phone, "idNo", c.idNo, "stTel", c.stTel,
					"grabOrdCnt", c.grabCnt, "cnlOrdCnt", c.cancels.size(), "largeIcon", c.largeIcon,
					"smallIcon", c.smallIcon);
			for (int i = 0; i < 3; i++) {
				set(n, RATES[i], c.rateCnt[i] == 0 ? null : BigDecimal.valueOf(c.rateSum[i] * 10 / c.rateCnt[i], 1));
			}
			return n;
		} else if (op.equals("ulp")) {
			long t = now / 1000;
			c.largeIcon = "/head/" + c.id + "_l_" + t + ".jpg";
			c.smallIcon = "/head/" + c.id + "_s_" + t + ".jpg";
			images.put(c.largeIcon, Base64.getMimeDecoder().decode(str(in, "largeIcon")));
			images.put(c.smallIcon, Base64.getMimeDecoder().decode(str(in, "smallIcon")));
			return obj("largeIcon", c.largeIcon, "smallIcon", c.smallIcon);
		} else if (op.equals("gtcrbkinfo")) {
			if (c.cardNo == null) {
				return null;
			}
			return obj("name", c.bkName, "cardNo", c.cardNo, "cardTailNo", tail(c.cardNo), "bankId", c.bankId,
					"pr", c.pr, "city", c.city);
		} else if (op.equals("bcrb")) {
			boolean bank = false;
			for (JsonNode b : mst.get("bankInfo")) {
				bank |= b.get("bankId").asText().equals(str(in, "bankId"));
			}
			String card = str(in, "cardNo");
			if (!bank || card == null || !card.matches("\\d{12,19}")) {
				throw new Fail(2, "银行卡信息有误");
			}
			c.bkName = str(in, "uname");
			c.cardNo = card;
			c.bankId = str(in, "bankId");
			c.pr = str(in, "province");
			c.city = str(in, "city");
		} else if (op.equals("gtacinfo")) {
			return obj("balance", c.balance, "list", page(c.records, in.path("page").asInt()));
		} else if (op.equals("gcrhord")) {
			List<Order> l = new ArrayList<Order>();
			for (Order o : orders.values()) {
				if (c.id.equals(o.courier) && !o.hidden) {
					l.add(o);
				}
			}
			l.sort((a, b) -> Long.compare(b.grabAt, a.grabAt));
			List<JsonNode> rows = new ArrayList<JsonNode>();
			for (Order o : l) {
				rows.add(obj("name", o.name, "addr", o.addr, "grabTime", time(o.grabAt), "stat", o.stat,
						"pri", o.price, "ordNo", String.valueOf(o.no)));
			}
			return obj("list", page(rows, in.path("page").asInt()));
		} else if (op.equals("dcho")) {
			List<Order> l = new ArrayList<Order>();
			for (JsonNode no : in.path("list")) {
				Order o = orders.get(no.asLong());
				if (o != null && c.id.equals(o.courier)) {
					if ("01,02,03".contains(o.stat)) {
						throw new Fail(2, "进行中的订单不能删除");
					}
					l.add(o);
				}
			}
			for (Order o : l) {
				o.hidden = true;
			}
		} else if (op.equals("gfb")) {
			String txt = str(in, "txt");
			if (txt == null || txt.trim().isEmpty()) {
				throw new Fail(2, "请输入内容");
			}
			System.out.println("[FEEDBACK] " + c.id + ": " + txt);
		} else if (op.equals("ckcv")) {
			if (LATEST.equals(str(in, "cv"))) {
				r.put("msg", "已是最新版本");
			} else {
				set(r, "url", base + "/files/app.apk", "upd", "0", "uf", "新版本 " + LATEST + "：修复已知问题");
			}
		} else if (op.equals("crlgot")) {
			c.loggedIn = false;
			c.onWork = false;
		} else {
			throw new Fail(1, "系统异常");
		}
		return null;
	}

	// ---------------------------------------------------------------- 订单

	/** 指定派单超时即失效（转为抢单，不再给原快递员）；接单后超过取件时限的订单超时 */
	void sweep() {
		long now = System.currentTimeMillis();
		for (Order o : orders.values()) {
			if ("00".equals(o.stat) && o.crId != null && now - o.offeredAt >= rejTm) {
				o.refused.add(o.crId);
				o.crId = null;
			}
			if ("01,02".contains(o.stat) && now - o.grabAt >= cnlTm) {
				o.stat = "08";
			}
		}
	}

	Order order(JsonNode in) {
		Order o = orders.get(in.path("order").asLong());
		if (o == null || !o.id.equals(str(in, "ID"))) {
			throw new Fail(2, "订单不存在");
		}
		return o;
	}

	Order mine(Courier c, JsonNode in) {
		Order o = order(in);
		if (!c.id.equals(o.courier)) {
			throw new Fail(2, "订单不存在");
		}
		return o;
	}

	/** 地面距离（米），向下取整到100 */
	static long distance(double lat1, double lng1, double lat2, double lng2) {
		double r = Math.PI / 180, a = Math.sin((lat2 - lat1) * r / 2), b = Math.sin((lng2 - lng1) * r / 2);
		double h = a * a + Math.cos(lat1 * r) * Math.cos(lat2 * r) * b * b;
		long m = (long) (2 * 6371000 * Math.asin(Math.sqrt(h)));
		return m / 100 * 100;
	}

	ObjectNode push(Order o, String type) {
		return obj("ID", o.id, "order", o.no, "type", type, "addr", o.addr, "x", o.lat, "y", o.lng, "price", o.price);
	}

	/** 当前可给 c 的推单（"2" 指定给他，"1" 范围内的抢单），否则 null */
	ObjectNode offer(Order o, Courier c, long now) {
		if (!c.onWork || c.lat == null || now < c.coolUntil || !"00".equals(o.stat) || o.refused.contains(c.id)) {
			return null;
		}
		long d = distance(c.lat, c.lng, o.lat, o.lng);
		if (c.id.equals(o.crId)) {
			return set(push(o, "2"), "distance", d);
		}
		return o.crId == null && d <= RADIUS ? set(push(o, "1"), "distance", d) : null;
	}

	ArrayNode poll(Courier c, JsonNode in, long now) {
		ArrayNode a = M.createArrayNode();
		for (JsonNode no : in.path("orders")) {
			Order o = orders.get(no.asLong());
			if (o == null || !c.id.equals(o.courier)) {
				continue;
			}
			if ("07".equals(o.stat)) {
				a.add(set(push(o, "4"), "r", o.rsnId));
			} else if ("04".equals(o.stat) || "05".equals(o.stat)) {
				a.add(push(o, "04".equals(o.stat) ? "10" : "12"));
			}
		}
		for (Order o : orders.values()) {
			ObjectNode p = offer(o, c, now);
			if (p != null) {
				a.add(p);
			}
		}
		return a;
	}

	JsonNode accept(Courier c, JsonNode in, long now) {
		Order o = order(in);
		if ("07".equals(o.stat)) {
			throw new Fail(2, "订单已取消");
		}
		if (!c.onWork) {
			throw new Fail(2, "请先上线");
		}
		if (now < c.coolUntil) {
			throw new Fail(2, "正在冷却期");
		}
		ObjectNode p = offer(o, c, now);
		if (p == null) {
			throw new Fail(2, "手慢了，订单已被抢");
		}
		o.stat = "2".equals(p.get("type").asText()) ? "02" : "01";
		o.courier = c.id;
		o.crId = null;
		o.grabAt = now;
		c.grabCnt++;
		return obj("name", o.name, "addr", o.addr, "tel", o.tel, "x", o.lat, "y", o.lng);
	}

	/** 收款：直接给金额，或按重量和价格类型从价格表算（首重价 + 续重公斤数 × 续重价） */
	void collect(Order o, JsonNode in) {
		if (!"01,02".contains(o.stat)) {
			throw new Fail(2, "订单状态已变更");
		}
		BigDecimal price = dec(in, "price");
		String type = str(in, "type");
		if (type != null) {
			JsonNode row = null;
			for (JsonNode city : prices) {
				for (JsonNode x : city.get("lowPriList")) {
					row = x.get("typeId").asText().equals(type) ? x : row;
				}
			}
			BigDecimal w = dec(in, "weight");
			if (row == null || w == null) {
				throw new Fail(2, "价格类型不存在");
			}
			double extra = Math.max(Math.ceil(w.doubleValue()) - 1, 0);
			price = BigDecimal.valueOf((long) extra * row.get("addPri").asLong() + row.get("firPri").asLong());
		}
		if (price == null || price.signum() <= 0) {
			throw new Fail(2, "请输入金额");
		}
		o.price = price;
		o.stat = "03";
	}

	// ---------------------------------------------------------------- 快递100 与客户一侧

	JsonNode kuaidi(Map<String, String> q) {
		// Unlike the kuaidi100 query service, which looks up the carrier's own records, this
		// answers only numbers stored through POST /dev/tracking, keyed by type and postid; any
		// other number gets status 201 with empty data.
		JsonNode t = tracking.get(q.get("type") + "/" + q.get("postid"));
		if (t != null) {
			return t;
		}
		return obj("status", "201", "message", "单号不存在或已过期", "state", "0", "data", M.createArrayNode());
	}

	JsonNode dev(String method, String p, JsonNode in) {
		String[] s = p.split("/");
		long now = System.currentTimeMillis();
		if (method.equals("GET") && s.length == 3 && s[1].equals("sms")) {
			Sms m = sms.get(s[2]);
			if (m == null) {
				throw new Fail(404, "no code for " + s[2]);
			}
			return obj("phone", s[2], "code", m.code, "expiresAt", m.expires);
		} else if (method.equals("GET") && s.length == 3 && s[1].equals("couriers") && couriers.containsKey(s[2])) {
			Courier c = couriers.get(s[2]);
			return obj("ID", c.id, "pushToken", c.pushToken, "tokenBinds", c.tokenBinds);
		} else if (method.equals("POST") && p.equals("/tracking")) {
			ObjectNode n = obj("status", "200", "message", "ok", "state", str(in, "state"),
					"data", in.has("data") ? in.get("data") : M.createArrayNode());
			tracking.put(str(in, "compCd") + "/" + str(in, "postid"), n);
			return n;
		} else if (method.equals("POST") && p.equals("/orders")) {
			String crId = str(in, "crId");
			if (str(in, "addr") == null || dec(in, "x") == null || dec(in, "y") == null) {
				throw new Fail(400, "addr, x, y required");
			}
			if (crId != null && !couriers.containsKey(crId)) {
				throw new Fail(400, "unknown courier " + crId);
			}
			Order o = new Order();
			o.id = UUID.randomUUID().toString().replace("-", "");
			SimpleDateFormat f = new SimpleDateFormat("yyMMdd");
			f.setTimeZone(TZ);
			o.no = Long.parseLong(f.format(new Date(now)) + String.format("%06d", ++orderSeq));
			o.name = str(in, "name");
			o.tel = str(in, "tel");
			o.addr = str(in, "addr");
			o.lat = dec(in, "x").doubleValue();
			o.lng = dec(in, "y").doubleValue();
			o.price = dec(in, "price");
			o.crId = crId;
			o.offeredAt = now;
			orders.put(o.no, o);
			return obj("ID", o.id, "order", o.no);
		} else if (method.equals("POST") && p.equals("/withdraw")) {
			Courier c = couriers.get(str(in, "crId"));
			BigDecimal amt = dec(in, "amt");
			if (c == null || amt == null || amt.signum() <= 0 || amt.compareTo(c.balance) > 0) {
				throw new Fail(409, "no withdrawal for " + str(in, "crId"));
			}
			c.balance = c.balance.subtract(amt);
			c.records.add(0, obj("tm", time(now), "amt", amt, "inOutFlg", "1", "typeId", "1", "stat", "00"));
			return obj("balance", c.balance);
		} else if (method.equals("POST") && s.length == 4 && s[1].equals("orders")) {
			sweep();
			Order o = orders.get(Long.parseLong(s[2]));
			if (o == null) {
				throw new Fail(404, "no order " + s[2]);
			}
			if (s[3].equals("cancel") && "00,01,02,03".contains(o.stat)) {
				o.stat = "07";
				o.rsnId = str(in, "rsnId");
			} else if (s[3].equals("pay") && "03".equals(o.stat)) {
				boolean online = "online".equals(str(in, "method"));
				o.stat = online ? "05" : "04";
				Courier c = couriers.get(o.courier);
				if (online) {
					c.balance = c.balance.add(o.price);
					c.records.add(0, obj("tm", time(now), "amt", o.price, "inOutFlg", "0", "typeId", "1"));
				}
				for (int i = 0; i < 3; i++) {
					if (in.has(RATES[i])) {
						c.rateSum[i] += in.get(RATES[i]).asInt();
						c.rateCnt[i]++;
					}
				}
			} else {
				throw new Fail(409, "order " + o.no + " is in state " + o.stat);
			}
			return obj("ID", o.id, "order", o.no, "stat", o.stat);
		}
		throw new Fail(404, "unknown " + method + " /dev" + p);
	}
}
