/*
 * Remote interface of the lookup bean, answering per service name with home and remote byte
 * arrays, name strings or an Object array; each method can throw RemoteException.
 */
package base.name_map;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface Look_up extends EJBObject {

  byte[] getHomeByName(String serviceName) throws RemoteException;

  byte[] getRemoteByName(String serviceName) throws RemoteException;

  String getJndiName(String serviceName) throws RemoteException;

  String getHomeName(String serviceName) throws RemoteException;

  String getRemoteName(String serviceName) throws RemoteException;

  Object[] getAllMsg(String serviceName) throws RemoteException;

  void initAllEjbService() throws RemoteException;
}
