/*
 * Runs the agent tests against a server in a separate JVM, which must be listening on 19300 before
 * ServiceAgent is pointed at the client pool. Most tests go through that server. The framing,
 * class-loader and listener tests work on local sockets and files instead.
 */
package base.pool.agent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import base.example.ConfigLoader;
import base.example.EchoService;
import base.pool.dbpool_imp.DBConfig;
import base.pool.dbpool_imp.DBSql;
import base.service_agent.ServiceAgent;
import base.util.Body;
import base.util.Head;
import base.util.Result;

import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The agent server runs in a JVM of its own (base.example.AgentServer with the agent_server pools);
 * this JVM calls it through the AgentClientPool of agent_client/service_pool.xml.
 */
public class AgentTest {
	/**
	 * This handle is killed after all the tests.
	 */
	private static Process server;

	@BeforeClass
	public static void startServer() throws Exception {
		// dbpool.xml is encrypted on the first run; done here first, so the server JVM doesn't do it too
		new DBConfig();
		// agent_server comes first, so its resources win over same-named ones later on the path.
		String sClassPath = "target/test-classes/agent_server" + File.pathSeparator + "target/classes:target/test-classes:target/lib/*";
		// stderr is merged into stdout and both go to target/agent_server.log.
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", sClassPath,
				"base.example.AgentServer").redirectErrorStream(true).redirectOutput(new File("target/agent_server.log")).start();
		// The port is polled up to 100 times at 100 ms, about ten seconds. If it never opens,
		// setup carries on and the calls fail later.
		for (int i = 0; i < 100; i++) {
			try (Socket socket = new Socket("127.0.0.1", 19300)) {
				break;
			} catch (Exception ex) {
				Thread.sleep(100);
			}
		}
		// The service pool file is loaded only after the server is up or the wait has ended.
		ConfigLoader.useServicePool("agent_client/service_pool.xml");
	}

	@AfterClass
	public static void stopServer() {
		server.destroy();
	}

	@Test
	public void callRunsOnTheServerAndBringsItsResultBack() {
		Body body = new Body();
		body.setBody(new String[] { "a", "b", "中文" });
		// Echo returns the body as one record of three fields, and the non-ASCII text must survive
		// the trip.
		Result result = ServiceAgent.create().call(EchoService.SERVICE_NAME, new Head(), body);
		assertEquals(result.result_detail, 0, result.result_code);
		assertEquals(3, result.record_num);
		assertArrayEquals(new String[] { "a", "b", "中文" }, result.aaRecord[0]);
		Result unknown = ServiceAgent.create().call("no.such.Service", new Head(), body);
		// A name no one serves is expected to give 103010.
		assertEquals(103010, unknown.result_code);
	}

	/** A service called by its class name, which nothing registers before its first call. */
	public static class LateEchoService extends EchoService {
		/**
		 * Takes the parent's declarations and renames the first one to this class's name.
		 */
		protected Object[][] doDeclareServices() {
			Object[][] aaService = super.doDeclareServices();
			aaService[0][0] = LateEchoService.class.getName();
			return aaService;
		}
	}

	@Test
	public void unregisteredClassGetsItsBodyOnTheFirstCall() {
		Body body = new Body();
		body.setBody(new String[] { "late" });
		Result result = ServiceAgent.create().call(LateEchoService.class.getName(), new Head(), body);
		assertEquals(result.result_detail, 0, result.result_code);
		assertEquals("late", result.aaRecord[0][0]);
	}

	@Test
	public void concurrentCallsEachGetTheirOwnAnswer() throws Exception {
		// Sixty calls run on ten threads, each checked against its own parameter, so swapped
		// answers between threads are caught. A failed call returns result_detail, which then
		// shows in the assertion.
		java.util.concurrent.ExecutorService executor = java.util.concurrent.Executors.newFixedThreadPool(10);
		java.util.List<java.util.concurrent.Future<String>> lAnswer = new java.util.ArrayList<>();
		for (int i = 0; i < 60; i++) {
			final String sParam = "p" + i;
			lAnswer.add(executor.submit(() -> {
				Body body = new Body();
				body.setBody(new String[] { sParam });
				Result result = ServiceAgent.create().call(EchoService.SERVICE_NAME, new Head(), body);
				return result.result_code == 0 ? result.aaRecord[0][0] : result.result_detail;
			}));
		}
		// get() blocks, so the answers are compared in submission order.
		for (int i = 0; i < 60; i++)
			assertEquals("p" + i, lAnswer.get(i).get());
		executor.shutdown();
	}

	@Test
	public void framingIsTenCharacterLengthThenObject() throws Exception {
		// Port 0 lets the system pick a free port.
		try (ServerSocket listener = new ServerSocket(0)) {
			Socket client = new Socket("127.0.0.1", listener.getLocalPort());
			Socket peer = listener.accept();
			AgentUtil.writeObjectBySocket(client, null, "hello", false);
			assertEquals("hello", AgentUtil.readObjectBySocket(peer, null, 1000, false));
			byte[] aData = AgentUtil.writeObjectBytes("hello");
			OutputStream out = client.getOutputStream();
			// The header is the length left-aligned in ten characters; for example, 42 is sent as
			// 42 followed by eight spaces.
			out.write(String.format("%-10d", aData.length).getBytes());
			// Only four bytes of the body are sent, so the read waits for the rest until its 300
			// ms timeout.
			out.write(aData, 0, 4);
			out.flush();
			try {
				AgentUtil.readObjectBySocket(peer, null, 300, false);
				fail("a short object must time out");
			} catch (SocketTimeoutException ex) {
			}
			client.close();
		}
		try (ServerSocket listener = new ServerSocket(0)) {
			Socket client = new Socket("127.0.0.1", listener.getLocalPort());
			Socket peer = listener.accept();
			// A header that is not a number must end in NumberFormatException.
			client.getOutputStream().write("12ab      ".getBytes());
			client.close();
			try {
				AgentUtil.readObjectBySocket(peer, null, 1000, false);
				fail("a bad length must be refused");
			} catch (NumberFormatException ex) {
			}
		}
		// parseUrl splits a URL into protocol, host, port and path, and gives an empty path when
		// there is none.
		assertArrayEquals(new String[] { "tcp", "127.0.0.1", "19300", "svc" }, AgentUtil.parseUrl("tcp://127.0.0.1:19300/svc"));
		assertArrayEquals(new String[] { "tcp", "127.0.0.1", "19300", "" }, AgentUtil.parseUrl("tcp://127.0.0.1:19300"));
		try {
			// File is not among the classes the reader accepts.
			AgentUtil.readObjectBytesNoConvert(AgentUtil.writeObjectBytes(new File("x")));
			fail("a class outside the accepted ones must be refused");
		} catch (java.io.InvalidClassException ex) {
		}
	}

	@Test
	public void asyncCallRunsOnTheServerWithItsBody() throws Exception {
		// Earlier rows are deleted first, so the poll below sees only this run's insert.
		new DBSql().executeSql("delete from service_log where ip='agent-async'");
		AgentClient client = new AgentClient();
		base.pool.imp.Pool pool = new AgentClientPool();
		// This client is wired straight to the server address, not through service_pool.xml.
		pool.setAddr("tcp://127.0.0.1:19300");
		pool.setCallTimeout(30000);
		client.doCreate(pool);
		Head head = new Head();
		// With bAsy the call returns before the insert is necessarily done, so the row is polled
		// for up to 40 × 50 ms, about two seconds.
		head.bAsy = true;
		Body body = new Body();
		body.setBody(new String[] { "insert into service_log(service_name,ip) values('agent','agent-async')", "update" });
		assertEquals(0, client.call("DataBaseAccess", head, body).result_code);
		String[][] aaRow = null;
		for (int i = 0; i < 40 && aaRow == null; i++) {
			Thread.sleep(50);
			// The loop ends once aaRecord is non-null, which it takes to mean that the row has
			// appeared.
			aaRow = new DBSql().executeSql("select service_name from service_log where ip='agent-async'").aaRecord;
		}
		assertEquals("agent", aaRow[0][0]);
	}

	@Test
	public void deadServerGivesFailure() throws Exception {
		AgentClient client = new AgentClient();
		base.pool.imp.Pool pool = new AgentClientPool();
		// Nothing listens on port 1, so the call fails and the pool must report itself down.
		pool.setAddr("tcp://127.0.0.1:1");
		client.doCreate(pool);
		assertNotEquals(0, client.call("x", new Head(), new Body()).result_code);
		assertTrue(!pool.getPoolSts());
	}

	@Test
	public void extLoaderLoadsFromDirectoryAndJarInEitherOrder() throws Exception {
		File dir = new File("target/classes");
		File jar = new File("target/agent-ext.jar");
		// This jar holds only ExtString.class, copied from target/classes.
		try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(jar))) {
			zip.putNextEntry(new java.util.zip.ZipEntry("base/util/ExtString.class"));
			zip.write(java.nio.file.Files.readAllBytes(new File(dir, "base/util/ExtString.class").toPath()));
		}
		// The same checks run with the directory and with the jar as the path.
		for (String sPath : new String[] { dir.getAbsolutePath(), jar.getAbsolutePath() }) {
			AgentExtLoader childFirst = new AgentExtLoader(getClass().getClassLoader());
			childFirst.setPath(sPath);
			// By default the loader loads its own copy first, so the class differs from the test's
			// ExtString even though the name is the same.
			Class own = childFirst.loadClass("base.util.ExtString");
			assertTrue(own != base.util.ExtString.class);
			assertTrue(own.getClassLoader() == childFirst);
			AgentExtLoader parentFirst = new AgentExtLoader(getClass().getClassLoader());
			parentFirst.setPath(sPath);
			parentFirst.setParentFirst(true);
			assertTrue(parentFirst.loadClass("base.util.ExtString") == base.util.ExtString.class);
		}
		// Every open descriptor of this process is listed. A link ending in agent-ext.jar means a
		// loader kept the jar open, and links that vanish meanwhile count as no match.
		try (java.util.stream.Stream<java.nio.file.Path> fds = java.nio.file.Files.list(new File("/proc/self/fd").toPath())) {
			assertTrue("the jar is left open", fds.noneMatch(fd -> {
				try {
					return java.nio.file.Files.readSymbolicLink(fd).endsWith("agent-ext.jar");
				} catch (Exception ex) {
					return false;
				}
			}));
		}
	}

	@Test
	public void listenerStartsAgainAfterReset() throws Exception {
		AgentServicePool pool = new AgentServicePool();
		// The service pool takes only a port as its address.
		pool.setAddr("19301");
		pool.setMinPoolSize(1);
		pool.startPool();
		// The listener must accept before the reset.
		new Socket("127.0.0.1", 19301).close();
		pool.resetPool();
		// After resetPool the port is polled up to 50 times at 100 ms, and the pool is closed once
		// a connection succeeds.
		for (int i = 0; i < 50; i++) {
			try (Socket socket = new Socket("127.0.0.1", 19301)) {
				pool.closePool();
				return;
			} catch (Exception ex) {
				Thread.sleep(100);
			}
		}
		fail("no listener after reset");
	}
}
