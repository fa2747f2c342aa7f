/* Stand-in for the WebLogic server (a host that can't be had): a plain stand-in with the members the project calls. */
package weblogic.management.configuration;

public class ConfigurationError extends Error {
	public ConfigurationError(String message, Throwable cause) {
		super(message, cause);
	}
}
