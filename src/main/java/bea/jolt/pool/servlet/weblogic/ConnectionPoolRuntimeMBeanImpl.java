/*
 * Exposes one session pool to WebLogic management as a runtime MBean, reporting its name, maximum
 * capacity, suspended or active state and security-context setting, and holding one child
 * connection MBean per connection slot. The constructor takes its MBean name from the pool
 * manager's pool name and builds the child MBeans straight away. resetConnectionPool stops and
 * recreates the pool through the manager, fetches the new pool object, unregisters the old
 * children and builds new ones. It is synchronized with getConnections so the child map is never
 * read while it is being replaced.
 */
package bea.jolt.pool.servlet.weblogic;

import bea.jolt.SecurityContext;
import bea.jolt.pool.SessionPool;
import bea.jolt.pool.SessionPoolManager;
import bea.jolt.pool.UserInfo;
import bea.jolt.pool.servlet.ServletSessionPool;

import java.util.HashMap;
import java.util.Iterator;

import weblogic.management.ManagementException;
import weblogic.management.internal.DynamicMBeanImpl;
import weblogic.management.runtime.JoltConnectionPoolRuntimeMBean;
import weblogic.management.runtime.JoltConnectionRuntimeMBean;
import weblogic.management.runtime.RuntimeMBeanDelegate;

public class ConnectionPoolRuntimeMBeanImpl
  extends RuntimeMBeanDelegate
  implements JoltConnectionPoolRuntimeMBean {
    private ServletSessionPool s_pool;
    private SessionPoolManager s_mgr;
    private String mbeanName;
    /**
     * Child connection MBeans keyed by their MBean name; each initializeConnectionMBeans call puts
     * a new map here.
     */
    private HashMap connBeans;
    /**
     * Running counter that supplies the "connN" name suffix; it keeps growing across builds unless
     * reset first.
     */
    private int connBeanCount = 0;

    public ConnectionPoolRuntimeMBeanImpl(SessionPool session_pool,
                                          SessionPoolManager session_mgr)
        throws ManagementException
    {
        super(session_mgr.poolName, "JoltConnectionPoolRuntime");
        // The cast needs the pool to be a ServletSessionPool; any other SessionPool subclass
        // throws ClassCastException here.
        s_pool = (ServletSessionPool)session_pool;
        s_mgr = session_mgr;
        mbeanName = s_mgr.poolName;

        //create connection mbeans
        initializeConnectionMBeans();
    }


    public String getPoolName()
    {
        return mbeanName;
    }

    public int getMaxCapacity()
    {
        return s_pool.getMaxConnections();
    }

    public String getPoolState()
    {
        String poolstate;
        if(s_pool.isSuspended())
            poolstate = "Suspended";
        else
            poolstate = "Active";
        return poolstate;
    }

    public boolean isSecurityContextPropagation() {
        return s_pool.propagateSecurityContext();
    }

    /**
     * The array is sized to the map and filled from its values, so the order follows HashMap
     * iteration, not connection index.
     */
    public synchronized JoltConnectionRuntimeMBean[] getConnections() {
        JoltConnectionRuntimeMBean[] connmbeans =
            new JoltConnectionRuntimeMBean[connBeans.size()];

        Iterator i = connBeans.values().iterator();
        int pos = 0;
        while(i.hasNext()) {
            connmbeans[pos++] = (JoltConnectionRuntimeMBean)i.next();
        }
        return connmbeans;
    }

    /*
      Disconnects the existing connections and reconnects new ones by
      stopping the session pool and creating it again with the same
      settings, then rebuilds the connection mbeans.
    */
    public synchronized int resetConnectionPool() {
        // All settings are read from the current pool before it is stopped, so the replacement is
        // created with the same addresses, limits, user and security settings.
        String[] appAddr = s_pool.getAppAddr();
        String[] failOverAddr = s_pool.getFailOverAddr();
        int minAppLimit = s_pool.getMinConn();
        int maxConnections = s_pool.getMaxConnections();
        UserInfo userInfo = s_pool.getUser();
        String poolName = mbeanName;
        boolean propagateSecurityContext = s_pool.propagateSecurityContext();
        SecurityContext securityContextClass
            = s_pool.getSecurityContextClass();

        //stop pool
        s_mgr.stopSessionPool(poolName);

        //create the session pool
        s_mgr.createSessionPool(appAddr, failOverAddr, minAppLimit,
            maxConnections, userInfo, poolName, propagateSecurityContext,
            securityContextClass);

        //assign this pool to s_pool reference
        s_pool = (ServletSessionPool)s_mgr.get(poolName);

        // If the manager has no pool under this name, the reset ends here, before the old child
        // MBeans are unregistered or rebuilt.
        if (s_pool == null)
            throw new NullPointerException();

        //unregister connection mbeans
        unregisterConnectionMBeans();

        //reset connBeanCount to zero
        connBeanCount = 0;

        //initialize connection mbeans
        initializeConnectionMBeans();

        //return 0 when everything goes fine
        return 0;
    }

    /**
     * Creates one child per index from 0 to maxConnections minus one, named from the pool name and
     * the counter. For pool "P" with a maximum of 3, the first build gives "P conn1" to "P conn3",
     * and because reset zeroes the counter first, a reset gives those same names again. A child
     * that fails to build is printed and skipped, so the map can hold fewer entries than the
     * maximum while the counter still advances.
     */
    private void initializeConnectionMBeans() {
        connBeans = new HashMap();

        DynamicMBeanImpl cti = null;

        for (int i = 0; i < s_pool.getMaxConnections(); i++) {
            connBeanCount++;
            try {
                cti = new ConnectionRuntimeMBeanImpl
                    (s_pool.getConnection(i),
                     mbeanName + " conn" + connBeanCount);
                connBeans.put(cti.getName(), cti);
            }
            catch (ManagementException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each child is unregistered independently; a failure is printed and the loop goes on. The map
     * itself is left as is and is replaced by the next build.
     */
    private void unregisterConnectionMBeans() {
        Iterator i = connBeans.values().iterator();
        while (i.hasNext()) {
            try {
                ((ConnectionRuntimeMBeanImpl)i.next()).unregister();
            }
            catch (ManagementException e) {
                e.printStackTrace();
            }
        }
    }
}
