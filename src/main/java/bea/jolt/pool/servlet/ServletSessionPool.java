package bea.jolt.pool.servlet;

import bea.jolt.SecurityContext;
import bea.jolt.pool.ApplicationException;
import bea.jolt.pool.DataSet;
import bea.jolt.pool.Result;
import bea.jolt.pool.ServiceException;
import bea.jolt.pool.SessionPool;
import bea.jolt.pool.SessionPoolException;
import bea.jolt.pool.Transaction;
import bea.jolt.pool.TransactionException;
import bea.jolt.pool.UserInfo;

import javax.servlet.http.HttpServletRequest;

/**
SessionPool subclass for servlets.
@see SessionPool
 */
public class ServletSessionPool extends SessionPool {


    // ----------------------------------------------------------------------
    //                       ServletSessionPool Constructor

    /**
    A ServletSessionPool is a Jolt binding for servlets.
    The parameters to this class are identical to
    the SessionPool class.
     */
    ServletSessionPool(String[] appAddr, String[] failOverAddr, int minConn,
        int maxConn, UserInfo user, boolean monitor, boolean propagateSecurityContext, SecurityContext securityContextClass) {
        // Package-private, so only classes in this package create these pools.
        super(appAddr, failOverAddr, minConn, maxConn, user, monitor, propagateSecurityContext, securityContextClass);
    }

    /**
      Overrides this SessionPool method to return true.
     */
    protected boolean useException() {
        return true;
    }


    // ----------------------------------------------------------------------
    //                             Service Calls

    /**
    Calls a service by invoking the service name, taking the input fields
    from the parameters of the servlet request.
    @param service The service name to invoke.
    @param request The servlet request holding the form contents; may be null.
     */
     public ServletResult call(String service, HttpServletRequest request)
     throws SessionPoolException, ApplicationException,
     ServiceException,TransactionException {
        // Delegates with no transaction.
        return call(service,request,(Transaction)null);
    }

    /**
    Calls a service within the given transaction, taking the input fields
    from the parameters of the servlet request.
     */
    public ServletResult call(String service, HttpServletRequest request,Transaction tran)
     throws SessionPoolException, ApplicationException,
     ServiceException,TransactionException {
        // Starts with room for 30 fields; larger forms make the data set grow.
        ServletDataSet dataSet = new ServletDataSet(30);
        // A null request gives an empty data set, so the service is called with no input fields.
        if (request != null) {
            dataSet.importRequest(request);
        }
        // The cast holds as long as the base call builds its result through newResult, which here
        // returns a ServletResult.
        return (ServletResult)super.call(service,dataSet,tran);
    }

    /**
    Override factory method by providing an instance of ServletDataSet.
     */
    protected DataSet newDataSet(int capacity, boolean forService) {
        // Makes the base pool build ServletDataSet instances wherever it creates a data set.
        return new ServletDataSet(capacity, forService);
    }

    /**
    Override factory method by providing an instance of ServletResult.
     */
    protected Result newResult(int isDefaultResult) {
        // Source of the ServletResult that the call methods cast to.
        return new ServletResult(isDefaultResult);
    }

}

/*  End of ServletSessionPool.java  */
