/*
 * Exercises DBSession and DBMap on the tmp table. One routine inserts three large-text rows in a
 * single session. The other reads back the row with id 1 and prints the last 100 characters of its
 * text. main runs only the query and then closes all pools.
 */
package base.pool.dbpool_imp.test;

import base.pool.dbpool_imp.DBMap;
import base.pool.dbpool_imp.DBPoolMgr;
import base.pool.dbpool_imp.DBSession;

public class TestDBSession {
	private static void testInsert() {
		DBSession session = DBSession.openSession();
		Bean_tmp tmp = new Bean_tmp();
		tmp.dt = new java.util.Date();
		tmp.id = 1;
		tmp.small_txt = "abceddsds中文一把";
		tmp.txt = new StringBuffer();
		tmp.txt.append("[中文开始]");
		// 20480 repetitions of five characters add 102,400 characters between the markers.
		for (int i = 0; i < 20480; i++) {
			tmp.txt.append("aBcDe");
		}
		tmp.txt.append("还是中文sdfklsdf[中文结束]");
		session.insert(tmp, "tmp");
		// The same object is reused, and only id changes, so all three rows share every other
		// value.
		tmp.id = 2;
		session.insert(tmp, "tmp");
		tmp.id = 3;
		session.insert(tmp, "tmp");
		session.closeSession();
	}

	private static void testQuery() {
		Bean_tmp tmp = new Bean_tmp();
		Object[] aTmp = DBMap.query(tmp, "tmp", "where id=1");
		for (int i = 0; i < aTmp.length; i++) {
			// tmp ends up as the last result. If nothing matched, it stays the empty bean with a
			// null txt.
			tmp = (Bean_tmp) aTmp[i];
		}
		// Requires the text to be at least 100 characters long.
		System.out.println(tmp.txt.substring(tmp.txt.length() - 100));
	}

	public static void main(String[] args) {
		try {
			System.out.println("begin to test ....");
			testQuery();
			System.out.println("end to test ....");
			DBPoolMgr.create().closeAllPool();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
