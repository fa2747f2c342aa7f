package base.pool.imp;

import base.logger.SimpleLogger;
import base.pool.IMonitedObj;
import base.pool.IPool;
import base.pool.IPoolMonitor;
import base.util.DateTime;
import base.util.IHook;
import base.util.IService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The Pool implements the common method of pool
 * 
 */
public abstract class Pool implements IPool
{
	/**
	 * Services live in poolTab with a status: 0 free, 1 busy, 2 held by the monitor, 3 freed
	 * during shutdown. While bLock is set, most setters are ignored and no service is handed out.
	 */
	protected Vector poolTab = new Vector();
	/**
	 * Maps each checked-out service to {service, checkout time}, filled only while bMonitor is
	 * set.
	 */
	protected Hashtable activeObjMonitor = new Hashtable();
	/**
	 * Maps a service object to the name of the call it is serving; reported to hooks as index 7.
	 */
	protected Hashtable callServiceHis = new Hashtable();

	/**
	 * Stays true after closePool, so do_getService keeps returning error 103006 until unlockPool
	 * is called.
	 */
	private boolean bLock = false;
	public boolean bMonitor = false;
	/**
	 * Set while startPool or resetPool rebuilds the pool; blocks re-entry and makes getFromPool
	 * return null.
	 */
	private boolean isPause = false;

	private String sPoolName = "";
	private String sPoolTypeName = "";
	private int iMinNum = 0, iMaxNum = 0, iScale = 0;
	private String sUsername = "", sPwd = "", sAddr = "";
	
	private int iGetConnectTimeOut = 0, iCallTimeOut = 0;
	private String sRemark = "", sAttachClassName = "";
	private String sPoolMgrName = "";
	private boolean bKeepAlive = false;
	private int iConnectPo = 0;
	private IHook poolHook = null;
	public static IHook gloabHook = null;

	protected static SimpleLogger mLogger = SimpleLogger.getInitLogger(Pool.class);
	protected IPoolMonitor monitor = null;
	
	public Pool()
	{
	}

	/**
	 * Set pool's name
	 * 
	 * @param sPoolName
	 *            String
	 */
	public void setPoolName(String sPoolName)
	{
		if (bLock)
			return;
		this.sPoolName = sPoolName;
	}

	/**
	 * Get pool's name
	 * 
	 * @return String
	 */
	public String getPoolName()
	{
		return this.sPoolName;
	}

	/**
	 * Set connect object type name
	 * 
	 * @param sPoolTypeName
	 *            String
	 */
	public void setPoolTypeName(String sPoolTypeName)
	{
		if (bLock)
			return;
		this.sPoolTypeName = sPoolTypeName;
	}

	/**
	 * Get type name's connect object
	 * 
	 * @return String
	 */
	public String getPoolTypeName()
	{
		return this.sPoolTypeName;
	}
	
	/**
	 * Start the pool
	 * 
	 * @return boolean
	 */
	public synchronized boolean startPool()
	{
		try{
			IService service = null;
			// A second start during a rebuild returns false and does nothing.
			if (isPause)
				return false;
			isPause = true;
			//remove unused IService
			if (poolTab.size() > 0)
			{
				// Locking first makes concurrent getFromPool calls bail out while the old services
				// are being freed.
				lockPool();
				for (int i=0; i<poolTab.size(); i++)
				{
					service = (IService)poolTab.elementAt(i);
					try{
						service.setStatus(3);
						service.free();
					}catch(Exception e){}
				}
				unlockPool();
			}
			poolTab.clear();
			activeObjMonitor.clear();
			callServiceHis.clear();
			//create new IService
			for (int i=0; i<iMinNum; i++)
			{
				service = null;
				try{
					// A failed creation is skipped, so the pool may start with fewer than iMinNum
					// services.
					service = doCreateService(this);
				}catch(Exception e){}
				if (service != null)
					poolTab.add(service);
			}
			if (this.bMonitor && this.monitor == null)
				monitor = new PoolMonitor(getPoolName(), this);
			// This holds only if the pool was locked and empty on entry, because unlockPool runs
			// only when old services existed. The new services then go straight to the monitor.
			if (this.bLock)
			{
				for (int i=0; i<poolTab.size(); i++)
				{
					IMonitedObj service2 = (IMonitedObj)poolTab.elementAt(i);
					this.addToMonitor(service2);
				}
			}
			isPause = false;
			return true;
		}catch(Exception exc)
		{
			mLogger.error(getClass().getName()+" Error:", exc);
			return false;
		}
	}

