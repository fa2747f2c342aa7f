/*
 * EJB home whose create() returns a Look_up reference or throws CreateException or
 * RemoteException.
 */
package base.name_map;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface Look_upHome
    extends EJBHome {

  Look_up create() throws
      CreateException, RemoteException;

}
