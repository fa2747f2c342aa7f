/*
 * Serializable record of one business call, with call sequence, service number, start and end
 * times and success flag; BusinessLog writes it as one table row.
 */
package base.business_public;

import java.io.Serializable;
import java.util.Date;

/**
 * <p>
 * Description: 业务日志对象,放在Head.getHead()[0]且head.bLog为true时由ServiceAgent记录
 */
public class BusinessLogObj implements Serializable {
	// 呼入流水
	public String sCALL_SEQ = null;
	// 服务号码
	public String sACCOUNT_NBR = null;
	// 开始时间
	public Date dtSTART_TIME = null;
	// 结束时间
	public Date dtEND_TIME = null;
	// 处理是否成功
	public boolean bDEAL_STS = false;

	public BusinessLogObj() {
	}
}
