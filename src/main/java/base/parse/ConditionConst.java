/*
 * String constants for condition expressions: the caller and callee words, logical and null-test
 * keywords, brackets, comparison operators, two marker names and the boolean values as text.
 */
package base.parse;

public class ConditionConst
{
	public static final String PARAM_PREFIX = "p_";

	public static final String	WORD_CALLER				= "caller";
	public static final String	WORD_CALLEE					= "callee";

	public static final String	WORD_AND				= "and";
	public static final String	WORD_OR					= "or";
	public static final String	WORD_LIKE				= "like";
	public static final String	WORD_IS					= "is";
	public static final String	WORD_NOT				= "not";
	public static final String	WORD_NULL				= "null";

	public static final String	WORD_LEFT_BRACKET		= "(";
	public static final String	WORD_RIGHT_BRACKET		= ")";

	public static final String	WORD_EQUAL				= "=";
	public static final String	WORD_GREATER_THAN			= ">";
	/**
	 * The two-character operators begin with the same character as a single one: >= and > both
	 * start with >, and <= and <> both start with <.
	 */
	public static final String	WORD_GREATER_AND_EQUAL	= ">=";
	public static final String	WORD_LESS_THAN			= "<";
	public static final String	WORD_LESS_AND_EQUAL		= "<=";
	public static final String	WORD_NOT_EQUAL			= "<>";

	public static final String	NULL_CONDITION			= "null_condition";
	public static final String	CONDITION_LIST			= "condition_list";

	public static final String	VALUE_FALSE				= "false";
	public static final String	VALUE_TRUE				= "true";
}
