package base.example;

import base.name_map.Look_upHome;

import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;

/**
 * Starts the embedded EJB container (OpenEJB, booted by its LocalInitialContextFactory): it deploys
 * the session beans on the classpath, creates each of them through the lookup bean so that their
 * services are registered, and, as jndi.properties asks, serves remote clients through ejbd on
 * 127.0.0.1:4201 until the JVM is stopped.
 */
public class EjbServer {
	public static void main(String[] args) throws Exception {
		Properties prop = new Properties();
		prop.put(Context.INITIAL_CONTEXT_FACTORY, "org.apache.openejb.core.LocalInitialContextFactory");
		InitialContext context = new InitialContext(prop);
		((Look_upHome) context.lookup("System_Name_Look_up")).create().initAllEjbService();
		System.out.println("EJB container started");
		Thread.currentThread().join();
	}
}
