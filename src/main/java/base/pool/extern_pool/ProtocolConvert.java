package base.pool.extern_pool;

import base.util.Body;
import base.util.Head;
import base.util.Result;

/*
 * 对内部的数据格式Head和Body进行转换
 * 返回外部的数据格式和Result的数据格式
 * <p>			Title:  		    ProtocolConvert </p>   
 */
public abstract class ProtocolConvert {
	/**
	 * 内部数据协议转换
	 * @param  serviceName
	 * @param  head
	 * @param  body 
	 * @return Object
	 */
	public abstract Object convertInnerToExternData(String serviceName,Head head,Body body);

	/**
	 * Turns the external reply for serviceName back into the internal Result.
	 */
	public abstract Result convertExternToInnerData(String serviceName,Object data);
}
