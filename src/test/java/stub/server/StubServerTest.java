package stub.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mivalio.worker.AppHost;

import org.codehaus.jackson.JsonNode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The stand-in backend's rules that a job rests on, checked over HTTP as the app calls them.
 */
public class StubServerTest {

	static final String API = "/sa/v1/mv/es";

	StubServer server;

	@Before
	public void start() {
		server = StubServer.start(0);
	}

	@After
	public void stop() {
		server.stop();
	}

	JsonNode call(String method, String path, String body) throws Exception {
		return AppHost.http(method, server.url() + path, body);
	}

	JsonNode post(String path, String body) throws Exception {
		return call("POST", path, body);
	}

	String smsCode(String phone) throws Exception {
		post(API + "/sendsms/" + phone, "{}");
		return call("GET", "/dev/sms/" + phone, null).get("code").asText();
	}

	/** Registers a courier (station, then courier) and reports his position; returns his id. */
	String courier(String phone, double lat, double lng) throws Exception {
		String st = post(API + "/crcs/1", "{\"account\":\"13800000000\",\"ic\":\"" + smsCode("13800000000")
				+ "\",\"compId\":2,\"compNo\":\"A1\"}").get("content").get("ID").asText();
		JsonNode r = post(API + "/licr/" + phone + "/" + smsCode(phone) + "/1",
				"{\"ID\":\"" + st + "\",\"name\":\"王五\",\"idNo\":\"110101199001011234\"}");
		assertEquals(0, r.get("rs").asInt());
		String id = r.get("content").get("ID").asText();
		post(API + "/rcrl/g/" + id, "{\"x\":" + lat + ",\"y\":" + lng + ",\"txt\":\"人民南路\"}");
		return id;
	}

	JsonNode newOrder(double lat, double lng, String crId) throws Exception {
		return post("/dev/orders", "{\"name\":\"李四\",\"tel\":\"13700000000\",\"addr\":\"天府广场\",\"x\":" + lat
				+ ",\"y\":" + lng + ",\"price\":12" + (crId == null ? "" : ",\"crId\":\"" + crId + "\"") + "}");
	}

	JsonNode offers(String crId, String waiting) throws Exception {
		return post(API + "/so/qoo/g/" + crId, "{\"orders\":" + waiting + "}").get("content").get("orders");
	}

	JsonNode offerOf(JsonNode offers, long order) {
		for (JsonNode o : offers) {
			if (o.get("order").asLong() == order) {
				return o;
			}
		}
		return null;
	}

	String ref(JsonNode order) {
		return "\"ID\":\"" + order.get("ID").asText() + "\",\"order\":" + order.get("order").asLong();
	}

	@Test
	public void firstAcceptWinsAndTheOrderLeavesTheOthers() throws Exception {
		String a = courier("13900000001", 30.65, 104.06);
		String b = courier("13900000002", 30.66, 104.07);
		JsonNode order = newOrder(30.652, 104.061, null);
		long no = order.get("order").asLong();
		assertEquals("1", offerOf(offers(a, "null"), no).get("type").asText());
		assertEquals("1", offerOf(offers(b, "null"), no).get("type").asText());

		JsonNode won = post(API + "/so/rev/g/" + b, "{" + ref(order) + ",\"x\":30.66,\"y\":104.07}");
		assertEquals(0, won.get("rs").asInt());
		assertNull(offerOf(offers(a, "null"), no));
		assertNull(offerOf(offers(b, "null"), no));
		assertEquals(2, post(API + "/so/rev/g/" + a, "{" + ref(order) + "}").get("rs").asInt());
		assertEquals(no, post(API + "/gtwttol/g/" + b, "{}").get("content").get("list").get(0).get("order").asLong());
	}

	@Test
	public void wrongSmsCodeIsRefusedAndTheRightOneLogsIn() throws Exception {
		String id = courier("13900000003", 30.65, 104.06);
		post(API + "/crlgot/g/" + id, "{}");
		String code = smsCode("13900000003");
		String wrong = code.equals("0000") ? "1111" : "0000";
		assertEquals(5, post(API + "/licr/13900000003/" + wrong + "/1", "{}").get("rs").asInt());
		JsonNode ok = post(API + "/licr/13900000003/" + code + "/1", "{}");
		assertEquals(0, ok.get("rs").asInt());
		assertEquals(id, ok.get("content").get("ID").asText());
		assertEquals(0, post(API + "/gcrir/g/" + id, "{}").get("rs").asInt());
		assertEquals(5, post(API + "/licr/13900000003/" + code + "/1", "{}").get("rs").asInt());
	}

	@Test
	public void distanceIsFlooredToHundredsOfMetres() throws Exception {
		String a = courier("13900000004", 30.0, 104.0);
		// 0.0025 degrees of latitude is about 278 m, 0.0004 about 44 m
		long far = newOrder(30.0025, 104.0, null).get("order").asLong();
		long near = newOrder(30.0004, 104.0, null).get("order").asLong();
		JsonNode offers = offers(a, "null");
		assertEquals(200, offerOf(offers, far).get("distance").asInt());
		assertEquals(0, offerOf(offers, near).get("distance").asInt());
	}

	@Test
	public void customerCancelBecomesEvent4ForTheCouriersWaitingOrder() throws Exception {
		String a = courier("13900000005", 30.65, 104.06);
		JsonNode order = newOrder(30.652, 104.061, a);
		long no = order.get("order").asLong();
		assertEquals("2", offerOf(offers(a, "null"), no).get("type").asText());
		assertEquals(0, post(API + "/so/rev/g/" + a, "{" + ref(order) + "}").get("rs").asInt());
		assertNull(offerOf(offers(a, "[" + no + "]"), no));

		post("/dev/orders/" + no + "/cancel", "{\"rsnId\":\"02\"}");
		JsonNode event = offerOf(offers(a, "[" + no + "]"), no);
		assertEquals("4", event.get("type").asText());
		assertEquals("02", event.get("r").asText());
		assertTrue(post(API + "/gtwttol/g/" + a, "{}").get("content").get("list").size() == 0);
	}
}
