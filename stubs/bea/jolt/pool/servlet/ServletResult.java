/* Stand-in for the BEA Jolt servlet pool library (not served by any registry), written from the project's callers. */
package bea.jolt.pool.servlet;

import bea.jolt.pool.Result;

/** The result of a ServletSessionPool call. */
public class ServletResult extends Result {
	public ServletResult(int capacity) {
		super(capacity);
	}
}
