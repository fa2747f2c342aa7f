/*
 * Wraps a base.pool.dbpool_imp.DBSql that runs SQL against a named pool, forwarding each call. The
 * wrapper copies its time_out into the inner object before every executeSql reaches it, so a
 * setTime_out change applies from the next executeSql on.
 */
package base.db;

import base.util.Result;

import java.util.Vector;

public class DBSql
{
    private base.pool.dbpool_imp.DBSql dbsql = null;
    
    /**
     * Stays -1 until set; each executeSql overload that calls the inner object directly pushes it
     * in.
     */
    private int time_out = -1;
    
    public DBSql()
    {
        dbsql = new base.pool.dbpool_imp.DBSql();
    }
    
    public DBSql(String sPoolName)
    {
        dbsql = new base.pool.dbpool_imp.DBSql(sPoolName);
    }
    
    public void setPoolName(String sPoolName)
    {
        dbsql.setPoolName(sPoolName);
    }
    
    public String getDataBaseType()
    {
        return dbsql.getDataBaseType();
    }
    
    public Result executeSql(String sql,int iStartIndex,int iEndIndex,Object[] attachObjs)
    {
        dbsql.setTime_out(time_out);
        return dbsql.executeSql(sql, iStartIndex, iEndIndex, attachObjs);
    }
    
    public Result executeSql(String sql,int iStartIndex,int iEndIndex,DBParam param)
    {
        dbsql.setTime_out(time_out);
        if (param != null)
        {
            return dbsql.executeSql(sql, iStartIndex, iEndIndex, param.getParam());
        }
        else
        {
            return dbsql.executeSql(sql, iStartIndex, iEndIndex, null);
        }
    }
    
    /**
     * Uses -1 and -1 for the start and end index, the values these overloads pass when no range is
     * wanted.
     */
    public Result executeSql(String sql,Object[] attachObjs)
    {
        return executeSql(sql, -1, -1,attachObjs);
    }
    
    /**
     * A null param drops to the three-argument form with -1, -1; otherwise the values from
     * param.getParam() go to the four-argument form.
     */
    public Result executeSql(String sql,DBParam param)
    {
        if (param != null)
        {
            return executeSql(sql, -1, -1,param.getParam());
        }
        else
        {
            return executeSql(sql, -1, -1);
        }
    }
    
    public Result executeSql(String sql,int iStartIndex,int iEndIndex)
    {
        dbsql.setTime_out(time_out);
        return dbsql.executeSql(sql, iStartIndex, iEndIndex);
    }
    
    public Result executeSql(String sql)
    {
        dbsql.setTime_out(time_out);
        return dbsql.executeSql(sql);
    }
    
    /**
     * Static helpers that involve no pool or timeout; the returned string comes straight from the
     * implementation.
     */
    public static String getTransactionSql(String[] aSql)
    {
        return base.pool.dbpool_imp.DBSql.getTransactionSql(aSql);
    }
    
    public static String getTransactionSql(Vector vSql)
    {
        return base.pool.dbpool_imp.DBSql.getTransactionSql(vSql);
    }

    public int getTime_out()
    {
        return time_out;
    }

    public void setTime_out(int time_out)
    {
        this.time_out = time_out;
    }
    
    
}
