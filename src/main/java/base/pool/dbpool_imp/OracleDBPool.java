/*
 * Pool subclass whose services are OracleDBConnect objects, each initialized through doCreate with
 * the requesting pool.
 */
package base.pool.dbpool_imp;

import base.pool.IPool;
import base.pool.imp.Pool;
import base.pool.imp.ServiceObject;
import base.util.IService;

public class OracleDBPool extends Pool {
    
   protected IService doCreateService(IPool pool){
           //创建数据库服务对象
   		ServiceObject serviceObj=new OracleDBConnect();
           //并初始化创建的数据库连接服务对象
   		return serviceObj.doCreate(pool);
   }

}
