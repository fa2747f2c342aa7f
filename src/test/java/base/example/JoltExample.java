/*
 * Runs a Jolt connection pool end to end in one JVM. main starts a Tuxedo domain, installs a
 * server configuration listing one pool, starts the pool manager and serves a servlet over Jetty.
 * It then sends one HTTP call through the servlet, prints the runtime MBeans, resets the pool and
 * shuts everything down. The servlet fetches the pool from SessionPoolManager.poolmgr on each
 * request, so the pool manager is started before the first request is sent.
 */
package base.example;

import bea.jolt.pool.SessionPoolManager;
import bea.jolt.pool.servlet.ServletResult;
import bea.jolt.pool.servlet.ServletSessionPool;
import bea.jolt.pool.servlet.weblogic.PoolManagerShutDown;
import bea.jolt.pool.servlet.weblogic.PoolManagerStartUp;

import java.io.IOException;
import java.net.URL;
import java.util.Vector;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import tuxedo.TuxedoDomain;
import weblogic.management.configuration.DeploymentMBean;
import weblogic.management.configuration.JoltConnectionPoolMBean;
import weblogic.management.configuration.TargetMBean;
import weblogic.management.runtime.JoltConnectionPoolRuntimeMBean;
import weblogic.management.runtime.JoltConnectionRuntimeMBean;

/**
 * Plays WebLogic's part for the Jolt pools: a Tuxedo domain at //127.0.0.1:7001, a server
 * configuration listing the Jolt connection pool "JoltPool" (primary //127.0.0.1:7000, where
 * nothing runs, failover //127.0.0.1:7001), PoolManagerStartUp, a servlet /jolt that calls the
 * service named by its path with the request's fields, the runtime MBeans, a reset and the shutdown.
 */
public class JoltExample {
	/**
	 * Key under which the pool is configured and later looked up.
	 */
	public static final String POOL = "JoltPool";

	/** The stand-in server configuration with one Jolt connection pool. */
	public static TargetMBean config(final String[] aPrimary, final String[] aFailover) {
		// Pool sizes 1 to 2 and the user, role and passwords are fixed; only the address lists
		// come from the caller.
		final JoltConnectionPoolMBean pool = new JoltConnectionPoolMBean() {
			public String getName() { return POOL; }
			public String[] getPrimaryAddresses() { return aPrimary; }
			public String[] getFailoverAddresses() { return aFailover; }
			public int getMinimumPoolSize() { return 1; }
			public int getMaximumPoolSize() { return 2; }
			public String getUserName() { return "joltuser"; }
			public String getUserPassword() { return "pw"; }
			public String getUserRole() { return "clerk"; }
			public String getApplicationPassword() { return "app"; }
			public int getRecvTimeout() { return 10; }
			public boolean isSecurityContextEnabled() { return true; }
		};
		// The target lists the pool as its only deployment.
		return new TargetMBean() {
			public String getName() { return "examplesServer"; }
			public DeploymentMBean[] getDeployments() { return new DeploymentMBean[] { pool }; }
		};
	}

	/** A web application whose servlet /jolt/SERVICE calls SERVICE through the pool. */
	public static Server startWeb(int port) throws Exception {
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(new ServletHolder(new HttpServlet() {
			protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
				ServletSessionPool pool = (ServletSessionPool) SessionPoolManager.poolmgr.get(POOL);
				try {
					// For /jolt/TOUPPER, getPathInfo is "/TOUPPER", so the service name is
					// TOUPPER. A bare /jolt has null path info and ends in the catch below.
					ServletResult result = pool.call(request.getPathInfo().substring(1), request);
					// Only the STRING and COUNT fields of the reply are printed.
					response.getWriter().print("STRING=" + result.get("STRING") + " COUNT=" + result.get("COUNT"));
				} catch (RuntimeException ex) {
					response.getWriter().print("error=" + ex.getClass().getSimpleName() + ":" + ex.getMessage());
				}
			}
		}), "/jolt/*");
		// Jetty's Server(int) listens on that port on all interfaces.
		Server server = new Server(port);
		server.setHandler(context);
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		// Started on the failover address before setConfig and startup, so the pool has a live
		// endpoint once it starts.
		TuxedoDomain.start("//127.0.0.1:7001");
		// Set before startup below, so the pool manager sees this configuration when it starts.
		weblogic.server.Server.setConfig(config(new String[] { "//127.0.0.1:7000" }, new String[] { "//127.0.0.1:7001" }));
		PoolManagerStartUp startUp = new PoolManagerStartUp();
		System.out.println(startUp.startup());
		Server web = startWeb(18082);
		// Sends STRING=abc and STRING_1=xyz to TOUPPER through the servlet and prints the reply
		// body.
		System.out.println(new String(new URL("http://127.0.0.1:18082/jolt/TOUPPER?STRING=abc&STRING_1=xyz").openStream().readAllBytes()));
		for (JoltConnectionPoolRuntimeMBean pool : startUp.getConnectionPools()) {
			System.out.println(pool.getName() + " pool=" + pool.getPoolName() + " capacity=" + pool.getMaxCapacity() + " state="
					+ pool.getPoolState() + " securityContext=" + pool.isSecurityContextPropagation());
			for (JoltConnectionRuntimeMBean con : pool.getConnections())
				System.out.println("  " + con.getName() + " address=" + con.getAddress() + " alive=" + con.isAlive() + " requests="
						+ con.getRequestCount() + " pending=" + con.getPendingRequestCount() + " errors=" + con.getErrorCount()
						+ " inTransaction=" + con.isInTransaction() + " lastAccess=" + con.getLastAccessTime());
			// Reads the first connection after the reset, so at least one connection must remain
			// in the pool.
			System.out.println("reset=" + pool.resetConnectionPool() + " requests after reset=" + pool.getConnections()[0].getRequestCount());
		}
		// The pool manager is shut down first; no further servlet calls are made after this point.
		System.out.println(new PoolManagerShutDown().shutdown());
		web.stop();
	}
}
