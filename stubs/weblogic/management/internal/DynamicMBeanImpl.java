/* Stand-in for the WebLogic server (a host that can't be had): a plain stand-in with the members the project calls. */
package weblogic.management.internal;

import weblogic.management.WebLogicMBean;

/** A management bean with a name. */
public class DynamicMBeanImpl implements WebLogicMBean {
	private final String name;

	protected DynamicMBeanImpl(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