	/**
	 * Get available IService from the pool
	 * @return IService
	 */
	private synchronized IService getFromPool()
	{
		try{
			// Scans at most one full round, starting after the last slot handed out. For example,
			// with 4 services and iConnectPo 3, it checks slots 0, 1, 2 and 3.
			if (this.bLock || isPause)  return null;
			IService service = null;
			int iPoolSize = poolTab.size();
			if (iPoolSize > 0)
			{
				int iCountNum = 0;
				while ( (iCountNum < iPoolSize) & (!this.bLock) )
				{
					if (isPause)
						break;
					iConnectPo = (iConnectPo + 1) % iPoolSize;
					service = (IService)poolTab.elementAt(iConnectPo);
					iCountNum++;
					// status 0: free, 1: busy, 2: under monitor
					int sts = service.getStatus();
					// The status is flipped to busy inside the synchronized method, so two callers
					// never get the same service.
					if (sts == 0)
					{
						service.setStatus(1);
						return service;
					}
					else if (sts == 2)
					{
						// Status-2 services are never handed out; meeting one only pings the
						// monitor.
						if(monitor != null)
							this.addToMonitor(null);
					}
					service = null;
				}
			}
			return service;
		}catch (Exception exc)
		{
			mLogger.error(getClass().getName()+" Error:", exc);
			return null;
		}
	}

	/**
	 * Can create a IService?
	 * 
	 * @return boolean
	 */
	private synchronized boolean canBeCreated()
	{
		try{
			if (this.bLock)
				return false;
			else if (poolTab.size() < iMaxNum || iMaxNum == -1)
				return true;
			else
				return false;
		}catch (Exception exc)
		{
			return false;
		}
	}

	/**
	 * Create and put the IService to the pool
	 * 
	 * @return IService
	 * @param service
	 *            IService
	 */
	private synchronized IService createAndPutToPool(IService service)
	{
		try{
			if (service == null || this.bLock || isPause)
				return null;
			// doCreateService runs outside the lock, so the cap is checked again here. A surplus
			// service is freed and null is returned.
			if (poolTab.size() >= iMaxNum && iMaxNum != -1)
			{
				service.setStatus(3);
				service.free();
				service = null;
			}
			else
			{
				// It is marked busy because it goes straight to the caller.
				service.setStatus(1);
				poolTab.add(service);
			}
			return service;
		}catch (Exception exc)
		{
			mLogger.error(getClass().getName()+" Error:", exc);
			return null;
		}
	}

	/**
	 * Get a new IService or get one available IService from the pool
	 * 
	 * @return IService
	 */
	private IService getOneService()
	{
		try{
			IService service = null;
			service = this.getFromPool();
			// Two threads can both pass this check and both create a service; createAndPutToPool
			// discards the one over the cap.
			if (service == null && this.canBeCreated() && !this.bLock && !isPause)
			{
				service = doCreateService(this);
				service = this.createAndPutToPool(service);
			}
			return service;
		}catch(Exception exc)
		{
			mLogger.error(getClass().getName()+" Error:", exc);
			return null;
		}
	}

	/**
	 * Set flag of monitor status
	 *
	 */
	private void notifyUnvalidConnect()
	{
		try{
			if (poolTab.size() > 0)
			{
				for (int i=0; i<poolTab.size(); i++)
				{
					IService service = (IService)poolTab.elementAt(i);
					int sts = service.getStatus();
					if (this.bLock && sts == 0)
					{
						service.setStatus(2);
						this.addToMonitor((IMonitedObj)service);
					}
					else if (sts == 2)
					{
						this.addToMonitor(null);
					}
				}
			}
		}catch(Exception exc)
		{
			mLogger.error(getClass().getName()+" Error:", exc);
		}
	}
	
	public void runPoolHook()
	{
		doHook();
	}
	
