/*
 * Covers the pool framework built from pools_framework.xml: the FrameworkPools manager and its
 * pools, picking within the Complex_AB pool, lock, exhaustion and reset, ServiceAgent's pool
 * choice and call hooks, local service registration, MonitorManager events, and an extern service
 * that the monitor locks and restores. start() loads the file and caches one agent and one
 * manager, which all tests share. Tests that lock, map or hook something undo it before they end,
 * by unlocking, removing maps and events, or restoring a flag. Several checks poll with sleeps
 * because monitor events and pool restoration happen on other threads.
 */
package base.pool.imp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import base.example.ConfigLoader;
import base.example.EchoService;
import base.example.ExampleExternService;
import base.monitor.MonitorManager;
import base.monitor.PoolEvent;
import base.monitor.ServiceEvent;
import base.name_map.LocalMap;
import base.name_map.PoolMap;
import base.pool.IPool;
import base.pool.IPoolMgr;
import base.pool.PoolMgrTable;
import base.service_agent.ServiceAgent;
import base.util.Body;
import base.util.Head;
import base.util.IService;
import base.util.Result;

import java.util.Date;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Pool framework, ServiceAgent's pool choice and hooks, local services, monitoring and the extern
 * service extension point, on the pools of pools_framework.xml.
 */
public class PoolFrameworkTest {
	private static ServiceAgent agent;
	private static IPoolMgr mgr;

	@BeforeClass
	public static void start() {
		ConfigLoader.useServicePool("pools_framework.xml");
		agent = ServiceAgent.create();
		mgr = PoolMgrTable.getPoolMgrByName("FrameworkPools");
	}

	/**
	 * Wraps the given strings as a single body; callIn always sends the one value x.
	 */
	private static Body body(String... aParam) {
		Body body = new Body();
		body.setBody(aParam);
		return body;
	}

	/**
	 * Sets only the head's pool name, so ServiceAgent's first choice is that pool.
	 */
	private static Result callIn(String sPoolName, String sServiceName) {
		Head head = new Head();
		head.sPoolName = sPoolName;
		return agent.call(sServiceName, head, body("x"));
	}

	@Test
	public void managerIsRegisteredAndFindsItsPools() {
		assertNotNull(mgr);
		assertSame(mgr.getPool("Local_A"), PoolMgrTable.getPoolByName("Local_A"));
		// Six pools in all, five listed under "test", one complex pool and Extern_Pool first under
		// "extern"; these counts follow pools_framework.xml and change with it.
		assertEquals(6, mgr.list().length);
		assertEquals(5, mgr.list("test").length);
		assertEquals("Extern_Pool", mgr.list("extern")[0].getPoolName());
		assertEquals(1, mgr.listComplexPoolNames().length);
		assertEquals(1, mgr.getPool("Local_A").getPoolSize());
	}

	@Test
	public void complexPoolPicksChildrenByScale() {
		int iB = 0;
		// Over 400 draws Local_B must come up between 241 and 359 times, a window of 60 to 90
		// percent that a random pick weighted towards Local_B passes.
		for (int i = 0; i < 400; i++)
			if ("Local_B".equals(mgr.getPool("Complex_AB").getPoolName()))
				iB++;
		assertTrue("Local_B drawn " + iB + " of 400", iB > 240 && iB < 360);
		// With Local_B locked every draw must land on Local_A; the finally unlock keeps later
		// tests from seeing a locked pool.
		mgr.getPool("Local_B").lockPool();
		try {
			for (int i = 0; i < 20; i++)
				assertEquals("Local_A", mgr.getPool("Complex_AB").getPoolName());
		} finally {
			mgr.getPool("Local_B").unlockPool();
		}
	}

	@Test
	public void lockedPoolGives103006UntilUnlocked() {
		IPool pool = mgr.getPool("Local_A");
		pool.lockPool();
		// A locked pool refuses the call with 103006, and unlocking restores a normal answer of 0.
		assertEquals(103006, callIn("Local_A", EchoService.SERVICE_NAME).result_code);
		pool.unlockPool();
		assertEquals(0, callIn("Local_A", EchoService.SERVICE_NAME).result_code);
	}

