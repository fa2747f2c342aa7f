/*
 * Pool that creates its service through one AgentService instance, reused while it stays running.
 */
package base.pool.agent;

import base.pool.IPool;
import base.pool.imp.Pool;
import base.pool.imp.ServiceObject;
import base.util.IService;

public class AgentServicePool extends Pool{
	ServiceObject serviceObj=new AgentService();
	protected IService doCreateService(IPool pool){
		return serviceObj.doCreate(pool);
	}
}
