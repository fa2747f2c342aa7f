/*
 * Serializable header of a service call. It carries flags for asynchronous calls, logging and
 * output channels, a pool name, and two object arrays for extra data.
 */
package base.util;

import java.io.Serializable;

/**
 * <p>
 * Description: 服务调用头的结构
 */
public class Head implements Serializable {
	// 是否异步
	public boolean bAsy = false;
	// 是否记录业务日志(日志对象放在getHead()[0])
	public boolean bLog = false;
	// 是否是用于语音部分
	public boolean bVoive = false;
	// 是否生成传真记录
	public boolean bCreateFax = false;
	// 是否发短信
	public boolean bSms = false;
	// 是否发邮件
	public boolean bEmail = false;
	// 指定调用的池名
	public String sPoolName = null;
	// 其它标志
	public String otherFlag = null;

	/**
	 * Element 0 holds the BusinessLogObj when bLog is set. setHead keeps the caller's array
	 * itself, not a copy.
	 */
	private Object[] aHead = null;
	private Object[] attachHead = null;

	public Head() {
	}

	public Object[] getHead() {
		return aHead;
	}

	public void setHead(Object[] aHead) {
		this.aHead = aHead;
	}

	public Object[] getAttachHead() {
		return attachHead;
	}

	public void setAttachHead(Object[] attachHead) {
		this.attachHead = attachHead;
	}
}
