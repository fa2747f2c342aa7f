/*
 * Session bean that forwards each remote service call to the local ServiceAgent singleton. Its
 * other service-style methods do nothing or return fixed values.
 */
package base.service_agent;

import base.util.Body;
import base.util.Head;
import base.util.IHook;
import base.util.Result;

import java.util.Date;

import javax.ejb.RemoteHome;
import javax.ejb.Stateless;

/**
 * <p>Description: 服务EJB传递类的Bean:把EJB调用交给本机的ServiceAgent处理</p>
 */
@Stateless(name = "ExternServiceEJBAgent")
@RemoteHome(ExternServiceEJBAgentHome.class)
public class ExternServiceEJBAgentBean {
	/**
	 * Set when the bean instance is constructed and returned by getCreateDate.
	 */
	private Date dtCreate = new Date();

	public Result call(String sServiceName, Head head, Body body) {
		return ServiceAgent.create().call(sServiceName, head, body);
	}

	public void free() {
	}

	public void setStatus(int status) {
	}

	public int getStatus() {
		return 0;
	}

	public void addHook(IHook hook) {
	}

	public void removeHook() {
	}

	public Date getCreateDate() {
		return dtCreate;
	}

	public String[] getServiceNames() {
		// Null here means the bean declares no services of its own.
		return null;
	}
}
