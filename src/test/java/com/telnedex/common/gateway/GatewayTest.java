/*
 * Starts the example on embedded Tomcat at a free port and calls /gateway in two ways. send goes
 * through BaseGatewayTest and passes only the payload. post writes the whole req={"payload":...}
 * form body itself, as curl would. The tests cover SyncTime, adding and listing notes, and
 * refusals. SignedGateway then calls Main directly with mock servlet objects to check digests,
 * timestamps and commands exempt from the check.
 */
package com.telnedex.common.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telnedex.common.OpenID;
import com.telnedex.example.ExampleApp;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * The gateway jobs against the running example, and signed requests through RequestProcBase.Main.
 */
public class GatewayTest {

	private static Tomcat tomcat;
	private static String url;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 takes any free port; the next line reads the one actually bound.
		tomcat = ExampleApp.start(0);
		url = "http://localhost:" + tomcat.getConnector().getLocalPort() + "/gateway";
	}

	@AfterClass
	public static void stop() throws Exception {
		tomcat.stop();
		// stop only halts the server; destroy releases it, so the next class can start a fresh
		// one.
		tomcat.destroy();
	}

	/** Through the library's own client: BaseGatewayTest.sendRequest. */
	private static JsonObject send(String payload) {
		// JsonParser.parseString reads leniently, so the tests can write payloads with single
		// quotes and unquoted keys.
		return JsonParser.parseString(new BaseGatewayTest().sendRequest(JsonParser.parseString(payload), url)).getAsJsonObject();
	}

	/** As curl --data-urlencode posts it: UTF-8, url-encoded. */
	private static JsonObject post(String req) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// With output enabled, HttpURLConnection sends a POST, with form-urlencoded as its default
		// content type.
		connection.setDoOutput(true);
		connection.getOutputStream().write(("req=" + URLEncoder.encode(req, "UTF-8")).getBytes("UTF-8"));
		try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
			// "\\A" matches only at the start of input, so next() returns the whole body as one
			// token.
			return JsonParser.parseString(in.useDelimiter("\\A").next()).getAsJsonObject();
		}
	}

	@Test
	public void syncTime() {
		JsonObject res = send("{cmd:'SyncTime'}");
		assertEquals("SyncTime", res.get("cmd").getAsString());
		// time is in seconds, and the answer may differ from the local clock by up to 5.
		assertEquals(System.currentTimeMillis() / 1000, res.getAsJsonObject("payload").get("time").getAsLong(), 5);
	}

	@Test
	public void notesAreSavedAndListedNewestFirst() throws Exception {
		// The database may already hold notes from earlier tests, so counts are checked against
		// this starting total.
		int before = send("{cmd:'ListNotes',index:1,size:1}").getAsJsonObject("payload").get("total").getAsInt();
		assertTrue(send("{cmd:'AddNote',text:'第一条笔记'}").get("result").getAsBoolean());
		// The second note goes through the form path, which also checks that Chinese text survives
		// UTF-8 url-encoding.
		assertTrue(post("{\"payload\":{\"cmd\":\"AddNote\",\"text\":\"第二条笔记\"}}").get("result").getAsBoolean());

		JsonObject page = send("{cmd:'ListNotes',index:1,size:2}").getAsJsonObject("payload");
		assertEquals(before + 2, page.get("total").getAsInt());
		assertEquals(2, page.getAsJsonArray("list").size());
		// Newest first: the note added last is at index 0.
		assertEquals("第二条笔记", page.getAsJsonArray("list").get(0).getAsJsonObject().get("text").getAsString());
		assertEquals("第一条笔记", page.getAsJsonArray("list").get(1).getAsJsonObject().get("text").getAsString());
		page = send("{cmd:'ListNotes',index:2,size:1}").getAsJsonObject("payload");
		// Page 2 of size 1 is the second newest note, the one added first.
		assertEquals("第一条笔记", page.getAsJsonArray("list").get(0).getAsJsonObject().get("text").getAsString());
	}

	@Test
	public void unknownCommandAndMalformedRequestAreRefused() throws Exception {
		JsonObject res = send("{cmd:'Nope'}");
		assertFalse(res.get("result").getAsBoolean());
		// The error names the handler method it looked for, procReq followed by the command.
		assertTrue(res.get("error").getAsString().contains("procReqNope"));
		// Truncated JSON is refused with this parameter error rather than an exception.
		res = post("{\"payload\":");
		assertFalse(res.get("result").getAsBoolean());
		assertEquals("请求参数不对", res.get("error").getAsString());
	}

	/**
	 * Each account's password is the account name plus "-pw", and Echo answers its payload
	 * unchanged.
	 */
	public static class SignedGateway extends RequestProcBase {
		@Override
		public String getMd5Pw(String account) {
			return account + "-pw";
		}

		public Object procReqEcho(Req req) {
			return req.getPayload();
		}
	}

	private static JsonObject main(RequestProcBase gateway, String account, Object payload, String ts, String digest) {
		Req req = new Req();
		req.setAccount(account);
		req.setTs(ts);
		req.setPayload(payload);
		req.setDigest(digest);
		// Main is called without HTTP and returns the answer as a JSON string.
		String res = (String) gateway.Main(new Gson().toJson(req), new MockHttpServletRequest(), new MockHttpServletResponse());
		return JsonParser.parseString(res).getAsJsonObject();
	}

	@Test
	public void signedRequestsAreCheckedByDigest() throws Exception {
		RequestProcBase gateway = new SignedGateway();
		// The digest covers this exact JSON text, so the map keeps its keys in a fixed order.
		Map<String, Object> payload = new LinkedHashMap<String, Object>();
		payload.put("cmd", "Echo");
		payload.put("text", "a b");
		payload.put("n", 1);
		String ts = String.valueOf(System.currentTimeMillis());
		String json = new Gson().toJson(payload);
		// The digest is MD5 of payload JSON, then ts, then password. For ann: json + ts +
		// "ann-pw".
		String digest = OpenID.genMD5(json + ts + "ann-pw", "UTF-8");

		// An upper-case digest is accepted, so the comparison ignores case.
		assertTrue(main(gateway, "ann", payload, ts, digest.toUpperCase()).get("result").getAsBoolean());
		assertEquals("消息验证不合法", main(gateway, "ann", payload, ts, "0" + digest).get("error").getAsString());
		// An empty account is refused with its own message, even though the digest is valid.
		assertEquals("您的账号为空，请退出重新登录！", main(gateway, "", payload, ts, digest).get("error").getAsString());
		String old = String.valueOf(System.currentTimeMillis() - 3 * 60 * 1000);
		// A timestamp three minutes old is refused even though its digest is correct.
		assertEquals("消息验证不合法", main(gateway, "ann", payload, old, OpenID.genMD5(json + old + "ann-pw", "UTF-8")).get("error").getAsString());

		gateway.addExceptCmd("Echo");
		// Once Echo is exempt, a request with no digest at all passes; removing the exemption
		// restores the check.
		assertTrue(main(gateway, "ann", payload, ts, null).get("result").getAsBoolean());
		gateway.removeExceptCmd("Echo");
		assertEquals("消息验证不合法", main(gateway, "ann", payload, ts, null).get("error").getAsString());
	}
}
