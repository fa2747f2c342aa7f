/*
 * Keeps named object pools and weighted "complex" pool groups for one manager, all built from an
 * IConfig that a subclass supplies. Construction loads the config, which closes any existing
 * pools, rebuilds both tables from the pool and complex_pool entries, and starts every pool; the
 * manager then registers itself in PoolMgrTable. Callers get pools by name through getPool, which
 * falls back to a random, scale-weighted pick among the healthy children of a complex pool, and to
 * an ExceptPool when nothing matches. The pools, complex_pools and complex_pool_po tables are
 * always cleared and refilled together.
 */
package base.pool.imp;

import base.logger.SimpleLogger;
import base.pool.IConfig;
import base.pool.IPool;
import base.pool.IPoolMgr;
import base.pool.PoolMgrTable;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

/**
 * 对象池管理器父类,可以作为具体对象池的管理来继承此类<br>
 */
public abstract class PoolMgr implements IPoolMgr
{
	//对象池描述名称(不能为空)
	private String sDescName = "";
	
	//对象池哈希表（其中包含多种对象类型的对象管理池）
	private Hashtable pools = new Hashtable();
	
	//复杂对象池哈希表
	private Hashtable complex_pools = new Hashtable();
	
	//复杂对象池对应随机数表
	private Hashtable complex_pool_po = new Hashtable();
	
	//对象池配置
	private IConfig config = null;
	
	//使用log管理对象
	protected static SimpleLogger mLogger = SimpleLogger.getInitLogger(PoolMgr.class);

	/**
	 * The subclass's initConfig runs first, and its config is read and every pool started before
	 * PoolMgrTable.add runs.
	 */
	protected PoolMgr()
	{
        loadPoolConfig(initConfig());

        //加入到PoolMgrTable中
        PoolMgrTable.add(this);
	}
	
	/**
	 * 取得配置接口
	 *
	 * @return
	 */
	protected abstract IConfig initConfig();
	
	/**
	 * 返回对象池名称(不能为空)
	 *
	 * @return
	 */
	public String getDescName()
	{
		return this.sDescName;
	}

	/**
	 * 设置对象池描述名称(不能为空)
	 *
	 * @param descName
	 */
	public void setDescName(String descName)
	{
		this.sDescName = descName;
	}

	/**
	 * 根据名称开启一个对象池
	 *
	 * @param String sPoolName
	 *
	 * @return boolean
	 */
	public boolean startPool(String sPoolName)
	{
		try
		{
			// A null or blank name returns false. Otherwise the trimmed name is the lookup key, so
			// it must match the key used when the pool was stored.
			if(sPoolName == null || sPoolName.trim().length() == 0)
			{
				return false;
			}
			sPoolName = sPoolName.trim();
			IPool pool = (IPool)this.pools.get(sPoolName);
			if(pool == null)
			{
				return false;
			}
			// Returns whatever the pool reports. An exception is logged and becomes false.
			return pool.startPool();
		}
		catch (Exception ex)
		{
			mLogger.error(getClass().getName() + " Error:",ex);
			return false;
		}
	}

	/**
	 * 开启所有的对象池
	 */
	public void startAllPool()
	{
		try
		{
			// An empty table (for example after closeAllPool) makes this re-read the whole
			// configuration before starting pools.
			if(this.pools.size() == 0)
			{
				//初始化对象池
				initPoolData(); 
			}
			
			Enumeration list = this.pools.elements();
			while(list.hasMoreElements())
			{
				IPool pool = (IPool)list.nextElement();
				// Each startPool result is ignored. An exception from one pool ends the loop, so
				// the pools after it are not started.
				pool.startPool();
			}
		}
		catch (Exception ex)
		{
			mLogger.error(getClass().getName() + " Error:",ex);
			return;
		}
	}

	/**
	 * 删除并关闭一个对象池
	 *
	 * @param IPool pool
	 *
	 * @return boolean
	 */
	public boolean removePool(IPool pool)
	{
		try
		{
			if(pool == null)
			{
				return false;
			}
			// The entry is removed under the pool's own name before closing, so it is gone from
			// the table even if closePool returns false or throws.
			this.pools.remove(pool.getPoolName());
			return pool.closePool();
		}
		catch(Exception ex)
		{
			return false;
		}
	}
	
