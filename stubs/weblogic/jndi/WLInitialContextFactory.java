/*
 * Stand-in for WebLogic's JNDI client factory (WebLogic can't be had). It hands on to the remote
 * client of the embedded EJB container (OpenEJB's RemoteInitialContextFactory), reading a
 * t3://host:port provider URL as ejbd://host:port.
 */
package weblogic.jndi;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

import org.apache.openejb.client.RemoteInitialContextFactory;

public class WLInitialContextFactory implements InitialContextFactory {
	public Context getInitialContext(Hashtable environment) throws NamingException {
		Hashtable env = new Hashtable(environment);
		String sUrl = (String) env.get(Context.PROVIDER_URL);
		if (sUrl != null)
			env.put(Context.PROVIDER_URL, sUrl.replaceFirst("^t3://", "ejbd://"));
		return new RemoteInitialContextFactory().getInitialContext(env);
	}
}
