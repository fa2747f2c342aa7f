/* Stand-in for the BEA Jolt session pool library (not served by any registry), written from the project's callers. */
package bea.jolt.pool;

/** The pool cannot take the call (suspended, or no connection can be had). */
public class SessionPoolException extends RuntimeException {
	public SessionPoolException(String message) {
		super(message);
	}
}
