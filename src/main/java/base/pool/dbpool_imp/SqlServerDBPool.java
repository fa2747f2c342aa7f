/*
 * Pool subclass whose services are SqlServerDBConnect objects, initialized through doCreate with
 * the requesting pool.
 */
package base.pool.dbpool_imp;

import base.pool.IPool;
import base.pool.imp.Pool;
import base.pool.imp.ServiceObject;
import base.util.IService;

public class SqlServerDBPool extends Pool {
    
   protected IService doCreateService(IPool pool){
   		ServiceObject serviceObj=new SqlServerDBConnect();
   		return serviceObj.doCreate(pool);
   }
}
