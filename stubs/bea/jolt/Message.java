/* Stand-in for the BEA Jolt client library (not served by any registry), written from the project's callers. */
package bea.jolt;

import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/** Named fields, each with its occurrences in order. */
public class Message {
	protected Map<String, List<Object>> fields = new LinkedHashMap<>();

	private void add(String name, Object value) {
		fields.computeIfAbsent(name, k -> new Vector<>()).add(value);
	}

	private Object item(String name, int index) {
		List<Object> list = fields.get(name);
		return list == null || index >= list.size() ? null : list.get(index);
	}

	public void addShort(String name, short value) {
		add(name, value);
	}

	public void addInt(String name, int value) {
		add(name, value);
	}

	public void addByte(String name, byte value) {
		add(name, value);
	}

	public void addFloat(String name, float value) {
		add(name, value);
	}

	public void addDouble(String name, double value) {
		add(name, value);
	}

	public void addString(String name, String value) {
		add(name, value);
	}

	public void addBytes(String name, byte[] value, int length) {
		add(name, value == null ? new byte[0] : java.util.Arrays.copyOf(value, length));
	}

	public int getOccurrenceCount(String name) {
		List<Object> list = fields.get(name);
		return list == null ? 0 : list.size();
	}

	public Enumeration getNames() {
		return new Vector<>(fields.keySet()).elements();
	}

	public short getShortItemDef(String name, int index, short def) {
		Object value = item(name, index);
		return value == null ? def : (Short) value;
	}

	public int getIntItemDef(String name, int index, int def) {
		Object value = item(name, index);
		return value == null ? def : (Integer) value;
	}

	public byte getByteItemDef(String name, int index, byte def) {
		Object value = item(name, index);
		return value == null ? def : (Byte) value;
	}

	public float getFloatItemDef(String name, int index, float def) {
		Object value = item(name, index);
		return value == null ? def : (Float) value;
	}

	public double getDoubleItemDef(String name, int index, double def) {
		Object value = item(name, index);
		return value == null ? def : (Double) value;
	}

	public String getStringItemDef(String name, int index, String def) {
		Object value = item(name, index);
		return value == null ? def : (String) value;
	}

	public byte[] getBytesItemDef(String name, int index, byte[] def) {
		Object value = item(name, index);
		return value == null ? def : (byte[]) value;
	}
}
