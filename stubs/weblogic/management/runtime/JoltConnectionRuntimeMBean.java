/* Stand-in for the WebLogic server (a host that can't be had): a plain stand-in with the members the project calls. */
package weblogic.management.runtime;

import weblogic.management.WebLogicMBean;

public interface JoltConnectionRuntimeMBean extends WebLogicMBean {
	String getAddress();

	String getLastAccessTime();

	boolean isAlive();

	int getRequestCount();

	int getPendingRequestCount();

	int getErrorCount();

	boolean isInTransaction();
}