	@Test
	public void exhaustedPoolGives103007AndTheServiceComesBack() throws Exception {
		// The first get takes each pool's only free service, so the second gets an ExceptPool;
		// where the get timeout is above zero, that second get must have waited at least 100 ms
		// first.
		for (String sPool : new String[] { "Local_One", "Local_Wait" }) {
			IPool pool = mgr.getPool(sPool);
			IService held = pool.do_getService();
			long lBegin = System.currentTimeMillis();
			IService none = pool.do_getService();
			assertTrue(none instanceof ExceptPool);
			// The ExceptPool answers with 103007 here even with null head and body.
			assertEquals(103007, none.call("s", null, null).result_code);
			if (pool.getGetConnectTimeOut() > 0)
				assertTrue(System.currentTimeMillis() - lBegin >= 100);
			pool.do_closeService(held);
			// The returned service is the very one handed out next, so the pool reuses it rather
			// than creating another; it is closed again to leave the pool full.
			assertSame(held, pool.do_getService());
			pool.do_closeService(held);
		}
	}

	@Test
	public void unknownPoolGives103009() throws Exception {
		assertEquals(103009, mgr.getPool("No_Such_Pool").do_getService().call("s", null, null).result_code);
		// An empty pool name is answered the same way as an unknown one.
		assertEquals(103009, mgr.getPool("").do_getService().call("s", null, null).result_code);
	}

	@Test
	public void resetAndRestartRebuildThePool() {
		IPool pool = mgr.getPool("Local_B");
		IService before = pool.do_getService();
		// The service is returned before the reset, and afterwards the pool hands out a different
		// instance; resetting an unknown name returns false.
		pool.do_closeService(before);
		assertTrue(mgr.resetPool("Local_B"));
		IService after = pool.do_getService();
		assertFalse(before == after);
		pool.do_closeService(after);
		assertFalse(mgr.resetPool("No_Such_Pool"));
	}

	/** A local pool whose creations throw, or give null once, while told to. */
	public static class FlakyPool extends base.pool.servicepool_imp.LocalPool {
		/**
		 * Read on every creation; volatile so the value the test thread sets is seen by any thread
		 * that creates services.
		 */
		static volatile String failure;

		protected IService doCreateService(IPool pool) {
			if ("throw".equals(failure))
				throw new IllegalStateException("creation fails");
			// The "null" mode clears itself before returning, so only the next creation gives null
			// and later ones go through.
			if ("null".equals(failure)) {
				failure = null;
				return null;
			}
			return super.doCreateService(pool);
		}
	}

	@Test
	public void resetSurvivesAFailedOrEmptyCreation() {
		FlakyPool pool = new FlakyPool();
		pool.setPoolName("Flaky");
		// Min and max of 2 fix the pool at two services, and a get timeout of 0 is used for this
		// pool.
		pool.setMinPoolSize(2);
		pool.setMaxPoolSize(2);
		pool.setGetConnectTimeOut(0);
		assertTrue(pool.startPool());
		FlakyPool.failure = "throw";
		// A throwing creation makes resetPool return false; once cleared, reset succeeds, and a
		// single null creation still lets it return true, after which the loop checks that gets
		// hand out real services.
		assertFalse(pool.resetPool());
		FlakyPool.failure = null;
		assertTrue(pool.resetPool());
		FlakyPool.failure = "null";
		assertTrue(pool.resetPool());
		for (int i = 0; i < 2; i++) {
			IService service = pool.do_getService();
			assertFalse(service instanceof ExceptPool);
			pool.do_closeService(service);
		}
	}

	@Test
	public void agentChoosesHeadPoolThenPoolMapThenDefault() {
		assertEquals(0, callIn("Local_B", EchoService.SERVICE_NAME).result_code);
		// an unregistered head pool falls back to the mapping, then to the default pool
		assertEquals(0, callIn("No_Such_Pool", EchoService.SERVICE_NAME).result_code);
		// Mapping a service to a pool that does not exist gives 100001; mapping it to Local_A
		// reaches a pool that lacks the service, giving 103010. The map is removed so later calls
		// are not redirected.
		PoolMap.create().addMap("mapped.Service", "Missing_Pool");
		Result result = agent.call("mapped.Service", new Head(), body("x"));
		assertEquals(100001, result.result_code);
		PoolMap.create().addMap("mapped.Service", "Local_A");
		assertEquals(103010, agent.call("mapped.Service", new Head(), body("x")).result_code);
		PoolMap.create().removeMap("mapped.Service");
	}

