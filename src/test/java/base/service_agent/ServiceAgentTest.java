/*
 * Checks ServiceAgent with no pool in the head: a local echo service answers through the default
 * pool with its body as the first record, and an unknown name gives 103010. A blank name is
 * refused with -1 even with null head and body.
 */
package base.service_agent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import base.example.EchoService;
import base.util.Body;
import base.util.Head;
import base.util.Result;

import org.junit.Test;

public class ServiceAgentTest {

	@Test
	public void callReachesLocalServiceThroughDefaultPool() {
		Body body = new Body();
		body.setBody(new String[] { "a", "b", "c" });
		Result result = ServiceAgent.create().call(EchoService.SERVICE_NAME, new Head(), body);
		assertEquals(0, result.result_code);
		assertEquals(3, result.record_num);
		assertArrayEquals(new String[] { "a", "b", "c" }, result.aaRecord[0]);
	}

	@Test
	public void unknownServiceGivesLocalFailure() {
		Result result = ServiceAgent.create().call("no.such.Service", new Head(), new Body());
		assertEquals(103010, result.result_code);
	}

	@Test
	public void blankServiceNameIsRefused() {
		// A single space counts as blank.
		assertEquals(-1, ServiceAgent.create().call(" ", null, null).result_code);
	}
}
