package base.pool;

/**
 * <p>标题:有监视器监视的接口 </p>
 * <p>功能描述:需要被监视器监视的类需要实现的接口</p>
 */

public interface IMonitedObj {
	/**
	 * 通知连接失败.
	 */
	public void notifyConnectFail();

	/**
	 * 业务恢复正常,用于通知Monitor此业务已恢复正常.
	 */
	public void notifyConnectRestore();

	/**
	 * 服务是否可用,用于检查服务是否正常
	 * @return boolean 测试的执行结果
	 */
	public boolean testService();

	/**
	 * 获得要监视的对象名称
	 * @return String 要监视的对象名称
	 */
	public String getName();
}