	/**
	 * 重新读取配置信息
	 * 并且读取完成后,将所有对象池全部关闭并重新初始化
	 * 之后开启所有的对象池
	 *
	 * @return boolean
	 */
	private boolean readConfig()
	{
		// The order matters: close and clear the old pools, rebuild from config, then start.
		// startAllPool calls initPoolData again only if the rebuild produced no pools.
		try
		{
			//关闭所有对象池并清空对象池
			closeAllPool();
			//初始化对象池
            initPoolData(); 
			//启动所有对象池
			startAllPool();
			return true;
		}
		catch (Exception ex)
		{
			mLogger.error(getClass().getName() + " Error:",ex);
			return false;
		}
	}
	
	/**
	 * 初始化对象池信息
	 */
	private void initPoolData()
	{
		// The config is reloaded before the tables are cleared, so a failing reload throws and
		// leaves the current pools in place.
		config.reload();
		
		//清空对象池
		pools.clear();
		complex_pools.clear();
		complex_pool_po.clear();
		
		int iPoolNum = config.getNum("pool");
	
		this.setDescName(config.getValue("desc_name", 0));
		
		// Any manager registered under the same desc_name has all its pools closed. Failures there
		// are ignored so the rebuild continues.
		IPoolMgr poolMgr = PoolMgrTable.getPoolMgrByName(config.getValue("desc_name", 0)); 
		if (poolMgr != null)
		{
			try
			{
				poolMgr.closeAllPool();
			}
			catch (Exception ex2)
			{
				//do nothing
			}
        }
		
		if(mLogger.isDebugLevel())
		{
			mLogger.debug("read pool mgr named[" + config.getValue("desc_name", 0) + "]'s config");	 	
		}
		
		// The loader starts as this class's loader. After one failure it is replaced by the thread
		// context loader for every later entry in the loop.
		ClassLoader cl = getClass().getClassLoader();
		
		for(int i = 0 ; i < iPoolNum ; i++)
		{
			String sPoolName = config.getValue("pool_name", i);
			if(mLogger.isDebugLevel())
			{
				mLogger.debug("read pool mgr named[" + config.getValue("desc_name", 0) + "]'s " +
					      "pool_name value=[" + sPoolName + "]");	 	
			}
			String sClassName = config.getValue("imp_classname",i);
			if(mLogger.isDebugLevel())
			{
				mLogger.debug("read pool named[" + sPoolName + "]'s " +
  					      "imp_classname value=[" + sClassName + "]");	 	
			}
			
			IPool pool = null;
			try {
				pool = (IPool)Class.forName(sClassName, true, cl).newInstance();
			}
			catch (Exception ex1) {
				//使用线程上下文类加载器重试
				try {
					cl = Thread.currentThread().getContextClassLoader();
					pool = (IPool)Class.forName(sClassName, true, cl).newInstance();
				}
				catch (Exception ex) {
					mLogger.error(getClass().getName() + " Error:", ex);
					// An entry whose class cannot be created by either loader is logged and
					// skipped, so it never enters the pool table.
					continue;
				}
			}
				//对象池名称
				pool.setPoolName(sPoolName);
				//备注说明
				pool.setRemark(config.getValue("remark", i));
				if(mLogger.isDebugLevel())
				{
					mLogger.debug("read pool named[" + sPoolName + "]'s " +
		  					      "remark value=[" + config.getValue("remark",i) + "]");	 	
				}
				//实现类名称
				pool.setImpClassName(sClassName);
				//服务地址
				pool.setAddr(config.getValue("addr", i));
				if(mLogger.isDebugLevel())
				{
			         mLogger.debug("read pool named[" + sPoolName + "]'s " +
					      "addr value=[" + config.getValue("addr", i) + "]");	 	
				}
				//此服务的通用类名称
				pool.setAttachClassName(config.getValue("attach_classname", i));
				if(mLogger.isDebugLevel())
				{
					mLogger.debug("read pool named[" + sPoolName + "]'s " +
					      "attach_classname value=[" + config.getValue("attach_classname", i) + "]");	 	
				}
				//帐号名称
				pool.setUserName(config.getValue("user_name", i));
				if(mLogger.isDebugLevel())
				{
					mLogger.debug("read pool named[" + sPoolName + "]'s " +
					      "user_name value=[" + config.getValue("user_name", i) + "]");	 	
				}
				//密码
				pool.setPwd(config.getValue("pwd", i));
				if(mLogger.isDebugLevel())
				{
					mLogger.debug("read pool named[" + sPoolName + "]'s " +
					      "pwd value=[******]");	 	
				}
				//对象池实现类别名称
				pool.setPoolTypeName(config.getValue("pool_typename", i));
				if(mLogger.isDebugLevel())
				{
					mLogger.debug("read pool named[" + sPoolName + "]'s " +
					      "pool_typename value=[" + config.getValue("pool_typename", i) + "]");	 	
				}
				//设置管理器名称
	      pool.setPoolMgrName(this.getDescName());
				//是否长连接
				boolean bKeepAlive = false;	
				// Only the exact, case-sensitive text "true" turns keep-alive on. Any other value
				// leaves it false.
				if(config.getValue("keep_alive",i).equals("true"))
				{
					bKeepAlive = true;
				}
				pool.setKeepAlive(bKeepAlive);
				if(mLogger.isDebugLevel())
				{
					mLogger.debug("read pool named[" + sPoolName + "]'s " +
					      "keep_alive value=[" + config.getValue("keep_alive", i) + "]");	 	
				}
				//default
				int iTemp = 1;
				try
				{
					// A missing or non-numeric min falls back to 1. The value is trimmed, so " 5 "
					// gives 5 and "abc" gives 1.
					iTemp = Integer.parseInt(config.getValue("min", i).trim());
				}
				catch(Exception ex)
				{
					iTemp = 1;
				}
				pool.setMinPoolSize(iTemp);
				//设置对象池最小容量
				if(mLogger.isDebugLevel())
				{
					mLogger.debug("read pool named[" + sPoolName + "]'s " +
					      "min value=[" + config.getValue("min", i) + "]");	 	
				}
				//对象池最大容量
				//default
				iTemp = 1;
				try
				{
					// max also defaults to 1 when unparsable, so a pool with no sizes configured
					// gets min 1 and max 1.
					iTemp = Integer.parseInt(config.getValue("max",i).trim());
				}
				catch(Exception ex)
				{
					iTemp = 1;
				}
				pool.setMaxPoolSize(iTemp);
				if(mLogger.isDebugLevel())
				{
					mLogger.debug("read pool named[" + sPoolName + "]'s " +
					      "max value=[" + config.getValue("max", i) + "]");	 	
				}
				//调用超时时间
				//设置调用超时时间,默认为1000(单位毫秒)
				iTemp = 1000;
				try
				{
					// Call timeout is in milliseconds and defaults to 1000 when missing or
					// invalid.
					iTemp = Integer.parseInt(config.getValue("call_timeout",i).trim());
				}
				catch(Exception ex)
				{
					iTemp = 1000;
				}
				pool.setCallTimeout(iTemp);
				
				if(mLogger.isDebugLevel())
				{
					mLogger.debug("read pool named[" + sPoolName + "]'s " +
					      "call_timeout value=[" + config.getValue("call_timeout",i) + "]");	 	
				}
				
				//取连接超时时间
				//设置连接超时时间,默认为1000(单位毫秒)
				iTemp = 1000;
				try
				{
					iTemp = Integer.parseInt(config.getValue("connect_timeout",i).trim());
				}
				catch(Exception ex)
				{
					iTemp = 1000;
				}
				pool.setGetConnectTimeOut(iTemp);
				
				if(mLogger.isDebugLevel())
				{
					mLogger.debug("read pool named[" + sPoolName + "]'s " +
					      "connect_timeout value=[" + config.getValue("connect_timeout",i) + "]");	 	
				}
				//范围比率
				iTemp = 0;
				try
				{
					// Scale defaults to 0. getComplexPool adds nothing to the weight total for a
					// scale-0 pool, so it is never picked by the random draw.
					iTemp = Integer.parseInt(config.getValue("scale",i).trim());
				}
				catch(Exception ex)
				{
					iTemp = 0;
				}
				pool.setScale(iTemp);
				
				if(mLogger.isDebugLevel())
				{
					mLogger.debug("read pool named[" + sPoolName + "]'s " +
					      "scale value=[" + config.getValue("scale",i) + "]");	 	
				}
				//设置是否加到监测池中
				boolean bMonitor = false;
				if(config.getValue("monitor",i).equals("true"))
				{
					bMonitor = true;
				}
				pool.setMonitorStatus(bMonitor);
				
				if(mLogger.isDebugLevel())
				{
					mLogger.debug("read pool named[" + sPoolName + "]'s " +
					      "monitor value=[" + config.getValue("monitor",i) + "]");	 	
				}
				
				//加入到池哈希表中
					pools.put(sPoolName, pool);
		}//end for(int i = 0 ; i < iPoolNum ; i++)
		
		/*
		 * 加入复杂对象池的判断和初始化工作.
		 * ==================================
		 */
		
		int iComPoolNum = config.getNum("complex_pool");
		
		if(mLogger.isDebugLevel())
		{
			mLogger.debug("read complex_pool's num=[" + iComPoolNum + "]");
		}
		
		String sComplexPoolName;
		// One Vector is reused for every complex pool and emptied after each, so children never
		// carry over between groups.
		Vector vtTemp = new Vector();
		IPool[] aTempObject;
		
		for(int i = 0 ; i < iComPoolNum ; i++)
		{
			sComplexPoolName = config.getValue("complex_pool_name",i);
			
			if(mLogger.isDebugLevel())
			{
				mLogger.debug("read " + (i + 1) + " complex_pool named[" + sComplexPoolName + "]");
			}
			
			// The complex pool's own name is also the config key of its child list. Each child
			// value must name a plain pool built above, and unknown names are silently dropped.
			int iChildItem = config.getNum(sComplexPoolName);
			
			if(iChildItem > 0)
			{
				for(int j = 0 ; j < iChildItem ; j++)
				{
					IPool pool = (IPool)pools.get(config.getValue(sComplexPoolName, j));
					
					if(mLogger.isDebugLevel())
					{
						mLogger.debug("read " + (i + 1) + " complex_pool named[" + sComplexPoolName + "] " +
								" " + (j + 1) + " child pool named=[" + 
								config.getValue(sComplexPoolName, j) + "]");
					}
					
					if(pool != null)
					{
						vtTemp.add(pool);
					}
				}
				
				// A complex pool is registered only if at least one child resolved, and each one
				// gets its own Random for selection.
				if(vtTemp.size() > 0)
				{
					aTempObject = new IPool[vtTemp.size()];
					
					for(int kp = 0 ; kp < aTempObject.length; kp++)
					{
						aTempObject[kp] = (IPool)vtTemp.elementAt(kp);
					}
					
					this.complex_pools.put(sComplexPoolName, aTempObject);
					
					Random rd = new Random();
					this.complex_pool_po.put(sComplexPoolName, rd);
				}
				
				vtTemp.clear();
			}
		}
	}
	
