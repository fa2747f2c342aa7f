/*
 * Wraps one pooled EJB endpoint. doCreate binds the pool and parses host and port from the pool
 * address. testService probes that host and port with a plain socket and, when it answers, builds
 * a JNDI InitialContext. doCall rebuilds the context, resolves a home object and calls its
 * no-argument create() by reflection, then forwards the request to the IService that comes back.
 * To resolve the home it may ask the server's "System_Name_Look_up" bean for JNDI names and, on
 * WebLogic, class bytes, and caches them in EjbMap. The context field is shared by testService,
 * doCall and free. A failed probe locks the pool, and notifyConnectRestore unlocks it.
 */
package base.pool.servicepool_imp;

import base.logger.SimpleLogger;
import base.name_map.EjbMap;
import base.name_map.Look_up;
import base.name_map.Look_upHome;
import base.pool.IPool;
import base.pool.imp.ServiceObject;
import base.util.ClassMsg;
import base.util.IService;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Properties;

import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

/**
 * EJB常规方式访问服务对象类
 */
public class EjbCallService  extends ServiceObject
{
	//主机ip地址
	private String ipAddr = "";
	//端口号
	private int iPort = 0;
	/**
	 * EJB JNDI上下文对象.  
	 */
	private InitialContext context = null;
	protected static SimpleLogger mLogger = SimpleLogger.getInitLogger(EjbCallService.class);

	/**
	 * Set from the JNDI factory class name and used to choose branches in getHomeObject; this
	 * class only ever sets them to true, so once set they stay set for this object.
	 */
	private boolean isWeblogic = false;
	private boolean isTongWeb = false;
	
	/**
	 *取得初试化的EJB JNDI服务环境上下文.
	 */ 
	private InitialContext getInitialContext(String sJndiImpClassName,String sUrl,String sUsrname,String sPwd)
	{
		try 
		{
			Properties prop = new Properties();
			// A null factory class name makes Properties.put throw a NullPointerException; the
			// generic catch turns that into a null return.
			prop.put(Context.INITIAL_CONTEXT_FACTORY,sJndiImpClassName);
			prop.put(Context.PROVIDER_URL,sUrl);
			// Credentials are added only for a non-blank user name, and a null password is sent as
			// an empty string.
			if (sUsrname!=null&&sUsrname.trim().length()>0) 
			{
				prop.put(Context.SECURITY_PRINCIPAL,sUsrname); 
				prop.put(Context.SECURITY_CREDENTIALS,sPwd==null?"":sPwd);			    	
			}
			// Case-sensitive substring tests on the factory class name.
			if (sJndiImpClassName.indexOf("weblogic")>=0) 
			{
				isWeblogic = true;
			}
			if (sJndiImpClassName.indexOf("tongweb")>=0) 
			{
				isTongWeb = true;
			}
			// Both failure paths return null rather than throwing, so every caller must check for
			// a null context.
			InitialContext jndiContext = new InitialContext(prop);			
			return jndiContext;
		} 
		catch(CommunicationException ex)
		{
			mLogger.error("无法连接上JNDI服务器",ex);
			return null;
		}
		catch (Exception e) 
		{
			mLogger.error("初始化EJB工厂错误",e);
			return null;
		}
	}
	/**
	 * 取的对应方法的method，从Home对象.
	 */ 
	private static Method findMethod(Class clHome,String sMethodName,Class aClass[])
	{
		return ClassMsg.getMethod(clHome,sMethodName,aClass);
	}
	private void init()
	{
		try {
			if (pool.getAddr()!=null&&pool.getAddr().trim().length()>0)
			{
				int index = pool.getAddr().lastIndexOf(":");
				if (index>=0)
				{
					String sTemp = pool.getAddr().substring(index+1);
					// The port is parsed before the host is set, so a non-numeric port is logged
					// and leaves ipAddr "" and iPort 0.
					iPort = Integer.parseInt(sTemp.trim());
					int index2 = pool.getAddr().lastIndexOf("/");
					if (index2>=0)
					{
						sTemp = pool.getAddr().substring(index2+1,index);
					}
					else
					{
						sTemp = pool.getAddr().substring(0,index);
					}
					ipAddr = sTemp.trim();
				}
			}
		} catch (Exception ex) {
			  mLogger.error(this.getClass().getName()+" Error:",ex);
		}
	}
	/**
	 * Must run before testService or doCall, since both read the pool and the parsed host and
	 * port.
	 */
	public IService doCreate(IPool pool) {
		this.setPool(pool);
		init();
		return this;
	}
	
