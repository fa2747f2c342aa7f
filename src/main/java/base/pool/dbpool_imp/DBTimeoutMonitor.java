/*
 * Runs one daemon thread that tracks running statements by connection with a remaining-time
 * countdown. Every 40 ms it subtracts the tick from each entry, and an entry that reaches zero is
 * removed and its statement cancelled. Callers register with addMonitor before executing and
 * unregister with removeMonitor afterwards.
 */
package base.pool.dbpool_imp;

import base.logger.SimpleLogger;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Hashtable;

/**
 * 类描述: 登记数据库执行中的连接、语句及其超时设置的监控线程
 */
public class DBTimeoutMonitor extends Thread{
    private volatile boolean bRun=true;
    private int unit_time=40;//单元执行时间
    
    private static DBTimeoutMonitor instance=null;
    
    //最大超时时间24*60*60*1000
    public static int MAX_TIME_OUT=24*60*60*1000;//单元：毫秒
    /**
     * Key is the connection, value {connection, statement, remaining ms, sql, original timeout};
     * registering the same connection again replaces its entry.
     */
    private Hashtable monitorTab=null;
    
    protected  static SimpleLogger mLogger=SimpleLogger.getInitLogger(DBTimeoutMonitor.class);

    
    private DBTimeoutMonitor(){
    	monitorTab=new Hashtable();
        setName("DB TimeOut Monitor Thread");   	
        setDaemon(true);
    }
    
    /**
     * Synchronized so only one thread is started; after stopMonitor clears instance, the next call
     * starts a new thread.
     */
    public synchronized static DBTimeoutMonitor create(){
    	if(instance==null){
    		instance=new DBTimeoutMonitor();
            instance.start();
    	}
    	return instance;
    }
    
    public Hashtable getMonitor(){
    	return monitorTab;
    }
    
    public void addMonitor(Connection con,Statement st,String sql,int time_out){
    	try{
    	 if(bRun==false || con==null)return;
    	 // A non-positive timeout means 24 hours. Example: 100 ms drops to 60, 20, then -20, so
    	 // the statement is cancelled on the third tick, about 120 ms in.
    	 if(time_out<=0)time_out=MAX_TIME_OUT;
    	 Object[] aTemp={con,st,new Integer(time_out),sql,new Integer(time_out)};	
         monitorTab.put(con,aTemp);   	 	
    	}catch(Exception ex){}
    }
    
    public void removeMonitor(Connection con)
    {
    	try{
    	 if(bRun==false || con==null)return;
         monitorTab.remove(con);   	 	
    	}catch(Exception ex){}    	
    }
    
    /**
     * The loop ends after its current sleep, and add and remove become no-ops.
     */
    public void stopMonitor(){
    	bRun=false;
    	monitorTab.clear();
    	instance=null;
    }
    //重写Thread.run()
    public void run(){
        mLogger.warn("{=========monitor db execute timeout thread start=========}");
        while(bRun){
           try{
               Thread.sleep(unit_time);
           }catch(Exception ex){}
           //每个时间单元扣减剩余时间,超时则取消语句并移除登记项
           Object[] aEntry=monitorTab.values().toArray();
           for(int i=0;i<aEntry.length;i++){
               Object[] aTemp=(Object[])aEntry[i];
               try{
                   int iLeft=((Integer)aTemp[2]).intValue()-unit_time;
                   aTemp[2]=new Integer(iLeft);
                   // Two-argument remove succeeds only if the connection still maps to this same
                   // entry, so a stale snapshot cannot cancel a newer registration on that
                   // connection.
                   if(iLeft<=0 && monitorTab.remove(aTemp[0],aTemp)){
                       mLogger.warn("cancel sql executed over "+aTemp[4]+"ms:"+aTemp[3]);
                       ((Statement)aTemp[1]).cancel();
                   }
               }catch(Exception ex){}
           }
        }
    }
}
