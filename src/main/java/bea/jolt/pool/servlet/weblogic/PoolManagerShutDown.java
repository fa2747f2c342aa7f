/*
 * Shuts down the shared session pool manager if one exists, returning a message that says whether
 * anything was shut down.
 */
package bea.jolt.pool.servlet.weblogic;

import bea.jolt.pool.SessionPoolManager;

public class PoolManagerShutDown
{
    public String shutdown()
        throws Exception
    {
        SessionPoolManager mgr = SessionPoolManager.poolmgr;
        if (mgr!=null) {
            mgr.done();
            return "Jolt Session Pool shutdown";
        }
        else {
            return "done";
        }
    }
}
