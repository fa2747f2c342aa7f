/*
 * Pool whose factory hook creates each pooled service as an HttpCallService bound to the pool
 * through doCreate.
 */
package base.pool.servicepool_imp;

import base.pool.IPool;
import base.pool.imp.Pool;
import base.pool.imp.ServiceObject;
import base.util.IService;

/**
 * HTTP协议方式访问对象
 *
 */
public class HttpPool extends Pool {

	protected IService doCreateService(IPool pool)
	{
		ServiceObject serviceObj = new HttpCallService();
    		return serviceObj.doCreate(pool);
	}
  
}
