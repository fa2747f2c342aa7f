/*
 * Starts base.example.EjbServer as a child JVM on the build's class path and polls its log up to
 * 600 × 100 ms (60 s) for "EJB container started". Only then does it load
 * ejb_client/service_pool.xml, so calls go to that container through the EJB pools. Tests cover a
 * service added to AddServiceToEJBAgent, a bean reached through a name mapping, an unreachable
 * address and the lookup client. The child process is destroyed after the class.
 */
package base.pool.servicepool_imp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import base.example.ConfigLoader;
import base.example.EchoService;
import base.name_map.Look_upTestClient1;
import base.name_map.PoolMap;
import base.pool.dbpool_imp.DBConfig;
import base.pool.imp.Pool;
import base.service_agent.AddServiceToEJBAgent;
import base.service_agent.ServiceAgent;
import base.util.Body;
import base.util.Head;
import base.util.Result;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The EJB container runs in a JVM of its own (base.example.EjbServer); this JVM calls it through
 * the EjbPools of ejb_client/service_pool.xml.
 */
public class EjbTest {
	private static Process server;

	@BeforeClass
	public static void startServer() throws Exception {
		// dbpool.xml is encrypted on the first run; done here first, so the server JVM doesn't do it too
		new DBConfig();
		File log = new File("target/ejb_server.log");
		// Output and errors go to one log file, which the wait loop rereads in full on each pass;
		// the class path uses ':' separators, as on Unix-like systems.
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/classes:target/test-classes:target/lib/*",
				"base.example.EjbServer").redirectErrorStream(true).redirectOutput(log).start();
		// If the message never appears, the loop ends after 60 s and the tests run anyway.
		for (int i = 0; i < 600 && !new String(Files.readAllBytes(log.toPath())).contains("EJB container started"); i++)
			Thread.sleep(100);
		ConfigLoader.useServicePool("ejb_client/service_pool.xml");
	}

	@AfterClass
	public static void stopServer() {
		server.destroy();
	}

	private static Body body(String... aParam) {
		Body body = new Body();
		body.setBody(aParam);
		return body;
	}

	@Test
	public void serviceAddedToTheEjbAgentRunsInTheContainer() {
		// Adds the echo service to AddServiceToEJBAgent before calling it through Ejb_Pool; the
		// reply carries the body as its first record.
		AddServiceToEJBAgent.add(EchoService.SERVICE_NAME);
		Head head = new Head();
		head.sPoolName = "Ejb_Pool";
		Result result = ServiceAgent.create().call(EchoService.SERVICE_NAME, head, body("a", "b"));
		assertEquals(result.result_detail, 0, result.result_code);
		assertArrayEquals(new String[] { "a", "b" }, result.aaRecord[0]);
	}

	@Test
	public void sessionBeanFoundThroughTheLookupBean() {
		PoolMap.create().addMap("bean.Echo", "Ejb_WL_Pool");
		Result result = ServiceAgent.create().call("bean.Echo", new Head(), body("1", "2", "3"));
		assertEquals(result.result_detail, 0, result.result_code);
		// The three values come back reversed in aRecord; a name mapped to the same pool but
		// unknown to the container yields 103010, and both mappings stay in place.
		assertArrayEquals(new String[] { "3", "2", "1" }, result.aRecord);
		PoolMap.create().addMap("no.such.Bean", "Ejb_WL_Pool");
		assertEquals(103010, ServiceAgent.create().call("no.such.Bean", new Head(), body("x")).result_code);
	}

	@Test
	public void unreachableContainerGives103010AndLocksThePool() throws Exception {
		Pool pool = new EjbPool();
		// An unreachable address on port 1, with a 500 ms get timeout bounding the wait.
		pool.setAddr("ejbd://127.0.0.1:1");
		pool.setAttachClassName("org.apache.openejb.client.RemoteInitialContextFactory");
		pool.setGetConnectTimeOut(500);
		EjbCallService service = new EjbCallService();
		service.doCreate(pool);
		AddServiceToEJBAgent.add("down.Service");
		// The failed call gives 103010 and leaves the pool status false.
		assertEquals(103010, service.call("down.Service", new Head(), body("x")).result_code);
		assertFalse(pool.getPoolSts());
	}

	@Test
	public void lookupTestClientReadsFromTheContainer() {
		// The property is set before create() and stays set for the rest of the JVM.
		System.setProperty("lookup.url", "t3://127.0.0.1:4201");
		Look_upTestClient1 client = new Look_upTestClient1();
		client.create();
		assertNotNull(client.getRemoteByName("bean.Echo"));
		assertEquals("EchoBean", client.getJndiName("bean.Echo"));
	}
}