	/**
	 * 根据配置接口装载对象池
	 *
	 * @param config
	 * @return
	 */
	public boolean loadPoolConfig(IConfig config)
	{	
		// The config is replaced before readConfig runs, so a failed reload still leaves the new
		// config in place.
		this.config = config;
		return readConfig();
	}
	
	/**
	 * 加入一个对象池
	 *
	 * @param pool
	 * @return
	 */
	public boolean addPool(IPool pool)
	{
		try
		{
			if(pool == null)
			{
				return false;
			}
			// Keyed by the trimmed name, and an existing pool with that name is overwritten
			// without being closed.
			this.pools.put(pool.getPoolName().trim(), pool);
			return true;
		}
		catch(Exception ex)
		{
			return false;
		}
	}
	
	/**
	 * 从复杂对象池中取一个对象池
	 *
	 * @param sPoolName
	 * @return
	 */
	private IPool getComplexPool(String sPoolName)
	{
		try
		{
			// A missing or empty group returns null, and getPool then turns that into an
			// ExceptPool.
			IPool[] aPool = (IPool[])this.complex_pools.get(sPoolName);
			
			if(aPool == null || aPool.length == 0)
			{
				return null;
			}
			
			Random rd = (Random)this.complex_pool_po.get(sPoolName);
			
			int kp = 0;
			int iNum = 0;
			int iTotalScale = 0;
			int iPoolSize = aPool.length;
			
			//遍历所有对象池
			for(int i = 0 ; i < iPoolSize ; i++)
			{
				//不可用的对象池加入监测,可用的累计比率
				IPool pool = aPool[i];
				// Unavailable children are handed to the monitor. Only available children add
				// their scale to the total that drives the weighted draw.
				if(!pool.getPoolSts())
				{
					pool.addToMonitor(null);
				}
				else
				{
					iTotalScale += pool.getScale();
				}
			}

			//按比率随机选取一个可用的对象池
			while(iTotalScale > 0)
			{
				// kp falls in 1..iTotalScale. For example, with available scales 3 and 1 the total
				// is 4: kp 1–3 selects the first child and kp 4 the second.
				kp = rd.nextInt(iTotalScale) + 1;
				int iTemp = 0;
				
				for(int i = 0 ; i < iPoolSize ; i++)
				{
					if(!aPool[i].getPoolSts())
					{
						continue;
					}
					
					iTemp += aPool[i].getScale();
					// Each available child owns the range (running total − its scale, running
					// total], so a child's chance is its scale divided by the total.
					if(((iTemp - aPool[i].getScale()) < kp) && (kp <= iTemp))
					{
						return aPool[i];
					}
				}
				
				// The draw is repeated only when no child matched, which can happen if a child's
				// status or scale changed after the total was summed. After 2 × child-count
				// attempts it falls back to index 0.
				iNum ++ ;
				
				if(iNum >= (iPoolSize * 2))
				{
					kp = 0;
					break;
				}
			}
			
			//如果当前池不可用,那么取第一个可用的池
			if(!aPool[kp].getPoolSts())
			{
				for(int i = 0 ; i < iPoolSize ; i++)
				{
					if(aPool[i].getPoolSts())
					{
						kp = i;
						break;
					}
				}
			}
			
			return aPool[kp];
		}
		catch (Exception ex)
		{
			mLogger.error(getClass().getName() + " Error:",ex);
			return null;
		}
	}
	
