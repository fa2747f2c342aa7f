/*
 * Serializable row holder with three int, three Date and three String public fields.
 */
package base.pool.dbpool_imp.test;

import java.util.Date;

/**
 * 表test的映射对象(TestDBPool使用)
 */
public class Bean_test implements java.io.Serializable {
	public int a1;
	public int a2;
	public int a3;
	public Date t1;
	public Date t2;
	public Date t3;
	public String s1;
	public String s2;
	public String s3;
}
