/* Stand-in for the BEA Jolt session pool library (not served by any registry), written from the project's callers. */
package bea.jolt.pool;

/** Makes the results of a connection's calls and says whether failures are thrown. */
public abstract class Factory {
	protected abstract Result newResult(int capacity);

	protected abstract boolean useException();
}
