/* Stand-in for the BEA Jolt client library (not served by any registry), written from the project's callers. */
package bea.jolt;

/** The session could not be established or has ended. */
public class SessionException extends JoltException {
	public SessionException(String message) {
		super(1, message);
	}
}
