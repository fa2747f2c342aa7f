/*
 * Singleton background thread that attaches or detaches monitoring hooks on pools and services.
 * About every 350 ms it walks every pool of every pool manager and fires the hook of each pool
 * whose size is above zero. Per-name hooks are reached through PoolMgrTable and LocalMap lookups.
 * Global hooks are written straight into the static fields Pool.gloabHook and
 * BaseService.gloabHook, so they apply process-wide. The instance comes only from create(), which
 * also starts the thread on its first call.
 */
package base.monitor;

import base.name_map.LocalMap;
import base.pool.IPool;
import base.pool.IPoolMgr;
import base.pool.PoolMgrTable;
import base.pool.imp.Pool;
import base.service.BaseService;

public class MonitorManager extends Thread {

  private static MonitorManager instance = null;
  private boolean bRun = true;

  private MonitorManager() {
  }

  public static synchronized MonitorManager create() {
    if (instance == null) {
      instance = new MonitorManager();
      instance.start();
    }
    return instance;
  }

  public void addPoolEvent(String sPoolName, PoolEvent event) {
    // Any exception from the lookup or from the hook call is swallowed, so the caller gets no sign
    // that the name was not found.
    try {
      PoolMgrTable.getPoolByName(sPoolName).addPoolHook(event);
    }
    catch (Exception ex) {
    }
  }

  public void removePoolEvent(String sPoolName) {
    try {
      PoolMgrTable.getPoolByName(sPoolName).removePoolHook();
    }
    catch (Exception ex) {
    }
  }

  public void addGloabPoolEvent(PoolEvent event) {
    Pool.gloabHook = event;
  }

  public void removeGloabPoolEvent() {
    Pool.gloabHook = null;
  }

  public void addServiceEvent(String sServiceName, ServiceEvent event) {
    try {
      LocalMap.create().mapToService(sServiceName).addHook(event);
    }
    catch (Exception ex) {
    }
  }

  public void removeServiceEvent(String sServiceName) {
    try {
      LocalMap.create().mapToService(sServiceName).removeHook();
    }
    catch (Exception ex) {
    }
  }

  public void addGloabServiceEvent(ServiceEvent event) {
    BaseService.gloabHook = event;
  }

  public void removeGloabServiceEvent() {
    BaseService.gloabHook = null;
  }

  public void run() {
    try {
      while (bRun) {
        IPoolMgr[] aPoolMgr = PoolMgrTable.list();
        for (int i = 0; i < aPoolMgr.length; i++) {
          IPoolMgr poolMgr = aPoolMgr[i];
          IPool[] aPool = poolMgr.list();
          for (int j = 0; j < aPool.length; j++) {
            IPool pool = aPool[j];
            // Null slots and pools of size zero are skipped.
            if (pool != null && pool.getPoolSize() > 0) {
              pool.runPoolHook();
            }
          }
        }
        Thread.sleep(350);
      }
    }
    catch (Exception ex) {
    }
    // Clearing instance once the loop ends, including after an exception such as an interrupt
    // during sleep, lets the next create() build and start a fresh monitor thread.
    instance = null;
  }

}
