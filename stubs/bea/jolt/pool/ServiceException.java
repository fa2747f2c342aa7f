/* Stand-in for the BEA Jolt session pool library (not served by any registry), written from the project's callers. */
package bea.jolt.pool;

public class ServiceException extends RuntimeException {
	private int errno = 100;

	public ServiceException(int errno, Object object, String message, int detailErrno, String detailErrmsg) {
		super(message);
		this.errno = errno;
	}

	public ServiceException(String message, Throwable cause) {
		super(message, cause);
	}

	public int getErrno() {
		return errno;
	}
}
