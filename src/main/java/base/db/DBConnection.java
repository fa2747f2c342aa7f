/*
 * Wraps a JDBC connection taken from a pooled service so that callers can use it as an ordinary
 * java.sql.Connection. Every method except close, getCon, unwrap and isWrapperFor forwards
 * straight to the inner connection con. close() instead hands the owning service to pool rather
 * than calling con.close(). The three fields are set once in the constructor and have no setters,
 * so each wrapper stays tied to one service from one pool. Calls made after close() still reach
 * con, since nothing marks the wrapper as closed.
 */
package base.db;

import base.pool.IPool;
import base.util.IService;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.Map;

public class DBConnection implements java.sql.Connection
{

    /**
     * The pooled service that produced con; close() clears its hook and then passes it to pool.
     */
    private IService service = null;
    /**
     * The physical connection that every delegating method uses; getCon() exposes it directly.
     */
    private Connection con = null;
    /**
     * The pool that receives service on close(); it must be non-null, because close() calls it
     * outside the try block.
     */
    private IPool pool = null;

    

    /**
     * No argument is checked here. A null con makes each delegating method throw
     * NullPointerException. A null service is absorbed in close(), because the exception from
     * removeHook is swallowed, but a null pool is not.
     */
    public DBConnection(IService service,Connection con,IPool pool)
    {
        this.service = service;
        this.con = con;
        this.pool = pool;
    }

    /**
     * Statements are created on con itself, so they belong to the inner connection rather than to
     * this wrapper.
     */
    public Statement createStatement() throws SQLException
    {
        return con.createStatement();
    }

    public PreparedStatement prepareStatement(String sql) throws SQLException
    {
        return con.prepareStatement(sql);
    }

    public CallableStatement prepareCall(String sql) throws SQLException
    {
        return con.prepareCall(sql);
    }

    public String nativeSQL(String sql) throws SQLException
    {
        return con.nativeSQL(sql);
    }

    /**
     * Settings changed through the wrapper go to con directly, such as auto-commit here and
     * read-only, catalog, isolation or holdability below, and close() does not reset any of them.
     */
    public void setAutoCommit(boolean autoCommit) throws SQLException
    {
        con.setAutoCommit(autoCommit);
    }

    public boolean getAutoCommit() throws SQLException
    {
        return con.getAutoCommit();
    }

    public void commit() throws SQLException
    {
        con.commit();
    }

    public void rollback() throws SQLException
    {
        con.rollback();
    }

    /**
     * Runs removeHook first and ignores any exception from it, so a failing hook never stops the
     * service from reaching do_closeService. con itself is not closed here; what happens to it
     * afterwards rests with the pool.
     */
    public void close() throws SQLException
    {
        // Return the underlying service to the pool instead of closing the connection
        try
        {
            service.removeHook();
        }
        catch (Exception ex)
        {
            //nop;
        }
        pool.do_closeService(service);
    }

    /**
     * Reports the state of con, not of this wrapper: close() sets no flag of its own, so the
     * answer after close() depends on what the pool did with con.
     */
    public boolean isClosed() throws SQLException
    {
        return con.isClosed();
    }

    public DatabaseMetaData getMetaData() throws SQLException
    {
        return con.getMetaData();
    }

    public void setReadOnly(boolean readOnly) throws SQLException
    {
        con.setReadOnly(readOnly);
    }

    public boolean isReadOnly() throws SQLException
    {
        return con.isReadOnly();
    }

    public void setCatalog(String catalog) throws SQLException
    {
        con.setCatalog(catalog);
    }

    public String getCatalog() throws SQLException
    {
        return con.getCatalog();
    }

    public void setTransactionIsolation(int level) throws SQLException
    {
        con.setTransactionIsolation(level);
    }

    public int getTransactionIsolation() throws SQLException
    {
        return con.getTransactionIsolation();
    }

    public SQLWarning getWarnings() throws SQLException
    {
        return con.getWarnings();
    }

