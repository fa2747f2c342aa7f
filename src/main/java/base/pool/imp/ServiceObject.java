/*
 * Base class for pooled service objects. call rejects an object that has no pool or whose status
 * is above 1. It then registers the service name with the pool, stores the name, head and body
 * with a fresh Result, and hands off to the subclass's doCall, which fills result. A false return
 * or an exception from doCall goes through onErrordo, which tests the connection, fills in an
 * error result if none exists, and moves status 1 to 2 while handing the object to the pool's
 * monitoring. setStatus(0) clears the per-call fields.
 */
package base.pool.imp;

import base.logger.SimpleLogger;
import base.pool.Error_desc;
import base.pool.IMonitedObj;
import base.pool.IPool;
import base.util.Body;
import base.util.Head;
import base.util.IHook;
import base.util.IService;
import base.util.Result;

import java.util.Date;

/**
 * <p/>
 * 基础服务对象实现 <br>
 */
public abstract class ServiceObject implements IService, IMonitedObj {

    protected static SimpleLogger mLogger = SimpleLogger
            .getInitLogger(ServiceObject.class);

    /**
     * 表示对象的状态，如果对象处于未分配的无用状态，它将再次被分配
     */
    private int status = 0;

    /**
     * 自己所属于的连接池 如果此连接池为null，那么表示此服务对象没有被任何连接池分配
     */
    protected IPool pool = null;

    /**
     * 本实例创建的日期
     */
    private Date dtCreate = new Date();

    // 本次服务调用的结果
    protected Result result = null;

    // 本次服务调用的内容
    protected Body body = null;

    // 本次服务调用的头
    protected Head head = null;

    // 本次服务调用的服务名称
    protected String sServiceName = null;

    /**
     * 最后一次调用是否成功
     */
    private boolean bCall = true;

    /**
     * 服务创建类
     */
    protected ServiceObject() {

    }

    /**
     * 错误处理
     */
    protected final void onErrordo() {
        // An existing result counts as an error only if it is non-null with a nonzero result_code;
        // code 0 is treated as no error recorded yet.
        boolean bHaveResult = true;

        if (result == null)
            bHaveResult = false;
        else if (result.result_code == 0)
            bHaveResult = false;

        try {
            // The live connection test decides between the broken-connection error (103012) and
            // the generic error (103011).
            if (testService() == false) {
                // 如果服务对象实际连接失败，且原先没有标志过失效
                // 它就表示发生了网络中断，需要重新分配新的服务对象
                // 通知自己连接失败
                if (getStatus() == 1) {
                    // Only the move from 1 to 2 registers the object for monitoring, so an object
                    // already above 1 is not added again.
                    setStatus(2);
                    // 加入本服务对象到监视器
                    if (pool != null) {
                        pool.addToMonitor(this);
                    }

                }

                // 如果还没有错误结果
                if (bHaveResult == false) {
                    // An existing nonzero error result is kept; otherwise 103012 is built with a
                    // detail naming the pool, which is non-null whenever call gets this far.
                    result = new Result();
                    result.result_code = 103012;
                    result.result_desc = Error_desc
                            .getErrorDescByCode(result.result_code);
                    result.result_detail = "\u670d\u52a1\u5bf9\u8c61(\u5c5e\u4e8e\u8fde\u63a5\u6c60[" + pool.getPoolName()
                            + "])\u5931\u6548";
                }
            } else {
                // 连接正常，但还没有错误结果
                if (bHaveResult == false) {
                    // The connection works, but nothing recorded an error, so the generic code
                    // 103011 is filled in.
                    result = new Result();
                    result.result_code = 103011;
                    result.result_desc = Error_desc
                            .getErrorDescByCode(result.result_code);
                    result.result_detail = Error_desc
                            .getErrorDetailByCode(result.result_code);
                }
            }
        } catch (Exception ex) {
            // Any exception here, including one from testService, replaces even an existing error
            // with 103011 and the exception text.
            mLogger.error(this.getClass().getName() + " Error:", ex);
            result = new Result();
            result.result_code = 103011;
            result.result_desc = Error_desc
                    .getErrorDescByCode(result.result_code);
            result.result_detail = ex.toString();
        }
    }

