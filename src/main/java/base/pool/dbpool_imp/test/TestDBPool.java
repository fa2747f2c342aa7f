/*
 * Manual test harness for the database pool. A thread subclass repeatedly queries the database
 * time. A nested listener prints the pool counters it receives. Static routines exercise DBMap SQL
 * generation, bean insert, update and query, and CLOB insert, update and read. Most of these
 * routines end the process with System.exit. main runs a single query against one named pool and
 * prints the detail text and the first cell.
 */
package base.pool.dbpool_imp.test;

import base.monitor.PoolEvent;
import base.pool.dbpool_imp.DBClob;
import base.pool.dbpool_imp.DBMap;
import base.pool.dbpool_imp.DBSql;
import base.util.DateTime;
import base.util.Result;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class TestDBPool extends Thread {
	private DBSql dbsql = new DBSql();

	/**
	 * run checks this flag before each query, so clearing it ends the loop after the current
	 * sleep.
	 */
	protected boolean bRun = true;

	private PoolStatusEvent poolEvent = new PoolStatusEvent();

	class PoolStatusEvent extends PoolEvent {
		/**
		 * Prints one line to stderr per status callback and ignores aaServiceNames. Any exception
		 * is swallowed, so it never reaches the caller.
		 */
		protected void getStatusEvent(int poolSize, java.util.Date dt, boolean bLock,
				String sDescId, int busyNum, int freeNum, int unValidNum,
				String[][] aaServiceNames) {
			try {
				System.err.println(DateTime.format(dt) + ":=========池名："
						+ sDescId + "========" + "活动状态Active:" + bLock + "=====" + "池大小:"
						+ poolSize + "========" + "在用个数:" + busyNum + "=====" + "空闲个数:"
						+ freeNum + "=======" + "失效个数:" + unValidNum);
			} catch (Exception ex) {

			}
		}
	}

	public void run() {
		try {
			while (bRun) {
				Result result = dbsql.executeSql("select sysdate from dual");
				// On success, prints the first column of the first row. A nonzero result code
				// prints the detail text. The last branch also runs when a successful result has
				// no record array.
				if (result != null && (result.result_code == 0) && result.aaRecord != null)
					System.out.println(currentThread().getName() + "[execute sql:"
							+ result.aaRecord[0][0] + "]");
				else if (result != null && result.result_code != 0)
					System.err.println(currentThread().getName() + "[execute sql:"
							+ result.result_detail + "]");
				else
					System.err.println(currentThread().getName()
							+ "[execute sql:result ==null]");
				// Waits 20 ms between queries. An interrupt leaves the loop through the catch
				// block.
				sleep(20);
			}
		} catch (Exception ex1) {
			System.out.println("TestDBPool.run() Error:" + ex1.toString());
		}
	}

	private static void testMap() {
		DBMap.mapToBeanFile("CC_FLOW_MSG_TRANSFER", "", "base_pkg.dbpool_imp",
				"d:/temp");
		System.exit(0);
	}

	private static void testMapSql() {
		Bean_test obj = new Bean_test();
		obj.a1 = 1;
		obj.a2 = 2;
		obj.a3 = 3;
		obj.t1 = new java.util.Date();
		obj.t2 = null;
		obj.t3 = new java.util.Date();
		obj.s1 = "s1";
		obj.s2 = "s2";
		obj.s3 = "s3";

		System.out.println(DBMap.getInsertSql(obj, "test", 0));
		System.out.println(DBMap.getQuerySql(obj, "test", ""));
		System.out.println(DBMap.getUpdateSql(obj, "test", "", 0));
		System.exit(0);
	}

	private static void testInsert() {
		Bean_test obj = new Bean_test();
		obj.a1 = 1;
		obj.a2 = 2;
		obj.a3 = 3;
		obj.t1 = new java.util.Date();
		obj.t2 = new java.util.Date();
		obj.t3 = new java.util.Date();
		obj.s1 = "s1";
		obj.s2 = "s2";
		obj.s3 = "s3";
		DBMap.insert(obj, "test");

		System.exit(0);
	}

	private static void testUpdate() {
		Bean_test obj = new Bean_test();
		obj.a1 = 1;
		obj.a2 = 12;
		obj.a3 = 13;
		obj.t1 = new java.util.Date();
		obj.t2 = new java.util.Date();
		obj.t3 = new java.util.Date();
		obj.s1 = "update_s1";
		obj.s2 = "update_s2";
		obj.s3 = "update_s3";
		// Updates only rows where a1=1, passing null as the last argument.
		DBMap.update(obj, "test", "where a1=1", null);

		System.exit(0);
	}

	private static void testQuery() {
		Bean_test obj = new Bean_test();
		// A null query result makes the length check throw.
		Object[] aObj = DBMap.query(obj, "test", "");
		for (int i = 0; i < aObj.length; i++) {
			Bean_test tObj = (Bean_test) aObj[i];
			System.out.println(tObj.a1 + "....." + tObj.a2 + "......." + tObj.a3 + "......"
					+ tObj.t1 + "......" + tObj.t2 + "....." + tObj.t3 + "......." + tObj.s1
					+ "......." + tObj.s2 + "......." + tObj.s3);
		}
		System.exit(0);
	}

	public static void testInsertClob() {
		DBClob clob = new DBClob();
		// The value contains single quotes.
		clob.insertClob("test2", "txt", "'asasas'adasdasdasdlklkldjasdjka");

		System.exit(0);
	}

	public static void testUpdateClob() {
		DBClob clob = new DBClob();
		clob.updateClob("test2", "txt", "where id=1",
				"'saasas'卡反对进阿卡领导家克拉1asas'saksl");
		System.exit(0);
	}

	public static void testReadClob() {
		DBClob clob = new DBClob();
		Result result = clob.readClob("test2", "txt", "where id=1");
		// Reads the first column of the first row, and throws if the result has no rows.
		System.out.println(result.aaRecord[0][0]);
		System.exit(0);
	}

	/**
	 * Blocks until a line arrives on standard input. An IOException is ignored.
	 */
	public static void readLine() {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			in.readLine();
		} catch (java.io.IOException ex) {
		}
	}

	public static void main(String[] args) {
		try {
			int iThreadNum = 2;
			DBSql db = new DBSql("TrainingSqlServer");
			Result result = db.executeSql("select getdate()");
			System.out.println(result.result_detail);
			// Throws if the result has no record array. The catch block then prints the error and
			// exits with -1.
			System.out.println(result.aaRecord[0][0]);
		} catch (Exception ex) {
			System.out.println("TestDBPool.main() Error:" + ex.toString());
			System.exit(-1);
		}
	}
}
