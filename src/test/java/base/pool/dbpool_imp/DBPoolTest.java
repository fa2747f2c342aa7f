/*
 * Tests the database layer against two pools. One is DB_Default_System_Pool; the other,
 * TrainingSqlServer, is served by an H2 TCP server started on 1433 before DBPoolMgr is created.
 * Tests share tables such as test, test2, service_log and test_double, and each one first deletes
 * the rows carrying its own marker value, so runs and test order do not collide. Most calls go
 * through the sql helper, which turns a flat list into value/type pairs for DBSql. Results are
 * checked through result_code, the records in aaRecord, and aBlob for binary columns.
 */
package base.pool.dbpool_imp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import base.db.DBDataSource;
import base.db.DBParam;
import base.name_map.PoolMap;
import base.pool.dbpool_imp.test.Bean_service_log;
import base.pool.dbpool_imp.test.Bean_test;
import base.service_agent.ServiceAgent;
import base.service_config.ServiceDescMgr;
import base.util.Body;
import base.util.DateTime;
import base.util.Head;
import base.util.Result;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;

import org.h2.tools.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Database pools on the replacement databases: H2 in Oracle mode behind JNDI (DB_Default_System_Pool)
 * and an H2 TCP server on 1433 playing the SQL Server (TrainingSqlServer).
 */
public class DBPoolTest {
	/**
	 * This server is stopped after all the tests.
	 */
	private static Server sqlServer;

	@BeforeClass
	public static void startSqlServer() throws Exception {
		// -ifNotExists lets clients create databases on first connect, and -baseDir keeps their
		// files under target/h2. Port 1433 is already listening when DBPoolMgr.create() runs.
		sqlServer = Server.createTcpServer("-tcpPort", "1433", "-ifNotExists", "-baseDir", "target/h2").start();
		DBPoolMgr.create();
	}

	@AfterClass
	public static void stopSqlServer() {
		sqlServer.stop();
	}

	/**
	 * Arguments are taken in pairs of value then type; for example, sql(s, 7, "int", "x",
	 * "String") builds {{7,"int"},{"x","String"}}. Integer division drops an odd trailing
	 * argument.
	 */
	private static Result sql(String sql, Object... aParam) {
		Object[] aInput = new Object[aParam.length / 2];
		for (int i = 0; i < aInput.length; i++)
			aInput[i] = new Object[] { aParam[2 * i], aParam[2 * i + 1] };
		return new DBSql().executeSql(sql, aInput);
	}

	@Test
	public void serviceAgentDataBaseAccessRunsInsertAndSelect() {
		sql("delete from service_log where ip='agent'");
		Body body = new Body();
		// The body holds the SQL and then the kind of statement.
		body.setBody(new String[] { "insert into service_log(service_name,ip) values('s1','agent')", "update" });
		assertEquals(0, ServiceAgent.create().call("DataBaseAccess", new Head(), body).result_code);
		// The query body carries two more fields, both -1.
		body.setBody(new String[] { "select service_name from service_log where ip='agent'", "query", "-1", "-1" });
		Result result = ServiceAgent.create().call("DataBaseAccess", new Head(), body);
		assertEquals(0, result.result_code);
		assertEquals("s1", result.aaRecord[0][0]);
	}

