/*
 * Checks the name maps reached through create(): PoolMap maps service names to pool names,
 * LocalMap to service objects and class names, EjbMap to classes and names, and CommonMap to
 * objects held either globally or for one thread.
 */
package base.name_map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import base.example.EchoService;

import org.junit.Test;

public class NameMapTest {

	@Test
	public void poolMapMapsManyNamesAndForgetsThem() {
		PoolMap map = PoolMap.create();
		map.addMap(new String[] { "svc.one", "svc.two" }, "Pool_X");
		// Mapping svc.one again replaces its earlier pool, while svc.two keeps Pool_X.
		map.addMap("svc.one", "Pool_Y");
		assertEquals("Pool_Y", map.mapToName("svc.one"));
		assertEquals("Pool_X", map.mapToName("svc.two"));
		// A null name gives null rather than an exception.
		assertNull(map.mapToName(null));
		map.removeMap(new String[] { "svc.one", "svc.two" });
		assertNull(map.mapToName("svc.two"));
	}

	@Test
	public void localAndEjbMapsHoldServicesAndTheirClasses() {
		EchoService service = new EchoService();
		LocalMap local = LocalMap.create();
		local.addMap(new String[] { "echo.a", "echo.b" }, service);
		local.addLocalName("echo.a", EchoService.class.getName());
		assertSame(service, local.mapToService("echo.b"));
		assertTrue(local.isExsist("echo.a"));
		assertEquals(EchoService.class.getName(), local.mapToLocalName("echo.a"));
		// Removing echo.b leaves echo.a, which was registered in the same array call.
		local.removeMap("echo.b");
		assertFalse(local.isExsist("echo.b"));
		EjbMap ejb = EjbMap.create();
		ejb.addHomeClass(new String[] { "echo.a" }, String.class);
		ejb.addRemoteClass("echo.a", Integer.class);
		ejb.addMap("echo.a", "jndi/echo");
		assertSame(String.class, ejb.getHomeByName("echo.a"));
		assertSame(Integer.class, ejb.getRemoteByName("echo.a"));
		assertEquals("jndi/echo", ejb.mapToName("echo.a"));
		ejb.removeMap("echo.a");
		// removeMap also drops the home class recorded for that name.
		assertNull(ejb.getHomeByName("echo.a"));
	}

	@Test
	public void commonMapKeepsGlobalAndPerThreadObjects() throws Exception {
		final CommonMap map = CommonMap.create();
		// The boolean selects per-thread storage, and names match regardless of case, so Shared is
		// found as SHARED.
		map.setObject("Shared", false, "g");
		map.setObject("Mine", true, "t");
		assertEquals("g", map.get("SHARED", false));
		assertEquals("t", map.get("mine", true));
		final Object[] aSeen = new Object[2];
		Thread other = new Thread() {
			public void run() {
				aSeen[0] = map.get("shared", false);
				aSeen[1] = map.get("mine", true);
			}
		};
		other.start();
		// join makes the other thread's writes to aSeen visible before they are checked.
		other.join();
		assertEquals("g", aSeen[0]);
		// The other thread sees the global object but not this thread's own one.
		assertNull(aSeen[1]);
		// Storing null clears the per-thread entry.
		map.setObject("mine", true, null);
		assertNull(map.get("Mine", true));
	}
}
