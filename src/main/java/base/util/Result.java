/*
 * Serializable outcome of a service or SQL call: code, texts, counts, row data, objects and nested
 * child results.
 */
package base.util;

import java.io.Serializable;

/**
 * <p>
 * Description: 服务调用的返回结果结构,result_code为0表示成功
 */
public class Result implements Serializable {
	/**
	 * Defaults to 0, so a fresh Result already reads as success to callers that test result_code
	 * == 0.
	 */
	public int result_code = 0;
	public String result_desc = null;
	public String result_detail = null;
	public int record_num = 0;
	public int actual_num = 0;
	public String[] aRecord = null;
	public String[][] aaRecord = null;
	public Object[] aObject = null;
	public Object[] aBlob = null;
	public Result[] aChildResult = null;

	public Result() {
	}

	public Result(int result_code, String result_desc, String result_detail) {
		this.result_code = result_code;
		this.result_desc = result_desc;
		this.result_detail = result_detail;
	}

	/**
	 * Record, object and child arrays are left out of the text.
	 */
	public String toString() {
		return "result_code=" + result_code + ",result_desc=" + result_desc
				+ ",result_detail=" + result_detail + ",record_num=" + record_num
				+ ",actual_num=" + actual_num;
	}
}
