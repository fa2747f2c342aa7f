/*
 * Wraps one JDBC connection as a pooled service object. doCreate binds the pool and runs init,
 * which either parses host, port and sid out of a direct Oracle, Microsoft or Sybase JDBC URL, or
 * treats the address as the JNDI name of an external DataSource. For each request, doCall opens
 * the connection through doConnect. It then dispatches on the request type to the subclass's
 * doQuery or doUpdate, or hands the live connection out for "get". Reachability is checked by
 * testAddr (socket connect, plus a probe packet for Oracle) and testSql (the subclass's test
 * query). Failures lock every service of the pool and send an asynchronous warning;
 * notifyConnectRestore unlocks it again.
 */
package base.pool.dbpool_imp;

import base.logger.SimpleLogger;
import base.name_map.LocalMap;
import base.pool.Error_desc;
import base.pool.IPool;
import base.pool.imp.ServiceObject;
import base.service_agent.ServiceAgent;
import base.util.Body;
import base.util.Head;
import base.util.IService;
import base.util.Result;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.naming.InitialContext;
import javax.sql.DataSource;

public abstract class DBConnect extends ServiceObject {
    /**
     * The one connection this object owns. It is null until createConnect succeeds, and null again
     * after free or notifyConnectFail; it is opened with auto-commit off.
     */
    protected Connection con = null;
    /**
     * Cached by innerCreateConnect on first use and cleared by free, so the next connection
     * resolves the DataSource again.
     */
    private DataSource dataSource = null;
    /**
     * Set by init when the address is not a recognised JDBC URL; the address is then a JNDI name,
     * and the connection is released after every non-"get" call.
     */
    private boolean bExternPool = false;
    /**
     * Host and port are filled only by init's URL parsing and stay "" and 0 for external pools;
     * testAddr and the warnings use them.
     */
    protected String ipAddr = "";
    protected int iPort = 0;
    /**
     * Set only for URLs without "@" but with "//", taken as everything after the first "=".
     */
    protected String sid = "";
    protected static SimpleLogger mLogger = SimpleLogger.getInitLogger(DBConnect.class);
    protected DBTimeoutMonitor dbTimeOut=DBTimeoutMonitor.create();
    public static int MAX_QUERY_NUM = -1;

    /**
     * Returns null without initialising when the pool reports getPoolSts() false.
     */
    public final IService doCreate(IPool thePool) {
        setPool(thePool);

        if (thePool != null && thePool.getPoolSts() == false)
            return null;

        init();

        return this;
    }

    /**
     * Sends the message asynchronously (bAsy) to the service registered as DBWarnmonitor; if that
     * name is not in the local map, the warning is dropped.
     */
    private void warnToExtern(String warnMsg) {
        String sName = "DBWarnmonitor";
        if (LocalMap.create().isExsist(sName)) {
            ServiceAgent sa = ServiceAgent.create();
            Head head = new Head();
            Body body = new Body();
            body.setBody(warnMsg);
            head.bAsy = true;

            sa.call(sName, head, body);
        }
    }

    private void init() {
        try {
            if (pool.getAddr() != null && pool.getAddr().trim().length() > 0) {

                if (pool.getAddr().indexOf("jdbc:oracle:") >= 0
                        || pool.getAddr().indexOf("jdbc:microsoft:") >= 0
                        || pool.getAddr().indexOf("jdbc:sybase:") >= 0) {
                    int iIndex = pool.getAddr().indexOf("@");
                    int endIndex = pool.getAddr().lastIndexOf(":");
                    if(iIndex < 0){
                    	   iIndex= pool.getAddr().indexOf("//");
                    	if(iIndex > 0){
                    		iIndex++;
                    		 endIndex = pool.getAddr().indexOf(";");   
                    		 int dbIndex = pool.getAddr().indexOf("=");
                    		 sid = pool.getAddr().substring(dbIndex+1);
                    	}
                    				
                    }

                    // If neither "@" nor "//" is found, iIndex stays negative and host and port
                    // keep their defaults.
                    if (iIndex >= 0) {
                        String sTemp = pool.getAddr().substring(iIndex + 1,
                                endIndex);
                        iIndex = sTemp.indexOf(":");

                        ipAddr = sTemp.substring(0, iIndex);

                        iPort = Integer.parseInt(sTemp.substring(iIndex + 1));
                    }

                    // Connects eagerly only for an active keep-alive pool; otherwise the first
                    // doCall opens the connection.
                    if (pool.getKeepAlive() && pool.getPoolSts())
                        doConnect();
                } else {
                    // Keep-alive is switched off on the pool, so external connections are not held
                    // between calls.
                    bExternPool = true;
                    pool.setKeepAlive(false);
                }
            }
        } catch (Exception ex) {
            mLogger.error("DBConnect.init() Error", ex);
        }
    }

