/*
 * Builds Jolt session pools at server start from the server's deployment configuration. startup
 * collects every deployment that is a JoltConnectionPoolMBean and, for each, reads addresses,
 * sizes, credentials and security settings to create a pool through the shared SessionPoolManager,
 * creating a ServletSessionPoolManager when none is installed. Each new pool is wrapped in a
 * ConnectionPoolRuntimeMBeanImpl kept in a static map. The first pool that fails ends startup with
 * a ConfigurationError, and pools created before it stay in the manager.
 */
package bea.jolt.pool.servlet.weblogic;

import bea.jolt.pool.SessionPool;
import bea.jolt.pool.SessionPoolManager;
import bea.jolt.pool.UserInfo;
import bea.jolt.pool.servlet.ServletSessionPoolManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import weblogic.management.configuration.ConfigurationError;
import weblogic.management.configuration.DeploymentMBean;
import weblogic.management.configuration.JoltConnectionPoolMBean;
import weblogic.management.configuration.TargetMBean;
import weblogic.management.internal.DynamicMBeanImpl;
import weblogic.management.runtime.JoltConnectionPoolRuntimeMBean;
import weblogic.server.Server;

public class PoolManagerStartUp
{
    private JoltConnectionPoolMBean mbean = null;
    private boolean initDone = false;
    private List poolsToDeploy;
    private String mbeanName;
    /**
     * Static, so shared by all instances, yet each constructor replaces the map and zeroes the
     * count, dropping the records kept by any earlier instance.
     */
    private static HashMap connPools;
    private static int connPoolCount;

    public PoolManagerStartUp() {
        //initialize connPools
        connPools = new HashMap();
        connPoolCount = 0;
    }

    public String startup()
        throws Exception
    {
        TargetMBean targetMBean = Server.getConfig();
        poolsToDeploy = new ArrayList();
        DeploymentMBean[] allDeployables;
        int x;
        int count;
        String result = null;

        // initDone belongs to this instance and is set only after every pool is created, so a
        // startup that threw can be run again on the same instance.
        if (initDone) {
            return "Jolt Session Pool: already initialized";
        }
        allDeployables = targetMBean.getDeployments();
        count = 0;
        for (x = 0; x < allDeployables.length; x++) {
            if (allDeployables[x] instanceof JoltConnectionPoolMBean) {
                poolsToDeploy.add(allDeployables[x]);
                count++;
            }
        }

        if (count != 0) {
            Iterator iter = poolsToDeploy.iterator();
            while (iter.hasNext()) {
                DeploymentMBean deployment = (DeploymentMBean) iter.next();
                try {
                    result = createConnectionPool(deployment);
                }
                catch (Exception e) {
                    throw new ConfigurationError("error starting connection pool", e);
                }
            }
        }

        initDone = true;
        // Holds the message from the last pool created, or null when the configuration has no Jolt
        // pool deployments.
        return result;
    }

    private String createConnectionPool(DeploymentMBean deployment)
        throws Exception
    {
        DynamicMBeanImpl ptm = null;
        if (deployment instanceof JoltConnectionPoolMBean) {
            JoltConnectionPoolMBean jcp = (JoltConnectionPoolMBean) deployment;
            SessionPoolManager poolmgr = SessionPoolManager.poolmgr;
            // The manager is installed lazily on first use and stored back into the shared static
            // field, so later pools reuse it.
            if (poolmgr == null) {
                poolmgr = new ServletSessionPoolManager();
                SessionPoolManager.poolmgr = poolmgr;
            }
            // get the pool information from the MBean
            String name = jcp.getName();
            String[] app_address = jcp.getPrimaryAddresses();
            if (app_address == null) {
                throw new Exception("Application Address List is not defined");
            }
            String[] failover_address = jcp.getFailoverAddresses();
            int min = jcp.getMinimumPoolSize();
            int max = jcp.getMaximumPoolSize();
            // Credentials and the receive timeout from the configuration are copied into the
            // UserInfo given to the new pool.
            UserInfo user = new UserInfo();
            user.setUserName(jcp.getUserName());
            user.setUserPassword(jcp.getUserPassword());
            user.setUserRole(jcp.getUserRole());
            user.setAppPassword(jcp.getApplicationPassword());
            user.setRecvTimeout(jcp.getRecvTimeout());
            boolean isSecurityContextPropagation = jcp.isSecurityContextEnabled();
            SecurityContextImpl securityContextClass = null;
            // A security context object is built only when propagation is enabled; otherwise the
            // pool receives null.
            if(true==isSecurityContextPropagation)
                    securityContextClass = new SecurityContextImpl();
            // create the SessionPool in the pool manager
            int n = poolmgr.createSessionPool
                (app_address, failover_address, min, max, user, name, isSecurityContextPropagation, securityContextClass);
            // n is the number of connections actually created. With a minimum of 2 and n of 1, the
            // pool is removed and "Cannot create 2 connections" is thrown; with a minimum of 1 the
            // message says "connection".
            if (n < min) {
                poolmgr.removeSessionPool(name);
                throw new Exception("Cannot create " + min + ((min != 1) ? " connections" : " connection"));
            }

            //get a reference to the created pool
            SessionPool pool = (SessionPool) poolmgr.get(name);

            //create MBean for each connection pool
            ptm = new ConnectionPoolRuntimeMBeanImpl(pool, poolmgr);

            //remember this mbean by its name
            connPools.put(ptm.getName(), ptm);
            // Counts each creation, so it can exceed the map size if two pools yield the same
            // MBean name and one entry overwrites the other.
            connPoolCount++;

            // A pool without a configured name is reported as "Unnamed pool".
            return "Jolt Session Pool: " + (name == null ? "Unnamed pool" : name) + " initialized";
        }
        else {
            throw new Exception("Invalid Configuration MBean");
        }
    }

    /**
     * Copies the recorded pool MBeans into a new array in HashMap iteration order.
     */
    public synchronized JoltConnectionPoolRuntimeMBean[] getConnectionPools() {
        JoltConnectionPoolRuntimeMBean[] poolmbeans =
            new JoltConnectionPoolRuntimeMBean[connPools.size()];

        Iterator iter = connPools.values().iterator();
        int pos = 0;
        while (iter.hasNext()) {
            poolmbeans[pos++] = (JoltConnectionPoolRuntimeMBean) iter.next();
        }
        return poolmbeans;
    }

    public int getConnectionPoolCount() {
        return connPoolCount;
    }

    /**
     * Runs startup once on a new instance, which needs Server.getConfig to return the server's
     * configuration.
     */
    public static void main(String[] args)
        throws Exception
    {
        new PoolManagerStartUp().startup();
    }
}