	/**
	 * 取出一个对象池
	 *
	 * @param sPoolName
	 * @return
	 */
	public IPool getPool(String sPoolName)
	{
		try
		{
			if(mLogger.isDebugLevel())
			{
				mLogger.debug("call get pool named==>" + sPoolName);
			}
			
			if(sPoolName != null && sPoolName.trim().length() > 0)
			{
				// Plain pool names are checked first, so a plain pool hides a complex pool with
				// the same name.
				IPool pool = (IPool)this.pools.get(sPoolName.trim());
				
				if(pool == null)
				{
					//加入复杂对象池的取对象池
					pool = getComplexPool(sPoolName.trim());
				}
				
				if(pool != null)
				{
					// An unavailable pool is still returned to the caller, and it is also handed
					// to the monitor.
					if(!pool.getPoolSts())
					{
						pool.addToMonitor(null);
					}
				}
				
				if(pool == null)
				{
					// An unknown name yields an ExceptPool with code 103009 rather than null. null
					// comes back only when an exception occurs.
					pool = new ExceptPool("没有名称为[" + sPoolName + "]的对象池",103009);
				}
				
				if(mLogger.isDebugLevel())
				{
					mLogger.debug("geted pool named==>" + pool.getPoolName());
				}
				
				return pool;
			}
			else
			{
				//名称为空时返回异常对象池
				return (new ExceptPool("要获取的对象池对象池名称为空",103009));
			}
		}
		catch (Exception ex)
		{
			mLogger.error(getClass().getName() + " Error:",ex);
			return null;
		}
	}	
	
