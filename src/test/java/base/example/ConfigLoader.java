package base.example;

import java.net.URL;

/**
 * Test helper: a context class loader that answers the request for service_pool.xml with another
 * resource, so that a test JVM builds its ServiceCallPoolMgr from the pools it needs.
 */
public class ConfigLoader extends ClassLoader {
	private final String sServicePoolFile;

	private ConfigLoader(String sServicePoolFile) {
		super(ConfigLoader.class.getClassLoader());
		this.sServicePoolFile = sServicePoolFile;
	}

	public static void useServicePool(String sServicePoolFile) {
		Thread.currentThread().setContextClassLoader(new ConfigLoader(sServicePoolFile));
	}

	public URL getResource(String name) {
		return super.getResource("service_pool.xml".equals(name) ? sServicePoolFile : name);
	}
}
