/*
 * Pooled service that binds itself to its pool on creation, loads the pool's attached
 * ProtocolConvert class by name, and records connection loss and recovery as status 2 and 0.
 */
package base.pool.extern_pool;

import base.pool.IPool;
import base.pool.imp.ServiceObject;
import base.util.IService;

public abstract class ExternService extends ServiceObject {

	protected ProtocolConvert convert=null;

	public IService doCreate(IPool pool) {
		setPool(pool);
		ClassLoader cl =this.getClass().getClassLoader();
        try {
			convert=(ProtocolConvert)Class.forName(pool.getAttachClassName(), true, cl).newInstance();	
		} catch (Exception ex){
			try {
				// Retries with the thread context loader; if that also fails, convert stays null
				// and the error is only logged.
				cl = Thread.currentThread().getContextClassLoader();
				convert=(ProtocolConvert)Class.forName(pool.getAttachClassName(), true, cl).newInstance();	
			}catch (Exception ex1){
				mLogger.error(this.getClass().getName()+" Error:",ex1);
            };        	
		}
		return this;
	}
	
	public void notifyConnectFail() {
		setStatus(2);
	}
	
   public String[] getServiceNames(){
	   return null;
   }
	
	public void notifyConnectRestore() {
		setStatus(0);
		if (!pool.getPoolSts()) pool.unlockPool(); //解开默认锁定的连接池
	}
}