	private boolean testAddr()
    {
        Socket socket = null;
        try
        {
        	socket = new Socket();
			InetSocketAddress address = new InetSocketAddress(ipAddr,iPort);
			// The timeout comes straight from the pool; per Socket.connect, 0 means wait with no
			// limit.
			socket.connect(address,pool.getGetConnectTimeOut());
			socket.close();
            mLogger.info("addr:" +ipAddr+":"+iPort+ " can be visited now");
        }
        catch(Exception ex)
        {
            try
            {
                if(socket != null)
                    socket.close();
            }
            catch(Exception exx) { }
            mLogger.error("addr:" +ipAddr+":"+iPort+ " can not visit");
            // Locking the pool on an unreachable address is undone by notifyConnectRestore.
            pool.lockPool();
            return false;
        }
        
        return true;
    }

	public boolean testService() 
    {
	    if(testAddr())
	    {
	    	// Every successful probe builds a new context that replaces the previous one, which is closed.
	    	try { if (context != null) context.close(); } catch(Exception exx) { }
	    	// A reachable socket is not enough: if the JNDI context cannot be built, the probe
	    	// still reports false.
	    	context = getInitialContext(pool.getAttachClassName(),pool.getAddr(),pool.getUsername(),pool.getPwd());
	    	if (context==null) return false;
	    	return true;
	    }
	    return false;       
	}
    
