/*
 * Home interface whose create method returns an ExternServiceEJBAgent remote reference for
 * callers.
 */
package base.service_agent;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * <p>
 * Description: 服务EJB传递类的Home接口
 */

public interface ExternServiceEJBAgentHome extends EJBHome {

  public ExternServiceEJBAgent create() throws CreateException, RemoteException;

}
