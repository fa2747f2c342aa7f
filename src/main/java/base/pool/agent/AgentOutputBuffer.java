/*
 * Byte buffer stream whose doClear empties it, so the same buffer can be reused.
 */
package base.pool.agent;

import java.io.ByteArrayOutputStream;

public class AgentOutputBuffer extends ByteArrayOutputStream {

	public void doClear() {
		this.reset();
	}
}
