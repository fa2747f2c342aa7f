/*
 * Contract for service objects: a call by service name, lifecycle and status methods, a hook slot,
 * the creation time and the names served.
 */
package base.util;

import java.rmi.RemoteException;
import java.util.Date;

/**
 * <p>
 * Description: 服务接口,所有服务对象都实现此接口
 */
public interface IService {
	public Result call(String sServiceName, Head head, Body body) throws RemoteException;

	public void free();

	public void setStatus(int status);

	public int getStatus();

	public void addHook(IHook hook);

	public void removeHook();

	public Date getCreateDate();

	public String[] getServiceNames();
}
