package bea.jolt.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import base.example.JoltExample;
import bea.jolt.pool.servlet.ServletSessionPool;
import bea.jolt.pool.servlet.weblogic.ConnectionPoolRuntimeMBeanImpl;
import bea.jolt.pool.servlet.weblogic.PoolManagerShutDown;
import bea.jolt.pool.servlet.weblogic.PoolManagerStartUp;

import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.util.Arrays;
import java.util.Properties;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import tuxedo.TuxedoDomain;
import weblogic.management.runtime.JoltConnectionPoolRuntimeMBean;
import weblogic.management.runtime.JoltConnectionRuntimeMBean;

/** Jolt session pools calling the Tuxedo stand-in at //127.0.0.1:7101, set up as WebLogic and from a properties file. */
public class JoltPoolTest {
	private static final String TUXEDO = "//127.0.0.1:7101";
	private static PoolManagerStartUp startUp;
	private static Server web;

	@BeforeClass
	public static void start() throws Exception {
		TuxedoDomain.start(TUXEDO);
		weblogic.server.Server.setConfig(JoltExample.config(new String[] { "//127.0.0.1:7100" }, new String[] { TUXEDO }));
		startUp = new PoolManagerStartUp();
		assertEquals("Jolt Session Pool: JoltPool initialized", startUp.startup());
		web = JoltExample.startWeb(18082);
	}

	@AfterClass
	public static void stop() throws Exception {
		web.stop();
		new PoolManagerShutDown().shutdown();
	}

	/**
	 * Returns the servlet reply as text for a service name plus query, e.g. "TOUPPER?STRING=one".
	 */
	private static String get(String sQuery) throws Exception {
		return new String(new URL("http://127.0.0.1:18082/jolt/" + sQuery).openStream().readAllBytes());
	}

	@Test
	public void servletCallTakesNumberedFieldsAndCountsOnItsConnection() throws Exception {
		JoltConnectionRuntimeMBean con = startUp.getConnectionPools()[0].getConnections()[0];
		int iRequests = con.getRequestCount();
		// STRING, STRING_1 and STRING_2 arrive as three occurrences of STRING and come back
		// upper-cased with COUNT 3. Missing input gives an ApplicationException and an unknown
		// service a TPENOENT error. The three calls add 3 to the connection's request count, and
		// its error count reads 1.
		assertEquals("STRING=[ONE, TWO, THREE] COUNT=[3]", get("TOUPPER?STRING=one&STRING_1=two&STRING_2=three"));
		assertTrue(get("TOUPPER").startsWith("error=ApplicationException"));
		assertTrue(get("NOSUCH?STRING=x").startsWith("error=ServiceException:TPENOENT"));
		assertEquals(TUXEDO, con.getAddress());
		assertEquals(iRequests + 3, con.getRequestCount());
		assertEquals(1, con.getErrorCount());
		assertEquals(0, con.getPendingRequestCount());
		assertFalse(con.getLastAccessTime().isEmpty());
	}

	@Test
	public void runtimeMBeansDescribeThePoolAndResetIt() throws Exception {
		JoltConnectionPoolRuntimeMBean pool = startUp.getConnectionPools()[0];
		assertEquals(1, startUp.getConnectionPoolCount());
		assertEquals("JoltPool", pool.getPoolName());
		assertEquals(2, pool.getMaxCapacity());
		assertEquals("Active", pool.getPoolState());
		assertTrue(pool.isSecurityContextPropagation());
		// Two connections are listed for a max capacity of 2.
		assertEquals(2, pool.getConnections().length);
		get("TOUPPER?STRING=a");
		// After a call, resetConnectionPool returns 0 and leaves exactly one live connection with
		// its request count back at 0; the pool still serves a call afterwards.
		assertEquals(0, pool.resetConnectionPool());
		int iAlive = 0;
		for (JoltConnectionRuntimeMBean con : pool.getConnections()) {
			if (con.isAlive()) {
				iAlive++;
				assertEquals(0, con.getRequestCount());
			}
		}
		assertEquals(1, iAlive);
		assertEquals("STRING=[B] COUNT=[1]", get("TOUPPER?STRING=b"));
	}

