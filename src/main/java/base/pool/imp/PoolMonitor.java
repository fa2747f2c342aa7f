/*
 * Runs a daemon thread that wakes every iScanTime milliseconds, or sooner when notified, and
 * checks one pool. It tests the pool through a single probe object picked when the thread starts.
 * If the test fails, it sends an outside warning, tells the probe, and locks every service in the
 * pool. If the test passes while the pool status reads false, it sends a restore notice to each
 * pooled object. Otherwise it looks for calls that have run longer than the pool's call timeout,
 * and for a pool that is fully busy. addMonitor and stopMonitor wake the thread through notify on
 * this same object.
 */
package base.pool.imp;

import base.logger.SimpleLogger;
import base.name_map.LocalMap;
import base.pool.IMonitedObj;
import base.pool.IPoolMonitor;
import base.service_agent.ServiceAgent;
import base.util.Body;
import base.util.DateTime;
import base.util.Head;

import java.util.Date;
import java.util.Enumeration;

/**
 * 此类描述对连接池的维护功能 </br>
 */
public class PoolMonitor extends Thread implements IPoolMonitor {

    /**
     * Loop flag read by run and by both scan loops in monitorPool; once it is false, each of them
     * returns at its next check.
     */
    private boolean bMonitor = true;

    /**
     * Wait time in milliseconds, 60 seconds by default; run reads it again before every wait, so a
     * change takes effect on the next cycle.
     */
    private int iScanTime = 60 * 1000;

    private String sMonitorName = "";

    private Pool pool = null;

    /**
     * Probe object whose testService result stands for the whole pool; it stays null if the pool
     * was empty when run began, and then the connectivity check is skipped.
     */
    private IMonitedObj serviceObj;

    protected static SimpleLogger mLogger = SimpleLogger
            .getInitLogger("PoolMonitor.class");

    /**
     * The thread starts inside the constructor, so sMonitorName and pool must be assigned before
     * start(); being a daemon, it does not keep the JVM alive, and any exception from start is
     * swallowed.
     */
    public PoolMonitor(String sMonitorName, Pool pool) {
        try {
            this.sMonitorName = sMonitorName;
            this.pool = pool;
            setDaemon(true);
            start();
        } catch (Exception ex) {

        }
    }

    /**
     * 不做任何处理
     *
     * @param monitorObj -
     *            监视对象
     */
    public void putMonitor(IMonitedObj monitorObj) {

    }

    /**
     * 把监视对象放到监视线程中去
     *
     * @param monitorObj -
     *            监视对象
     */
    public void addMonitor(IMonitedObj monitorObj) {
        // 激活监视线程
        activeMonitor();
    }

    /**
     * 装入每几秒检查一次
     *
     * @param iSeconds -
     *            秒数
     */
    public void setScanTime(int iSeconds) {
        // Converts seconds to milliseconds, e.g. 30 becomes 30000; 0 makes wait(0) block until
        // notified, and a negative result makes wait throw, which monitorWait logs.
        this.iScanTime = iSeconds * 1000;
    }

    /**
     * 等待
     *
     * @param lTime -
     *            毫秒数
     */
    private synchronized void monitorWait(long lTime) {
        // The wait runs while holding this object's lock, which lets activeMonitor's notify end it
        // early; checking bMonitor under the same lock skips the wait when a stop has already been
        // requested.
        try {
            // 开始监视，那么就进入等待
            if (bMonitor)
                wait(lTime);
        } catch (Exception ex) {
            mLogger.error(sMonitorName + ":PoolMonitor.monitorWait() Error:"
                    + ex.toString());
        }
    }

    /**
     * 向外报警
     *
     * @param message -
     *            消息(字符串)
     */
    private void warnToExtern(String message) {
        // The warning goes out only if this service name is registered in LocalMap; it is sent
        // asynchronously, and the body carries the message and the pool's class name.
        String serviceName = "PoolWarnmonitor";

        if (LocalMap.create().isExsist(serviceName)) {
            ServiceAgent serviceAgent = ServiceAgent.create();
            Head head = new Head();
            Body body = new Body();
            body.setBody(new String[] { message, pool.getClass().getName() });
            head.bAsy = true;
            serviceAgent.call(serviceName, head, body);
        }
    }

