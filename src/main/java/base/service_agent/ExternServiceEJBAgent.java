package base.service_agent;

import base.util.Body;
import base.util.Head;
import base.util.IService;
import base.util.Result;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * <p>Description: 服务EJB传递类</p>
 */

public interface ExternServiceEJBAgent
    extends EJBObject,IService
{
    /**
     * 真正服务执行调用
     * @param sServiceName String
     * @param head Head
     * @param body Body
     * @return Result
     */
  public Result call(String sServiceName,Head head,Body body) throws RemoteException;
}
