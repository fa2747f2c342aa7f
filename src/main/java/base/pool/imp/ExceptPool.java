/*
 * Answers every service request with one fixed failure result, acting as both the pool and the
 * single service it hands out. The constructor fixes an error code and description; do_getService
 * returns the object itself, so a caller that gets a service from this pool and invokes call
 * receives that error. Pool configuration, lifecycle, locking and monitoring methods throw
 * UnsupportedOperationException. Status, size, hook and naming methods either do nothing or return
 * 0 or null. No state changes after construction.
 */
package base.pool.imp;

import base.pool.IMonitedObj;
import base.pool.IPool;
import base.util.Body;
import base.util.Head;
import base.util.IHook;
import base.util.IService;
import base.util.Result;

import java.util.Date;

public class ExceptPool implements IPool,IService{
    /**
     * Fixed name returned by getPoolName; it cannot be changed because setPoolName throws.
     */
    public static final String sExceptPoolName="Inter_System_Except_Pool";
    /**
     * Copied into both the description and the detail of every result produced by call.
     */
    private String sExceptDesc=null;
    /**
     * Nonzero once the constructor finishes: new ExceptPool("x", 0) stores -1, while new
     * ExceptPool("x", 500) keeps 500.
     */
    private int error_code=-1;
    public ExceptPool(String sExceptDesc,int error_code){
    	this.error_code=error_code;
    	// a success code is never reported by this pool; fall back to the generic failure code
    	if(this.error_code==0){
    		this.error_code=-1;
    	}
        this.sExceptDesc=sExceptDesc;
    }
    /**
     * Ignores the service name, head and body, so any of them may be null; a fresh Result is built
     * on each call, so changing one returned result does not affect later ones.
     */
    public Result call(String sServiceName, Head head, Body body) {
        Result result =new Result();
        result.result_code=error_code;
        result.result_desc=this.sExceptDesc;
        result.result_detail=this.sExceptDesc;
        return result;
    }

    /**
     * Returns null rather than a date, so callers reading the creation time must handle null.
     */
    public Date getCreateDate() {
        return null;
    }

    public void setStatus(int status) {
    }

    /**
     * Always 0, because setStatus above stores nothing.
     */
    public int getStatus() {
        return 0;
    }

    public void free() {
    }

    /**
     * Throws even though getPoolName works, so code that renames pools fails on this one.
     */
    public void setPoolName(String sPoolName) {
        throw new UnsupportedOperationException("Method startPool() not yet implemented.");
    }

    public String getPoolName() {
        return sExceptPoolName;
    }

    public void setPoolTypeName(String sPoolTypeName) {
    }

    public String getPoolTypeName() {
        return null;
    }

    /**
     * Starting and closing both throw, so a manager that drives pools through start/close must not
     * pass this one through that cycle.
     */
    public boolean startPool() {
        throw new UnsupportedOperationException("Method startPool() not yet implemented.");
    }

    /**
     * Returning itself routes any later service call straight to call above; do_closeService
     * returns true without doing anything, so get/close pairs succeed.
     */
    public IService do_getService() {
        return this;
    }

    public boolean closePool() {
        throw new UnsupportedOperationException("Method closePool() not yet implemented.");
    }

    public boolean do_closeService(IService service) {
        return true;
    }

    /**
     * From here through getMonitorStatus, every configuration getter and setter throws, so no
     * sizes, credentials, address, timeouts or class names can be read from this pool.
     */
    public void setMinPoolSize(int iMinNum) {
        throw   new UnsupportedOperationException("Method setMinPoolSize() not yet implemented.");
    }

    public int getMinPoolSize() {
        throw new UnsupportedOperationException("Method getMinPoolSize() not yet implemented.");
    }

    public void setMaxPoolSize(int iMaxNum) {
        throw new UnsupportedOperationException("Method setMaxPoolSize() not yet implemented.");
    }

    public int getMaxPoolSize() {
        throw new UnsupportedOperationException("Method getMaxPoolSize() not yet implemented.");
    }

    public void setUserName(String sUsername) {
        throw new UnsupportedOperationException("Method setUserName() not yet implemented.");
    }

    public String getUsername() {
        throw new UnsupportedOperationException("Method getUsername() not yet implemented.");
    }

    public void setPwd(String sPwd) {
        throw new UnsupportedOperationException("Method setPwd() not yet implemented.");
    }

    public String getPwd() {
        throw new UnsupportedOperationException("Method getPwd() not yet implemented.");
    }

