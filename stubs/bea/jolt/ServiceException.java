/* Stand-in for the BEA Jolt client library (not served by any registry), written from the project's callers. */
package bea.jolt;

/** A system failure of a service call (for example an unknown service, errno 6). */
public class ServiceException extends JoltException {
	private final int errorDetail;

	public ServiceException(int errno, String message, int errorDetail) {
		super(errno, message);
		this.errorDetail = errorDetail;
	}

	public Object getObject() {
		return null;
	}

	public int getErrorDetail() {
		return errorDetail;
	}

	public String getStringErrorDetail() {
		return getMessage();
	}
}
