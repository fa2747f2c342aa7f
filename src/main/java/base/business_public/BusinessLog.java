/*
 * Stores one BusinessLogObj as a row of cc_business_log through DBSql and reports whether the
 * insert succeeded.
 */
package base.business_public;

import base.db.DBParam;
import base.db.DBSql;
import base.util.Result;

/**
 * <p>
 * Description: 业务日志存储,写入业务日志表cc_business_log
 */
public class BusinessLog {
	public static boolean writeBusinessLog(BusinessLogObj log) {
		DBParam param = new DBParam();
		param.addParam(log.sCALL_SEQ, "String");
		param.addParam(log.sACCOUNT_NBR, "String");
		param.addParam(log.dtSTART_TIME, "Date");
		param.addParam(log.dtEND_TIME, "Date");
		// The boolean status is stored as the string "1" or "0".
		param.addParam(log.bDEAL_STS ? "1" : "0", "String");
		Result result = new DBSql().executeSql(
				"insert into cc_business_log(call_seq,account_nbr,start_time,end_time,deal_sts) values(?,?,?,?,?)", param);
		// A null result or any nonzero result_code counts as failure.
		return result != null && result.result_code == 0;
	}
}
