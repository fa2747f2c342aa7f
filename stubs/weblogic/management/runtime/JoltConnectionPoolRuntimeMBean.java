/* Stand-in for the WebLogic server (a host that can't be had): a plain stand-in with the members the project calls. */
package weblogic.management.runtime;

import weblogic.management.WebLogicMBean;

public interface JoltConnectionPoolRuntimeMBean extends WebLogicMBean {
	String getPoolName();

	int getMaxCapacity();

	String getPoolState();

	boolean isSecurityContextPropagation();

	JoltConnectionRuntimeMBean[] getConnections();

	int resetConnectionPool();
}