	/**
	 * 关闭对象池
	 *
	 * @param sPoolName
	 * @return
	 */
	public boolean closePool(String sPoolName)
	{
		try
		{
			if(sPoolName == null || sPoolName.trim().length() <= 0)
			{
				return false;
			}
			
			// An unknown name makes pool null, and the resulting exception is caught below and
			// returns false.
			IPool pool = (IPool)this.pools.get(sPoolName.trim());
			//解锁此时对象池
			pool.unlockPool();
			//关闭此时对象池
			return pool.closePool();
		}
		catch(Exception ex)
		{
			return false;
		}
	}
	
	/**
	 * 关闭所有对象池
	 *
	 * @return
	 */
	public boolean closeAllPool()
	{
		try
		{
			// Individual closePool results are ignored. An exception stops the loop and returns
			// false before the tables are cleared.
			Enumeration list = this.pools.elements();
			while(list.hasMoreElements())
			{
				IPool pool = (IPool)list.nextElement();
				pool.closePool();
			}
			
			// Clearing all three tables means the next startAllPool or getPool will not see these
			// pools, and startAllPool will re-read the config.
			this.pools.clear();
			this.complex_pools.clear();
			this.complex_pool_po.clear();
			
	        return true;
		}
		catch(Exception ex)
		{
			return false;
		}
	}
	
	/**
	 * 将某对象池重置
	 *
	 * @param sPoolName
	 * @return
	 */
	public boolean resetPool(String sPoolName)
	{
		try
		{
			if(sPoolName == null || sPoolName.trim().length() <= 0)
			{
				return false;
			}
			
			IPool pool = (IPool)this.pools.get(sPoolName.trim());
			return pool.resetPool();
		}
		catch(Exception ex)
		{
			return false;
		}
	}
	