	private void doHook()
	{
		if( poolHook != null || gloabHook != null)
		{
			// Builds the snapshot passed to hooks: 0 pool size, 1 time, 2 true when unlocked, 3
			// "mgr|pool", 4 busy, 5 free, 6 monitored, 7 {key hash, service name} pairs.
			int iFreeNum = 0;
			int iBusyNum = 0;
			int iMonitorNum = 0;
			int iPoolSize = poolTab.size();
			try{
				for (int i = 0; i < iPoolSize; i++)
				{
					IService tService = (IService)poolTab.elementAt(i);
					if (tService.getStatus() == 0)
						iFreeNum++;
					if (tService.getStatus() == 1)
						iBusyNum++;
					if (tService.getStatus() == 2)
						iMonitorNum++;
				}
			}catch(Exception e){}
			Object[] aTmpObject = new Object[8];
			aTmpObject[0] = new Integer(this.getPoolSize());
			aTmpObject[1] = new Date();
			aTmpObject[2] = new Boolean(this.getPoolSts());
			aTmpObject[3] = this.getPoolMgrName() + "|" + this.getPoolName();
			aTmpObject[4] = new Integer(iBusyNum);
			aTmpObject[5] = new Integer(iFreeNum);
			aTmpObject[6] = new Integer(iMonitorNum);
			String[][] aaServiceName;
			try{
				aaServiceName = new String[callServiceHis.size()][2];
				Enumeration list = callServiceHis.elements();
				Enumeration list2 = callServiceHis.keys();
				int iKp = 0;
				while (list.hasMoreElements())
				{
					aaServiceName[iKp][1] = (String)list.nextElement();
					aaServiceName[iKp][0] = new Integer(list2.nextElement().hashCode()).toString();
					iKp++;
				}
				// Index 7 stays null if building the name list fails.
				aTmpObject[7] = aaServiceName;
			}catch(Exception e){}
			// Hook exceptions are swallowed. The pool hook runs before the global hook.
			try{
				if (poolHook != null)
				{
					poolHook.doSomething(aTmpObject);
				}
				if (gloabHook != null)
				{
					gloabHook.doSomething(aTmpObject);
				}
			}catch(Exception ee){}
		}
	}

	/**
	 * Get a IService from the pool
	 * 
	 * @return IService
	 */
	public IService do_getService()
	{
		IService service = null;
		try{
			if (mLogger.isDebugLevel())
				mLogger.debug("get service control handle from pool named [" + this.getPoolName() + "]");
			// Failures are reported as ExceptPool objects, not null. Null is returned only when an
			// exception escapes.
			if (this.bLock || isPause)
			{
				service = new ExceptPool("对象池["+this.getPoolName()+"]被锁定", 103006);
				// Free services are moved to the monitor here, but only while locked.
				notifyUnvalidConnect();
				mLogger.error("get service control handle from pool named [" + this.getPoolName() + "] fail");
				return service;
			}
			service = getFromPool();
			// Polls about every 20 ms until iGetConnectTimeOut ms have passed. With 100 ms that is
			// roughly five attempts.
			if (!this.bLock && !isPause && service == null && iGetConnectTimeOut > 0)
			{
				Date dtBegin = new Date();
				long iTempTimeOut = 0;
				Date dtEnd = null;
				while (service == null)
				{
					if (iTempTimeOut >= iGetConnectTimeOut)
						break;
					Thread.sleep(20);
					service = getOneService();
					if (service != null)
						break;
					dtEnd = new Date();
					iTempTimeOut = dtEnd.getTime() - dtBegin.getTime();
				}
			}
			else if (service == null && this.canBeCreated())
			{
				service = doCreateService(this);
				service = createAndPutToPool(service);
			}
			if (service == null)
			{
				// An empty pool means startup created nothing (103008). Otherwise every service is
				// busy (103007).
				if (poolTab.size() == 0)
				{
					service = new ExceptPool(Thread.currentThread().getName()+" 对象池["+this.getPoolName()+"]没有初始化成功", 103008);
					if (mLogger.isDebugLevel())
						mLogger.debug("get service control handle from pool named [" + this.getPoolName() + "] fail");
				}
				else
				{
					service = new ExceptPool(Thread.currentThread().getName()+" 对象池["+this.getPoolName()+"]中没有可用的空闲连接", 103007);
					if (mLogger.isDebugLevel())
						mLogger.debug("get service control handle from pool named [" + this.getPoolName() + "] fail");
				}
			}
			else if (mLogger.isDebugLevel())
				mLogger.debug("getted one service control handle from pool named [" + this.getPoolName() + "]");
			if (service != null && bMonitor && !ExceptPool.class.isInstance(service))
			{
				Object[] aTemp = {service, new Date()};
				activeObjMonitor.put(service, aTemp);
			}
			return service;
		}catch (Exception exc)
		{
			mLogger.error(getClass().getName()+" Error:", exc);
			return null;
		}

	}

