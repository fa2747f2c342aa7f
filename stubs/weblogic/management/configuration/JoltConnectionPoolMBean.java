/* Stand-in for the WebLogic server (a host that can't be had): a plain stand-in with the members the project calls. */
package weblogic.management.configuration;

/** The configuration of a Jolt connection pool. */
public interface JoltConnectionPoolMBean extends DeploymentMBean {
	String[] getPrimaryAddresses();

	String[] getFailoverAddresses();

	int getMinimumPoolSize();

	int getMaximumPoolSize();

	String getUserName();

	String getUserPassword();

	String getUserRole();

	String getApplicationPassword();

	int getRecvTimeout();

	boolean isSecurityContextEnabled();
}