	/**
	 * 将所有对象池重置
	 *
	 * @return
	 */
	public boolean resetAllPool()
	{
		try
		{
			// Reset results are ignored. The first exception ends the loop and returns false,
			// leaving the later pools untouched.
			Enumeration list = this.pools.elements();
			while(list.hasMoreElements())
			{
				IPool pool = (IPool)list.nextElement();
				pool.resetPool();
			}
	        return true;
		}
		catch(Exception ex)
		{
			return false;
		}
	}
	
	/**
	 * 取得所有的对象池
	 *
	 * @return
	 */
	public IPool[] list()
	{
		try
		{
			// The first pass only counts entries to size the array, and the second pass fills it
			// in the table's enumeration order.
			Enumeration list = this.pools.elements();
			int iNum = 0;
			while(list.hasMoreElements())
			{
				iNum ++ ;
				list.nextElement();
			}
			
			IPool[] aPool = new IPool[iNum];
			
			list = this.pools.elements();
			iNum = 0;
			
			while(list.hasMoreElements())
			{
				IPool pool = (IPool)list.nextElement();
				aPool[iNum] = pool;
				iNum ++;
			}
			
	        return aPool;
		}
		catch(Exception ex)
		{
			return null;
		}
	}

	/**
	 * 取得某类别的对象池
	 *
	 * @param sPoolTypeName
	 * @return
	 */
	public IPool[] list(String sPoolTypeName)
	{
		try
		{
			// A blank type name returns null, while a type with no matching pools returns an empty
			// array.
			if(sPoolTypeName == null || sPoolTypeName.trim().length() == 0)
			{
				return null;
			}
			
			sPoolTypeName = sPoolTypeName.trim();
			
			Enumeration list = this.pools.elements();
			int iNum = 0;
			while(list.hasMoreElements())
			{
				// The trimmed type name is compared exactly with each pool's own type name.
				if(sPoolTypeName.equals(((IPool)list.nextElement()).getPoolTypeName()))
				iNum ++ ;
			}
			
			IPool[] aPool = new IPool[iNum];
			
			list = this.pools.elements();
			iNum = 0;
			
			while(list.hasMoreElements())
			{
				IPool pool = (IPool)list.nextElement();
				if(!sPoolTypeName.equals(pool.getPoolTypeName()))continue;
				aPool[iNum] = pool;
				iNum ++;
			}
			
	        return aPool;
		}
		catch(Exception ex)
		{
			return null;
		}
	}
	
	/**
	 * 根据复杂对象池名称获取此复杂对象池的所有子对象池
	 *
	 * @param sComplexPoolName
	 * @return
	 */
	public IPool[] listComplexPools(String sComplexPoolName)
	{
		try
		{
			// Callers receive the array held in complex_pools itself. A missing or empty group
			// gives null.
			IPool[] aPool = (IPool[])this.complex_pools.get(sComplexPoolName);
	
			if(aPool == null || aPool.length == 0)
			{
				return null;
			}
			
			return aPool;
		}
		catch(Exception ex)
		{
			return null;
		}
	}
	
	/**
	 * 获取所有的复杂对象池的名称列表
	 *
	 * @return
	 */
	public String[] listComplexPoolNames()
	{
		try
		{
			// With no complex pools this returns null, not an empty array.
			if(this.complex_pools.size() <= 0)
			{
				return null;
			}
			
			String[] aResult = new String[this.complex_pools.size()];
			
			int kp = 0;
			
			Enumeration list = this.complex_pools.keys();
			while(list.hasMoreElements())
			{
				aResult[kp] = (String)list.nextElement();
				kp++;
			}
			
			return aResult;
		}
		catch (Exception ex) {
			return null;
		}
	}
	
	/**
	 * 重新启动所有当前的对象池(包括重新读取配置文件)
	 *
	 * @return
	 */
	public boolean restartAllPool()
	{
		try
		{
			// Runs the same close, rebuild and start sequence as construction, using the config
			// already loaded.
			return this.readConfig();
		}
		catch(Exception ex)
		{
			return false;
		}
	}

	
	/**
	 * 取得配置文件的文件名称
	 *
	 * @return
	 */
	public String getConfigFileName()
	{
		try
		{
			// If initConfig returned null, the call throws here and the result is null.
			return config.getConfigFileName();
		}
		catch(Exception ex)
		{
			return null;
		}
	}

}