	/**
	 * Release the IService
	 * 
	 * @param obj
	 *            IService
	 * @return boolean
	 */
	public boolean do_closeService(IService obj)
	{
		try{
			if (mLogger.isDebugLevel())
				mLogger.debug("free service control handle to pool named [" + this.getPoolName() + "]");
			if (obj == null)
				return false;
			// A service held by the monitor keeps status 2, so returning it does not make it
			// available again.
			if (obj.getStatus() != 2)
				obj.setStatus(0);
			if (obj != null)
			{
				activeObjMonitor.remove(obj);
			}
			return true;
		}catch (Exception exc)
		{
			mLogger.error(getClass().getName()+" Error:", exc);
			return false;
		}
	}

	/**
	 * Close the pool
	 * 
	 * @return boolean
	 */
	public synchronized boolean closePool()
	{
		IService service = null;
		try{
			if (isPause)
			{
				return false;
			}
			// The pool is left locked after closing. The monitor is stopped before services are
			// freed.
			this.lockPool();
			if (this.monitor != null)
			{
				this.monitor.stopMonitor();
				this.monitor = null;
			}
			if (poolTab.size() > 0)
			{
				for (int i=0; i<poolTab.size(); i++)
				{
					service = (IService)poolTab.elementAt(i);
					try{
						service.free();
						service.setStatus(3);
					}catch(Exception e){}
				}
			}
			poolTab.clear();
			activeObjMonitor.clear();
			callServiceHis.clear();
			return true;
		}catch (Exception exc)
		{
			return false;
		}
	}

	/**
	 * Config the min-num of the ojbect pool
	 * 
	 * @param iMinNum
	 *            int
	 */
	public void setMinPoolSize(int iMinNum)
	{
		if (bLock)
			return;
		// Negative minimums are clamped to 0.
		if (iMinNum < 0)
			iMinNum = 0;
		this.iMinNum = iMinNum;
	}

	/**
	 * Get the min-num of the ojbect pool
	 * 
	 * @return int
	 */
	public int getMinPoolSize()
	{
		return this.iMinNum;
	}

	/**
	 * Config the max-num of the ojbect pool
	 * 
	 * @param iMaxNum
	 *            int
	 */
	public void setMaxPoolSize(int iMaxNum)
	{
		if (bLock)
			return;
		// Set the minimum first: the maximum is raised to the current minimum. For example, with
		// min 5, setMaxPoolSize(3) stores 5. A later setMinPoolSize does not adjust the maximum.
		if (iMaxNum < this.iMinNum && iMaxNum != -1)
			iMaxNum = this.iMinNum;
		this.iMaxNum = iMaxNum;
	}

	/**
	 * Get the max-num of the ojbect pool
	 * 
	 * @return int
	 */
	public int getMaxPoolSize()
	{
		return this.iMaxNum;
	}

	/**
	 * Set user name
	 * 
	 * @param sUsername
	 *            String
	 */
	public void setUserName(String sUsername)
	{
		if (bLock)
			return;
		this.sUsername = sUsername;
	}

	/**
	 * Get user name
	 * 
	 * @return String
	 */
	public String getUsername()
	{
		return this.sUsername;
	}

	/**
	 * Set password
	 * 
	 * @param sPwd
	 *            String
	 */
	public void setPwd(String sPwd)
	{
		if (bLock)
			return;
		this.sPwd = sPwd;
	}

	/**
	 * Get password
	 * 
	 * @return String
	 */
	public String getPwd()
	{
		return this.sPwd;
	}

	/**
	 * Set pool addr
	 * 
	 * @param sAddr
	 *            String
	 */
	public void setAddr(String sAddr)
	{
		if (bLock)
			return;
		this.sAddr = sAddr;
	}

	/**
	 * Get pool addr
	 * 
	 * @return String
	 */
	public String getAddr()
	{
		return this.sAddr;
	}

	/**
	 * Set time-out of getting a connection
	 * @param iTimeOut int
	 */
	public void setGetConnectTimeOut(int iTimeOut)
	{
		if (bLock)
			return;
		this.iGetConnectTimeOut = iTimeOut;
	}

