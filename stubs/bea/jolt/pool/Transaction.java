/* Stand-in for the BEA Jolt session pool library (not served by any registry), written from the project's callers. */
package bea.jolt.pool;

import bea.jolt.JoltSession;

/** A transaction begun on one connection's session. */
public class Transaction {
	Object context;
	private JoltSession session;

	Transaction(int timeout, JoltSession session, boolean useException, String tpDomain, String xaResource) {
		this.session = session;
		context = this;
	}

	JoltSession getSession() {
		return session;
	}
}
