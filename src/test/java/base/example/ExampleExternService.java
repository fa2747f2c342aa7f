package base.example;

import base.pool.extern_pool.ExternService;
import base.pool.extern_pool.ProtocolConvert;
import base.pool.imp.Pool;
import base.util.Body;
import base.util.Head;
import base.pool.IPool;
import base.util.IService;
import base.util.Result;

/**
 * Example extension: an ExternService whose "external system" is a string protocol
 * ("name:p1,p2" answered by "OK:P1,P2"), with its ProtocolConvert and the pool that creates it.
 * While online is false the external system is unreachable.
 */
public class ExampleExternService extends ExternService {
	public static volatile boolean online = true;

	protected boolean doCall() {
		String sRequest = (String) convert.convertInnerToExternData(sServiceName, head, body);
		if (!online)
			return false;
		result = convert.convertExternToInnerData(sServiceName, "OK:" + sRequest.substring(sRequest.indexOf(':') + 1).toUpperCase());
		return true;
	}

	public boolean testService() {
		return online;
	}

	public void free() {
	}

	public static class Convert extends ProtocolConvert {
		public Object convertInnerToExternData(String serviceName, Head head, Body body) {
			return serviceName + ":" + String.join(",", body.getBody()[0]);
		}

		public Result convertExternToInnerData(String serviceName, Object data) {
			Result result = new Result();
			String[] aPart = ((String) data).split(":", 2);
			result.result_code = "OK".equals(aPart[0]) ? 0 : 1;
			result.aRecord = aPart[1].split(",");
			return result;
		}
	}

	public static class ExternPool extends Pool {
		protected IService doCreateService(IPool pool) {
			return new ExampleExternService().doCreate(pool);
		}
	}
}
