/* Stand-in for the BEA Jolt client library (not served by any registry), written from the project's callers. */
package bea.jolt;

/**
 * A call of one service through a session: fields added before call() are its input, and after
 * call() the message holds the service's output.
 */
public class JoltRemoteService extends Message {
	private final String name;
	private final JoltSession session;
	private final JoltDefinition definition;
	private int applicationCode;

	public JoltRemoteService(String name, JoltSession session) {
		this.name = name;
		this.session = session;
		this.definition = session.getDomain().getDefinition(name);
	}

	public JoltDefinition getDefinition() {
		return definition;
	}

	public void call(Object transaction, String method, String format) {
		Message reply = new Message();
		applicationCode = session.getDomain().call(name, this, reply);
		fields = reply.fields;
	}

	public int getApplicationCode() {
		return applicationCode;
	}

	public void done() {
		fields.clear();
	}
}
