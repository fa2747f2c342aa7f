/* Stand-in for the BEA Jolt client library (not served by any registry), written from the project's callers. */
package bea.jolt;

import java.util.Enumeration;
import java.util.Vector;

/** The definition of a service: its name and fields. */
public class JoltDefinition {
	private final String name;
	private final Vector<JoltParam> params = new Vector<>();

	public JoltDefinition(String name, JoltParam... aParam) {
		this.name = name;
		for (JoltParam param : aParam)
			params.add(param);
	}

	public String getName() {
		return name;
	}

	public JoltParam getParam(String name) {
		for (JoltParam param : params)
			if (param.getName().equals(name))
				return param;
		throw new NoSuchFieldError(name);
	}

	public Enumeration getParams() {
		return params.elements();
	}
}
