/*
 * Checks two ServiceAgent side effects that land in the database: asynchronous calls (head.bAsy)
 * and business logging (head.bLog). Both are written in the background, so results are read
 * through waitForRows.
 */
package base.service_agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import base.business_public.BusinessLogObj;
import base.example.EchoService;
import base.pool.dbpool_imp.DBSql;
import base.util.Body;
import base.util.Head;
import base.util.Result;

import org.junit.Test;

public class AsyncAndBusinessLogTest {

	/**
	 * Tries up to 20 times with 50 ms pauses, about one second, returning the first non-null
	 * aaRecord or null if no rows ever appear.
	 */
	private static String[][] waitForRows(String sql) throws Exception {
		for (int i = 0; i < 20; i++) {
			Result result = new DBSql().executeSql(sql);
			if (result.aaRecord != null)
				return result.aaRecord;
			Thread.sleep(50);
		}
		return null;
	}

	@Test
	public void asyncCallIsAcceptedAtOnceAndRunsInTheBackground() throws Exception {
		// Clears earlier rows so the later read sees only this run's insert.
		new DBSql().executeSql("delete from service_log where ip='async'");
		// a slow first call keeps the background thread busy while the second is queued
		Head head = new Head();
		head.bAsy = true;
		Body body = new Body();
		// The join sums 1000 × 300 = 300,000 products.
		body.setBody(new String[] { "select sum(a.x*b.x) from system_range(1,1000) a, system_range(1,300) b", "query" });
		assertEquals(0, ServiceAgent.create().call("DataBaseAccess", head, body).result_code);
		head = new Head();
		head.bAsy = true;
		body = new Body();
		body.setBody(new String[] { "insert into service_log(service_name,ip) values('later','async')", "update" });
		Result result = ServiceAgent.create().call("DataBaseAccess", head, body);
		assertEquals(0, result.result_code);
		// The async reply has code 0 and carries no records.
		assertNull(result.aaRecord);
		assertEquals("later", waitForRows("select service_name from service_log where ip='async'")[0][0]);
	}

	@Test
	public void businessLogIsWrittenWithTheCallOutcome() throws Exception {
		// The nanoTime suffix keeps each run's sequence distinct in cc_business_log.
		String sSeq = "seq" + System.nanoTime();
		BusinessLogObj log = new BusinessLogObj();
		log.sCALL_SEQ = sSeq;
		log.sACCOUNT_NBR = "8001";
		Head head = new Head();
		head.bLog = true;
		head.setHead(new Object[] { log });
		Body body = new Body();
		body.setBody(new String[] { "x" });
		assertEquals(0, ServiceAgent.create().call(EchoService.SERVICE_NAME, head, body).result_code);
		String[][] aaRow = waitForRows("select account_nbr,deal_sts from cc_business_log where call_seq='" + sSeq + "'");
		assertEquals("8001", aaRow[0][0]);
		// deal_sts "1" is expected for the successful call.
		assertEquals("1", aaRow[0][1]);
	}
}