	/**
	 * Get time-out of getting a connection
	 * @return int
	 */
	public int getGetConnectTimeOut()
	{
		return this.iGetConnectTimeOut;
	}

	/**
	 * Set time-out of invoke
	 * @param iTimeOut int
	 */
	public void setCallTimeout(int iTimeOut)
	{
		if (bLock)
			return;
		this.iCallTimeOut = iTimeOut;
	}

	/**
	 * Get time-out of invoke
	 * @return int
	 */
	public int getCallTimeout()
	{
		return this.iCallTimeOut;
	}

	/**
	 * Set alive status
	 * 
	 * @param bKeepAlive
	 *            boolean
	 */
	public void setKeepAlive(boolean bKeepAlive)
	{
		if (bLock)
			return;
		this.bKeepAlive = bKeepAlive;
	}

	/**
	 * Get alive status
	 * 
	 * @return boolean
	 */
	public boolean getKeepAlive()
	{
		return this.bKeepAlive;
	}

	/**
	 * Set implements class's name
	 * 
	 * @param sImpClassName
	 *            String
	 */
	public void setImpClassName(String sImpClassName)
	{
	}

	/**
	 * Get implements class's name
	 * 
	 * @return String
	 */
	public String getImpClassName()
	{
		return getClass().getName();
	}

	/**
	 * Set the attach class's name
	 * 
	 * @param sAttachClassName
	 *            String
	 */
	public void setAttachClassName(String sAttachClassName)
	{
		if (bLock)
			return;
		this.sAttachClassName = sAttachClassName;
	}

	/**
	 * Get the attach class's name
	 * 
	 * @return String
	 */
	public String getAttachClassName()
	{
		return this.sAttachClassName;
	}

	/**
	 * Get remark
	 * 
	 * @return String
	 */
	public String getRemark()
	{
		return this.sRemark;
	}

	/**
	 * Set remark
	 * 
	 * @param remark
	 *            String
	 */
	public void setRemark(String remark)
	{
		if (bLock)
			return;
		this.sRemark = remark;
	}

	/**
	 * Set monitor status
	 * 
	 * @param bMonitor
	 *            boolean
	 */
	public void setMonitorStatus(boolean bMonitor)
	{
		if (bLock)
			return;
		this.bMonitor = bMonitor;
		// Turning monitoring off stops the monitor now. Turning it on only creates a monitor at
		// the next startPool or resetPool.
		if (!this.bMonitor && this.monitor != null)
		{
			this.monitor.stopMonitor();
			this.monitor = null;
		}
	}

	/**
	 * Get monitor status
	 * 
	 * @return boolean
	 */
	public boolean getMonitorStatus()
	{
		return this.bMonitor;
	}

	public IPool clonePool()
	{
		try{
			// Returns a deep copy made by Java serialization. It returns null while paused or
			// locked, or if any part of the object graph cannot be serialized.
			if (isPause)  return null;
			IPool obj = null;
			if (this.bLock)
				return obj;
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			ObjectOutputStream oo = new ObjectOutputStream(bo);
			oo.writeObject(this);
			ByteArrayInputStream bi = new ByteArrayInputStream(bo.toByteArray());
			ObjectInputStream oi = new ObjectInputStream(bi);
			obj = (IPool) oi.readObject();
			return obj;
		}catch (Exception exc)
		{
			return null;
		}

	}

	/**
	 * Reset the pool
	 *
	 * @return boolean
	 */
	public synchronized boolean resetPool()
	{
		try{
			IService service = null;
			if (isPause)
			{
				return false;
			}
			isPause = true;
			// The pool is rebuilt at its current size, not its minimum. A pool that grew to 8 with
			// a minimum of 2 comes back with 8; an empty pool gets iMinNum.
			int iNum = this.iMinNum;
			//remove unused IService
			if (poolTab.size() > 0)
			{
				lockPool();
				iNum = poolTab.size();
				for (int i=0; i<poolTab.size(); i++)
				{
					service = (IService)poolTab.elementAt(i);
					try{
						service.setStatus(3);
						service.free();
					}catch(Exception e){}
				}
				unlockPool();
			}
			poolTab.clear();
			activeObjMonitor.clear();
			callServiceHis.clear();
			if (this.monitor != null)
			{
				this.monitor.stopMonitor();
				this.monitor = null;
			}
			//create new IService
			for (int i=0; i < iNum; i++)
			{
				// Unlike startPool, a creation exception here ends the reset with false; a null
				// creation is skipped.
				service = doCreateService(this);
				if (service != null)
					poolTab.add(service);
			}
			if (this.bMonitor && this.monitor == null)
				monitor = new PoolMonitor(getPoolName(), this);
			if (this.bLock)
			{
				for (int i=0; i<poolTab.size(); i++)
				{
					IMonitedObj service2 = (IMonitedObj)poolTab.elementAt(i);
					this.addToMonitor(service2);
				}
			}
			isPause = false;
			return true;
		}catch(Exception exc)
		{
			isPause = false;
			return false;
		}
	}