    /**
     * 激活监视线程
     */
    private synchronized void activeMonitor() {
        // notify wakes the monitor thread only while it is inside monitorWait; if it is busy in
        // monitorPool, the notify is lost and the next wait runs its full interval.
        try {
            mLogger.info("want to active monitor thread,monitor thread alive=["
                    + isAlive() + "]");
            notify();
            mLogger.info("success actived monitor thread,monitor thread alive=["
                    + isAlive() + "]");
        } catch (Exception ex) {
            mLogger.error(sMonitorName + ":PoolMonitor.activeMonitor() Error:"
                    + ex.toString());
        }
    }

    /**
     * 停止维护
     */
    public void stopMonitor() {
        // The flag is cleared before the wake-up so that the woken thread sees false and breaks
        // out; the 1 ms interval keeps any remaining wait short.
        bMonitor = false;
        iScanTime = 1;
        activeMonitor();

        try {
            // Pauses only briefly to give the thread a chance to exit; it does not join the
            // thread, so the thread may still be running on return.
            Thread.sleep(iScanTime);
        } catch (Exception ex) {

        }
    }

    /**
     * 监视环境
     */
    private void monitorPool() {
        // With no pool, or with an empty one, there is nothing to check this cycle.
        if (pool == null)
            return;

        if (pool.getPoolSize() == 0) {
            // 池中没有服务对象
            return;
        }

        mLogger
                .info("MonitorThread  (" + Thread.currentThread() + ") "
                        + sMonitorName + " monitor pool ["
                        + pool.getPoolName() + "]");

        try {
            // 对网络连接方式的监视，测试网络是否可以连接
            try {
                // Only the single probe is tested, not every pooled object.
                if (serviceObj != null) {
                    if (serviceObj.testService() == false) {
                        // 如果本服务对象已经连接失败
                        mLogger.warn("monitor pool [" + pool.getPoolName()
                                + "] is invalid");
                        warnToExtern("\u8fde\u63a5\u6c60["
                                + pool.getPoolName()
                                + "]\u4e2d\u6709\u4e00\u4e2a\u8fde\u63a5\u5931\u6548\u4e86,\u8be5\u8fde\u63a5\u6c60\u914d\u7f6e\u5730\u5740\u4e3a["
                                + pool.getAddr() + "]");
                        // 通知连接断开
                        serviceObj.notifyConnectFail();
                        // 通知所有服务连接失败
                        pool.lockAllService();
                        // Returning here skips the busy-time scan for this cycle; the pool stays
                        // locked until a later test passes.
                        return;
                    } else {
                        // 如果本服务对象已经成功
                        // 验证池子是否已经锁定了
                        if (pool.getPoolSts() == false) {
                            // A status of false is treated as locked, so the passing probe
                            // triggers an attempt to restore each object.
                            mLogger.warn("monitor pool ["
                                    + pool.getPoolName()
                                    + "] is valid and try to restore...");
                            // 从新连接服务
                            try {
                                // 把池中的对象拷贝一下，这样在操作此监控线程的
                                // 时候，池中的操作还能正常
                                Object[] aService = pool.poolTab.toArray();

                                // The loop walks a toArray snapshot so that the pool can change
                                // during the restore; each step checks bMonitor so that
                                // stopMonitor can cut it short.
                                for (int i = 0; i < aService.length; i++) {
                                    // 如果退出监视则返回
                                    if (bMonitor == false)
                                        return;

                                    // Each element must be a ServiceObject; a ClassCastException
                                    // lands in the restore catch block below, which ends the
                                    // cycle.
                                    ServiceObject atom = (ServiceObject) aService[i];
                                    // 对这个对象发出重启消息
                                    atom.notifyConnectRestore();

                                    // 判断所有服务是否可用
                                    if (pool.getPoolSts() == false) {
                                        // 有一个服务不可用，就结束检测
                                        // 通知所有服务连接失败
                                        pool.lockAllService();
                                        // The pool status is read again after each restore notice;
                                        // if it is still false, every service is locked again and
                                        // the rest are skipped.
                                        mLogger.warn("monitor pool ["
                                                + pool.getPoolName()
                                                + "] is valid and fail to restore");
                                        return;
                                    }
                                }
                                // Every object got its notice and the status held; returning skips
                                // the busy scan until the next cycle.
                                mLogger.warn("monitor pool ["
                                        + pool.getPoolName()
                                        + "] is valid and success to restore");
                                // 所有服务都正常，开始使用
                                return;
                            } catch (Exception excep) {
                                mLogger.warn("monitor pool [" + pool.getPoolName()
                                        + "] fail to restore", excep);
                                return;
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // 检测出错时本次不再检查忙状态
                mLogger.warn("monitor pool [" + pool.getPoolName()
                        + "] test fail", ex);
                // Any error from the probe test also skips the busy scan for this cycle.
                return;
            }

            // 对所有工作状态的服务对象，比较他们的执行时间，如果超过限定值，报警
            Enumeration list = pool.activeObjMonitor.elements();
            // now is captured once, so every entry is measured against the same moment.
            Date now = new Date();
            int max_wait = 0;
            int iBusyNum = 0;
            int iPoolSize = pool.getPoolSize();

            // Every entry in activeObjMonitor is counted as busy; each is an Object[] holding its
            // start Date at index 1.
            while (list.hasMoreElements()) {
                // 如果退出监视则返回
                if (bMonitor == false)
                    return;

                iBusyNum++;
                Object[] aTemp = (Object[]) list.nextElement();

                Date startTime = (Date) aTemp[1];

                // The elapsed time from DateTime.diffDate is compared directly with
                // getCallTimeout.
                long time_rang = DateTime.diffDate(now, startTime, 4);

                if (time_rang > pool.getCallTimeout()) {
                    // The method returns right after the first overdue entry, so max_wait never
                    // goes past 1, at most one timeout warning is sent per cycle, and the
                    // full-busy check is skipped.
                    max_wait++;
                    // 一个请求过长时
                    mLogger.warn("pool [" + pool.getPoolName()
                            + "] one request exceed excute time limit!");
                    warnToExtern("\u8fde\u63a5\u6c60[" + pool.getPoolName()
                            + "]\u4e2d\u6709\u4e00\u4e2a\u8bf7\u6c42\u6267\u884c\u65f6\u95f4\u8d85\u8fc7\u5b9a\u4e49\u7684\u65f6\u9650["
                            + pool.getCallTimeout() + "]");
                    return;
                }
            }

            // Uses the size read before the scan; e.g. a pool of 5 with 5 active entries and none
            // overdue raises the full-busy warning.
            if (iBusyNum == iPoolSize) {
                mLogger
                        .warn("pool [" + pool.getPoolName() + "] is full busy !");
                warnToExtern("\u8fde\u63a5\u6c60[" + pool.getPoolName() + "]\u5904\u4e8e\u5168\u5fd9\u72b6\u6001");
                // 报警为忙
            }
        } catch (Exception ex) {

        }
    }


    /**
     * 运行
     */
    public void run() {
        try {
            // The probe is fixed once, at thread start; objects added to poolTab later never
            // become the probe.
            if((pool!=null) && (pool.poolTab.size()>0)){
                serviceObj = (IMonitedObj) pool.poolTab.elementAt(0);
            }

            mLogger.info("MonitorThread  (" + Thread.currentThread() + ") "
                    + sMonitorName + " start to run...");
            this.setName("PoolMonitor Thread:" + sMonitorName);

            // Each cycle waits, then checks the flag again before scanning, so a stop that arrives
            // during the wait prevents a final scan.
            while (bMonitor) {
                // 等待指定时间
                monitorWait(iScanTime);
                // 如果退出监视则返回
                if (bMonitor == false)
                    break;
                // 监视池
                monitorPool();
            }
        } catch (Exception ex) {
            // monitorPool catches its own exceptions, so an error here comes from setup or from
            // the wait loop and ends the thread.
            mLogger.error(this.getClass().getName() + " Error:", ex);
        }

        mLogger.info("MonitorThread  (" + Thread.currentThread() + ") "
                + sMonitorName + " run over");
    }
}
