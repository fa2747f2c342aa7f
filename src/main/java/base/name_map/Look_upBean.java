/*
 * Answers service lookups for remote clients. For a service name it returns the JNDI name, the
 * home and remote class names and their class bytes, all taken from the EjbMap registry.
 * initAllEjbService fills that registry by creating each bean it can reach at the JNDI root.
 */
package base.name_map;

import base.pool.agent.AgentExtLoader;
import base.util.IService;

import javax.ejb.RemoteHome;
import javax.ejb.Stateless;
import javax.naming.InitialContext;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;

/**
 * <p>Description: 服务名查找Bean(JNDI名System_Name_Look_up):由EjbMap回答服务对应的JNDI名,
 * home和remote接口的类名及类的字节码</p>
 */
@Stateless(name = "System_Name_Look_up")
@RemoteHome(Look_upHome.class)
public class Look_upBean {

	public byte[] getHomeByName(String serviceName) {
		Class home = EjbMap.create().getHomeByName(serviceName);
		// A service without a registered home gives null. Otherwise the bytes come from
		// AgentExtLoader.findClassData.
		return home == null ? null : AgentExtLoader.findClassData(home);
	}

	public byte[] getRemoteByName(String serviceName) {
		Class remote = EjbMap.create().getRemoteByName(serviceName);
		return remote == null ? null : AgentExtLoader.findClassData(remote);
	}

	public String getJndiName(String serviceName) {
		return EjbMap.create().mapToName(serviceName);
	}

	public String getHomeName(String serviceName) {
		Class home = EjbMap.create().getHomeByName(serviceName);
		return home == null ? null : home.getName();
	}

	public String getRemoteName(String serviceName) {
		Class remote = EjbMap.create().getRemoteByName(serviceName);
		return remote == null ? null : remote.getName();
	}

	/**
	 * {JNDI名,home类名,home类字节码,remote类名,remote类字节码},服务未登记时返回null
	 */
	public Object[] getAllMsg(String serviceName) {
		// An unregistered service is detected by its JNDI name, so the class lookups below run
		// only for known services. Each of those lookups queries EjbMap again.
		String sJndiName = getJndiName(serviceName);
		if (sJndiName == null)
			return null;
		return new Object[] { sJndiName, getHomeName(serviceName), getHomeByName(serviceName),
				getRemoteName(serviceName), getRemoteByName(serviceName) };
	}

	/**
	 * 创建容器中每个EJB,使其ejbCreate把服务登记到EjbMap
	 */
	public void initAllEjbService() {
		try {
			InitialContext context = new InitialContext();
			// Only names bound directly in the root context are listed; nested contexts are not
			// walked.
			NamingEnumeration list = context.list("");
			while (list.hasMore()) {
				NameClassPair pair = (NameClassPair) list.next();
				try {
					Object home = context.lookup(pair.getName());
					// The no-argument create is called by reflection because each bean has its own
					// home type.
					Object remote = home.getClass().getMethod("create").invoke(home);
					// 无状态Bean在第一次业务调用时才创建实例
					if (remote instanceof IService)
						((IService) remote).getServiceNames();
				} catch (Exception ex) {
					// 不是EJB home的名称跳过
				}
			}
		} catch (Exception ex) {
		}
	}
}
