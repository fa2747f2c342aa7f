/*
 * Session bean example of BaseService. Its PostConstruct hook passes the injected SessionContext
 * to initEvent, and doDeclareServices maps the name bean.Echo to a handler that reverses the first
 * body row. The nested Home and Remote interfaces give the EJB 2 style view named by @RemoteHome.
 */
package base.example;

import base.service.BaseService;
import base.service.IServiceImp;
import base.util.Body;
import base.util.Head;
import base.util.IService;
import base.util.Result;

import java.rmi.RemoteException;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;
import javax.ejb.CreateException;
import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.RemoteHome;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;

/**
 * Example of a BaseService deployed as a session bean: its creation registers the service
 * "bean.Echo" in LocalMap and EjbMap, and the call answers with the body's first row reversed.
 */
@Stateless(name = "EchoBean")
@RemoteHome(EchoBean.Home.class)
public class EchoBean extends BaseService {
	@Resource
	private SessionContext context;

	@PostConstruct
	public void ejbCreate() {
		// The container injects context before PostConstruct methods run, so it is already set
		// here.
		initEvent(context);
	}

	protected Object[][] doDeclareServices() {
		return new Object[][] { { "bean.Echo", new IServiceImp() {
			public Result doCall(Head head, Body body) {
				Result result = new Result();
				String[] aParam = body.getBody()[0];
				result.aRecord = new String[aParam.length];
				for (int i = 0; i < aParam.length; i++)
					result.aRecord[i] = aParam[aParam.length - 1 - i];
				return result;
			}
		} } };
	}

	protected String doGetJndiName() {
		// Same as the name in @Stateless.
		return "EchoBean";
	}

	protected void load_Error() {
	}

	public interface Remote extends EJBObject, IService {
		public Result call(String sServiceName, Head head, Body body) throws RemoteException;
	}

	public interface Home extends EJBHome {
		public Remote create() throws CreateException, RemoteException;
	}
}
