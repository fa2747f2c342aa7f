/* Stand-in for the BEA Jolt session pool library (not served by any registry), written from the project's callers. */
package bea.jolt.pool;

import bea.jolt.SecurityContext;

import java.util.Hashtable;

/** The session pools of a program, by name; poolName is the name of the pool created last. */
public class SessionPoolManager extends Hashtable {
	/** The program's pool manager. */
	public static SessionPoolManager poolmgr;

	public String poolName;

	public int createSessionPool(String[] appAddr, String[] failOverAddr, int minConn, int maxConn, UserInfo user, String name) {
		return createSessionPool(appAddr, failOverAddr, minConn, maxConn, user, name, false, null);
	}

	/** Creates (or replaces) the named pool and returns how many connections it opened. */
	public synchronized int createSessionPool(String[] appAddr, String[] failOverAddr, int minConn, int maxConn, UserInfo user,
			String name, boolean propagateSecurityContext, SecurityContext securityContextClass) {
		String key = name == null ? "" : name;
		stopSessionPool(name);
		SessionPool pool = newSessionPool(appAddr, failOverAddr, minConn, maxConn, user, propagateSecurityContext, securityContextClass);
		put(key, pool);
		poolName = name;
		return pool.getAliveConnections();
	}

	protected SessionPool newSessionPool(String[] appAddr, String[] failOverAddr, int minConn, int maxConn, UserInfo user,
			boolean propagateSecurityContext, SecurityContext securityContextClass) {
		return new SessionPool(appAddr, failOverAddr, minConn, maxConn, user, false, propagateSecurityContext, securityContextClass);
	}

	public synchronized Object get(Object name) {
		return super.get(name == null ? "" : name);
	}

	public synchronized void stopSessionPool(String name) {
		SessionPool pool = (SessionPool) get(name);
		if (pool != null)
			pool.stop();
	}

	public synchronized void removeSessionPool(String name) {
		stopSessionPool(name);
		remove(name == null ? "" : name);
	}

	/** Stops every pool. */
	public synchronized void done() {
		for (Object pool : values())
			((SessionPool) pool).stop();
		clear();
	}
}
