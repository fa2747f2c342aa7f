/*
 * Registers a service name in EjbMap so it resolves to the fixed JNDI name ExternServiceEJBAgent,
 * with that agent's home and remote interfaces. The private constructor leaves only the static
 * add.
 */
package base.service_agent;

import base.name_map.EjbMap;

/**
 * <p>Description: 将后台服务的名称发布到base/service_agent/ExternServiceEJBAgent</p>
 */

public class AddServiceToEJBAgent {

    private AddServiceToEJBAgent() {
    }


    public static void add(String serviceName)
    {
        String sJndiName = "ExternServiceEJBAgent";
        /**
         * 发布jndi
         */
        EjbMap.create().addMap(serviceName,sJndiName);
        EjbMap.create().addHomeClass(serviceName, ExternServiceEJBAgentHome.class);
        EjbMap.create().addRemoteClass(serviceName,ExternServiceEJBAgent.class);

    }
}
