/*
 * Example BaseService that declares one service named after its class and echoes the first body
 * row back; it has no JNDI name.
 */
package base.example;

import base.service.BaseService;
import base.service.IServiceImp;
import base.util.Body;
import base.util.Head;
import base.util.Result;

/**
 * 示例服务:服务名即类名,返回body第一行的各个参数及其个数
 */
public class EchoService extends BaseService {

	public static final String SERVICE_NAME = "base.example.EchoService";

	protected Object[][] doDeclareServices() {
		return new Object[][] { { SERVICE_NAME, new IServiceImp() {
			public Result doCall(Head head, Body body) {
				Result result = new Result();
				String[] aParam = body.getBody()[0];
				// aRecord and the single row of aaRecord are the caller's own array. For [x, y],
				// record_num is 2 and result_detail is "echo 2 params".
				result.aRecord = aParam;
				result.aaRecord = new String[][] { aParam };
				result.record_num = aParam.length;
				result.actual_num = 1;
				result.result_detail = "echo " + aParam.length + " params";
				return result;
			}
		} } };
	}

	protected String doGetJndiName() {
		return "";
	}

	protected void load_Error() {
	}
}
