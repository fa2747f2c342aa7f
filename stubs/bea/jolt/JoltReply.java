/* Stand-in for the BEA Jolt client library (not served by any registry), written from the project's callers. */
package bea.jolt;

/** An unsolicited message delivered to JoltSession.onReply. */
public class JoltReply {
	private final JoltMessage message;

	public JoltReply(JoltMessage message) {
		this.message = message;
	}

	public Message getMessage() {
		return message;
	}
}
