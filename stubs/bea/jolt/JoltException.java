/* Stand-in for the BEA Jolt client library (not served by any registry), written from the project's callers. */
package bea.jolt;

public class JoltException extends RuntimeException {
	private final int errno;

	public JoltException(int errno, String message) {
		super(message);
		this.errno = errno;
	}

	public int getErrno() {
		return errno;
	}
}
