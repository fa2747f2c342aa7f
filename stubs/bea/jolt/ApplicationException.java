/* Stand-in for the BEA Jolt client library (not served by any registry), written from the project's callers. */
package bea.jolt;

/** The service answered with an application failure (errno 11). */
public class ApplicationException extends JoltException {
	public ApplicationException(String message) {
		super(11, message);
	}
}
