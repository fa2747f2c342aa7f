/*
 * Pool whose factory hook creates each pooled service as an EjbCallService bound to the pool
 * through doCreate.
 */
package base.pool.servicepool_imp;

import base.pool.IPool;
import base.pool.imp.Pool;
import base.pool.imp.ServiceObject;
import base.util.IService;

/**
 * EJB常规访问池对象
 */
public class EjbPool extends Pool
{
	protected IService doCreateService(IPool pool) 
	{
		ServiceObject serviceObj = new EjbCallService();
		return serviceObj.doCreate(pool);
	}
}
