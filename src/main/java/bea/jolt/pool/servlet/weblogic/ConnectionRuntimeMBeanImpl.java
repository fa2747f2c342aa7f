/*
 * Reports one pool connection's address, last access time, liveness, completed, pending and error
 * request counts, and transaction state as a WebLogic runtime MBean. Every getter first calls
 * isValidConnection and returns a neutral value, an empty string, zero or false, when the
 * connection is null, has no address or is not alive, so a dead or empty slot reads as blank
 * instead of failing.
 */
package bea.jolt.pool.servlet.weblogic;

import bea.jolt.pool.Connection;

import java.text.DateFormat;
import java.util.Date;

import weblogic.management.ManagementException;
import weblogic.management.runtime.JoltConnectionRuntimeMBean;
import weblogic.management.runtime.RuntimeMBeanDelegate;

public class ConnectionRuntimeMBeanImpl
    extends RuntimeMBeanDelegate
    implements JoltConnectionRuntimeMBean {

    /**
     * May be null; every getter goes through isValidConnection before touching it.
     */
    private Connection s_conn;
    private String mbeanName;

    public ConnectionRuntimeMBeanImpl(Connection s_conn, String name)
        throws ManagementException
    {
        super(name, "JoltConnectionRuntime");
        this.s_conn = s_conn;
        mbeanName = name;
    }


    // To display the tuxedo address used by jolt
    public String getAddress() {
        String tuxAddr = null;

        if (isValidConnection()) {
            tuxAddr = s_conn.getAddr();
        }
        else
            tuxAddr = "";

        return tuxAddr;
    }


    // To display last accessed date and time by the jolt
    public String getLastAccessTime()
    {
        String accessTime = null;

        if (isValidConnection()) {
            Date date = s_conn.getAccessTime();
            // The date is formatted in the default locale's medium date and medium time style.
            DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
                DateFormat.MEDIUM);
            // An access time of 0 milliseconds since the epoch means the connection was never
            // used, and it is shown as an empty string.
            if (date.getTime() == 0L) //no access recorded
                accessTime = "";
            else
                accessTime = df.format(date);
        }
        else
            accessTime = "";


        return accessTime;
    }

    /**
     * Lets the MBean return aliveness status
     */
    public boolean isAlive() {
        boolean aliveStatus;

        // Since isValidConnection already requires the connection to be alive, this yields true
        // only when the connection is also non-null and has a non-empty address.
        if (isValidConnection()) {
            aliveStatus = s_conn.isAlive();
        }
        else
            aliveStatus = false;

        return aliveStatus;
    }

    /**
     * To display the number of COMPLETED service requests
     */
    public int getRequestCount() {
        int requestcount;

        if (isValidConnection()) {
            requestcount = s_conn.getRequestCount();
        }
        else
            requestcount = 0;

        return requestcount;
    }

    /**
     * To display the number of PENDING service requests
     */
    public int getPendingRequestCount() {
        int pendingrequests;

        if (isValidConnection()) {
            // The pending count is the connection's busy count.
            pendingrequests = s_conn.getBusyCount();
        }
        else
            pendingrequests = 0;

        return pendingrequests;
    }

    // To display the number of ERROR service requests
    public int getErrorCount() {
        int errorCount;

        if (isValidConnection()) {
            errorCount = s_conn.getErrorCount();
        }
        else
            errorCount = 0;

        return errorCount;
    }

    public boolean isInTransaction() {
        return (isValidConnection()) ? s_conn.inTransaction() : false;
    }


    // To check for null conditions
    private boolean isValidConnection() {
        // Returns false for a null connection, a null or empty address, or a connection that
        // reports it is not alive; only when all three checks pass is it true.
        boolean valid = true;

        if (s_conn == null)
            valid = false;
        else {
            String addr = s_conn.getAddr();
            if (addr == null || addr.equals("") || !s_conn.isAlive())
                valid = false;
        }

        return valid;
    }
}