	@Test
	public void serviceHooksFireForTheirServiceUntilRemoved() {
		final Vector vCall = new Vector();
		ServiceEvent event = new ServiceEvent() {
			protected void getCallEvent(String serviceName, Head head, Body body, Result result, String sCaller,
					Date startTime, Date endTime) {
				// Records the name, the result code and whether both times were set, e.g. the echo
				// name followed by "=0true".
				vCall.add(serviceName + "=" + result.result_code + (startTime != null && endTime != null));
			}
		};
		// The same event is added for one service and for all services, yet the expected string
		// shows the echo call recorded once; no.Such reaches only the all-services hook, and after
		// both removals the third call adds nothing.
		agent.addEvent(EchoService.SERVICE_NAME, event);
		agent.addAllEvent(event);
		agent.call(EchoService.SERVICE_NAME, null, body("a"));
		agent.call("no.Such", null, body("a"));
		agent.removeEvent(EchoService.SERVICE_NAME);
		agent.removeAllEvent();
		agent.call(EchoService.SERVICE_NAME, null, body("a"));
		assertEquals("[" + EchoService.SERVICE_NAME + "=0true, no.Such=103010true]", vCall.toString());
	}

	@Test
	public void baseServiceRegistersItsServicesAndRefusesOthers() throws Exception {
		EchoService service = new EchoService();
		// initEvent registers the service in LocalMap, mapping its declared name both to this
		// instance and to its class name.
		service.initEvent(null);
		assertSame(service, LocalMap.create().mapToService(EchoService.SERVICE_NAME));
		assertEquals(EchoService.class.getName(), LocalMap.create().mapToLocalName(EchoService.SERVICE_NAME));
		assertEquals(2, agent.call(EchoService.SERVICE_NAME, null, body("a", "b")).record_num);
		// A name the service did not declare is refused with 102001.
		assertEquals(102001, service.call("undeclared", null, body("a")).result_code);
		// an IServiceImp that throws is answered with 103011
		assertEquals(103011, service.call(EchoService.SERVICE_NAME, null, new Body()).result_code);
	}

	@Test
	public void monitorManagerHandsPoolAndServiceEvents() throws Exception {
		final Vector vPool = new Vector();
		final Vector vService = new Vector();
		new EchoService().initEvent(null);
		MonitorManager monitor = MonitorManager.create();
		monitor.addPoolEvent("Local_A", new PoolEvent() {
			protected void getStatusEvent(int nType, Date startDate, boolean success, String caller, int aliveSize,
					int freeSize, int workSize, String[][] aaEvent) {
				vPool.add(nType + "|" + success + "|" + caller + "|" + freeSize);
			}
		});
		monitor.addServiceEvent(EchoService.SERVICE_NAME, new ServiceEvent() {
			protected void getCallEvent(String serviceName, Head head, Body body, Result result, String sCaller,
					Date startTime, Date endTime) {
				vService.add(serviceName + "|" + result.record_num);
			}
		});
		agent.call(EchoService.SERVICE_NAME, null, body("a", "b", "c"));
		// Pool events arrive on another thread, so the test polls up to 50 × 50 ms (2.5 s); the
		// expected first event is type 1, success, caller "FrameworkPools|Local_A" and free size
		// 1.
		for (int i = 0; i < 50 && vPool.isEmpty(); i++)
			Thread.sleep(50);
		// Handlers are removed before the asserts run, so they are gone even if an assert fails.
		monitor.removePoolEvent("Local_A");
		monitor.removeServiceEvent(EchoService.SERVICE_NAME);
		assertEquals("1|true|FrameworkPools|Local_A|1", vPool.get(0));
		assertEquals("[" + EchoService.SERVICE_NAME + "|3]", vService.toString());
	}

	@Test
	public void externServiceRunsThroughItsPoolAndIsRestoredByTheMonitor() throws Exception {
		Result result = callIn("Extern_Pool", "ext.Service");
		assertEquals(0, result.result_code);
		assertEquals("X", result.aRecord[0]);
		IPool pool = mgr.getPool("Extern_Pool");
		// With the extern side offline the call fails with 103012; the monitor then locks the pool
		// on its own thread, polled up to 100 × 20 ms, after which calls get 103006. The finally
		// brings the extern side back even if an assert fails.
		ExampleExternService.online = false;
		try {
			assertEquals(103012, callIn("Extern_Pool", "ext.Service").result_code);
			for (int i = 0; i < 100 && pool.getPoolSts(); i++)
				Thread.sleep(20);
			assertFalse(pool.getPoolSts());
			assertEquals(103006, callIn("Extern_Pool", "ext.Service").result_code);
		} finally {
			ExampleExternService.online = true;
		}
		// Retries calls for up to about 2 s until one succeeds, waiting for the monitor to unlock
		// the pool again.
		for (int i = 0; i < 100 && callIn("Extern_Pool", "ext.Service").result_code != 0; i++)
			Thread.sleep(20);
		assertTrue(pool.getPoolSts());
		assertEquals(0, callIn("Extern_Pool", "ext.Service").result_code);
	}
}
