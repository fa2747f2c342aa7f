/*
 * Routes a named service call to a handler pool and returns its Result, for the singleton obtained
 * via create(). call() has two paths. An asynchronous request is handed to AsynAgent, or else to
 * the WriteBusinessLog background thread, which later calls call() again synchronously. A
 * synchronous request resolves a pool name, borrows an IService from that pool, runs it, and
 * returns the service to the pool. Registered ServiceEvent hooks are notified with the outcome. An
 * optional BusinessLogObj carried in the Head is timed and queued on the same background thread,
 * which the constructor starts.
 */
package base.service_agent;

import base.asynchronism.AsynAgent;
import base.business_public.BusinessLogObj;
import base.logger.SimpleLogger;
import base.monitor.ServiceEvent;
import base.name_map.PoolMap;
import base.pool.IPool;
import base.pool.IPoolMgr;
import base.pool.PoolMgrTable;
import base.pool.agent.AgentProcessObject;
import base.pool.servicepool_imp.ServiceCallPoolMgr;
import base.util.Body;
import base.util.ExtString;
import base.util.Head;
import base.util.IHook;
import base.util.IService;
import base.util.Result;

import java.util.Date;
import java.util.Hashtable;

/**
 * <p>
 * 运行框架外部服务代理类:负责将外部调用发送给服务进行处理!
 * </p>
 * 项目编码名称：框架系统<br>
 * 类名称：指定服务代理类----服务代理负责外部调用的代理,活调用的服务可能是本地也可能是远程。<br>
 * 
 */
public class ServiceAgent {
	
	/**系统默认的服务处理池名,在代理调用时,如服务调用的节点没有设置对应的池,则会取传递的参数设置的池名,当也没有时,会取此池名作为服务调用的默认服务处理池名,在此池中服务的调用实现不关心，由框架自动处理!*/
	public static final String DEFAULT_SERVICE_POOL_NAME="System_Default_ServicePool";
	
	/**
	 * 默认回调名
	 */
	private final static String ALL_SERVICE_EVENT_NAME = "ALL_SERVICE_EVENT_NAME";

	/**
	 * 内部实例变量
	 */
	private static ServiceAgent instance = null;

	/**内部服务池管理对象*/
	private IPoolMgr poolMgr = null;

	/**
	 * Maps a service name to its event hook; the ALL_SERVICE_EVENT_NAME key holds the catch-all
	 * hook used when a service has none of its own.
	 */
	private Hashtable hookTab = null;

	/**内部日志记录对象*/
	protected static SimpleLogger mLogger = SimpleLogger.getInitLogger(ServiceAgent.class);
	
	/**内部服务调用存储日志对象*/
	private WriteBusinessLog wLog=null;

	public void addEvent(String sServiceName, ServiceEvent cEvent) {
		hookTab.put(sServiceName, cEvent);
	}

	public void addAllEvent(ServiceEvent cEvent) {
		hookTab.put(ALL_SERVICE_EVENT_NAME, cEvent);
	}

	public void removeEvent(String sServiceName) {
		hookTab.remove(sServiceName);
	}

	public void removeAllEvent() {
		hookTab.remove(ALL_SERVICE_EVENT_NAME);
	}

	private IHook getHook(String sServiceName) {
		try {
			// The service-specific hook wins; the catch-all is consulted only when no entry exists
			// for this exact name.
			IHook hook = (IHook) hookTab.get(sServiceName);
			if (hook == null)
				hook = (IHook) hookTab.get(ALL_SERVICE_EVENT_NAME);
			return hook;
		} catch (Exception ex) {
			mLogger.error("getHook() Error", ex);
			
		}
		return null;
	}

	private void doHook(IHook hook, String sServiceName, Head head, Body body, Result result, java.util.Date dtBegin) {
		try {
			if (hook != null) {
				// Fixed slot layout that hooks read: 0 name, 1 head, 2 body, 3 result, 4 empty
				// string, 5 begin time, 6 end time (taken now). Exceptions thrown by the hook are
				// swallowed, so a hook can never change the call's result.
				Object[] aHookData = new Object[7];
				aHookData[6] = new java.util.Date();
				aHookData[0] = sServiceName;
				aHookData[1] = head;
				aHookData[2] = body;
				aHookData[3] = result;
				aHookData[4] = "";
				aHookData[5] = dtBegin;
				hook.doSomething(aHookData);
			}
		} catch (Exception ex) {
           //not do for this case
		}
	}

