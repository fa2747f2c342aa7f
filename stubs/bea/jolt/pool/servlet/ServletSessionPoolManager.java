/* Stand-in for the BEA Jolt servlet pool library (not served by any registry), written from the project's callers. */
package bea.jolt.pool.servlet;

import bea.jolt.SecurityContext;
import bea.jolt.pool.SessionPool;
import bea.jolt.pool.SessionPoolManager;
import bea.jolt.pool.UserInfo;

/** A pool manager whose pools are ServletSessionPools. */
public class ServletSessionPoolManager extends SessionPoolManager {
	protected SessionPool newSessionPool(String[] appAddr, String[] failOverAddr, int minConn, int maxConn, UserInfo user,
			boolean propagateSecurityContext, SecurityContext securityContextClass) {
		return new ServletSessionPool(appAddr, failOverAddr, minConn, maxConn, user, false, propagateSecurityContext,
				securityContextClass);
	}
}
