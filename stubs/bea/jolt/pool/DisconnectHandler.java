/* Stand-in for the BEA Jolt session pool library (not served by any registry), written from the project's callers. */
package bea.jolt.pool;

public interface DisconnectHandler {
	void onDisconnect();
}
