/* Stand-in for the BEA Jolt session pool library (not served by any registry), written from the project's callers. */
package bea.jolt.pool;

/** The output fields of a service call and its error: errtype 0 none, 1 application, 2 system. */
public class Result extends DataSet {
	public int errtype;
	public int errno;
	public String errmsg;
	public int detailErrno;
	public String detailErrmsg;
	public int applicationCode;

	public Result(int capacity) {
		super(capacity);
	}
}
