/* Stand-in for the BEA Jolt session pool library (not served by any registry), written from the project's callers. */
package bea.jolt.pool;

/** The service failed; its result is kept. */
public class ApplicationException extends RuntimeException {
	private final Result result;

	public ApplicationException(Result result) {
		super("application error " + result.applicationCode);
		this.result = result;
	}

	public Result getResult() {
		return result;
	}
}
