/*
 * Checks ConditionParse in two steps: parse accepts or refuses the syntax of a condition, and
 * execute evaluates it against the values in a ConditionParam. The run helper feeds every
 * condition the same four parameters.
 */
package base.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ConditionParseTest {
	private final ConditionParse parse = new ConditionParse();

	private boolean run(String sCondition) {
		ConditionParam param = new ConditionParam();
		param.setParam("caller", "101");
		param.setParam("callee", "30");
		param.setParam("p_callee", "99");
		param.setParam("p_name", "Alice");
		// Each condition must first parse, with the condition text as the failure message.
		assertTrue(sCondition, parse.parse(sCondition));
		return parse.execute(sCondition, param);
	}

	@Test
	public void comparisonsOfEachKind() {
		assertTrue(run("caller=101"));
		assertFalse(run("caller<>101"));
		assertTrue(run("caller>=101 and callee<=30"));
		assertFalse(run("caller>101"));
		assertTrue(run("callee<31"));
		// A parameter name on the right side is compared numerically: 101 > 99 is true, whereas a
		// text comparison would put "101" before "99".
		assertTrue(run("caller>p_callee"));
	}

	@Test
	public void likeAndNullTests() {
		assertTrue(run("caller like 10%"));
		assertTrue(run("caller like %01"));
		assertTrue(run("caller like %0%"));
		assertFalse(run("callee like 1%"));
		// %ICE matches Alice, so like ignores case.
		assertTrue(run("p_name like Ali%") && run("p_name like %ICE"));
		assertFalse(run("caller is null"));
		assertTrue(run("callee is not null"));
	}

	@Test
	public void andOrAndBrackets() {
		assertTrue(run("caller<50 or callee<50"));
		assertFalse(run("caller<50 and callee<50"));
		// caller>200 is false and callee<50 is true, giving true; then 101 > 99 is also true.
		assertTrue(run("(caller>200 or callee<50) and caller>p_callee"));
		// The bracketed part is false because 101 < 99 fails, and caller>200 is false too.
		assertFalse(run("caller>200 or (callee<50 and caller<p_callee)"));
		// An empty condition parses and evaluates to true.
		assertTrue(run(""));
	}

	@Test
	public void malformedConditionsAreRefused() {
		// Quoted literals are refused, and execute returns false for a condition that does not
		// parse.
		assertFalse(parse.parse("caller>'abc'"));
		assertFalse(parse.parse("caller like '10%'"));
		assertFalse(parse.parse("()"));
		assertFalse(parse.parse("caller=101 and"));
		assertFalse(parse.parse("(caller=101"));
		assertFalse(parse.parse("caller=101 callee=30"));
		assertFalse(parse.execute("caller>'abc'", new ConditionParam()));
	}

	@Test
	public void mainPrintsTheResultOfItsCondition() {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		java.io.PrintStream old = System.out;
		System.setOut(new java.io.PrintStream(out));
		try {
			ConditionParse.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		assertEquals("true", out.toString().trim());
	}
}
