/*
 * Runs Network.GetWebService against a local HTTP endpoint that plays a SOAP service. The Join
 * action returns its two parameters joined by '|', and any other action gets a SOAP fault with
 * status 500. @Before starts a new server for each test and @After stops it, so url is only valid
 * inside a test.
 */
package com.fenvirex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

/** Network.GetWebService through the ksoap2 replacement, against an endpoint this test starts. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

	private HttpServer server;
	private String url;

	@Before
	public void startEndpoint() throws Exception {
		// Port 0 makes the system choose a free port, which getAddress() reads back when url is
		// built.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String action = exchange.getRequestHeaders().getFirst("SOAPAction");
			String answer;
			int status = 200;
			if (action.endsWith("/Join")) {
				answer = "<JoinResponse xmlns=\"http://tempuri.org/\"><JoinResult>" + param(body, "_First")
						+ "|" + param(body, "_Second") + "</JoinResult></JoinResponse>";
			} else {
				status = 500;
				answer = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>no such method</faultstring></soap:Fault>";
			}
			byte[] out = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
					+ answer + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			exchange.sendResponseHeaders(status, out.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();
		url = "http://localhost:" + server.getAddress().getPort() + "/MobileAppAPI/AppWS.asmx";
	}

	@After
	public void stopEndpoint() {
		server.stop(0);
	}

	private static String param(String body, String name) {
		// The value is copied still escaped, so a&b arrives as a&amp;b and stays valid XML in the
		// answer; an absent element gives "missing".
		Matcher m = Pattern.compile("<" + name + "[^>]*>([^<]*)</" + name + ">").matcher(body);
		return m.find() ? m.group(1) : "missing";
	}

	@Test
	public void soapRoundTripBindsParametersByName() {
		Map<String, String> in = new HashMap<String, String>();
		in.put("_First", "心情");
		in.put("_Second", "a&b");
		// 心情 tests non-ASCII text and a&b tests XML escaping in both directions.
		assertEquals("心情|a&b", new Network().GetWebService("http://tempuri.org/", url, "Join", in, null));
	}

	@Test
	public void faultGivesNull() {
		// Any action other than Join takes the fault branch, which must come back as null.
		assertNull(new Network().GetWebService("http://tempuri.org/", url, "Missing",
				new HashMap<String, String>(), null));
	}
}
