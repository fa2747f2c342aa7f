package base.pool.servicepool_imp;

import base.pool.IConfig;
import base.pool.IPoolMgr;
import base.pool.imp.PoolMgr;

/**
 * Pool manager whose configuration comes from service_pool.xml through ServiceConfig.
 */
public class ServiceCallPoolMgr
    extends PoolMgr {
  protected static IPoolMgr instance = null;

  /**
   * give the config map
   *
   * @return IConfig
   */
  protected IConfig initConfig() {
    return new ServiceConfig();
  }

  /**
   * get an pool instance
   *
   * @return IPoolMgr
   */
  public static synchronized IPoolMgr create() {
    if (instance == null) {
      instance = new ServiceCallPoolMgr();
    }
    return instance;
  }

}