    /**
     * 根据JNDI name获取 对应的home对象接口(远程接口的管理接口)
     */ 
    private Object getHomeObject(String sJndiName,Class cHomeClass)
    {
    	Object ref = null;
    	Object home = null;
    	try {
    		// Returns null when no context exists, for example after free or a failed
    		// getInitialContext.
    		if (context==null) return home;
    		String homeName = null;
    		// On TongWeb with no JNDI name given, the name is fetched from the lookup bean and
    		// cached in EjbMap so later calls can read it from mapToName.
    		if ((sJndiName==null||sJndiName.trim().length()==0)&&isTongWeb)
    		{
    			//请求方未指定或者数据没加载进缓存
    			ref = context.lookup("System_Name_Look_up");
    			Look_upHome lookUpHome = (Look_upHome)PortableRemoteObject.narrow(ref,Look_upHome.class);
    			Look_up lookUp = lookUpHome.create();
    			sJndiName = lookUp.getJndiName(sServiceName);
    			if (sJndiName==null||sJndiName.trim().length()==0)
    			{
    				mLogger.error("look up service["+sServiceName+"] fail");
    				return null;
    			}
    			else
    			{
    				if (cHomeClass==null) homeName = lookUp.getHomeName(sServiceName);
    				EjbMap.create().addMap(sServiceName,sJndiName);
    			}
    		}
    		//weblogic未指定或者数据没加载进缓存
    		if (cHomeClass==null&&isWeblogic)
    		{
    			//从服务器取得数据
    			ref = context.lookup("System_Name_Look_up");
    			Look_upHome lookUpHome = (Look_upHome)PortableRemoteObject.narrow(ref,Look_upHome.class);
    			Look_up lookUp = lookUpHome.create();
    			// The result array holds, in order, the JNDI name, home class name, home class
    			// bytes, remote class name and remote class bytes. The classes are loaded from
    			// those bytes and cached in EjbMap with the JNDI name.
    			Object[] aResult = lookUp.getAllMsg(sServiceName);
    			if (aResult!=null)
    			{
    				sJndiName = (String)aResult[0];
    				if (isWeblogic) homeName = (String)aResult[1];
    				byte[] aHome = (byte[])aResult[2];
    				String sRemoteName = (String)aResult[3];
    				byte[] aRemote = (byte[])aResult[4];
    				//装载
    				Class clRemote = ClassMsg.loadClass(ClassMsg.class.getClassLoader(),aRemote,sRemoteName);
    				if (isWeblogic)
    				{
    					cHomeClass = ClassMsg.loadClass(ClassMsg.class.getClassLoader(),aHome,homeName);
    					EjbMap.create().addHomeClass(sServiceName,cHomeClass);
    				}
    				EjbMap.create().addRemoteClass(sServiceName,clRemote);
    				EjbMap.create().addMap(sServiceName,sJndiName);
    			}
    			else
    			{
    				// A null result only logs; control falls through and succeeds only if a JNDI
    				// name was passed in.
    				mLogger.error("look up service["+sServiceName+"] fail");
    			}
    		}
    		else if (cHomeClass!=null&&isWeblogic)
    		{
    			//数据已经预先加载，装载类
    			Class clRemote = ClassMsg.loadClass(ClassMsg.class.getClassLoader(),EjbMap.create().getRemoteByName(sServiceName));
    			clRemote = ClassMsg.loadClass(ClassMsg.class.getClassLoader(),EjbMap.create().getHomeByName(sServiceName));
    			// With a cached home class on WebLogic, the classes are reloaded from EjbMap, and
    			// a blank JNDI name is still resolved through the lookup bean.
    			if (sJndiName==null||sJndiName.trim().length()==0)
    			{
    				ref = context.lookup("System_Name_Look_up");
        			Look_upHome lookUpHome = (Look_upHome)PortableRemoteObject.narrow(ref,Look_upHome.class);
        			Look_up lookUp = lookUpHome.create();
        			sJndiName = lookUp.getJndiName(sServiceName);
        			if (sJndiName==null||sJndiName.trim().length()==0)
        			{
        				mLogger.error("look up service["+sServiceName+"] fail");
        				return null;
        			}
        			else
        			{
        				EjbMap.create().addMap(sServiceName,sJndiName);
        			}
    			}
    		}
    		//按JNDI名称查找home对象
    		if (sJndiName==null||sJndiName.trim().length()==0) return null;
			// The raw lookup result is returned without narrowing; doCall finds create() on its
			// runtime class.
			ref = context.lookup(sJndiName); 
			home=ref;
    		return home;
    	}catch(Exception ex)
    	{
    		// Any failure returns null, which doCall reports as a failed call with code 103010.
    		mLogger.error(this.getClass().getName()+" Error:", ex);
    		return null;
    	}
    }
    /**
     * EJB调用
     */ 
	protected boolean doCall() {
		try {
			//重连
			try { if (context != null) context.close(); } catch(Exception exx) { }
			// The context is closed and rebuilt on every call, independently of testService.
			context = getInitialContext(pool.getAttachClassName(),pool.getAddr(),pool.getUsername(),pool.getPwd());
			//jndi
			String sJndiName = EjbMap.create().mapToName(sServiceName);
			//home
			Class cHome = EjbMap.create().getHomeByName(sServiceName); 
			IService service = null;
			if (mLogger.isDebugLevel())
			{
				mLogger.debug("start to doCall....");    
			}
			//取得home
			Object home = getHomeObject(sJndiName,cHome);
			if (home==null) 
			{
				// Every failure path in doCall uses the same code 103010 and differs only in its
				// text.
				result.result_code = 103010;
				result.result_desc = "EJB服务["+sServiceName+"]调用失败";
				result.result_detail = "EJB服务["+sServiceName+"]调用失败:对应home接口找不到";
				mLogger.error("getHomeObject() fail,JNDI NAME=["+sJndiName+"], and home is ["+cHome+"]");
				return false;
			}
			//找create方法
			Method createMethod = findMethod(home.getClass(),"create",null);
			if (createMethod==null)
			{
				result.result_code = 103010;
				result.result_desc = "EJB服务["+sServiceName+"]home接口的create方法不存在";
				result.result_detail = result.result_desc;
				mLogger.error("findMethod() fail,JNDI NAME=["+sJndiName+"], and home is ["+cHome+"]");
				return false;
			}
			//取得remote接口对应的对象
			service = (IService)createMethod.invoke(home,null);
			if (service==null)
			{
				result.result_code = 103010;
				result.result_desc = "EJB服务["+sServiceName+"]remote接口无法获取";
				result.result_detail = result.result_desc;
				mLogger.error("findMethod() fail,JNDI NAME=["+sJndiName+"], and home is ["+cHome+"]");
				return false;
			}
			//调用业务方法
			result = service.call(sServiceName,head,body);
			if (mLogger.isDebugLevel())
			{
				mLogger.debug("end to doCall....");   
			}
			return true;
		} catch(Exception ex)
		{
			result.result_code = 103010;
			result.result_desc = "EJB服务["+sServiceName+"]调用失败";
			result.result_detail = "EJB服务["+sServiceName+"]调用失败:"+ex.toString();
			mLogger.error("doCall fail",ex);
			return false;
		}
	}

	public void notifyConnectFail() {
		// Status 2 marks a failed connection; notifyConnectRestore sets it back to 0.
		setStatus(2);
	}
	public void free() {
		// After free, the next doCall or successful testService builds a new context.
		try { if (context != null) context.close(); } catch(Exception exx) { }
		context = null;
	}
	public String[] getServiceNames() {
		return null;
	}
	public void notifyConnectRestore() {
		setStatus(0);
		// The pool is unlocked only when getPoolSts reports false.
		if (!pool.getPoolSts())
		{
			pool.unlockPool();
		}
	}
}
