/* Stand-in for the BEA Jolt client library (not served by any registry), written from the project's callers. */
package bea.jolt;

/** A field of a service definition: type 0 short, 1 int, 2 byte, 3 float, 4 double, 5 string, 6 bytes; access 1 out, 2 in. */
public class JoltParam {
	private final String name;
	private final int type;
	private final int access;
	private final int maxOccurrence;

	public JoltParam(String name, int type, int access, int maxOccurrence) {
		this.name = name;
		this.type = type;
		this.access = access;
		this.maxOccurrence = maxOccurrence;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public int accessType() {
		return access;
	}

	public int getMaxOccurrence() {
		return maxOccurrence;
	}
}