    public void clearWarnings() throws SQLException
    {
        con.clearWarnings();
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws
        SQLException
    {
        return con.createStatement(resultSetType, resultSetConcurrency);
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType,
                                              int resultSetConcurrency) throws SQLException
    {
        return con.prepareStatement(sql, resultSetType, resultSetConcurrency);
    }

    public CallableStatement prepareCall(String sql, int resultSetType,
                                         int resultSetConcurrency) throws SQLException
    {
        return con.prepareCall(sql, resultSetType, resultSetConcurrency);
    }

    public java.util.Map getTypeMap() throws SQLException
    {
        return con.getTypeMap();
    }

    public void setTypeMap(Map map1) throws SQLException
    {
        con.setTypeMap(map1);
    }

    public void setHoldability(int holdability) throws SQLException
    {
        con.setHoldability(holdability);
    }

    public int getHoldability() throws SQLException
    {
        return con.getHoldability();
    }

    public Savepoint setSavepoint() throws SQLException
    {
        return con.setSavepoint();
    }

    public Savepoint setSavepoint(String name) throws SQLException
    {
        return con.setSavepoint(name);
    }

    public void rollback(Savepoint savepoint) throws SQLException
    {
        con.rollback(savepoint);
    }

    public void releaseSavepoint(Savepoint savepoint) throws SQLException
    {
        con.releaseSavepoint(savepoint);
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency,
                                     int resultSetHoldability) throws SQLException
    {
        return con.createStatement(resultSetType, resultSetConcurrency,
                                   resultSetHoldability);
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType,
                                              int resultSetConcurrency,
                                              int resultSetHoldability) throws SQLException
    {
        return con.prepareStatement(sql, resultSetType,
                                    resultSetConcurrency, resultSetHoldability);
    }

    public CallableStatement prepareCall(String sql, int resultSetType,
                                         int resultSetConcurrency,
                                         int resultSetHoldability) throws SQLException
    {
              return con.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws
        SQLException
    {
        return con.prepareStatement(sql, autoGeneratedKeys);
    }

    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws
        SQLException
    {
        return con.prepareStatement(sql, columnIndexes);
    }

    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws
        SQLException
    {
        return con.prepareStatement(sql, columnNames);
    }

    /**
     * Returns the inner driver connection. Closing that object closes con directly instead of
     * handing the service back through close().
     */
    public Connection getCon()
    {
        return con;
    }

    public java.sql.Clob createClob() throws SQLException
    {
        return con.createClob();
    }

    public java.sql.Blob createBlob() throws SQLException
    {
        return con.createBlob();
    }

    public java.sql.NClob createNClob() throws SQLException
    {
        return con.createNClob();
    }

    public java.sql.SQLXML createSQLXML() throws SQLException
    {
        return con.createSQLXML();
    }

    public boolean isValid(int timeout) throws SQLException
    {
        return con.isValid(timeout);
    }

    public void setClientInfo(String name, String value) throws java.sql.SQLClientInfoException
    {
        con.setClientInfo(name, value);
    }

    public void setClientInfo(java.util.Properties properties) throws java.sql.SQLClientInfoException
    {
        con.setClientInfo(properties);
    }

    public String getClientInfo(String name) throws SQLException
    {
        return con.getClientInfo(name);
    }

    public java.util.Properties getClientInfo() throws SQLException
    {
        return con.getClientInfo();
    }

    public java.sql.Array createArrayOf(String typeName, Object[] elements) throws SQLException
    {
        return con.createArrayOf(typeName, elements);
    }

    public java.sql.Struct createStruct(String typeName, Object[] attributes) throws SQLException
    {
        return con.createStruct(typeName, attributes);
    }

    public void setSchema(String schema) throws SQLException
    {
        con.setSchema(schema);
    }

    public String getSchema() throws SQLException
    {
        return con.getSchema();
    }

    public void abort(java.util.concurrent.Executor executor) throws SQLException
    {
        con.abort(executor);
    }

    public void setNetworkTimeout(java.util.concurrent.Executor executor, int milliseconds) throws SQLException
    {
        con.setNetworkTimeout(executor, milliseconds);
    }

    public int getNetworkTimeout() throws SQLException
    {
        return con.getNetworkTimeout();
    }

    /**
     * Answers from the wrapper first. unwrap(Connection.class) or unwrap(DBConnection.class)
     * returns this wrapper, because it implements Connection, and only other interfaces fall
     * through to con.unwrap. Use getCon() to reach the inner connection.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        return iface.isInstance(this) ? iface.cast(this) : con.unwrap(iface);
    }

    /**
     * Mirrors unwrap: true when iface matches the wrapper, otherwise whatever con reports.
     */
    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        return iface.isInstance(this) || con.isWrapperFor(iface);
    }
}
