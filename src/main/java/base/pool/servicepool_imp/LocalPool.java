/*
 * Pool whose factory hook creates each pooled service as a LocalService initialised through
 * doCreate with the pool.
 */
package base.pool.servicepool_imp;

import base.pool.IPool;
import base.pool.imp.Pool;
import base.pool.imp.ServiceObject;
import base.util.IService;

/**
 * 本地对象访问方式
 */
public class LocalPool extends Pool {

	protected IService doCreateService(IPool pool)
	{
		ServiceObject serviceObj = new LocalService();
    		return serviceObj.doCreate(pool);
	}
  
}
