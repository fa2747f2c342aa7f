/* Stand-in for the BEA Jolt client library (not served by any registry), written from the project's callers. */
package bea.jolt;

/** A message that carries the definition of its fields, as delivered to a session. */
public class JoltMessage extends Message {
	private final JoltDefinition definition;

	public JoltMessage(JoltDefinition definition) {
		this.definition = definition;
	}

	public JoltDefinition getDefinition() {
		return definition;
	}
}