    // Oracle TNS connect packet carrying "(CONNECT_DATA=(COMMAND=ping))"
    private static final byte[] aTnsPingData = {0, 87, 0, 0, 1, 0, 0, 0, 1, 54, 1, 44, 0, 0, 8, 0, 127, -1, -93, 10, 0,
            0, 1, 0, 0, 29, 0, 58, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 28, 0, 0, 0, 3, 0, 0, 0, 0, 0, 0,
            0, 0, 40, 67, 79, 78, 78, 69, 67, 84, 95, 68, 65, 84, 65, 61, 40, 67, 79, 77, 77, 65, 78, 68, 61, 112, 105,
            110, 103, 41, 41};

    /**
     * Checks reachability with a raw TCP connect to ipAddr:iPort before any JDBC work; external
     * pools skip it. On any failure it closes whatever was opened, locks all services of the pool,
     * sends a warning and returns false.
     */
    protected boolean testAddr() {
        Socket theSocket = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            if (isExtern()) {
                return true;
            }

            theSocket = new Socket();
            InetSocketAddress addr;
            {
                addr = new InetSocketAddress(ipAddr, iPort);
                // Looks for a declared field named hostName and overwrites it with ipAddr. Any
                // reflection failure is swallowed, and the address is used as constructed.
                try{
                	Field[] aField=addr.getClass().getDeclaredFields();
                	for(int i=0; i<aField.length; i++)
                	{
                		if(!aField[i].getName().equalsIgnoreCase("hostName"))
                			continue;
                		
                		aField[i].setAccessible(true);
                		aField[i].set(addr, ipAddr);
                		break;
                	}
                }
                catch(Exception ex){}
            }
            
            
            // The pool's timeout is in milliseconds with a floor of 1000, so a configured 300
            // becomes 1000; it bounds both the connect and, for Oracle, the read.
            int iTimeOut = pool.getGetConnectTimeOut();
            if (iTimeOut < 1000) iTimeOut = 1000;
            
            theSocket.connect(addr, iTimeOut);
            
            // Oracle only: sends the probe packet and waits for a reply, which is logged. A read
            // timeout, or a closed stream (iRlen -1 makes the String constructor throw), lands in
            // the catch and counts as unreachable.
            if(pool.getAddr().indexOf("jdbc:oracle:") >= 0)
            {
            	theSocket.setSoTimeout(iTimeOut);
            	out = theSocket.getOutputStream();
            	in = theSocket.getInputStream();
            	
            	out.write(aTnsPingData);
            	byte[] aRecv = new byte[128];
            	int iRlen = in.read(aRecv);
            	mLogger.info("tnsping " + ipAddr + ":" + iPort + ",and get response data:[" + new String(aRecv, 0, iRlen) + "]");
            	in.close();
            	in = null;
            	out.close();
            	out = null;
            }

            theSocket.close();
            theSocket = null;

            mLogger.debug("addr:" + ipAddr + ":" + iPort + " can be visited now");

            return true;
        } catch (Exception ex) {
			try
			{
	            if(in != null) in.close();
			}catch(Exception ex1){}
            
            in = null;
            
			try
			{
				if(out != null) out.close();
			}catch(Exception ex1){}
			
			out = null;
			
			try
			{
				if(theSocket != null) theSocket.close();
			}catch(Exception ex1){}
            
            theSocket = null;
			// This locks the whole pool, not just this object; notifyConnectRestore is what
			// unlocks it.
			pool.lockAllService();
			warnToExtern("数据库异常,连接数据库地址["+ ipAddr + ":" + iPort + "]失败!");
            mLogger.fatal("ERROR CODE=103004,addr:" + ipAddr + ":" + iPort + " can not visit");
         
            return false;
        }
    }

    protected boolean isExtern() {
        return bExternPool;
    }

    /**
     * External pools pass as soon as the JNDI lookup yields a DataSource. Direct pools must pass
     * both the socket probe and the test query, and any exception counts as failure.
     */
    public final boolean testService() {
        try {

            if (bExternPool) {
                if (getDataSource() != null) {
                    return true;
                }
                return false;
            }

            if (!testAddr()) {
                return false;
            }
            if (!testSql()) {
                return false;
            }
        } catch (Exception ex) {
            mLogger.error("ERROR CODE=103003,DBConnect.testService() Error", ex);
            return false;
        }

        return true;
    }

    /**
     * Local pools get their DataSource from the subclass. External ones are looked up by JNDI with
     * a login timeout in whole seconds from the millisecond setting (floor 1000 ms), so 2500 ms
     * becomes 2 s. Returns null on failure.
     */
    private DataSource getDataSource() {
        try {
            if (!bExternPool) {
                return doGetLocalDataSource();
            }

            InitialContext jndiContext = new InitialContext();
            DataSource ds = (DataSource) jndiContext.lookup(pool.getAddr());

            int iTimeOut = pool.getGetConnectTimeOut();
            if (iTimeOut < 1000) {
                iTimeOut = 1000;
            }
            ds.setLoginTimeout(iTimeOut / 1000);

            return ds;
        } catch (Exception ex) {
            mLogger.error("get datasource fail:addr=["
                    + pool.getAddr() + "]", ex);
        }

        return null;
    }


    /**
     * If getDataSource returned null, getConnection throws and is caught here, so callers only see
     * a null result.
     */
    protected Connection innerCreateConnect() {
        Connection connect = null;
        try {
            if (dataSource == null) {
                dataSource = getDataSource();
            }
            connect = dataSource.getConnection();
            

            return connect;
        } catch (Exception ex) {
        	
        	ex.printStackTrace();
        	
        	
            mLogger.error("create one connect fail", ex);
            if (connect != null) {
                try {
                	
                    connect.close();
                } catch (Exception ex1) {

                }
            	
            }
        }

        return null;
    }

    /**
     * Closes any previous connection first, so con never holds a stale handle alongside a new one,
     * and probes the address before asking JDBC.
     */
    private boolean createConnect() {
    	
        try {
            if (con != null) {
                try {
                    con.close();
                } catch (Exception ex) {
                }
                con = null;
            }
            if (!testAddr()) {
                return false;
            }
            con = innerCreateConnect();

            
            if (con == null) {
                return false;
            }
            
            // With auto-commit off, subclass work must commit explicitly; free rolls back whatever
            // is left uncommitted.
            con.setAutoCommit(false);
            mLogger.info("open one db connect success");
        } catch (Exception ex) {
            mLogger.error("open one db connect fail", ex);
            return false;
        }

        return true;

    }

    /**
     * External pools open a fresh connection on every call, even if con is set; direct pools reuse
     * an existing con.
     */
    private boolean doConnect() {
        try {
            if (bExternPool) {
                return createConnect();
            }
            if (con != null) {
                return true;
            }
            	
            
            
            return createConnect();
        } catch (Exception ex) {
            result.result_code = -1;
            result.result_desc = "数据库连接失败";
            result.result_detail = ex.toString();

            return false;
        }
    }

    protected abstract Result doUpdate(String sql, Object[] attachBody,int queryTimeOut);

    protected abstract Result doQuery(String sql, Object[] attachBody,int startIndex,int endIndex,int queryTimeOut);
    
    protected abstract String doGetTestSql();

    /**
     * The request is row 0 of the body: [0] SQL, [1] type, [2] and [3] start and end rows for
     * "query", and optional [5] a query timeout. Missing or non-numeric numbers stay -1. Returns
     * false when the resulting result_code is non-zero.
     */
    protected final boolean doCall() {
        String sql="";
        
        try {
            if (doConnect() == false) {
                return false;

            }

            sql = body.getBody()[0][0];
            int iStartIndex = -1;
            int iEndIndex = -1;
            int queryTimeOut = -1;
            String sType = body.getBody()[0][1];
            // For {"select ...", "query", "10", "20", "", "30"}, this gives start 10, end 20 and
            // timeout 30.
            if (sType.equals("query")) {
                try {
                    iStartIndex = Integer.parseInt(body.getBody()[0][2].trim());
                    iEndIndex = Integer.parseInt(body.getBody()[0][3].trim());
                } catch (Exception exx) {
                }
                
                try {
                		// The length check guards index 5; shorter rows keep the timeout at -1.
                		if(body.getBody()!=null&&body.getBody()[0].length>=6)
                			queryTimeOut = Integer.parseInt(body.getBody()[0][5].trim());	
                } catch (Exception exx) {
                }
                
                result = doQuery(sql, body.getAttachBody(), iStartIndex,
                        iEndIndex,queryTimeOut);
            } else if (sType.equals("update")) {
            	try {
            		if(body.getBody()!=null&&body.getBody()[0].length>=6)
            			queryTimeOut = Integer.parseInt(body.getBody()[0][5].trim());	
            	} catch (Exception exx) {
                }
                result = doUpdate(sql, body.getAttachBody(),queryTimeOut);
            }
            else if (sType.equals("get")) {
                // "get" hands the live connection and its DataSource to the caller in aObject;
                // testSql frees a connection that is not kept alive, so it is opened again, and it
                // stays open until the caller's removeHook.
                if (testSql() && doConnect()) {
                    result.aObject = new Object[2];
                    result.aObject[0] = con;
                    result.aObject[1] = dataSource;
                } else {
                    result.result_code = 103004;
    				mLogger.fatal("ERROR CODE=103004," + Error_desc.getErrorDescByCode(result.result_code));
    				result.result_desc = Error_desc.getErrorDescByCode(result.result_code);
    				result.result_detail = Error_desc.getErrorDetailByCode(result.result_code);
                }
            } else {
                result.result_code = 103005;
                mLogger.error("ERROR CODE=103005," + Error_desc.getErrorDescByCode(result.result_code));

				result.result_desc = Error_desc.getErrorDescByCode(result.result_code);
				result.result_detail = Error_desc.getErrorDetailByCode(result.result_code);
            }

            // A "get" caller holds the connection, so it is not released here; for other types
            // only external pools release it.
            if (!sType.equals("get"))
                doDisconnect();

            // doQuery and doUpdate report failure only through result_code; any non-zero value
            // makes the call fail.
            if (result.result_code != 0){
                return false;
            }
        } catch (Exception ex) {

            // A malformed body, such as a missing type column, also ends here with 103005.
            result.result_code = 103005;
            mLogger.error("ERROR CODE=103005,"+ Error_desc.getErrorDescByCode(result.result_code),ex);
			result.result_desc = Error_desc.getErrorDescByCode(result.result_code);
			result.result_detail = Error_desc.getErrorDetailByCode(result.result_code);
       
            return false;
        }
        return true;
    }

    /**
     * Only external pools give the connection back; a direct pool keeps con for the next call.
     */
    private void doDisconnect() {
        if (bExternPool) {
            free();
        }
    }

    /**
     * Marks this object with status 2, drops its connection, locks every service of the pool and
     * sends a warning.
     */
    public final void notifyConnectFail() {
        setStatus(2);
        mLogger.warn("connect is invalid");
        if (con != null) {
            try {
                con.close();
            } catch (Exception ex) {
            }

            con = null;
        }
        
        pool.lockAllService();
    	warnToExtern("数据库异常,数据库地址["+ ipAddr + ":" + iPort + "],尝试恢复连接失败!");
    }

    /**
     * Rolls back before closing so uncommitted work is discarded. Clearing dataSource forces the
     * next connection to resolve it again.
     */
    public final void free() {
        try {
            if (con != null) {
                mLogger.info("want to close db connect to free resource");

                try {
                    con.rollback();
                } catch (Exception ex) {
                }

                try {
                    con.close();
                } catch (Exception ex) {
                }

                mLogger.info("success closed db connect to free resource");
                con = null;
                dataSource = null;
            }
        } catch (Exception ex) {
            mLogger.error("fail close db connect to free resource", ex);
            con = null;
            dataSource = null;
        }
    }

    /**
     * If the test query fails, one reconnect is tried; only a working connection sets status 0 and
     * unlocks the pool if it was locked.
     */
    public final void notifyConnectRestore() {
        if (!testSql()) {
            if (!createConnect()){
            	pool.lockAllService();
            	warnToExtern("数据库异常,数据库地址["+ ipAddr + ":" + iPort + "],尝试恢复连接失败!");
                return;
            }
        }

        setStatus(0);
        if(pool.getPoolSts() == false)
        	pool.unlockPool();
        mLogger.warn("connect is success restored");
    }

    /**
     * Any argument may be null. Each close ignores its own exception, so one failure does not skip
     * the rest.
     */
    protected final void closeResource(Statement st,
            PreparedStatement psmt, ResultSet rs, CallableStatement cs) {
        try {
            if (rs != null)
                rs.close();
        } catch (SQLException sqlEx) {
        }
        try {
            if (cs != null)
                cs.close();
        } catch (Exception ex) {

        }
        try {
            if (st != null)
                st.close();
        } catch (SQLException sqlEx) {
        }
        try {
            if (psmt != null)
                psmt.close();
        } catch (SQLException sqlEx) {
        }
    }

    /**
     * Runs the subclass's test query and reads every row, opening a connection first if none
     * exists. If createStatement fails on a reused connection, it frees it and retries once with a
     * new one; a freshly opened connection that fails returns false at once.
     */
    private boolean testSql() {
        boolean bReInit = false;
        if (con == null) {
            createConnect();
            if (con == null){
                return false;
            }
            bReInit = true;
        }

        boolean bTest = true;
        Statement st = null;
        ResultSet rs = null;
        try {
            st = con.createStatement();
        } catch (SQLException ex3) {
            bTest = false;
            free();
            if(bReInit)
            	return false;
            createConnect();
            if(con == null)
				return false;
            try {
                st = con.createStatement();
                bTest = true;
            } catch (SQLException ex5) {
            }
        }

        if (bTest) {
            try {
                rs = st.executeQuery(doGetTestSql());
                while (rs.next()) {
                    rs.getString(1);
                }
            } catch (SQLException ex) {
                bTest = false;
            }
        }

        if (rs != null) {
			try
			{
				rs.close();
			}catch (SQLException ex4){}
            rs = null;
        }
        if (st != null) {
			try
			{
				st.close();
			}catch (SQLException ex){}
            st = null;
        }

        // Non-keep-alive pools release the connection after every test, and any failed test also
        // releases it.
        if (pool.getKeepAlive() == false)
            free();

        if (!bTest)
            free();

        return bTest;
    }

    /**
     * The single service name; DBPoolMgr maps it to the default database pool.
     */
    public String[] getServiceNames() {
        String[] aResult = { "DataBaseAccess" };
        return aResult;
    }

    protected abstract DataSource doGetLocalDataSource();

    /**
     * Releases only for external pools; for a direct pool the handed-out connection stays in con.
     */
    public void removeHook() {
        doDisconnect();
    }
}
