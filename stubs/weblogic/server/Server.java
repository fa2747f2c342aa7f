/* Stand-in for the WebLogic server (a host that can't be had): a plain stand-in with the members the project calls. */
package weblogic.server;

import weblogic.management.configuration.TargetMBean;

/** The running server; its configuration is the one the host was started with. */
public class Server {
	private static TargetMBean config;

	/** Starts the stand-in with its configuration, as the host does at boot. */
	public static void setConfig(TargetMBean target) {
		config = target;
	}

	public static TargetMBean getConfig() {
		return config;
	}
}
