/*
 * Keeps a process-wide registry of pool managers in a static Vector, matched by each manager's
 * description name. add first closes and removes any manager with the same name, then appends the
 * new one. The lookups scan managers in registration order, and getPoolByName asks each manager in
 * turn for the named pool. Most methods catch exceptions and log them or return null rather than
 * throw.
 */
package base.pool;

import base.logger.SimpleLogger;
import base.pool.imp.ExceptPool;

import java.util.Enumeration;
import java.util.Vector;

/**
 * <p>标题:PoolMgrTable </p>
 * <p>功能描述:PoolMgrTable用于管理IPoolMgr的一张表</p>
 */

/*
类说明：
定义一张IPoolMgr表，用于注册，获取等其它方法
*/
public class PoolMgrTable
{
    /**
     * Holds IPoolMgr instances in registration order; add appends at the end.
     */
    private   static    Vector mgrTab = new Vector();

    static protected SimpleLogger      mLogger = SimpleLogger.getInitLogger(PoolMgrTable.class);

    /**
     * Creating an instance forces Error_desc's class initialization, which builds its error table
     * and rewrites the 103 rows in cc_error_info.
     */
    public      PoolMgrTable() {
        new Error_desc();
    }

    public      static void add(IPoolMgr poolMgr)
    {
        try {
            if (poolMgr == null)
                return;
            // 同名的旧管理器先关闭并移除，移除后重新开始遍历
            SMgrLoop:
            for (Enumeration list = mgrTab.elements(); list.hasMoreElements();)
            {
                IPoolMgr mgr = (IPoolMgr)list.nextElement();
                if (mgr.getDescName().equals(poolMgr.getDescName())) {
                    mLogger.info("remove old pool manager:" + poolMgr.getDescName());
                    mgr.closeAllPool();
                    mgrTab.remove(mgr);
                    // Removing an element shifts the later ones, so the enumeration restarts from
                    // the first element. The loop ends once no manager shares the new name.
                    list = mgrTab.elements();
                    continue SMgrLoop;
                }
            }
            mLogger.info("add pool manager:" + poolMgr.getDescName());
            mgrTab.add(poolMgr);
        }
        catch(Exception ex)
        {
            // If any call throws, for example getDescName on the new manager, the error is only
            // logged and the new manager may be left out of the table.
            mLogger.error("PoolMgrTable.add() Error:",ex);
        }
    }

    /**
     * Drops every manager without calling closeAllPool, unlike the replacement path in add.
     */
    public static void clearAll()
    {
        mgrTab.clear();
    }

    /** 列出所有的PoolManager */
    public static IPoolMgr[] list()
    {
        try {
            // Copies the managers into a new array, so later registry changes do not alter the
            // returned array.
            IPoolMgr[] aResult = new IPoolMgr[mgrTab.size()];
            for (int i = 0; i < aResult.length; i++) {
                aResult[i] = (IPoolMgr)mgrTab.elementAt(i);
            }
            return aResult;
        }
        catch(Exception ex)
        {
            return null;
        }
    }

    /** 获取一个指定名字的PoolManager */
    public static IPoolMgr getPoolMgrByName(String sPoolMgrDescName)
    {
        try {
            for (int i = 0; i < mgrTab.size(); i++) {
                IPoolMgr poolMgr = (IPoolMgr)mgrTab.elementAt(i);
                // Returns the first manager whose name matches; a null argument never equals a
                // name, so the method then returns null.
                if (poolMgr.getDescName().equals(sPoolMgrDescName))
                    return poolMgr;
            }
            return null;
        }
        catch(Exception ex)
        {
            return null;
        }
    }

    /**
     * 在所有池管理器中查找名为sPoolName的IPool，跳过Inter_System_Except_Pool
     * @param sPoolName String 连接池名字
     */
    public static IPool getPoolByName(String sPoolName)
    {
        try {
            if (sPoolName == null)
                return null;
            IPoolMgr[] aPoolMgr = list();
            for (int i = 0; i < aPoolMgr.length; i ++) {
                IPool pool = aPoolMgr[i].getPool(sPoolName);
                // A pool named ExceptPool.sExceptPoolName is skipped and the search moves on to
                // later managers; the first other match wins.
                if (pool != null && !pool.getPoolName().equals(ExceptPool.sExceptPoolName))
                    return pool;
            }
            return null;
        }
        catch(Exception ex)
        {
            mLogger.error("PoolMgrTable.getPoolByName() Error:",ex);
            return null;
        }
    }
}
