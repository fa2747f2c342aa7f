/* Stand-in for the BEA Jolt client library (not served by any registry), written from the project's callers. */
package bea.jolt;

import java.util.HashMap;
import java.util.Map;

public class JoltSessionAttributes {
	private final Map<String, Object> values = new HashMap<>();

	public void setString(String name, String value) {
		values.put(name, value);
	}

	public void setInt(String name, int value) {
		values.put(name, value);
	}

	public String getString(String name) {
		return (String) values.get(name);
	}

	public int getIntDef(String name, int def) {
		Object value = values.get(name);
		return value instanceof Integer ? (Integer) value : def;
	}
}