    /**
     * 服务调用方法，做基础判断后调用下属的实现
     */
    public final Result call(String sServiceName, Head head, Body body) {
        try {
            if (mLogger.isDebugLevel()) {
                mLogger
                        .debug("start to call service named[" + sServiceName
                                + "]");
            }

            // 没有所属的池，直接返回错误结果
            if (pool == null) {
                // A new Result is returned and the result field is left untouched, because this
                // object is not yet tied to a pool.
                Result tmpResult = new Result();
                tmpResult.result_code = 103010;
                tmpResult.result_desc = "\u672c\u670d\u52a1\u5bf9\u8c61\u6ca1\u6709\u5f52\u5c5e\u5230\u5bf9\u8c61\u6c60\u4e2d";
                tmpResult.result_detail = "\u672c\u670d\u52a1\u5bf9\u8c61\u6ca1\u6709\u5f52\u5c5e\u5230\u5bf9\u8c61\u6c60\u4e2d";
                if (mLogger.isDebugLevel()) {
                    mLogger.debug("call service named[" + sServiceName
                            + "] fail,because poo is null");
                }
                return tmpResult;
            }

            // 如果服务不可用，返回错误结果
            // 本服务不可用要明确的告诉调用者
            if (getStatus() > 1) {
                // Any status above 1 is refused, and the current status value is placed in the
                // message.
                Result tmpResult = new Result();
                tmpResult.result_code = 103010;
                tmpResult.result_desc = "\u670d\u52a1\u5bf9\u8c61(\u5c5e\u4e8e\u8fde\u63a5\u6c60[" + pool.getPoolName()
                        + "])\u5904\u4e8e\u65e0\u6548\u72b6\u6001[" + status + "],\u65e0\u6cd5\u4f7f\u7528";
                tmpResult.result_detail = "\u670d\u52a1\u5bf9\u8c61(\u5c5e\u4e8e\u8fde\u63a5\u6c60["
                        + pool.getPoolName() + "])\u5904\u4e8e\u65e0\u6548\u72b6\u6001[" + status + "],\u65e0\u6cd5\u4f7f\u7528";
                if (mLogger.isDebugLevel()) {
                    mLogger.debug("call service named[" + sServiceName
                            + "] fail,because status is invalid");
                }
                return tmpResult;
            }

            // 设置本调用的调用的服务名称
            if (pool != null) {
                // The name is registered before the call and removed after it; the earlier
                // rejections return before this point, so they have nothing to remove.
                pool.setCallServiceName(this, sServiceName);
            }

            this.sServiceName = sServiceName;
            this.head = head;
            this.body = body;
            // A fresh Result is ready for doCall to fill; doCall may also replace it or set it to
            // null.
            result = new Result();

            try {
                // bCall is reset first, so if doCall throws, bCall stays true and the catch below
                // does the error handling.
                bCall = true;
                bCall = doCall();

                // 如果没有调用成功或者是返回结果不成功
                // 进行异常处理
                if ((bCall == false) || (result == null)) {
                    // 表示在服务调用过程中发生了错误
                    if (mLogger.isDebugLevel()) {
                        mLogger.debug("call service named[" + sServiceName
                                + "] fail! and result=" + result);
                    }

                    // A false return goes to onErrordo; a true return with a null result is turned
                    // into error 103013 naming the service.
                    if (bCall == false) {
                        onErrordo();
                    } else {
                        // 如果没有错误，但是没有返回结果那么强制组织返回值
                        result = new Result();
                        result.result_code = 103013;
                        result.result_desc = Error_desc
                                .getErrorDescByCode(result.result_code);
                        result.result_detail = "\u8c03\u7528\u670d\u52a1["
                                + sServiceName
                                + "],\u8fd4\u56de\u7ed3\u679c\u96c6\u4e3a\u7a7a";
                    }
                }
                if (mLogger.isDebugLevel()) {
                    mLogger.debug("call service named[" + sServiceName
                            + "] success,result=" + result);
                }
            } catch (Exception ex1) {
                // The partial result doCall left behind is kept if its code is nonzero; otherwise
                // onErrordo supplies one.
                mLogger.error(this.getClass().getName() + " Error:", ex1);
                if (mLogger.isDebugLevel()) {
                    mLogger.debug("call service named[" + sServiceName
                            + "] fail,because service throw exception:"
                            + ex1.toString());
                }
                // 对异常进行处理
                onErrordo();
            }
        } catch (Exception ex) {
            mLogger.error(this.getClass().getName() + " Error:", ex);
            if (mLogger.isDebugLevel()) {
                mLogger.debug("call service named[" + sServiceName
                        + "] fail,because base service controll throw exception:"
                        + ex.toString());
            }

            // 如果不是服务方面产生的问题
            // 那么发生在连接依赖的问题
            onErrordo();
        }

        // Runs after success and after handled failures alike, so the pool never keeps a stale
        // service name for this object.
        if (pool != null) {
            pool.removeCallServiceName(this);
        }
        if (mLogger.isDebugLevel()) {
            mLogger.debug("end to call service named[" + sServiceName + "]");
        }

        // Returns the instance field, so the next call on this object replaces it.
        return result;
    }

    /**
     * 服务调用实际方法 被上级继承
     */
    protected abstract boolean doCall();

    public void addHook(IHook hook) {
    }

    public void removeHook() {
    }

    /**
     * 设置池
     *
     * @param pool -
     */
    public final void setPool(IPool pool) {
        // A null pool makes call refuse every request.
        this.pool = pool;
    }

    /**
     * 返回该对象的创建日期
     *
     * @return CreateDate
     */
    public final Date getCreateDate() {
        // Set once, when the instance is created.
        return dtCreate;
    }

    /**
     * 状态的获取
     *
     * @return status
     */
    public final int getStatus() {
        return status;
    }

    /**
     * 请求关闭服务
     */
    public abstract void free();

    /**
     * 初始化服务对象
     */
    public abstract IService doCreate(IPool pool);

    /**
     * 通知对象连接失效
     */
    public abstract void notifyConnectFail();

    /**
     * 通知对象连接恢复
     */
    public abstract void notifyConnectRestore();

    /**
     * 对本连接进行测试
     *
     * @return 测试结果
     */
    public abstract boolean testService();

    /**
     * 状态的设置
     */
    public final void setStatus(int status) {
        // 如果设置为了未分配状态
        if (status == 0) {
            // Going back to status 0 drops the previous call's head, body and result, so the next
            // user starts clean.
            head = null;
            body = null;
            result = null;
        }

        this.status = status;
    }

    /**
     * 获得服务的名字
     */
    public final String getName() {
        // The runtime class name serves as the service name.
        return this.getClass().getName();
    }
}