    public void setAddr(String sAddr) {
        throw new UnsupportedOperationException("Method setAddr() not yet implemented.");
    }

    public String getAddr() {
        throw new UnsupportedOperationException("Method getAddr() not yet implemented.");
    }

    public void setGetConnectTimeOut(int iTimeOut) {
        throw new UnsupportedOperationException("Method setGetConnectTimeOut() not yet implemented.");
    }

    public int getGetConnectTimeOut() {
        throw new UnsupportedOperationException("Method getGetConnectTimeOut() not yet implemented.");
    }

    public void setCallTimeout(int iTimeOut) {
        throw new UnsupportedOperationException("Method setCallTimeout() not yet implemented.");
    }

    public int getCallTimeout() {
        throw new UnsupportedOperationException("Method getCallTimeout() not yet implemented.");
    }

    public void setKeepAlive(boolean bKeepAlive) {
        throw new UnsupportedOperationException("Method setKeepAlive() not yet implemented.");
    }
    public boolean getKeepAlive() {
        throw new UnsupportedOperationException("Method getKeepAlive() not yet implemented.");
    }

    public void setImpClassName(String sImpClassName) {
        throw new UnsupportedOperationException("Method setImpClassName() not yet implemented.");
    }

    public String getImpClassName() {
        throw new UnsupportedOperationException("Method getImpClassName() not yet implemented.");
    }

    public void setAttachClassName(String sAttachClassName) {
        throw new UnsupportedOperationException("Method setAttachClassName() not yet implemented.");
    }

    public String getRemark() {
        throw new UnsupportedOperationException("Method getRemark() not yet implemented.");
    }

    public void setRemark(String remark) {
        throw new UnsupportedOperationException("Method setRemark() not yet implemented.");
    }

    public String getAttachClassName() {
        throw new UnsupportedOperationException("Method getAttachClassName() not yet implemented.");
    }

    public void setMonitorStatus(boolean bMonitor) {
        throw new UnsupportedOperationException("Method setMonitorStatus() not yet implemented.");
    }

    public boolean getMonitorStatus() {
        throw new UnsupportedOperationException("Method getMonitorStatus() not yet implemented.");
    }

    /**
     * Cloning, resetting, monitoring and lock operations also throw rather than report a state.
     */
    public IPool clonePool() {
        throw new UnsupportedOperationException("Method clonePool() not yet implemented.");
    }

    public boolean resetPool() {
        throw new UnsupportedOperationException("Method resetPool() not yet implemented.");
    }

    public boolean addToMonitor(IMonitedObj obj) {
         throw new UnsupportedOperationException("Method addToMonitor() not yet implemented.");
    }

    public boolean lockPool() {
         throw new UnsupportedOperationException("Method lockPool() not yet implemented.");
    }

    public boolean getPoolSts() {
         throw new UnsupportedOperationException("Method getPoolSts() not yet implemented.");
    }

    public boolean unlockPool() {
        throw new UnsupportedOperationException("Method unlockPool() not yet implemented.");
    }
    /**
     * Size and scale always read 0; setScale discards its argument.
     */
    public int getPoolSize() {
         return 0;
    }
    public int getScale() {
        return 0;
    }

    public void setScale(int iScale) {
    }
	/**
	 * The manager name is discarded, and the getter below returns null.
	 */
	@Override
	public void setPoolMgrName(String sPoolMgrName) {
	}
	@Override
	public String getPoolMgrName() {
		return null;
	}
	/**
	 * None of the hook methods store anything, so runPoolHook has nothing to run.
	 */
	@Override
	public void addHook(IHook hook) {
		
	}
	@Override
	public void removeHook() {
		
	}
	@Override
	public void addPoolHook(IHook poolHook) {
		
	}
	public void removeServiceHook() {
		
	}
	@Override
	public void removePoolHook() {
		
	}
	@Override
	public void runPoolHook() {
		
	}
	/**
	 * Returns null, not an empty array, so callers looping over service names must check for null
	 * first.
	 */
	@Override
	public String[] getServiceNames() {
		return null;
	}
	public void addServiceHook(IHook serviceHook) {
		
	}
	/**
	 * Service-name bookkeeping and lockAllService do nothing, since every caller gets the same
	 * service.
	 */
	@Override
	public void setCallServiceName(Object obj, String sServiceName) {
		
	}
	@Override
	public void removeCallServiceName(Object obj) {
		
	}
	@Override
	public void lockAllService() {
		
	}
}
