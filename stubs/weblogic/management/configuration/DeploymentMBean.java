/* Stand-in for the WebLogic server (a host that can't be had): a plain stand-in with the members the project calls. */
package weblogic.management.configuration;

import weblogic.management.WebLogicMBean;

public interface DeploymentMBean extends WebLogicMBean {
}
