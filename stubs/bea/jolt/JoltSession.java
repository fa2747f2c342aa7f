/* Stand-in for the BEA Jolt client library (not served by any registry), written from the project's callers. */
package bea.jolt;

import tuxedo.TuxedoDomain;

/** A session with the Tuxedo domain listening at the attribute APPADDRESS (//host:port). */
public class JoltSession {
	private TuxedoDomain domain;

	public JoltSession(JoltSessionAttributes attributes, String user, String role, String pwd, String appPwd) {
		String sAddr = attributes.getString("APPADDRESS");
		domain = TuxedoDomain.find(sAddr);
		if (domain == null)
			throw new SessionException("cannot connect to " + sAddr);
	}

	TuxedoDomain getDomain() {
		if (!isAlive())
			throw new SessionException("session is not alive");
		return domain;
	}

	public boolean isAlive() {
		return domain != null && domain.isRunning();
	}

	public void endSession() {
		domain = null;
	}

	public void onReply(JoltReply reply) {
	}

	public void onDisconnect() {
	}
}
