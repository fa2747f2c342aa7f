/*
 * Reusable byte-array input stream whose backing array and read window can be replaced or dropped.
 */
package base.pool.agent;

import java.io.ByteArrayInputStream;

public class AgentInputBuffer extends ByteArrayInputStream {

	public AgentInputBuffer(byte[] buf, int offset, int length) {
		super(buf, offset, length);
	}

	public void doSaveData(byte[] buf, int offset, int length) {
		this.reset();

		this.buf = buf;
		this.pos = offset;
		// Caps the end at the array length: offset 4 and length 10 over 8 bytes give count 8.
		this.count = Math.min(offset + length, buf.length);
		this.mark = offset;
	}

	public void doClear() {
		this.buf = null;
		this.pos = 0;
		this.count = 0;
		this.mark = 0;
	}
}