	@Test
	public void twoPoolsEachReportAndResetThemselves() throws Exception {
		SessionPoolManager mgr = SessionPoolManager.poolmgr;
		JoltConnectionPoolRuntimeMBean first = startUp.getConnectionPools()[0];
		TuxedoDomain.start("//127.0.0.1:7102");
		mgr.createSessionPool(new String[] { "//127.0.0.1:7102" }, null, 1, 1, new UserInfo(), "SecondPool", false, null);
		JoltConnectionPoolRuntimeMBean second = new ConnectionPoolRuntimeMBeanImpl((SessionPool) mgr.get("SecondPool"), mgr);
		assertEquals("JoltPool", first.getPoolName());
		assertEquals("SecondPool", second.getPoolName());
		assertEquals(0, first.resetConnectionPool());
		assertEquals("//127.0.0.1:7102", ((ServletSessionPool) mgr.get("SecondPool")).getAppAddr()[0]);
	}

	@Test
	public void propertiesFileCreatesASessionPoolAndRefusesIncompleteOnes() throws Exception {
		File file = new File("target/jolt.properties");
		try (FileWriter out = new FileWriter(file)) {
			// A complete minimal pool: name, address list, min and max of 1, user and password.
			out.write("poolname=FilePool\nappaddrlist=" + TUXEDO + "\nminpoolsize=1\nmaxpoolsize=1\nusername=u\nuserpassword=p\n");
		}
		Properties prop = PoolManagerConfig.load(file.getPath());
		SessionPoolManager mgr = new SessionPoolManager();
		assertEquals("Jolt Session Pool: FilePool initialized", PoolManagerConfig.startup(mgr, prop));
		DataSet input = new DataSet();
		input.setValue("STRING", 0, "file");
		// Calls TOUPPER directly on the pool with one STRING value, reading the pool from
		// PoolManagerConfig.w_poolmgr rather than from the manager passed to startup.
		Result result = ((SessionPool) PoolManagerConfig.w_poolmgr.get("FilePool")).call("TOUPPER", input, null);
		assertEquals(Arrays.asList("FILE"), result.get("STRING"));
		assertEquals("Jolt Session Pool: FilePool  shutdown", PoolManagerConfig.shutdown("FilePool"));
		// After shutdown the pool is suspended but is still returned by the manager.
		assertTrue(((SessionPool) PoolManagerConfig.w_poolmgr.get("FilePool")).isSuspended());
		// Each row is a key, a value to set or null to remove it, and the exact message startup
		// must throw; the last row points at 7100, where no connection can be made.
		String[][] aaBad = { { "appaddrlist", null, "Application Address List (appaddrlist) is not defined" },
				{ "appaddrlist", "127.0.0.1:7101", "Address (127.0.0.1:7101) is not in //host:port format" },
				{ "minpoolsize", null, "Missing parameter: minpoolsize" },
				{ "maxpoolsize", "0", "Invalid format: maxpoolsize=0" },
				{ "appaddrlist", "//127.0.0.1:7100", "Cannot create 1 connection" } };
		for (String[] aBad : aaBad) {
			// Each case starts from a clone of the good properties, so only one setting differs.
			Properties bad = (Properties) prop.clone();
			if (aBad[1] == null)
				bad.remove(aBad[0]);
			else
				bad.put(aBad[0], aBad[1]);
			try {
				PoolManagerConfig.startup(mgr, bad);
				// fail throws an AssertionError, an Error rather than an Exception, so the catch
				// below does not swallow it.
				fail(aBad[2]);
			} catch (Exception ex) {
				assertEquals(aBad[2], ex.getMessage());
			}
		}
	}
}
