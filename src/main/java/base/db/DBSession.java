/*
 * Wraps a base.pool.dbpool_imp.DBSession and forwards every operation to it. The constructor is
 * private, so instances come only from openSession or openBatchSession, and each of these sets
 * oSession. The wrapper's own time_out is copied into the inner session right before batchAdd,
 * batchCommit, closeSession and commitSession, and at no other point.
 */
package base.db;

import base.util.Result;

public class DBSession
{

    private base.pool.dbpool_imp.DBSession oSession = null;
    
    /**
     * Stays -1 until setTime_out is called; it only reaches the inner session through the four
     * methods that push it.
     */
    private int time_out = -1;
    
    private DBSession()
    {
        
    }
    
    public static DBSession openSession()
    {
        DBSession session = new DBSession();
        session.oSession = base.pool.dbpool_imp.DBSession.openSession();
        return session;
    }
    
    public static DBSession openBatchSession(String sPoolName)
    {
        DBSession session = new DBSession();
        session.oSession = base.pool.dbpool_imp.DBSession.openBatchSession(sPoolName);
        return session;
    }
    
    
    public boolean batchAdd(Object obj,String tableName)
    {
        oSession.setTime_out(time_out);
        return oSession.batchAdd(obj,tableName);
    }
    
    public Result batchCommit()
    {
        oSession.setTime_out(time_out);
        return oSession.batchCommit();
    }
    
    public void clearSession()
    {
        oSession.clearSession();
    }
    
    public void setPoolName(String sPoolName)
    {
        oSession.setPoolName(sPoolName);
    }
    
    public boolean closeSession()
    {
        oSession.setTime_out(time_out);
        return oSession.closeSession();
    }
    
    public Result commitSession()
    {
        oSession.setTime_out(time_out);
        return oSession.commitSession();
    }
    
    /**
     * update, insert and delete don't push time_out, so they run with whatever value the inner
     * session last received. For example, setTime_out(30) followed only by update(...) leaves the
     * inner session's value unchanged.
     */
    public boolean update(Object obj, String sTableName, String sWhere)
    {
        return oSession.update(obj, sTableName, sWhere);
    }
    
    /**
     * Passes the DBParam object itself rather than param.getParam(), unlike the SQL-string
     * overloads below.
     */
    public boolean update(Object obj, String sTableName, String sWhere,DBParam param)
    {
        return oSession.update(obj, sTableName, sWhere,param);
    }
    
    public boolean update(String sql,Object[] aInput)
    {
        return oSession.update(sql,aInput);
    }
    
    public boolean update(String sql,DBParam param)
    {
        if (param != null)
        {
            return oSession.update(sql,param.getParam());
        }
        else
        {
            return oSession.update(sql);
        }
    }
    
    public boolean update(String sql)
    {
        return oSession.update(sql);
    }
    
    public boolean insert(Object obj,String sTableName)
    {
        return oSession.insert(obj, sTableName);
    }
    
    public boolean insert(String sql,Object[] aInput)
    {
        return oSession.insert(sql,aInput);
    }
    
    public boolean insert(String sql,DBParam param)
    {
        if (param != null)
        {
            return oSession.insert(sql,param.getParam());
        }
        else
        {
            return oSession.insert(sql);
        }
        
    }
    
    public boolean insert(String sql)
    {
        return oSession.insert(sql);
    }
    
    public boolean delete(String sql,Object[] aInput)
    {
        return oSession.delete(sql,aInput);
    }
    
    /**
     * A null param leads to delete(sql, null), not to a one-argument call as in update and insert;
     * delete(sql) below does the same.
     */
    public boolean delete(String sql,DBParam param)
    {
        if (param != null)
        {
            return oSession.delete(sql,param.getParam());
        }
        else
        {
            return oSession.delete(sql,null);
        }
    }
    
    public boolean delete(String sql)
    {
        return oSession.delete(sql,null);
    }

    public int getTime_out()
    {
        return time_out;
    }

    /**
     * Only stores the value; the four methods named above forward it.
     */
    public void setTime_out(int time_out)
    {
        this.time_out = time_out;
    }


}
