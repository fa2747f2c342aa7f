/* Stand-in for the BEA Jolt session pool library (not served by any registry), written from the project's callers. */
package bea.jolt.pool;

import java.util.Hashtable;
import java.util.Vector;

/** Field name to a Vector of its occurrences. */
public class DataSet extends Hashtable {
	/** When false only fields already present are imported. */
	protected boolean unrestricted = true;

	public DataSet() {
		super();
	}

	public DataSet(int capacity) {
		super(capacity);
	}

	protected DataSet(int capacity, boolean forService) {
		super(capacity);
		unrestricted = !forService;
	}

	/** Values are held as occurrence lists. */
	public boolean expanded() {
		return true;
	}

	public void setValue(String name, int index, Object value) {
		Vector list = (Vector) get(name);
		if (list == null)
			put(name, list = new Vector());
		if (list.size() <= index)
			list.setSize(index + 1);
		list.set(index, value);
	}

	public Object getValue(String name, Object def) {
		return getValue(name, 0, def);
	}

	public Object getValue(String name, int index, Object def) {
		Vector list = (Vector) get(name);
		return list == null || index >= list.size() || list.get(index) == null ? def : list.get(index);
	}
}
