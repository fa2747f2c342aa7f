/* Stand-in for the BEA Jolt session pool library (not served by any registry), written from the project's callers. */
package bea.jolt.pool;

public class TransactionException extends RuntimeException {
	public TransactionException(String message, Throwable cause) {
		super(message, cause);
	}

	public TransactionException(int errno, String message, Throwable cause) {
		super(message, cause);
	}
}
