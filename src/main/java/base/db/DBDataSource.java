/*
 * Presents a named connection pool as a javax.sql.DataSource. getConnection asks the pool for a
 * service, calls it with the "DataBaseAccess" request, and wraps the returned connection in a
 * DBConnection tied to that service and pool. The DataSource found in the same result is kept in
 * dataSource. The log-writer and login-timeout methods forward to it, and they do nothing useful
 * until one connection has succeeded.
 */
package base.db;

import base.logger.SimpleLogger;
import base.pool.IPool;
import base.pool.IPoolMgr;
import base.pool.dbpool_imp.DBPoolMgr;
import base.util.Body;
import base.util.Head;
import base.util.IService;
import base.util.Result;

import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * <p>Description: 数据库连接池 模拟 DataSource </p>
 */
public class DBDataSource implements DataSource,Cloneable,Serializable
{


    /**
     * Set by each successful getConnection, replacing the previous value; null until then.
     */
    private DataSource dataSource = null;

    private String sPoolName = "DB_Default_System_Pool";//默认的数据库连接池名

    protected static SimpleLogger mLogger = SimpleLogger.getInitLogger(DBDataSource.class);
    
    public DBDataSource(String sPoolName)
    {
        this.sPoolName = sPoolName;
    }
    
    public DBDataSource()
    {
    }

    /**
     * Throws an SQLException when the pool lookup, the service call or its result fails; the
     * service of a failed call goes back to the pool. Failures are logged or printed to stderr.
     */
    public Connection getConnection() throws SQLException
    {
        DBConnection con = null;
        try
        {
            IPoolMgr poolMgr = DBPoolMgr.create();
            IPool pool = poolMgr.getPool(sPoolName);
            IService service = pool.do_getService();
            Body body = new Body();
            // Request body passed to the service: an empty first element and "get" as the second.
            String[] aBody =
                new String[]
                {
                "", "get"};
            body.setBody(aBody);
            Result result = null;
            // If call throws, the exception becomes a failed result.
            try
            {
                result = service.call("DataBaseAccess", new Head(), body);
            }
            catch (Exception ex1)
            {
                result = new Result(-1, ex1.toString(), ex1.toString());
            }
            // Only result_code 0 counts as success. aObject must then hold a Connection at index 0
            // and a DataSource at index 1. A wrong type there throws ClassCastException, which the
            // outer catch logs.
            if (result.result_code == 0)
            {
                Connection innerCon = (Connection) result.aObject[0]; //逻辑连接
                dataSource = (DataSource) result.aObject[1]; //原始连接
                con = new DBConnection(service, innerCon, pool);

            }
            else
            {
                pool.do_closeService(service);
                System.err.println(result.result_detail);
            }

        }
        catch(Exception ex)
        {
            mLogger.error("getConnection() Error", ex);
        }
        // Every failure path leaves con null, so callers see an SQLException naming the pool. With
        // the default constructor the message is "no connection from
        // pool[DB_Default_System_Pool]".
        if (con == null)
        {
            throw new SQLException("no connection from pool[" + sPoolName + "]");
        }
        return con;
    }

    /**
     * username and password are ignored; this behaves exactly like getConnection().
     */
    public Connection getConnection(String username, String password) throws
        SQLException
    {
        return this.getConnection();
    }

    public PrintWriter getLogWriter() throws SQLException
    {
        if (dataSource != null)
        {
            return dataSource.getLogWriter();
        }
        else
        {
            return null;
        }
    }

    /**
     * Returns -1 until a connection has been obtained, because dataSource is still null.
     */
    public int getLoginTimeout() throws SQLException
    {
        if (dataSource != null)
        {
            return dataSource.getLoginTimeout();
        }
        else
        {
            return -1;
        }
    }

    public void setLogWriter(PrintWriter out) throws SQLException
    {
        if (dataSource != null)
        {
            dataSource.setLogWriter(out);
        }
    }

    public void setLoginTimeout(int seconds) throws SQLException
    {
        if (dataSource != null)
        {
            dataSource.setLoginTimeout(seconds);
        }
    }

    public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException
    {
        throw new java.sql.SQLFeatureNotSupportedException("getParentLogger");
    }

    /**
     * Only this object itself can be unwrapped; nothing is forwarded to dataSource.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        if (iface.isInstance(this))
        {
            return iface.cast(this);
        }
        throw new SQLException("not a wrapper for " + iface.getName());
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        return iface.isInstance(this);
    }
}