	private ServiceAgent() {
		//创建指定的服务调用池
		if (poolMgr == null) {
			// The whole block runs once, on the first construction, because poolMgr is only null
			// at that point.
			poolMgr = ServiceCallPoolMgr.create();
			//初始化过程中,初始化回调句柄
			hookTab = new Hashtable();
			//首先加载错误描述，用于解释异常错误
			new Error_desc();
			/******************************装载并启动后台线程*************************************/
			wLog=WriteBusinessLog.create();
			// task and wLog start as the same background thread; each is recreated independently
			// when its getSts() reports it stopped.
			task=wLog;
		}
		/****************装载处理句柄,注意以下处理句柄的加载顺序*********************/
		//装载外部资源链接-(其中包括数据池连接信息,外部服务链接信息)
		try {
			// The class is instantiated only for its constructor's side effects, which register
			// external pools. If Class.forName fails, the context class loader is tried next. If
			// both fail, startup continues without those pools.
			Class c = Class.forName("business.extern_poolimp.InitExternPoolImp");
			c.newInstance();
		} catch (Exception e0) {
			try {
				//打包后的jar文件中的类的动态装载可能方式有所不同,故在异常中采取上下方式装载!
				ClassLoader clsLoader = Thread.currentThread().getContextClassLoader();
				Class c = clsLoader.loadClass("business.extern_poolimp.InitExternPoolImp");
				c.newInstance();
			} catch (Exception e1) {
            //not do for this case
			}
		}
	}

	/**
	 * 简单实例创建方法,先让调用组建持有此类的单实例
	 * @return ServiceAgent
	 */
	public static synchronized ServiceAgent create() {
		// Lazy singleton; the synchronized method keeps concurrent first calls from building two
		// agents and two sets of pools.
		if (instance == null) {
			instance = new ServiceAgent();
		}
		return instance;
	}

