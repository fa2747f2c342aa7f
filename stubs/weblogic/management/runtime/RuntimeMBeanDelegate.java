/* Stand-in for the WebLogic server (a host that can't be had): a plain stand-in with the members the project calls. */
package weblogic.management.runtime;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import weblogic.management.ManagementException;
import weblogic.management.internal.DynamicMBeanImpl;

/** A runtime bean, registered under its type and name while it lives. */
public class RuntimeMBeanDelegate extends DynamicMBeanImpl {
	private static final Map<String, RuntimeMBeanDelegate> REGISTERED = new ConcurrentHashMap<>();
	private final String key;

	public RuntimeMBeanDelegate(String name, String type) throws ManagementException {
		super(name);
		key = type + ":" + name;
		REGISTERED.put(key, this);
	}

	public void unregister() throws ManagementException {
		if (REGISTERED.remove(key) == null)
			throw new ManagementException(key + " is not registered");
	}
}
