/* Stand-in for the BEA Jolt client library (not served by any registry), written from the project's callers. */
package bea.jolt;

public class TransactionException extends JoltException {
	public TransactionException(int errno, String message) {
		super(errno, message);
	}
}