	//日志队列及异步任务的后台线程
	private WriteBusinessLog task=null;
	/**
	 * 指定服务调用的外部代理方法,注意尽量有参数者外部服务调用时，判断参数的有效性
	 * @param sServiceName String
	 * @param head Head
	 * @param body Body
	 * @return Result 执行返回结果!
	 */
	public Result call(String sServiceName, Head head, Body body) {
		Result ret=null;
		// A null or blank name fails immediately with code -1; no hook is notified because none
		// has been looked up yet.
		if(sServiceName==null||sServiceName.trim().length()==0){
			ret=new Result();
			ret.result_code=-1;
			ret.result_desc="call service name is null";
			ret.result_detail=ret.result_desc;
			mLogger.warn("call service name is null");
			return ret;
		}
		//取事件回调句柄
		IHook hook = getHook(sServiceName);
		// A begin time is captured only when a hook exists, since doHook is the sole consumer.
		Date dtBegin = null;
		if (hook != null)
			dtBegin = new java.util.Date();
		/**日志信息话*/
		if (mLogger.isDebugLevel()) {
			StringBuffer serviceInfo= new StringBuffer();
		    serviceInfo.append("start to call service named[");
		    serviceInfo.append(sServiceName);
		    serviceInfo.append("]");
		    mLogger.debug(serviceInfo.toString());
		}
		//保证head参数不为null
		if (head==null) head = new Head();
		
		//处理异步调用服务(先交给异步代理,失败时以后台线程的方式处理)
		if(head!=null&&head.bAsy){
			boolean bsave=false;
			// Clearing bAsy before queueing makes the deferred call run synchronously when it
			// reaches call() again, instead of being queued once more.
			head.bAsy=false;
			//异步执行服务，已经在异步类中进行包装处理，这里只赋值
			try{
				Class.forName("base.asynchronism.AsynAgent");
				// A false return, or any exception (including AsynAgent not being loadable), falls
				// back to the background thread's task queue.
				bsave=AsynAgent.asynCall(sServiceName,head,body);
				if(!bsave){
					//重新诊断线程状态。
					if(task==null || !task.getSts())
						task=WriteBusinessLog.create();
					bsave=task.addTask(sServiceName, head, body);
				}
			}catch(Exception e){
				//重新诊断线程状态。
				if(task==null || !task.getSts())
					task=WriteBusinessLog.create();
				bsave=task.addTask(sServiceName, head, body);
			}
			// When queueing succeeds, a fresh Result is returned at once and no hook fires; hooks
			// on this path fire only for failure 100006.
			if(bsave){
				ret=new Result();
				return ret;
			}
			//否则错误处理
			ret=new Result();
			ret.result_code = 100006;
			ret.result_desc = Error_desc.getErrorDescByCode(ret.result_code);
			StringBuffer serviceInfo= new StringBuffer();
			serviceInfo.append("ServiceAgent.call():异步调用服务[");
			serviceInfo.append(sServiceName);
			serviceInfo.append("]失败");
			ret.result_detail=serviceInfo.toString();
			mLogger.error("ERROR CODE=100006," + ret.result_detail);
			if (hook != null)
				doHook(hook, sServiceName, head, body, ret, dtBegin); //处理服务调用事件
			return ret;
		}
		
		if (mLogger.isDebugLevel()){
			StringBuffer buffer = new StringBuffer();
			buffer.append("try to get service named[");
			buffer.append(sServiceName);
			buffer.append("] owner's pool");
			mLogger.debug(buffer.toString());}

		//取指定的服务所对应的池
	    //处理服务调用时为main或者初始init的调用实现不关心池处理。
	    //pool where service call in here would do by system default process pool!
	    	String sPoolName=null;
	    	
	    // Pool resolution order. First comes a non-blank head.sPoolName. Next, DataBaseAccess maps
	    // to DB_Default_System_Pool. Otherwise PoolMap maps the service name to a pool. Example:
	    // head.sPoolName="X" with no pool X registered gives a warning, then PoolMap's name for
	    // the service. If that name is blank, System_Default_ServicePool is used.
	    if(head!=null&&head.sPoolName!=null&&head.sPoolName.trim().length()>0)
	    	sPoolName=head.sPoolName.trim(); 			//取外部调用方法传递的值为池名
	    if(sPoolName==null||sPoolName.trim().length()==0){
	    	if(sServiceName.equals("DataBaseAccess"))
	    		sPoolName="DB_Default_System_Pool";
	    	else
	    		sPoolName=PoolMap.create().mapToName(sServiceName); 			//通过sServicename所映射的值为池名
	    }
	    // Even an explicitly requested pool name is replaced by the PoolMap mapping when no pool
	    // of that name is registered.
	    if(PoolMgrTable.getPoolByName(sPoolName)==null){  // if don't exsit then mapToName
	    	if(sPoolName!=null&&sPoolName.trim().length()>0)
	    		mLogger.warn("pool [" + sPoolName + "] is not exsit");
	    	sPoolName=PoolMap.create().mapToName(sServiceName); 			//通过sServicename所映射的值为池名
	    }
		//如果名字空则使用系统默认的池名，也就是说系统默认的池名，不然的话，外部使用存在问题!
		if (sPoolName == null || sPoolName.trim().length() == 0){
		mLogger.warn("pool [" + sPoolName + "] is not exsit,use default pool [" + DEFAULT_SERVICE_POOL_NAME + "]!");
		sPoolName=DEFAULT_SERVICE_POOL_NAME;
		}
		//从服务配置表中取执行节点对应的服务池句柄
		IPool pool = PoolMgrTable.getPoolByName(sPoolName);
		// Reached when not even the final fallback name is registered.
		if (pool == null) {
			Result result=new Result();
			result.result_code = 100001;
			result.result_desc = Error_desc.getErrorDescByCode(result.result_code);
			StringBuffer serviceInfo= new StringBuffer();
		    serviceInfo.append("ERROR CODE=100001,no find ");
		    serviceInfo.append(" pool[");
		    serviceInfo.append(sPoolName);
		    serviceInfo.append("]'s call handle");
			mLogger.error(serviceInfo.toString());
			result.result_detail = Error_desc.getErrorDetailByCode(result.result_code);
			if (hook != null)
				doHook(hook, sServiceName, head, body, result, dtBegin); //处理服务调用事件
			return result;
		}
	    if (mLogger.isDebugLevel()){
	    	StringBuffer serviceInfo = new StringBuffer();
	    	serviceInfo.append("getted service named[");
	    	serviceInfo.append(sServiceName);
	    	serviceInfo.append("] 's pool");
	    	mLogger.debug(serviceInfo.toString());
	    }
		//服务调用池检查是否此服务存在句柄，只有存在句柄的池才包含此服务所对应的有效服务!
		IService callService = pool.do_getService(); 
		// A pool without an available handle cannot run the service, so the call fails with 100002
		// before anything is executed.
		if (callService == null) {
			ret = new Result();
			ret.result_code = 100002;
			ret.result_desc = Error_desc.getErrorDescByCode(ret.result_code);
			StringBuffer serviceInfo = new StringBuffer();
			serviceInfo.append("ERROR CODE=100002,no find service[");
			serviceInfo.append(sServiceName);
			serviceInfo.append("] 's call handle");
			mLogger.error(serviceInfo.toString());	
			ret.result_detail = "ServiceAgent.call():无法获取一个有效服务[" + sServiceName + "]";
			if (hook != null)
				doHook(hook, sServiceName, head, body, ret, dtBegin); //处理服务调用事件
			return ret;
		}

		try {
			//保存业务调用日志记录
			BusinessLogObj log=null;
			// A business log is recorded only when bLog is set and the first head element is a
			// BusinessLogObj.
			if(head!=null&&head.bLog&&head.getHead()!=null&&head.getHead().length>=1){
				Object temp=head.getHead()[0];
				if(temp!=null&&BusinessLogObj.class.isInstance(temp))
					log=(BusinessLogObj)temp;
			}
			// The body is replaced by the result of parseBody, and this replaced body is also what
			// the hook later receives.
			body = AgentProcessObject.parseBody(head, callService, body); //执行远程调用参数的二进制处理
			//操作集调用
			ret = callService.call(sServiceName, head, body);
			if(log!=null&&ret!=null){
				log.dtEND_TIME=new java.util.Date();
				// A missing start time is set to the end time, giving a zero duration rather than
				// a null.
				if(log.dtSTART_TIME==null) log.dtSTART_TIME=log.dtEND_TIME;
				
				// Success is defined strictly as result_code 0; any other code marks the log as
				// failed.
				if(ret.result_code==0)
					log.bDEAL_STS=true;
				else
					log.bDEAL_STS=false;
				//保存日志
				//重新诊断线程状态。
				if(!wLog.getSts())
					wLog=WriteBusinessLog.create();
				wLog.addLog(log);
			}
		} catch (Exception ex) {
			// A call that threw gives code -1 with the exception, which the hook and caller then receive.
			mLogger.error(this.getClass().getName() + " Error:",ex);
			ret=new Result();
			ret.result_code=-1;
			ret.result_desc="call service named[" + sServiceName + "] fail:" + ex.toString();
			ret.result_detail=ret.result_desc;
		}
		// The service goes back to its pool on both the normal and the exception path, because the
		// catch above does not return.
		pool.do_closeService(callService);
		if (hook != null)
			doHook(hook, sServiceName, head, body, ret, dtBegin); //处理服务调用事件
		/**日志信息话*/
		if (mLogger.isDebugLevel()){
			StringBuffer serviceInfo = new StringBuffer();
			serviceInfo.append("end to call service named[");
			serviceInfo.append(sServiceName);
			serviceInfo.append("]");
			mLogger.debug(serviceInfo.toString());
		}
		return ret;
	}

	
	/**
	 * Command-line entry. args[0] is the service name. An optional args[1] is split on "|" into
	 * the body parameters, e.g. "a|b" gives {"a","b"}.
	 */
	public static void main(String[] args) {
		if(args==null||args.length==0){
			System.out.println("参数不得为空!");
			System.exit(-1);
		}
		try{
			String serviceName=args[0];
			String[] aInputParams=null;
			if(args.length>=2&&args[1]!=null)
				aInputParams=ExtString.split(args[1],"|","");
			
			ServiceAgent agent=ServiceAgent.create();
			Body body=new Body();
			body.setBody(aInputParams);
			Head head=new Head();
			Result result=agent.call(serviceName, head, body);
			if(result.result_code==0){
				StringBuffer sRetMsg=new StringBuffer("call service named[");
				sRetMsg.append(serviceName).append("] success"); 
				System.out.println(sRetMsg.toString());
			}else{
				StringBuffer sRetMsg=new StringBuffer("call service named[");
				sRetMsg.append(serviceName).append("] fail:").append(result.result_detail); 
				System.out.println(sRetMsg.toString());
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		// Exits with 0 whether the call succeeded or failed; only a missing service name exits
		// with -1.
		System.exit(0);
	}
}
