/*
 * Runs one background thread that drains a shared Hashtable queue filled by the synchronized
 * addLog and addTask. BusinessLogObj entries are written through BusinessLog. Object[]{name, head,
 * body} entries are executed synchronously via ServiceAgent.call. The thread waits up to ten
 * seconds when the queue is empty, and each add wakes it early. stopWriteLog clears the run flag
 * and drops the singleton, so callers check getSts() and call create() to obtain a running
 * replacement.
 */
package base.service_agent;

import base.business_public.BusinessLog;
import base.business_public.BusinessLogObj;
import base.logger.SimpleLogger;
import base.util.Body;
import base.util.Head;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * <p>
 * Title:实现存储业务处理日志
 * </p>
 * <p>
 * Description:为避免日志存储时间过度耗费，采用后台线程异步处理
 * </p>
 *  
 */
public class WriteBusinessLog extends Thread {
	/**存放待处理来源*/
	private Hashtable logTab = new Hashtable();
	/**线程运行状态*/
	private boolean bRun = true;
	/**单实例*/
	private static WriteBusinessLog instance = null;
	/**日志记录*/
	protected static SimpleLogger mLogger = SimpleLogger.getInitLogger(WriteBusinessLog.class);
	/**对象Key*/
	private int iKey = 0;
	/**
	 * 构造函数
	 */
	private WriteBusinessLog() {
	}
	/**单实例创建 */
	public static synchronized WriteBusinessLog create() {
		// Each new instance starts its thread immediately, so create() always returns a started
		// thread.
		if (instance == null) {
			instance = new WriteBusinessLog();
			//启动后台线程
			instance.start();
		}
		return instance;
	}

	/**
	 * 停止写日志
	 *  
	 */
	public static void stopWriteLog() {
		if (instance != null) {
			// Clearing bRun before adding the dummy entry means the woken loop exits without
			// writing that entry.
			instance.bRun = false;
			//为执行waitFor()函数的notify处理一下
			instance.addLog(new BusinessLogObj());
			// Dropping the reference lets the next create() build and start a new thread.
			instance = null;
		}
	}
	/**
	 * 线程状态
	 * @return 线程是否在运行
	 */
	public boolean getSts() {
		return bRun;
	}

	/**
	 * 添加日志记录，执行线程notify，加快执行速度
	 * 
	 * @param log
	 */
	public synchronized void addLog(BusinessLogObj log) {
		if (log == null)
			return;
		// Keys cycle 1, 2, … 102399, 0, 1, so each pending entry gets a distinct Integer key.
		iKey = (iKey + 1) % 102400;
		logTab.put(new Integer(iKey), log);
		//notify sleep thread 加快执行速度
		notify();
	}
	
	/**
	 * 添加待处理任务，执行线程notify，加快执行速度
	 * @param serviceName
	 * @param head
	 * @param body
	 * @return 是否已加入队列
	 */
	public synchronized boolean addTask(String serviceName,Head head,Body body) {
		if (serviceName == null)
			return false;
		try{
			iKey = (iKey + 1) % 102400;
			Object[] aData={serviceName,head,body};
			logTab.put(new Integer(iKey), aData);
			//notify sleep thread 加快执行速度
			notify();
			return true;
		}catch(Exception e){
			return false;
		}
	}
	/**
	 * 等待处理
	 *  
	 */
	private synchronized void waitFor() {
		try {
			//线程取消进入等待状态;队列中已有任务时不等待
			if (bRun && logTab.isEmpty())
				wait(10 * 1000);
		} catch (Exception ex) {
		}
	}

	/**
	 * 执行后台线程
	 */
	public void run() {
		try {
			//用于参数设置
			setName("TaskBackRun Thread");
			mLogger.info("后台任务线程启动...");
			while (bRun) {
				//线程选择进入等待队列，由外部多线程notify唤醒处理队列里的存储日志内容
				waitFor();
				try {
					// After stopWriteLog, entries still queued are left unprocessed because this
					// check fails.
					if (bRun && logTab.size() > 0) {
						Enumeration list = logTab.keys();
						while (list.hasMoreElements()) {
							Integer oKey = (Integer) list.nextElement();
							Object obj = logTab.get(oKey);
							if(BusinessLogObj.class.isInstance(obj)){	
								BusinessLogObj log = (BusinessLogObj) obj;
								mLogger.info("写业务日志中....." + "[呼入流水=" + log.sCALL_SEQ + ";服务号码:" + log.sACCOUNT_NBR + "]");
								//开始写日志
								try{
									BusinessLog.writeBusinessLog(log);
								}catch(Exception ex){
									mLogger.warn("写业务日志失败!", ex);
								}
							}else if(Object[].class.isInstance(obj)){
								//在此执行异步调用外围服务
								try{
									Object[] aData = (Object[]) obj;
									String serviceName=(String)aData[0];
									Head head=(Head)aData[1];
									//reset bAsy flag
									head.bAsy=false;
									Body body=(Body)aData[2];
									mLogger.info("异步执行服务[" + serviceName + "]....");
									ServiceAgent.create().call(serviceName,head,body);
								}catch(Exception ex){
									mLogger.warn("异步执行服务失败!", ex);
								}
							}
							// Each entry is removed whether or not its write or call succeeded, so
							// failures are logged but never retried.
							logTab.remove(oKey);
						}
					}
				} catch (Exception ex) {
					mLogger.warn("后台任务线程执行失败!", ex);
				}
			}
			mLogger.info("后台任务线程关闭...");
		} catch (Exception ex) {
		}
	}

}
