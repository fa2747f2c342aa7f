/*
 * Exercises the HTTP pool path end to end. start() launches RemoteHttpSystem on port 18080 and
 * loads http_client/service_pool.xml once for the class. Each test then either routes a call
 * through ServiceAgent into a named pool or drives HttpClient directly against the same server.
 * The pool used comes only from the head's sPoolName set in call(), so Http_Pool and Http_Down
 * must both be defined in that pool file. stop() shuts the server down with no delay.
 */
package base.pool.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import base.example.ConfigLoader;
import base.pool.PoolMgrTable;
import base.service_agent.ServiceAgent;
import base.util.Body;
import base.util.Head;
import base.util.Result;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import remote.http.RemoteHttpSystem;

/** HTTP services and HttpClient against the stand-in of the remote HTTP system on port 18080. */
public class HttpTest {
	private static HttpServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = RemoteHttpSystem.start(18080);
		ConfigLoader.useServicePool("http_client/service_pool.xml");
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	/**
	 * Writes the pool name into the caller's own head before the call, so the head passed in is
	 * changed; a fresh ServiceAgent is created for every call.
	 */
	private static Result call(String sPool, String sService, Head head, Body body) {
		head.sPoolName = sPool;
		return ServiceAgent.create().call(sService, head, body);
	}

	@Test
	public void recordsComeBackFromTheBodySent() {
		Body body = new Body();
		// A space, an ampersand, non-ASCII text and an empty string check that the body makes the
		// round trip intact and comes back record for record in the same order.
		body.setBody(new String[][] { { "a b", "中文" }, { "x&y", "" } });
		Head head = new Head();
		head.bSms = true;
		Result result = call("Http_Pool", "http.Query", head, body);
		assertEquals(result.result_detail, 0, result.result_code);
		assertEquals(2, result.record_num);
		assertArrayEquals(new String[] { "a b", "中文" }, result.aaRecord[0]);
		assertArrayEquals(new String[] { "x&y", "" }, result.aaRecord[1]);
		assertArrayEquals(new String[] { "http.Query", "0,0,03,0", "0" }, result.aRecord);
	}

	@Test
	public void emptyBodyAndErrorCodeReplies() throws Exception {
		Result result = call("Http_Pool", "http.Empty", new Head(), new Body());
		assertEquals(0, result.result_code);
		assertEquals(0, result.record_num);
		assertNull(result.aaRecord);
		// Takes a service straight from the pool, bypassing ServiceAgent, so the empty service
		// name reaches the HTTP service itself; the test expects 100003 for it.
		result = PoolMgrTable.getPoolByName("Http_Pool").do_getService().call("", new Head(), new Body());
		assertEquals(100003, result.result_code);
	}

	@Test
	public void serverDownGivesFailureAndLocksThePool() {
		Result result = call("Http_Down", "http.Query", new Head(), new Body());
		assertEquals(-1, result.result_code);
		// The failure detail is expected to carry the URL on port 1 that the Http_Down pool points
		// at, and the pool status reads false afterwards.
		assertTrue(result.result_detail.contains("http://127.0.0.1:1/service"));
		assertFalse(PoolMgrTable.getPoolByName("Http_Down").getPoolSts());
	}

	@Test
	public void httpClientPostsAndGetsOverOneKeptAliveSocket() {
		HttpClient client = new HttpClient("http://127.0.0.1:18080/fcgi-bin/BSSP_SFC", "");
		for (int i = 0; i < 3; i++) {
			long lBegin = System.currentTimeMillis();
			// Each post must finish in under the client's read timeout and echo back its own
			// process_code, P0 to P2, so a reply mixed up between requests would fail.
			byte[] aReply = client.doHttpReq("", "post", "<operation_in><process_code>P" + i + "</process_code></operation_in>");
			assertTrue(System.currentTimeMillis() - lBegin < client.getRead_time_out());
			assertEquals(200, client.getState());
			String sReply = new String(aReply);
			assertTrue(sReply, sReply.startsWith("<?xml") && sReply.contains("<process_code>P" + i + "</process_code>"));
		}
		// The server echoes method and path, showing the first argument sets the request path for
		// a GET sent with no body.
		String sGet = new String(client.doHttpReq("/other?q=1", "get", null));
		assertTrue(sGet, sGet.contains("<method>GET</method>") && sGet.contains("<path>/other?q=1</path>"));
		// createConnect is expected to succeed after the requests as well.
		assertTrue(client.createConnect());
	}
}
