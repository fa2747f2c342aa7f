/*
 * Supplies the pool with its services: each creation builds a new AgentClient and connects it
 * using this pool.
 */
package base.pool.agent;

import base.pool.IPool;
import base.pool.imp.Pool;
import base.pool.imp.ServiceObject;
import base.util.IService;

public class AgentClientPool extends Pool {
	protected IService doCreateService(IPool pool) {
		ServiceObject serviceObj = new AgentClient();
		return serviceObj.doCreate(pool);
	}
}
