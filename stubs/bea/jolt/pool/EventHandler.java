/* Stand-in for the BEA Jolt session pool library (not served by any registry), written from the project's callers. */
package bea.jolt.pool;

/** Receives unsolicited messages of a connection. */
public interface EventHandler {
	void actionPerformed(Object source, Result result);
}