	@Test
	public void credentialsAreStoredEncryptedAndStillWork() throws Exception {
		// This is the directory holding dbpool.xml on the classpath, where the key must sit beside
		// it.
		Path dir = Paths.get(getClass().getClassLoader().getResource("dbpool.xml").toURI()).getParent();
		assertTrue(Files.exists(dir.resolve("dbpool.key")));
		String xml = new String(Files.readAllBytes(dir.resolve("dbpool.xml")), "UTF-8");
		// The plain password is no longer in the file, yet getPwd gives it back.
		assertFalse(xml.contains("<pwd>sa</pwd>"));
		assertEquals("sa", DBPoolMgr.create().getPool("TrainingSqlServer").getPwd());
		// A fresh plain copy goes into a directory whose name has a space, with no key yet. Its
		// file URL carries %20 for the space, so the key appearing there shows that DBConfig found
		// the real directory.
		Path spaced = Files.createDirectories(Paths.get("target/dir with space"));
		Files.deleteIfExists(spaced.resolve("dbpool.key"));
		Files.copy(Paths.get("src/main/resources/dbpool.xml"), spaced.resolve("dbpool.xml"), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		ClassLoader old = Thread.currentThread().getContextClassLoader();
		// With a null parent, this loader sees only the copied dbpool.xml.
		try (java.net.URLClassLoader loader = new java.net.URLClassLoader(new java.net.URL[] { spaced.toUri().toURL() }, null)) {
			Thread.currentThread().setContextClassLoader(loader);
			new DBConfig();
		} finally {
			// The old loader is restored in finally, so later tests do not read the copy.
			Thread.currentThread().setContextClassLoader(old);
		}
		assertTrue(Files.exists(spaced.resolve("dbpool.key")));
	}

	@Test
	public void positionalBindsOfEachType() {
		sql("delete from test where s3='binds'");
		java.util.Date dt = DateTime.getDate("2024/01/02 03:04:05");
		// Each value is followed by its type. Nulls still name a type, and dates use the
		// yyyy/MM/dd HH:mm:ss form.
		Result result = sql("insert into test(a1,a2,a3,t1,t2,s1,s2,s3) values(?,?,?,?,?,?,?,?)",
				Integer.valueOf(7), "int", Long.valueOf(8), "long", Double.valueOf(9), "double", dt, "Date", null, "Date",
				"x", "String", null, "String", "binds", "String");
		assertEquals(result.result_detail, 0, result.result_code);
		result = sql("select a1,a2,a3,t1,t2,s1,s2 from test where s3=?", "binds", "String");
		assertEquals(1, result.record_num);
		assertEquals("7", result.aaRecord[0][0]);
		// Date columns come back as text in the same format in which they went in.
		assertEquals("2024/01/02 03:04:05", result.aaRecord[0][3]);
		assertEquals("x", result.aaRecord[0][5]);
	}

	@Test
	public void namedParametersThroughBaseDbSql() {
		DBParam param = new DBParam();
		// prepareSql turns the names into positions. myParam appears twice but is set once, and
		// both places get one.
		String sql = param.prepareSql("select :myParam,to_char(sysdate,'YYYY/MM/DD HH24:MI:SS'),:myParam2,:myParam from dual");
		param.setParamByName("one", "String", "myParam");
		param.setParamByName("two", "String", "myParam2");
		Result result = new base.db.DBSql().executeSql(sql, param);
		assertEquals(result.result_detail, 0, result.result_code);
		assertEquals("one", result.aaRecord[0][0]);
		// 19 is the length of a formatted date such as 2024/01/02 03:04:05.
		assertEquals(19, result.aaRecord[0][1].length());
		assertEquals("two", result.aaRecord[0][2]);
		assertEquals("one", result.aaRecord[0][3]);
	}

	@Test
	public void pagingReturnsTheRangeAndCountsAll() {
		sql("delete from test where s3='page'");
		for (int i = 1; i <= 5; i++)
			sql("insert into test(a1,s3) values(?,'page')", Integer.valueOf(i), "int");
		// Rows 2 to 3 of five come back as 2 and 3. record_num counts all 5 matching rows and
		// actual_num the 2 returned.
		Result result = new DBSql().executeSql("select a1 from test where s3='page' order by a1", 2, 3);
		assertEquals(0, result.result_code);
		assertEquals(5, result.record_num);
		assertEquals(2, result.actual_num);
		assertEquals("2", result.aaRecord[0][0]);
		assertEquals("3", result.aaRecord[1][0]);
	}

	@Test
	public void badSqlGives103003() {
		// Failed queries and failed updates both give 103003.
		assertEquals(103003, sql("select * from no_such_table").result_code);
		assertEquals(103003, sql("update no_such_table set a=1").result_code);
	}

	@Test
	public void beanInsertQueryAndUpdate() {
		sql("delete from test where s3='bean'");
		Bean_test bean = new Bean_test();
		bean.a1 = 41;
		bean.t1 = DateTime.getDate("2024/05/06 07:08:09");
		// The apostrophe checks that the value survives quoting.
		bean.s1 = "it's";
		bean.s3 = "bean";
		assertTrue(base.db.DBMap.insert(bean, "test"));
		bean.s1 = "updated";
		DBParam param = new DBParam();
		param.addParam(Integer.valueOf(41), "int");
		assertTrue(base.db.DBMap.update(bean, "test", "where a1=?", param));
		Object[] aResult = base.db.DBMap.query(new Bean_test(), "test", "where s3='bean'");
		assertEquals(1, aResult.length);
		Bean_test read = (Bean_test) aResult[0];
		assertEquals(41, read.a1);
		assertEquals("updated", read.s1);
		assertEquals(bean.t1, read.t1);
		// No matching rows gives null, not an empty array.
		assertNull(base.db.DBMap.query(new Bean_test(), "test", "where s3='none'"));
		sql("create table if not exists test_double(d1 number(10,2), s1 varchar2(20))");
		sql("delete from test_double");
		Bean_double dbl = new Bean_double();
		dbl.d1 = 2.5;
		// getInsertSql and getUpdateSql build SQL text from the bean, which the helper then runs.
		assertEquals(0, sql(base.db.DBMap.getInsertSql(dbl, "test_double", 0)).result_code);
		dbl.d1 = 3.25;
		assertEquals(0, sql(base.db.DBMap.getUpdateSql(dbl, "test_double", "where d1=2.5", 0)).result_code);
		// An empty where clause reads the whole table, and the 0 delta demands 3.25 exactly.
		assertEquals(3.25, ((Bean_double) base.db.DBMap.query(new Bean_double(), "test_double", "")[0]).d1, 0);
	}

	/**
	 * Its public fields match the columns of test_double by name.
	 */
	public static class Bean_double {
		public double d1;
		public String s1;
	}

	@Test(timeout = 20000)
	public void timeOutCancelsALongQuery() {
		DBSql dbsql = new DBSql();
		// A first query runs before setTime_out. The cross join that follows forms 100000 × 100000
		// rows, far more than it can finish in time, so the call must fail with 103003 within five
		// seconds.
		dbsql.executeSql("select 1 from dual");
		dbsql.setTime_out(300);
		long lStart = System.currentTimeMillis();
		Result result = dbsql.executeSql("select sum(a.x*b.x) from system_range(1,100000) a, system_range(1,100000) b");
		assertEquals(103003, result.result_code);
		assertTrue(System.currentTimeMillis() - lStart < 5000);
	}

	@Test
	public void clobAndBlobBindsOnSqlServerPool() {
		DBSql dbsql = new DBSql("TrainingSqlServer");
		dbsql.executeSql("create table if not exists lob_test(id int, txt clob, bin blob)");
		dbsql.executeSql("delete from lob_test");
		// Types are named by class name, and [B is the JVM name of byte[].
		Result result = dbsql.executeSql("insert into lob_test(id,txt,bin) values(1,?,?)", new Object[] {
				new Object[] { new StringBuffer("clob text"), "java.lang.StringBuffer" }, new Object[] { new byte[] { 4, 5, 6 }, "[B" } });
		assertEquals(result.result_detail, 0, result.result_code);
		result = dbsql.executeSql("select txt,bin from lob_test where id=1");
		assertEquals("clob text", result.aaRecord[0][0]);
		// The blob column's text in aaRecord is an index into aBlob.
		assertArrayEquals(new byte[] { 4, 5, 6 }, (byte[]) result.aBlob[Integer.parseInt(result.aaRecord[0][1])]);
		// text given as a String, and the same parameters used twice
		Object[] aInput = new Object[] { new Object[] { "string text", "clob" } };
		assertEquals(0, dbsql.executeSql("insert into lob_test(id,txt) values(2,?)", aInput).result_code);
		assertEquals(0, dbsql.executeSql("insert into lob_test(id,txt) values(3,?)", aInput).result_code);
		result = dbsql.executeSql("select txt from lob_test where id>1 order by id");
		assertArrayEquals(new String[][] { { "string text" }, { "string text" } }, result.aaRecord);
	}

	@Test
	public void decimalValuesKeepTheirFraction() {
		sql("create table if not exists test_double(d1 number(10,2), s1 varchar2(20))");
		sql("delete from test_double where s1 like 'dec%'");
		java.math.BigDecimal value = new java.math.BigDecimal("12.75");
		assertEquals(0, sql("insert into test_double(d1,s1) values(?,'dec')", value, "java.math.BigDecimal").result_code);
		assertEquals("12.75", sql("select d1 from test_double where s1='dec'").aaRecord[0][0]);
		// The BigDecimal also works as a bound value in the where clause.
		assertEquals("dec", sql("select s1 from test_double where d1=?", value, "java.math.BigDecimal").aaRecord[0][0]);
		base.db.DBSession session = base.db.DBSession.openBatchSession(null);
		Bean_decimal bean = new Bean_decimal();
		bean.d1 = new java.math.BigDecimal("7.25");
		bean.s1 = "dec-batch";
		assertTrue(session.batchAdd(bean, "test_double"));
		assertEquals(0, session.batchCommit().result_code);
		assertEquals("7.25", sql("select d1 from test_double where s1='dec-batch'").aaRecord[0][0]);
		DBSql sqlServer = new DBSql("TrainingSqlServer");
		sqlServer.executeSql("create table if not exists dec_test(d decimal(10,2))");
		sqlServer.executeSql("delete from dec_test");
		Object[] aInput = new Object[] { new Object[] { value, "java.math.BigDecimal" } };
		assertEquals(0, sqlServer.executeSql("insert into dec_test(d) values(?)", aInput).result_code);
		// The decimal(10,2) column on the other pool must also give back 12.75.
		assertEquals("12.75", sqlServer.executeSql("select d from dec_test where d=?", aInput).aaRecord[0][0]);
		StringBuffer sbBean = new StringBuffer();
		// mapToBean writes bean source into sbBean, and number(10,2) is expected to become public
		// double d1.
		assertTrue(DBMap.mapToBean("test_double", null, "", sbBean));
		assertTrue(sbBean.toString(), sbBean.indexOf("public double d1") >= 0);
	}

	public static class Bean_decimal {
		public java.math.BigDecimal d1;
		public String s1;
	}

	@Test
	public void dataSourceOverSqlServerPool() throws Exception {
		// DBDataSource gives a plain JDBC Connection backed by the named pool.
		Connection con = new DBDataSource("TrainingSqlServer").getConnection();
		assertNotNull(con);
		ResultSet rs = con.createStatement().executeQuery("select getdate()");
		assertTrue(rs.next());
		assertNotNull(rs.getTimestamp(1));
		con.close();
		Result result = new base.db.DBSql("TrainingSqlServer").executeSql("select getdate()");
		assertEquals(0, result.result_code);
		try {
			// An unknown pool name must end in SQLException.
			new DBDataSource("No_Such_Pool").getConnection();
			org.junit.Assert.fail("a missing pool gives no connection");
		} catch (java.sql.SQLException ex) {
		}
	}

	@Test
	public void queuedSessionRunsAsOneBlockOnCommitAndClose() {
		sql("delete from service_log where ip like 'session%'");
		base.db.DBSession session = base.db.DBSession.openSession();
		// The quoted ';' in the value must survive, as the check below asserts.
		assertTrue(session.insert("insert into service_log(service_name,ip) values('q1','session;x')"));
		assertTrue(session.insert("insert into service_log(service_name,ip) values(?,?)",
				new Object[] { new Object[] { "q2", "String" }, new Object[] { "session", "String" } }));
		Bean_service_log bean = new Bean_service_log();
		bean.service_name = "q3";
		bean.ip = "session";
		assertTrue(session.insert(bean, "service_log"));
		assertTrue(session.update("update service_log set ip=? where service_name=?",
				new Object[] { new Object[] { "session2", "String" }, new Object[] { "q2", "String" } }));
		// The queued statements run when commitSession is called.
		Result result = session.commitSession();
		assertEquals(result.result_detail, 0, result.result_code);
		// Sorted by service_name, the rows are q1 with session;x, q2 updated to session2, and q3.
		result = sql("select service_name,ip from service_log where ip like 'session%' order by 1");
		assertEquals(3, result.record_num);
		assertEquals("session;x", result.aaRecord[0][1]);
		assertEquals("session2", result.aaRecord[1][1]);
		assertEquals("q3", result.aaRecord[2][0]);
		// The queued delete runs at closeSession, which leaves a count of 0.
		assertTrue(session.delete("delete from service_log where ip like 'session%'"));
		assertTrue(session.closeSession());
		assertEquals("0", sql("select count(*) from service_log where ip like 'session%'").aaRecord[0][0]);
		// The block must fail at insert or at close, and && skips closeSession once insert has
		// returned false.
		assertFalse(session.insert("declare x int; begin x:=1; end;") && session.closeSession());
	}

	@Test
	public void batchSessionWritesEveryBean() {
		sql("delete from service_log where ip='batch'");
		base.db.DBSession session = base.db.DBSession.openBatchSession(null);
		Bean_service_log bean = new Bean_service_log();
		bean.ip = "batch";
		// The same bean is reused with a new name for each of three adds, and the count of 3 shows
		// that each add kept its own values.
		for (int i = 0; i < 3; i++) {
			bean.service_name = "b" + i;
			assertTrue(session.batchAdd(bean, "service_log"));
		}
		assertEquals(0, session.batchCommit().result_code);
		assertEquals("3", sql("select count(*) from service_log where ip='batch'").aaRecord[0][0]);
	}

	@Test
	public void readClobGivesBackTheWholeText() {
		sql("delete from test2 where id=8");
		StringBuffer sb = new StringBuffer();
		// Nine thousand letters repeating a to z; for example, position 27 holds b.
		for (int i = 0; i < 9000; i++)
			sb.append((char) ('a' + i % 26));
		sql("insert into test2(id,txt) values(8,?)", sb.toString(), "String");
		// The arguments are operation, table, column, null, then the where clause.
		Result result = new DBClob().executeSql("select", "test2", "txt", null, "where id=8");
		assertEquals(0, result.result_code);
		assertEquals(sb.toString(), result.aaRecord[0][0]);
		assertEquals(103003, new DBClob().executeSql("select", "no_such_table", "txt", null, "").result_code);
	}

	@Test
	public void serviceDescriptionsFeedPoolMap() {
		sql("delete from cc_service_info where service_name='desc.svc'");
		sql("delete from cc_service_input where service_name='desc.svc'");
		assertEquals(0, sql("insert into cc_service_info(service_name,pool_name,service_type) values('desc.svc','Desc_Pool','T')").result_code);
		// Inputs are inserted with index 2 first, yet index 0 of the result holds c1, so the
		// inputs come back ordered by input_index.
		sql("insert into cc_service_input(code,service_name,input_index) values('c2','desc.svc',2)");
		sql("insert into cc_service_input(code,service_name,input_index) values('c1','desc.svc',1)");
		ServiceDescMgr mgr = ServiceDescMgr.create();
		// Reloading reads the new rows and, as checked below, also maps desc.svc to its pool in
		// PoolMap.
		mgr.reloadAllServiceDesc();
		assertEquals("Desc_Pool", mgr.getServiceInfo("desc.svc").pool_name);
		assertEquals("c1", mgr.getServiceInput("desc.svc")[0].code);
		assertEquals("Desc_Pool", PoolMap.create().mapToName("desc.svc"));
		// A service with no info row must not throw, and the result is ignored.
		mgr.getServiceInput("no.info.svc");
		for (base.service_config.Bean_cc_service_info info : mgr.listServices(null))
			assertNotNull(info);
	}

	@Test
	public void errorDescriptionsAreWrittenToCcErrorInfo() {
		// Constructing these classes and looking up one code fills cc_error_info. The rows are
		// then grouped by the first three digits of error_num: four groups, with six under 100 and
		// thirteen under 103.
		new base.service_agent.Error_desc();
		new base.service.Error_desc();
		new base.service_config.Error_desc();
		base.pool.Error_desc.getErrorDescByCode(103001);
		Result result = sql("select substr(to_char(error_num),1,3),count(*) from cc_error_info group by substr(to_char(error_num),1,3) order by 1");
		assertEquals(result.result_detail, 0, result.result_code);
		assertEquals(4, result.aaRecord.length);
		assertEquals("100", result.aaRecord[0][0]);
		assertEquals("6", result.aaRecord[0][1]);
		assertEquals("103", result.aaRecord[3][0]);
		assertEquals("13", result.aaRecord[3][1]);
	}

	@Test
	public void outParameterComesBackAsRow() {
		// Here the value slot holds the SQL type and the type slot holds OutParameter, which marks
		// the result of abs(-5) and brings 5 back as the first row.
		Result result = sql("{? = call abs(?)}", "int", "OutParameter", Integer.valueOf(-5), "int");
		assertEquals(result.result_detail, 0, result.result_code);
		assertEquals("5", result.aaRecord[0][0]);
	}

	@Test
	public void clobAndBlobColumnsAreReadWhole() {
		sql("delete from test2 where id=9");
		StringBuffer sb = new StringBuffer();
		// 20000 copies of abcde make 100000 characters.
		for (int i = 0; i < 20000; i++)
			sb.append("abcde");
		assertEquals(0, sql("insert into test2(id,txt) values(9,?)", sb.toString(), "String").result_code);
		// The bound bytes come back as a blob column, whose text is an index into aBlob.
		Result result = sql("select txt,cast(? as blob) from test2 where id=9", new byte[] { 1, 2, 3 }, "bytes");
		assertEquals(result.result_detail, 0, result.result_code);
		assertEquals(sb.toString(), result.aaRecord[0][0]);
		assertEquals(3, ((byte[]) result.aBlob[Integer.parseInt(result.aaRecord[0][1])]).length);
	}
}