	/**
	 * Add IService to monitor's queue
	 * 
	 * @param obj
	 *            IMonitedObj
	 * @return boolean
	 */
	public boolean addToMonitor(IMonitedObj obj)
	{
		if (this.bMonitor && this.monitor != null)
			this.monitor.addMonitor(obj);
		// Returns the monitoring flag even when no monitor exists, so true does not prove the
		// object was queued.
		return this.bMonitor;
	}

	/**
	 * Lock the pool
	 * 
	 * @return boolean
	 */
	public boolean lockPool()
	{
		if (!this.bLock)
			this.bLock = true;
		return true;
	}

	/**
	 * Unlock the pool
	 * 
	 * @return boolean
	 */
	public boolean unlockPool()
	{
		if (this.bLock)
			this.bLock = false;
		return true;
	}

	/**
	 * Get the status of the pool
	 * 
	 * @return boolean
	 */
	public boolean getPoolSts()
	{
		// True means unlocked, not that the pool holds services.
		return !this.bLock;
	}

	/**
	 * Get the size of pool
	 * 
	 * @return int
	 */
	public int getPoolSize()
	{
		return poolTab.size();
	}

	/**
	 * Get the scale
	 * @return int
	 */
	public int getScale()
	{
		return iScale;
	}

	/**
	 * Set the scale
	 * @param iScale int
	 */
	public void setScale(int iScale)
	{
		// Not guarded by the lock, unlike the other setters.
		this.iScale = iScale;
	}

	/**
	 * Set pool-mgr name
	 * @param sPoolMgrName String
	 */
	public void setPoolMgrName(String sPoolMgrName)
	{
		this.sPoolMgrName = sPoolMgrName;
	}

	/**
	 * Get pool-mgr name
	 * @return String
	 */
	public String getPoolMgrName()
	{
		return sPoolMgrName;
	}

	/**
	 * add pool's hook
	 * @param poolHook IHook
	 *
	 */
	public void addPoolHook(IHook poolHook)
	{
		if (poolHook == null)
			return;
		this.poolHook = poolHook;
		mLogger.info(DateTime.format(new Date()) + ":add pool[" + sPoolName + "] hook(" + poolHook.getClass().getName() + ").");
	}

	/**
	 * remove pool's hook
	 */
	public void removePoolHook()
	{
		this.poolHook = null;
		mLogger.info(DateTime.format(new Date()) + ":remove pool[" + sPoolName + "] hook.");
	}
	/**
	 * Set the service name of service object which was get from pool
	 * @param obj Object
	 * @param sServiceName String
	 */
	public void setCallServiceName(Object obj, String sServiceName)
	{
		// Null objects or names are ignored. A later call for the same object replaces its name.
		if (obj != null && sServiceName != null)
			callServiceHis.put(obj, sServiceName);
	}
	/**
	 * Remove the service name of service object which was get from pool
	 * @param obj Object
	 */
	public void removeCallServiceName(Object obj)
	{
		if (obj != null)
			callServiceHis.remove(obj);
	}
	
	protected abstract IService doCreateService(IPool pool);

	/**
	 * lock all service.
	 */
	
	public void lockAllService()
	{
		lockPool();
		mLogger.warn("lock pool[" + this.sPoolName + "]");
		for (int i = 0; i < poolTab.size(); i++)
		{
			// Requires every pooled service to be a ServiceObject. Busy services are also set to
			// status 2, so they are not freed back to the pool when returned.
			ServiceObject conn = (ServiceObject)poolTab.get(i);
			conn.setStatus(2);
			if (this.monitor != null)
			{
				this.monitor.putMonitor(conn);
			}
		}
	}
}
